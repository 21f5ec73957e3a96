/*
 * Tests PayManager's app pay, its polling of the pay-result address and PayActivity's web page
 * under Robolectric, with TestSupport's local server standing in for the pay and report addresses.
 * Each test starts from setUp, which builds a GameActivity, clears the requests it sends at
 * start-up, stops polling and empties PayManager's static order list. Tests then add orders, read
 * and change their private fields through reflection, and wait for background answers with
 * TestSupport.waitFor, which runs the main looper as it polls. tearDown stops polling again and
 * sets the shared server reply back to code 1, so no test sees another's state.
 */
package com.game.h5;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;

import com.game.h5.manager.PayManager;
import com.game.sdk.utils.info.ConfigInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat app pay, the pay-result polling and the H5 pay page. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /** Stands where WeChat's provider would, and keeps what the SDK asks of it. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; each query overwrites it, and
         * the test reads it through the class.
         */
        static String asked = "";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Records the queried Uri and the selection arguments so a test can check the
            // mini-program path and id that were sent; no cursor is returned.
            asked = uri + " " + Arrays.toString(args);
            return null;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, so it can be registered and queried.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MockWebServer server;
    private GameActivity activity;
    /**
     * The live order list inside PayManager, read by reflection from a static field; tests clear
     * it and check its size instead of asking PayManager.
     */
    private List<?> orders;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The activity sends requests while it starts; taking them here, until none arrives for
        // half a second, leaves later bodies() calls with only the test's own requests.
        TestSupport.drain(server);
        // Stops any running pay-result polling so no background query from an earlier test reaches
        // this server.
        PayManager.getInstance().pausePayResult();
        orders = (List<?>) TestSupport.get(PayManager.class, "listPayInfo");
        orders.clear();
    }

    @After
    public void tearDown() throws Exception {
        PayManager.getInstance().pausePayResult();
        orders.clear();
        // reply is a static shared by every test class, and some tests here set code 0 or 2, so it
        // is restored before the next test.
        TestSupport.reply = "{\"code\":1}";
        server.shutdown();
    }

    /**
     * Builds the app-pay order; an empty prepayId is how a test leaves out a required field.
     */
    private static JSONObject order(String prepayId) throws Exception {
        return new JSONObject().put("app_id", "wxa").put("original_id", "gh_1").put("prepay_id", prepayId);
    }

    @Test
    public void appPayLaunchesTheMiniProgramWithTheOrder() throws Exception {
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        PayManager.getInstance().init(activity, "wx_app");
        PayManager.getInstance().goAppPay(order("p1"));
        // Runs work posted to the main looper so the query reaches the provider before the checks.
        shadowOf(activity.getMainLooper()).idle();
        // With app_id wxa and prepay_id p1 the query carries the path
        // pages/index/index?appId=wxa&prepayId=p1, and the original_id gh_1 appears as well.
        assertTrue(WeChatProvider.asked, WeChatProvider.asked.contains("pages/index/index?appId=wxa&prepayId=p1"));
        assertTrue(WeChatProvider.asked, WeChatProvider.asked.contains("gh_1"));
    }

    @Test
    public void appPayWithoutAFieldOrAnAppIdEndsInItsToast() throws Exception {
        PayManager.getInstance().init(activity, "wx_app");
        // An empty prepay_id ends in the missing-parameter toast with code -1.
        PayManager.getInstance().goAppPay(order(""));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("支付失败，缺少必要参数[-1]", ShadowToast.getTextOfLatestToast());

        // Re-initialising with an empty app id turns the same call into the app-pay environment
        // toast.
        PayManager.getInstance().init(activity, "");
        PayManager.getInstance().goAppPay(order("p1"));
        assertEquals("App支付环境异常，请联系客服处理~ ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pollingAsksThePayServerAndReportsAPaidOrderToGdt() throws Exception {
        // Turns the GDT switch on in ConfigInfo so that a paid order is reported as a purchase.
        TestSupport.set(ConfigInfo.getInstance(), "data_gdt_init", "1");
        // setPayInfo adds order o1 to the list, and getPayResult starts polling for it.
        PayManager.getInstance().setPayInfo(new JSONObject().put("order_id", "o1").put("money", "6"));
        PayManager.getInstance().getPayResult();
        // The default reply is code 1, which counts as paid, so the order leaves the list once the
        // answer is handled.
        assertTrue(TestSupport.waitFor(() -> orders.isEmpty()));
        // PAY_QUERY_URL has the order id put in for %s, so the request path is /pay?order_id=o1;
        // nothing follows the space, as the query has an empty body.
        assertTrue(TestSupport.bodies(server, 1).get(0).startsWith("/pay?order_id=o1 "));
        // Money 6 is reported as value 600, a factor of 100; ReportTest shows 6.5 becoming 650 the
        // same way.
        assertTrue(ShadowLog.getLogsForTag("GDTAction").toString().contains("logAction PURCHASE {\"value\":600}"));
        // Each query's looper thread ends once the query is sent.
        assertTrue(TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getClass().getEnclosingClass() == PayManager.class)));
    }

    /**
     * Adds a pending order o2 and sets its try count and last-request time by reflection;
     * requestTime holds whole seconds as an int.
     */
    private Object order(int tries, long since) throws Exception {
        PayManager.getInstance().setPayInfo(new JSONObject().put("order_id", "o2").put("money", "1"));
        Object order = orders.get(0);
        TestSupport.set(order, "requestCount", tries);
        TestSupport.set(order, "requestTime", (int) since);
        return order;
    }

    /**
     * Calls callbackPayResult directly with an answer for o2, as if a query had come back, so the
     * tests need not wait for the timer.
     */
    private static void query() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("order_no", "o2");
        map.put("money", "1");
        PayManager.getInstance().callbackPayResult(map);
    }

    @Test
    public void pendingOrderCountsItsTriesUntilTheLimitAndAnotherCodeDropsIt() throws Exception {
        // Code 0 keeps the order pending: the first answer raises requestCount from 0 to 1 and
        // leaves it listed.
        TestSupport.reply = "{\"code\":0}";
        Object pending = order(0, 0);
        query();
        assertTrue(TestSupport.waitFor(() -> TestSupport.get(pending, "requestCount").equals(1)));
        // At six tries the next pending answer removes the order.
        TestSupport.set(pending, "requestCount", 6);
        query();
        assertTrue(TestSupport.waitFor(() -> orders.isEmpty()));

        // A code that is neither 0 nor 1, here 2, drops the order after a single answer.
        TestSupport.reply = "{\"code\":2}";
        order(0, 0);
        query();
        assertTrue(TestSupport.waitFor(() -> orders.isEmpty()));
    }

    @Test
    public void anAnswerForAnOrderNoLongerListedChangesNothing() throws Exception {
        // GDT is on, so a purchase log here would show that the stray answer had been taken for a
        // payment.
        TestSupport.set(ConfigInfo.getInstance(), "data_gdt_init", "1");
        order(0, 0);
        HashMap<String, Object> map = new HashMap<>();
        map.put("order_no", "x1");
        map.put("money", "6");
        PayManager.getInstance().callbackPayResult(map);
        // The answer is for x1 while only o2 is listed; it is still logged under H5SDK, but o2
        // stays and no PURCHASE is reported.
        assertTrue(TestSupport.waitFor(() -> ShadowLog.getLogsForTag("H5SDK").toString().contains("callbackSuccess")));
        assertEquals(1, orders.size());
        assertFalse(ShadowLog.getLogsForTag("GDTAction").toString().contains("PURCHASE"));
    }

    @Test
    public void pollingWaitsTwoToTheTriesSecondsBetweenQueries() throws Exception {
        // Code 0 keeps the order listed, so the request count alone shows whether a query went
        // out.
        TestSupport.reply = "{\"code\":0}";
        // getPayCallBackResult is private; invoking it once runs a single polling pass without a
        // timer.
        Method poll = PayManager.class.getDeclaredMethod("getPayCallBackResult");
        poll.setAccessible(true);
        long now = System.currentTimeMillis() / 1000;
        // Three tries wait 2^3 = 8 seconds, and the last request was only 6 seconds ago, so no
        // query should be sent.
        Object pending = order(3, now - 6);
        int before = server.getRequestCount();
        poll.invoke(PayManager.getInstance());
        // Runs the looper and then sleeps in real time, so a query made on another thread would
        // have time to arrive before the count is checked.
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        Thread.sleep(500);
        assertEquals(before, server.getRequestCount());
        // Moving the last request to 8 seconds ago meets the 8-second wait, so the next pass sends
        // exactly one query.
        TestSupport.set(pending, "requestTime", (int) (now - 8));
        poll.invoke(PayManager.getInstance());
        assertTrue(TestSupport.waitFor(() -> server.getRequestCount() == before + 1));
    }

    /**
     * Takes the intent that startPayActivity fires and builds PayActivity from it, so the page
     * gets the same URL and hidden flag.
     */
    private PayActivity openPayPage(boolean hidden) {
        activity.startPayActivity("http://localhost:8080/pay.html", hidden);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    @Test
    public void payPageLoadsWithTheRefererAndClosesWhenHidden() {
        PayActivity page = openPayPage(false);
        assertEquals("http://localhost:8080/pay.html", shadowOf(page.myWebView).getLastLoadedUrl());
        // The Referer is the page's scheme and host only; port 8080 and the path are dropped.
        assertEquals("http://localhost", shadowOf(page.myWebView).getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(!page.isFinishing());
        // With hidden set, the page finishes right after setup.
        assertTrue(openPayPage(true).isFinishing());
    }

    @Test
    public void payPageHandsAppSchemesOnAndKeepsTheRefererOnWeChatPay() {
        // The page keeps this Referer after the static is cleared, so it has read the value by the
        // time setup ends.
        GameConfig.NEW_REQUEST_REFERER = "http://pay.localhost";
        PayActivity page = openPayPage(false);
        GameConfig.NEW_REQUEST_REFERER = "";
        WebView view = page.myWebView;
        android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();

        // A weixin: link is handled by the client, not the WebView, and is passed on as the data
        // of a started intent.
        assertTrue(client.shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(page).getNextStartedActivity().getDataString());

        // The pay page is reloaded with the Referer saved when the page was created.
        client.shouldOverrideUrlLoading(view, "https://wx.tenpay.com/cgi-bin/pay");
        assertEquals("http://pay.localhost", shadowOf(view).getLastAdditionalHttpHeaders().get("Referer"));
        // An ordinary http link is loaded in the WebView itself.
        client.shouldOverrideUrlLoading(view, "http://localhost:8080/next.html");
        assertEquals("http://localhost:8080/next.html", shadowOf(view).getLastLoadedUrl());

        // Makes startActivity fail when no activity resolves the intent, so the next scheme has no
        // app to open.
        shadowOf(page.getApplication()).checkActivities(true);
        // With no handler the page shows the install-the-app toast and finishes.
        client.shouldOverrideUrlLoading(view, "alipays://platformapi/startapp");
        assertEquals("请先安装相关应用", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void payPageClosesOnAMainFrameError() {
        PayActivity page = openPayPage(false);
        android.webkit.WebResourceRequest request = new android.webkit.WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://localhost:8080/pay.html"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return null; }
        };
        android.webkit.WebResourceError error = new android.webkit.WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "offline"; }
        };
        // A failing main-frame request closes the page.
        shadowOf(page.myWebView).getWebViewClient().onReceivedError(page.myWebView, request, error);
        assertTrue(page.isFinishing());
    }
}
