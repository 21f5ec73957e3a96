/*
 * Tests the event and activation reports that DataReportManager posts to REPORT_URL, and the
 * Toutiao and GDT reporters, which write to the AppLog and GDTAction log tags only when their
 * config switches are set. setUp starts TestSupport's local server and clears
 * ThirdDataReportManager's static instance, so each getInstance builds a new reporter from the
 * config that is current at that moment. The third-party reporters are switched on through
 * TestSupport.config, and their start-up is triggered by building a GameActivity.
 */
package com.game.h5;

import android.util.Base64;

import com.game.h5.manager.DataReportManager;
import com.game.h5.manager.GDTReportManager;
import com.game.h5.manager.ThirdDataReportManager;
import com.game.h5.model.TrackEventEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Event and activation reports, and the Toutiao and GDT reporting. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Without this, a reporter built in an earlier test would keep its old switch settings.
        TestSupport.set(ThirdDataReportManager.class, "instance", null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Joins the messages with a newline after each one, so a check can match the end of a line, as
     * in amount=1 followed by a newline.
     */
    private static String log(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    @Test
    public void eventAndActivationArePostedWithTheCommonParameters() throws Exception {
        DataReportManager reports = DataReportManager.getInstance(RuntimeEnvironment.getApplication());
        reports.reportEvent(TrackEventEnum.SDK_PERMISSION_RESULT, "{\"pms_phone\":true}");
        String event = TestSupport.bodies(server, 1).get(0);
        assertTrue(event, event.startsWith("/report "));
        assertTrue(event, event.contains("event=SDK_PERMISSION_RESULT"));
        assertTrue(event, event.contains("data={\"pms_phone\":true}"));
        // cgame_id and platform come with every report, not with the event data.
        assertTrue(event, event.contains("cgame_id=android.game.1"));
        assertTrue(event, event.contains("platform=h5"));

        reports.reportActiveData();
        // takeRequest without a timeout blocks until the activation post arrives.
        String active = server.takeRequest().getBody().readUtf8();
        assertTrue(active, active.contains("action=active"));
        // The device_info field is cut out of the form body, URL-decoded and Base64-decoded,
        // giving fields of the form KEY=value joined by pipes.
        String info = URLDecoder.decode(active.replaceAll(".*device_info=([^&]*).*", "$1"), "UTF-8");
        String decoded = new String(Base64.decode(info, Base64.NO_WRAP), "UTF-8");
        assertTrue(decoded, decoded.startsWith("IC=1|DF=android|OS="));
        assertTrue(decoded, decoded.contains("|PN=com.mimetra.snzzh5|"));
    }

    @Test
    public void toutiaoReportsOnlyWhenTheChannelTurnsItOn() throws Exception {
        ThirdDataReportManager.getInstance(RuntimeEnvironment.getApplication()).setUniqueUid("u1");
        // The channel switch is off, so reportPurchase returns false and nothing is logged;
        // getInstance(null) returns the instance already built with the application context.
        assertFalse(ThirdDataReportManager.getInstance(null).reportPurchase("6"));
        assertEquals("", log("AppLog"));
        // Clears the instance so the next getInstance reads the switches set below.
        TestSupport.set(ThirdDataReportManager.class, "instance", null);

        TestSupport.config("data_is_jrtt", "1");
        TestSupport.config("data_jrtt_appid", "1001");
        TestSupport.config("data_jrtt_appname", "game");
        // Starting and pausing a GameActivity starts the reporter and produces the onResume and
        // onPause lines.
        Robolectric.buildActivity(GameActivity.class).setup().pause();
        ThirdDataReportManager toutiao = ThirdDataReportManager.getInstance(null);
        toutiao.setUniqueUid("u1");
        // The register type phonereg is logged as mobile.
        toutiao.setRegister("phonereg");
        toutiao.setPurchase();
        // setPurchase logs amount 1, and reportPurchase with 6.99 logs amount 6, with the fraction
        // dropped.
        assertTrue(toutiao.reportPurchase("6.99"));
        String log = log("AppLog");
        assertTrue(log, log.contains("init appId=1001, channel=h5_test"));
        assertTrue(log, log.contains("setUserUniqueID u1"));
        assertTrue(log, log.contains("onResume ") && log.contains("onPause "));
        assertTrue(log, log.contains("onEventRegister mobile, true"));
        assertTrue(log, log.contains("currency=¥, success=true, amount=1\n"));
        assertTrue(log, log.contains("amount=6\n"));
        assertEquals("成功发送今日头条充值模拟数据！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gdtReportsOnlyWhenGameCfgTurnsItOn() throws Exception {
        // Before game.cfg's switch is set, nothing reaches the GDTAction tag.
        GDTReportManager.getInstance().reportGDTPayNumData();
        assertEquals("", log("GDTAction"));

        TestSupport.config("data_gdt_init", "1");
        TestSupport.config("data_gdt_actionid", "1108");
        // Starting the activity initialises GDT with action id 1108 and logs START_APP, before the
        // two reports add COMPLETE_ORDER and a PURCHASE of 6.5 as 650.
        Robolectric.buildActivity(GameActivity.class).setup();
        GDTReportManager.getInstance().reportGDTPayNumData();
        GDTReportManager.getInstance().reportGDTPayData("6.5");
        assertEquals("init 1108\nlogAction START_APP\nlogAction COMPLETE_ORDER\nlogAction PURCHASE {\"value\":650}\n",
                log("GDTAction"));
    }
}
