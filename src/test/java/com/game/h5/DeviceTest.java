/*
 * Checks the device, package and configuration details the SDK gathers, the caching and handing on
 * of the OAID, notch detection, and the components Android itself starts, namely a broadcast
 * receiver and a push activity. Every test works against the Robolectric application built from
 * the manifest. The OAID and notch tests replace singletons, system properties or static Build
 * fields through TestSupport or ReflectionHelpers. They put those back in finally blocks, so later
 * tests see the starting state.
 */
package com.game.h5;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.game.h5.manager.NotchScreenManager;
import com.game.h5.manager.PayManager;
import com.game.sdk.push.MiPushActivity;
import com.game.sdk.utils.SDKUtil;
import com.game.sdk.utils.UserDeviceInfo;
import com.game.sdk.utils.UserInformation;
import com.lanrato.gamessdk.modules.third.OAIDManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device, app and config info, OAID, notch detection, and the parts that Android starts. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * The application Robolectric built from the manifest; the OAID test runs its onCreate a
     * second time.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void userInformationGathersTheConfigPackageDeviceAndNetwork() {
        // The expected values come from the test config, the package and the shadow network;
        // hasNetwork holds because Robolectric reports an active connection by default.
        UserInformation info = UserInformation.getInstance();
        assertEquals("http://localhost:8080/index.html", info.getGameUrl());
        assertEquals("h5_test", info.getReferer());
        assertEquals("android.game.1", info.getCgameId());
        assertEquals("", info.getPublishPlatform());
        assertEquals("0", info.getGdtInit());
        assertEquals("com.mimetra.snzzh5", info.getPackageName());
        assertEquals("1", info.getVersionCode());
        assertEquals("1.0", info.getVersionName());
        assertEquals("H5游戏", info.getAppName());
        assertTrue(info.hasNetwork());
        // A config file that does not exist yields empty properties rather than an exception.
        assertTrue(SDKUtil.readProperties(app, "missing.cfg").isEmpty());

        // With SERIAL cleared and ANDROID_ID fixed to "abc", the device code and the Android ID
        // come out as the same digest.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", info.getDeviceCode());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", info.getAndroidID());

        // A null ANDROID_ID leaves the second device code empty and the ADID field in the encoded
        // device info blank.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // The device info is Base64 of a pipe-separated key=value string, so decoding it lets the
        // prefix, the empty id fields and the referer suffix be checked as text.
        String text = new String(Base64.decode(new UserDeviceInfo().getDeviceInfo(), Base64.NO_WRAP));
        assertTrue(text, text.startsWith("IC=1|DF=android|OS=" + Build.VERSION.RELEASE + "|AT="));
        assertTrue(text, text.contains("|ADID=|UEADID=|IMEI=|OAID=|SDK_RF="));
        assertEquals("", info.getDeviceCode2());
        assertTrue(text, text.endsWith("|SDK_RF=h5_test|SDK_RFP=|SDK_ADP="));
    }

    @Test
    public void oaidIsCachedAndANewOneIsStoredAndHandedOn() throws Exception {
        // Clearing the singleton makes app.onCreate build a fresh manager that looks the OAID up
        // again.
        TestSupport.set(OAIDManager.class, "instance", null);
        // Saved so the finally block can put back whatever OAID the class held before this test.
        Object none = TestSupport.get(UserInformation.class, "OAID");
        try {
            System.setProperty("oaid", "A1");
            app.onCreate();
            assertEquals("A1", UserInformation.getInstance().getOAID());

            final List<String> heard = new ArrayList<>();
            OAIDManager.AppIdsUpdater listener = new OAIDManager.AppIdsUpdater() {
                @Override
                public void onReturnOAID(String oaid) {
                    heard.add(oaid);
                }

                @Override
                public void onError(String msg) {
                    heard.add("error " + msg);
                }
            };
            System.setProperty("oaid", "B2");
            OAIDManager.getInstance(app).getDeviceIds(listener);
            // The listener first hears the cached A1 and then the newly looked-up B2, which is
            // also stored in preferences under KEY_DEVICE_OAID.
            assertEquals("[A1, B2]", heard.toString());
            assertEquals("B2", OAIDManager.getString(app, "KEY_DEVICE_OAID", ""));
        } finally {
            System.clearProperty("oaid");
            TestSupport.set(UserInformation.class, "OAID", none);
            TestSupport.set(OAIDManager.class, "instance", null);
        }
    }

    @Test
    public void notchIsReadFromTheCutoutOrFromTheVendorBelowApi28() throws Exception {
        // Reset so that getInstance binds a new manager to this test's activity.
        TestSupport.set(NotchScreenManager.class, "instance", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotchScreenManager notch = NotchScreenManager.getInstance(activity);
        notch.initCheckNotchScreen(activity);
        shadowOf(activity.getMainLooper()).idle();
        // At the default SDK level the check reads the display cutout, and a plain activity has
        // none.
        assertFalse(notch.isNotch());

        int sdk = Build.VERSION.SDK_INT;
        try {
            // Below API 28 the cutout API is absent, so detection falls back to the manufacturer's
            // own system feature, and the H5SDK log tag records which vendor was found.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "OPPO");
            shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
            notch.initCheckNotchScreen(activity);
            assertTrue(notch.isNotch());
            assertTrue(ShadowLog.getLogsForTag("H5SDK").toString().contains("当前设备是：Oppo"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            // The manager is a singleton that outlives this test, so its notch flag is cleared to
            // keep later layouts unaffected.
            TestSupport.set(notch, "isNotch", false);
        }
    }

    @Test
    public void weChatRefreshAsksToRegisterTheAppAndAPushClickOpensIt() {
        assertEquals("wx_test_appid", PayManager.APP_ID);
        // The refresh broadcast reaches the app's registered receiver only once the main looper
        // runs.
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        shadowOf(app.getMainLooper()).idle();
        // WeChat is absent here, so the SDK refuses the registration that AppRegister asks for.
        String wechat = ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").toString();
        assertTrue(wechat, wechat.contains("register app failed for wechat app signature check failed"));

        // Creating the push activity is enough: it forwards to GameActivity, which Robolectric
        // records as the next started activity.
        MiPushActivity push = Robolectric.buildActivity(MiPushActivity.class, new Intent()).create().get();
        Intent opened = shadowOf(push).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), opened.getComponent().getClassName());
    }
}
