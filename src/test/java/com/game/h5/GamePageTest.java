/*
 * Tests what the game page can reach inside GameActivity: the JavaScriptBridge registered as
 * JsApi, and the file chooser that lets the page pick a picture or take one. Every chooser round
 * hands the page's WebChromeClient the same ValueCallback, which records each answer in answers.
 * The index of an answer therefore shows which round produced it, and a null entry means the round
 * ended without a file. setUp starts a report server, clears the web view manager singleton and
 * launches a fresh activity. The last test builds the system web view and checks that it is wired
 * like the other page.
 */
package com.game.h5;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.game.cqjy.R;
import com.game.sdk.utils.ApplicationPrefUtils;
import com.game.sdk.utils.UserInformation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the game page reaches: the bridge, and its file input. */
@RunWith(RobolectricTestRunner.class)
public class GamePageTest {

    private MockWebServer server;
    private GameActivity activity;
    /**
     * One entry per answer the page receives, in order; a null entry marks a cancelled or refused
     * choice.
     */
    private final List<Uri[]> answers = new ArrayList<>();
    private final ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
        @Override
        public void onReceiveValue(Uri[] value) {
            answers.add(value);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.set(GameWebViewManager.class, "instance", null);
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private PopupWindow openFileInput(WebView page) {
        // Calls the chooser hook as the page would; the app responds with a popup holding gallery,
        // camera and cancel buttons, read back as the latest popup window.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, callback, null);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void bridgeGivesTheAppInfoAndTheOnlineTime() throws Exception {
        // The bridge is the object registered under JsApi on the page, so it is the same instance
        // the page's scripts call.
        JavaScriptBridge bridge = (JavaScriptBridge) shadowOf(GameActivityTest.page(activity)).getJavascriptInterface("JsApi");
        JSONObject info = new JSONObject(bridge.sdkGetAppInfo(null));
        assertEquals("1", info.getString("game_id"));
        assertEquals("com.mimetra.snzzh5", info.getString("package_name"));
        assertEquals(UserInformation.getInstance().getDeviceCode(), info.getString("device_code"));

        // The seconds since the game was entered at launch add to the stored 120.
        ApplicationPrefUtils.setString(activity, "37DATA", "ACTIVE_TIME", "120");
        // Sleeping just over a second pushes the online time past the stored 120, so the expected
        // value is 121, with room up to 123 for time spent in the test.
        Thread.sleep(1100);
        JSONObject online = new JSONObject(bridge.sdkGetOnlineTime(null));
        assertTrue(online.toString(), online.getInt("onlineTime") >= 121 && online.getInt("onlineTime") <= 123);
        assertEquals("1", online.getString("versioncode"));
    }

    @Test
    public void fileInputHandsThePickedPictureToThePageOrNullWhenClosed() {
        WebView page = GameActivityTest.page(activity);
        PopupWindow choice = openFileInput(page);
        assertTrue(choice.isShowing());
        // Pick photo starts a GET_CONTENT intent for result, and the returned data Uri is handed
        // to the page as a one-element array.
        choice.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertArrayEquals(new Uri[]{picture}, answers.get(0));

        // Cancel answers the pending callback with null, which is the second answer recorded.
        openFileInput(page).getContentView().findViewById(R.id.btn_cancel).performClick();
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }

    @Test
    public void cameraAsksForItsPermissionsFirstAndARefusalOrACancelledShotAnswersNull() {
        WebView page = GameActivityTest.page(activity);
        // Without camera and storage, take photo first requests both under 1101 and answers
        // nothing yet.
        openFileInput(page).getContentView().findViewById(R.id.btn_take_photo).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1101, asked.requestCode);
        assertTrue(answers.isEmpty());
        // With both refused, a dialog offers the settings page, and coming back from it with the
        // permissions still missing answers null.
        activity.onRequestPermissionsResult(1101, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));

        // Camera granted but storage refused answers null right away.
        openFileInput(page).getContentView().findViewById(R.id.btn_take_photo).performClick();
        activity.onRequestPermissionsResult(1101, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(2, answers.size());
        assertNull(answers.get(1));

        // With camera already granted, only storage is requested, and refusing it shows the
        // storage explanation dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openFileInput(page).getContentView().findViewById(R.id.btn_take_photo).performClick();
        asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        activity.onRequestPermissionsResult(1101, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog storage = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("存储权限是用于保存拍照的图片", shadowOf(storage).getMessage().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With both granted, the capture intent starts at once and carries an EXTRA_OUTPUT Uri for
        // the photo; cancelling the shot answers null.
        openFileInput(page).getContentView().findViewById(R.id.btn_take_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertTrue(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertEquals(3, answers.size());
        assertNull(answers.get(2));
    }

    @Test
    public void systemWebViewIsJoinedLikeTheX5One() {
        // Passing false yields a GameSystemWebView, which is then checked for the same settings,
        // bridge, loading dialog, script forwarding and file chooser as the other page.
        GameSystemWebView page = (GameSystemWebView) GameWebViewManager.getInstance().getWebView(activity, false);
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertTrue(page.getSettings().getDomStorageEnabled());
        assertTrue(shadowOf(page).getJavascriptInterface("JsApi") instanceof JavaScriptBridge);

        // createDialog shows the loading dialog, and this page's onPageFinished has to close it.
        GameWebViewManager.getInstance().createDialog(activity);
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://localhost:8080/index.html");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        GameWebViewManager.getInstance().evaluateJS("javascript:sdkLifeCycle(\"pause\")");
        assertEquals("javascript:sdkLifeCycle(\"pause\")", shadowOf(page).getLastEvaluatedJavascript());

        openFileInput(page).getContentView().findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled gallery pick answers null, which is the first answer in this test.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(0));
    }
}
