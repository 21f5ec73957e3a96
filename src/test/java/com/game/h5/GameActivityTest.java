/*
 * Drives GameActivity through Robolectric to check launch, permission results, network loss, notch
 * layout, lifecycle forwarding to the page, exit, online-time reports and the helper entry points.
 * Each test gets a new MockWebServer from TestSupport that receives the app's report requests.
 * setUp also clears the GameWebViewManager singleton and the notch flag, so no web view or layout
 * state carries over between tests. Reports are read back as request bodies, and tests that only
 * care about later requests drain the launch reports first. The page is reached through
 * GameX5WebView's inner WebView, whose shadow records loaded URLs and evaluated JavaScript.
 */
package com.game.h5;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.game.h5.manager.NotchScreenManager;
import com.game.h5.manager.PayManager;
import com.game.sdk.utils.ApplicationPrefUtils;
import com.game.sdk.utils.UserInformation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * Receives the report requests the app sends during one test and is shut down after it.
     */
    private MockWebServer server;
    /**
     * Built but not started, so a test can either run the whole setup at once or step through
     * lifecycle stages itself.
     */
    private ActivityController<GameActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.set(GameWebViewManager.class, "instance", null);
        // The notch manager is a singleton, so a notch found by one test would otherwise shape the
        // layout of the next.
        TestSupport.set(NotchScreenManager.getInstance(RuntimeEnvironment.getApplication()), "isNotch", false);
        // Phone state is granted before launch, while storage is left for the activity to request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        controller = Robolectric.buildActivity(GameActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private GameActivity launch() {
        return controller.setup().get();
    }

    static WebView page(GameActivity activity) {
        // mWebView holds the GameX5WebView wrapper, and getView returns the Android WebView whose
        // shadow the tests inspect.
        return (WebView) ((GameX5WebView) activity.mWebView).getView();
    }

    private static String joined(List<String> bodies) {
        // Joining the bodies lets a single contains check find a report whatever order the
        // requests arrived in.
        return String.join("\n", bodies);
    }

    @Test
    public void launchReportsAsksLoadsTheGameAndClosesTheDialogOnceLoaded() throws Exception {
        GameActivity activity = launch();

        // Launch is expected to send three reports: the launch event, the permission prompt event
        // and activation.
        String reports = joined(TestSupport.bodies(server, 3));
        assertTrue(reports, reports.contains("event=LAUNCH_GAME"));
        assertTrue(reports, reports.contains("event=SDK_INVOKE_PERMISSION"));
        assertTrue(reports, reports.contains("action=active"));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Request code 1000 is the same code that the phone-state test later passes to
        // onRequestPermissionsResult.
        assertEquals(1000, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        String url = shadowOf(page(activity)).getLastLoadedUrl();
        // The game URL from the config has the device info appended as a query parameter.
        assertTrue(url, url.startsWith("http://localhost:8080/index.html?device_info="));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Robolectric never loads pages itself, so page-finished is called by hand, and that call
        // is what closes the loading dialog.
        shadowOf(page(activity)).getWebViewClient().onPageFinished(page(activity), url);
        assertFalse(loading.isShowing());

        // A later launch shows its dialog on its own window, not on the finished first one.
        activity.finish();
        GameActivity next = Robolectric.buildActivity(GameActivity.class).setup().get();
        // getBaseContext unwraps the dialog's context to the activity that owns it, which has to
        // be the new activity.
        assertEquals(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void banshuRefererWaitsEightSecondsBeforeTheGame() throws Exception {
        // The banshu referer delays creating the web view, so mWebView stays null until eight
        // seconds of looper time pass.
        TestSupport.config("data_referer", "h5_banshu");
        GameActivity activity = launch();
        assertNull(activity.mWebView);
        // Advancing the main looper clock by eight seconds runs the delayed creation without any
        // real waiting.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertTrue(activity.mWebView instanceof GameX5WebView);
    }

    @Test
    public void notchScreenInPortraitPutsTheWebViewUnderTheHeader() throws Exception {
        View decor = controller.create().get().getWindow().getDecorView();
        // Once the window is laid out, it reports a cutout at the top, as a notch screen does.
        decor.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            ViewRootImpl root = decor.getViewRootImpl();
            // A 24px top inset with a bounding rect across the top centre makes the window look
            // like a notch screen, and setting it on every layout keeps it in place whenever
            // insets are read.
            root.getInsetsController().getState().setDisplayCutout(new DisplayCutout(Insets.of(0, 24, 0, 0),
                    null, new Rect(100, 0, 200, 24), null, null));
            // Clearing the cached insets forces the view root to compute them again and so pick up
            // the cutout set just above.
            ReflectionHelpers.setField(root, "mLastWindowInsets", null);
        });
        // Only create ran before the listener was added, so these remaining stages lay out the
        // window with the cutout already reported.
        GameActivity activity = controller.start().postCreate(null).resume().visible().get();
        int status = GameActivity.getStatusHeight(activity);
        FrameLayout.LayoutParams web = (FrameLayout.LayoutParams) activity.mWebView.getLayoutParams();
        assertEquals(Gravity.BOTTOM, web.gravity);
        // Bottom gravity plus a height reduced by the status height leaves a strip at the top for
        // the header image. For example, a 1920px display with a 72px status height gives a 1848px
        // web view and a 72px image view.
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels - status, web.height);
        assertEquals(status, activity.mImageView.getLayoutParams().height);
    }

    @Test
    public void offlineShowsARetryDialogThatClosesOnceOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline from launch.
        shadowOf(cm).setActiveNetworkInfo(null);
        GameActivity activity = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) shadowOf(dialog).getView()).getText().toString().startsWith("网络异常"));
        assertEquals("重试", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // Retrying while still offline keeps the dialog up and creates no web view.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertNull(activity.mWebView);

        // Once a connected Wi-Fi network is reported, the same button closes the dialog and the
        // game view is created.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.mWebView instanceof GameX5WebView);
    }

    @Test
    public void phoneStateResultSendsActivationAndReportsTheAnswer() throws Exception {
        GameActivity activity = launch();
        // Discards the launch reports so that the bodies read next come only from the permission
        // result.
        TestSupport.drain(server);
        // A denied phone permission under code 1000 still sends activation, and the second report
        // carries pms_phone false.
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        String reports = joined(TestSupport.bodies(server, 2));
        assertTrue(reports, reports.contains("action=active"));
        assertTrue(reports, reports.contains("\"pms_phone\":false"));

        // A granted answer produces the same two requests, this time with pms_phone true.
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(joined(TestSupport.bodies(server, 2)).contains("\"pms_phone\":true"));
    }

    @Test
    public void backFromTheSettingsPageWithEveryPermissionSendsActivation() throws Exception {
        GameActivity activity = launch();
        TestSupport.drain(server);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 1100 is handled as the return from the settings page; with every permission now granted,
        // one activation request is sent.
        activity.onActivityResult(1100, 0, null);
        assertTrue(joined(TestSupport.bodies(server, 1)).contains("action=active"));
    }

    @Test
    public void cameraAndStorageResultTakesThePictureOrLeadsToTheSettingsPage() throws Exception {
        GameActivity activity = launch();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Code 1101 with both camera and storage granted goes straight to the image capture
        // intent.
        activity.onRequestPermissionsResult(1101, asked, granted);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // A denied camera shows an explanation dialog, and its confirm button leads to this app's
        // details page in system settings, started for result with 1102.
        activity.onRequestPermissionsResult(1101, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("相机权限是用于拍照上传图片到客服的必要权限", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a handler message, so the looper has to run
        // before the click's effect can be seen.
        shadowOf(activity.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        assertEquals(1102, settings.requestCode);
    }

    @Test
    public void lifecycleReachesThePageAndPausesPayPolling() throws Exception {
        GameActivity activity = launch();
        // Each lifecycle step reaches the page as a sdkLifeCycle JavaScript call, so the last
        // evaluated script shows the latest step.
        assertEquals("javascript:sdkLifeCycle(\"resume\")", shadowOf(page(activity)).getLastEvaluatedJavascript());
        controller.pause();
        assertEquals("javascript:sdkLifeCycle(\"pause\")", shadowOf(page(activity)).getLastEvaluatedJavascript());
        // Pausing clears the PayManager timer, which stops pay polling; resuming creates the timer
        // again.
        assertNull(TestSupport.get(PayManager.getInstance(), "timer"));
        // Stopping and then restarting drives onRestart, which the page sees as restart.
        controller.stop().restart();
        assertEquals("javascript:sdkLifeCycle(\"restart\")", shadowOf(page(activity)).getLastEvaluatedJavascript());
        controller.start().resume();
        assertTrue(TestSupport.get(PayManager.getInstance(), "timer") != null);
    }

    @Test
    public void destroyTellsThePageAndSavesTheOnlineTime() throws Exception {
        GameActivity activity = launch();
        // Login time is set sixty seconds back, so the online time saved on destroy should be
        // about 60.
        UserInformation.getInstance().setTcLoginTime(System.currentTimeMillis() / 1000 - 60);
        WebView page = page(activity);
        SecurityManager previous = System.getSecurityManager();
        // Turns any System.exit call made from onDestroy into a SecurityException, caught below,
        // so the test JVM keeps running; every other check is allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            activity.onDestroy();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals("javascript:sdkLifeCycle(\"destroy\")", shadowOf(page).getLastEvaluatedJavascript());
        // ACTIVE_TIME in the 37DATA preferences holds seconds as a string; the range 60 to 69
        // allows for time the test itself takes.
        long saved = Long.parseLong(ApplicationPrefUtils.getString(activity, "37DATA", "ACTIVE_TIME", "0"));
        assertTrue(String.valueOf(saved), saved >= 60 && saved < 70);
    }

    @Test
    public void backKeyAsksAndConfirmingLeavesTheGame() {
        GameActivity activity = launch();
        // The back key shows a quit confirmation instead of finishing at once.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出游戏吗？", shadowOf(dialog).getMessage().toString());
        // The negative button only dismisses the dialog, while the positive button on a second
        // prompt finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlineTimeIsReportedEveryInterval() throws Exception {
        GameActivity activity = launch();
        TestSupport.drain(server);
        // Starts the online report timer with interval 1; waitFor then polls the server 50ms at a
        // time until two bodies with this guid, action=online and online_time have arrived.
        activity.startReportOnline(1);
        final String guid = "guid=" + UserInformation.getInstance().getGuidForOnline();
        final int[] online = {0};
        assertTrue(TestSupport.waitFor(() -> {
            okhttp3.mockwebserver.RecordedRequest report = server.takeRequest(50, TimeUnit.MILLISECONDS);
            String body = report == null ? "" : report.getBody().readUtf8();
            online[0] += body.contains("action=online") && body.contains(guid) && body.contains("online_time=") ? 1 : 0;
            return online[0] >= 2;
        }));
        ((java.util.Timer) TestSupport.get(activity, "timer")).cancel();
    }

    @Test
    public void sqLoadUrlOpensTheUrlInWebViewActivity() throws Exception {
        GameActivity activity = launch();
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putInt("pagestyle", 1);
        // Puts pagestyle 1 in the bundle, which is expected to open WebViewActivity in portrait.
        activity.sqLoadUrl(activity, "http://localhost:8080/notice.html", "公告", bundle);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        // WebViewActivity keeps its own GameX5WebView in the private field webView, which is read
        // through TestSupport.
        WebView inner = (WebView) ((GameX5WebView) TestSupport.get(page, "webView")).getView();
        assertEquals("http://localhost:8080/notice.html", shadowOf(inner).getLastLoadedUrl());
        // Back on this page finishes its activity.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void updateAlphaDimsThePageWhilePlaying() {
        GameActivity activity = launch();
        // true dims the web view to 0.7 alpha, and false restores full opacity.
        activity.updateAlpha(true);
        assertEquals(0.7f, activity.mWebView.getAlpha(), 0.001f);
        activity.updateAlpha(false);
        assertEquals(1.0f, activity.mWebView.getAlpha(), 0.001f);
    }

    @Test
    public void restartAppSchedulesTheLauncher() {
        GameActivity activity = launch();
        // restartApp schedules a PendingIntent with AlarmManager, and the shadows expose the
        // intent saved in it, which targets GameActivity.
        activity.restartApp();
        android.app.AlarmManager alarms = (android.app.AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent next = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
    }
}
