/*
 * Tests the local storage and helper methods the SDK relies on: ApplicationPrefUtils' preference
 * files, UserInformation's kept values, SDKUtil's toast, telephony, activity, package and bundle
 * helpers, the BASE64 codec and Logger's tag and switch. Each test works against the Robolectric
 * application context and reads results back through the same helpers or straight from
 * SharedPreferences, so stored values are checked as kept and not just returned. Device state such
 * as SIM, subscriber id, installed packages and running processes is set through Robolectric
 * shadows before each call.
 */
package com.game.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.game.h5.LogHelper;
import com.game.h5.TestSupport;
import com.game.sdk.utils.ApplicationPrefUtils;
import com.game.sdk.utils.BASE64;
import com.game.sdk.utils.Logger;
import com.game.sdk.utils.SDKUtil;
import com.game.sdk.utils.UserInformation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local storage and the helpers that the app rests on. */
@RunWith(RobolectricTestRunner.class)
public class StorageAndHelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void rememberedUserAndPasswordAreKeptEncrypted() {
        ApplicationPrefUtils.setRememberUserData(app, "player1");
        ApplicationPrefUtils.setRememberPwdData(app, "pässword");
        String stored = ApplicationPrefUtils.getSharedPreferences(app).getString("PASSWORD", "");
        assertFalse(stored.isEmpty() || stored.contains("pässword"));
        assertEquals("player1", ApplicationPrefUtils.getRememberUserData(app, null));
        assertEquals("pässword", ApplicationPrefUtils.getRememberPwdData(app, null));
    }

    @Test
    public void platform63yxKeepsItsOwnPreferenceFile() throws Exception {
        ApplicationPrefUtils.setString(app, "37DATA", "K", "37");
        TestSupport.config("data_platform", "63yx");
        ApplicationPrefUtils.setString(app, "37DATA", "K", "63");
        assertEquals("63", app.getSharedPreferences("63DATA", Context.MODE_PRIVATE).getString("K", ""));
        assertEquals("37", app.getSharedPreferences("37DATA", Context.MODE_PRIVATE).getString("K", ""));
    }

    @Test
    public void guidActivationTimeAndFirstLaunchOfTheDayAreKept() throws Exception {
        UserInformation info = UserInformation.getInstance();
        // Two calls give the same guid, and the activation time, in seconds, is still the same
        // after more than a second, so both are stored and not worked out again on each call.
        assertEquals(info.getGuid(), info.getGuid());
        String activated = info.getActivationTime();
        assertTrue(Math.abs(Long.parseLong(activated) - System.currentTimeMillis() / 1000) < 5);
        Thread.sleep(1100);
        assertEquals(activated, info.getActivationTime());

        // The first call of the day gives 1 and the next gives 0; setting LASTLAUNCH to
        // yesterday's yyyy-MM-dd date makes it 1 again.
        assertEquals("1", info.getIsFirstLaunch());
        assertEquals("0", info.getIsFirstLaunch());
        ApplicationPrefUtils.setString(app, "37DATA", "LASTLAUNCH",
                new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L)));
        assertEquals("1", info.getIsFirstLaunch());
    }

    @Test
    public void onlineTimeAddsTheTimeSinceLoginToTheSavedTotal() {
        ApplicationPrefUtils.setActiveTime(app, "120");
        UserInformation.getInstance().setActiveTime(app);
        assertEquals("120", ApplicationPrefUtils.getString(app, "37DATA", "ACTIVE_TIME", ""));
        UserInformation.getInstance().setTcLoginTime(System.currentTimeMillis() / 1000 - 60);
        UserInformation.getInstance().setActiveTime(app);
        assertEquals("180", ApplicationPrefUtils.getString(app, "37DATA", "ACTIVE_TIME", ""));
    }

    @Test
    public void toastsAndTheRandomCode() {
        // An empty message shows no toast at all.
        SDKUtil.showToastByData(app, "");
        assertNull(ShadowToast.getLatestToast());
        SDKUtil.showToastByData(app, "hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        // Fifty samples check that the code always has four digits and never starts with zero.
        for (int i = 0; i < 50; i++) {
            assertTrue(SDKUtil.getRandomNum().matches("[1-9][0-9]{3}"));
        }
    }

    @Test
    public void simStateAndOperatorFromTheImsi() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ready SIM gives true and an absent one gives false.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(SDKUtil.getSIMState(activity));
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(SDKUtil.getSIMState(activity));

        // A 19-digit subscriber id is cut to its first 15 digits.
        shadowOf(tm).setSubscriberId("4600212345678901234");
        assertEquals("460021234567890", SDKUtil.getTelImsi(app));
        // The operator name is chosen from the start of the subscriber id, and a null id gives the
        // unknown text.
        assertEquals("中国移动", SDKUtil.getOperator(app));
        shadowOf(tm).setSubscriberId("460011234567890");
        assertEquals("中国联通", SDKUtil.getOperator(app));
        shadowOf(tm).setSubscriberId("460111234567890");
        assertEquals("中国电信", SDKUtil.getOperator(app));
        shadowOf(tm).setSubscriberId(null);
        assertEquals("未知", SDKUtil.getOperator(app));
    }

    @Test
    public void activityValidityAndSafeDismiss() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        assertFalse(SDKUtil.isValidActivity(null));
        assertTrue(SDKUtil.isValidActivity(activity));
        AlertDialog kept = new AlertDialog.Builder(activity).create();
        kept.show();
        activity.finish();
        assertFalse(SDKUtil.isValidActivity(activity));
        SDKUtil.dismissWithCheck(kept);
        assertTrue(kept.isShowing());

        AlertDialog dismissed = new AlertDialog.Builder(Robolectric.buildActivity(Activity.class).setup().get()).create();
        dismissed.show();
        SDKUtil.dismissWithCheck(dismissed);
        assertFalse(dismissed.isShowing());
    }

    @Test
    public void installedAppsForegroundProcessAndOpeningAnotherApp() {
        assertFalse(SDKUtil.isWeixinInstalled(app));
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        assertTrue(SDKUtil.isWeixinInstalled(app));

        // getRunningAppProcesses is true only for a package whose process is listed as running in
        // the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        assertTrue(SDKUtil.getRunningAppProcesses(app, app.getPackageName()));
        assertFalse(SDKUtil.getRunningAppProcesses(app, "com.other"));

        // Opening a package that does not exist returns false and shows a toast naming it; opening
        // this app starts its launcher activity, GameActivity.
        assertFalse(SDKUtil.openApp(app, "com.missing"));
        assertEquals("应用不存在[com.missing]", ShadowToast.getTextOfLatestToast());
        assertTrue(SDKUtil.openApp(app, app.getPackageName()));
        assertEquals("com.game.h5.GameActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bundleToJson() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("s", "x");
        bundle.putInt("n", 1);
        bundle.putStringArray("a", new String[]{"p", "q"});
        JSONObject json = new JSONObject(SDKUtil.bundle2Json(bundle));
        assertEquals(3, json.length());
        assertEquals("x", json.getString("s"));
        assertEquals(1, json.getInt("n"));
        assertEquals("[\"p\",\"q\"]", json.getJSONArray("a").toString());
    }

    @Test
    public void base64MatchesTheStandardAndComesBack() {
        for (String text : new String[]{"a", "ab", "abc", "中文 text?>"}) {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            String encoded = new String(BASE64.encode(data));
            assertEquals(java.util.Base64.getEncoder().encodeToString(data), encoded);
            assertEquals(text, new String(BASE64.decode(encoded.toCharArray()), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void logGoesUnderOneTagAndTheSwitchSilencesIt() {
        ShadowLog.clear();
        Logger.i("first");
        LogHelper.showLog(false);
        Logger.e("second");
        LogHelper.showLog(true);
        assertEquals(1, ShadowLog.getLogsForTag("H5SDK").size());
        assertEquals("---SDK---first", ShadowLog.getLogsForTag("H5SDK").get(0).msg);
    }
}
