/*
 * Tests NetworkUtils' GET, POST, PUT, DELETE and picture-upload requests, and how SDKNetworkApi
 * sorts answers into a JSON result, a server error or a network error, against TestSupport's local
 * server. Both callbacks add what they hear to one list, and hear waits through
 * TestSupport.waitFor until enough entries are there, since answers come back on other threads.
 * setUp and tearDown reset the shared reply so a changed body cannot leak into another test.
 */
package com.game.sdk;

import com.game.h5.TestSupport;
import com.game.sdk.net.NetworkCallback;
import com.game.sdk.net.NetworkUtils;
import com.game.sdk.net.SDKNetworkApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** NetworkUtils' requests and SDKNetworkApi's three answers, against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private MockWebServer server;
    /**
     * Collects every answer from both callbacks in arrival order, so one string comparison checks
     * the order of the three SDK outcomes.
     */
    private final List<String> heard = new ArrayList<>();

    private final NetworkCallback callback = new NetworkCallback() {
        @Override
        public void onSuccess(String body) {
            heard.add(body);
        }

        @Override
        public void onFailure() {
            heard.add("failure");
        }
    };

    private final SDKNetworkApi api = new SDKNetworkApi(new SDKNetworkApi.SDKNetworkCallback() {
        @Override
        public void onSDKSuccess(JSONObject callbackSuccess) {
            heard.add("json " + callbackSuccess.optInt("code"));
        }

        @Override
        public void onServerError(String msg) {
            heard.add("server " + msg);
        }

        @Override
        public void onNetworkError() {
            heard.add("network");
        }
    });

    @Before
    public void setUp() throws Exception {
        TestSupport.reply = "{\"code\":1}";
        server = TestSupport.server();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reply = "{\"code\":1}";
        server.shutdown();
    }

    /**
     * Waits, for ten seconds at most, until at least count answers have arrived, and fails the
     * test if they do not.
     */
    private void hear(int count) throws Exception {
        assertTrue(TestSupport.waitFor(() -> heard.size() >= count));
    }

    @Test
    public void getPostPutDeleteAndPictureUpload() throws Exception {
        NetworkUtils net = NetworkUtils.getInstance();
        String url = server.url("/api").toString();
        // The header map goes out as request headers and the parameter map is added to the path as
        // a query, giving /api?a=1.
        net.get(url, Collections.singletonMap("X-Token", "t1"), Collections.singletonMap("a", "1"), callback);
        RecordedRequest get = server.takeRequest();
        assertEquals("GET /api?a=1", get.getMethod() + " " + get.getPath());
        assertEquals("t1", get.getHeader("X-Token"));
        hear(1);
        assertEquals("{\"code\":1}", heard.get(0));

        // The three requests are sent without waiting, so they can reach the server in any order;
        // the list is sorted before comparing.
        net.post(url, Collections.singletonMap("b", "2"), callback);
        net.put(url, Collections.singletonMap("c", "3"), callback);
        net.delete(url, Collections.singletonMap("d", "4"), callback);
        List<String> sent = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            RecordedRequest request = server.takeRequest();
            sent.add(request.getMethod() + " " + request.getBody().readUtf8());
        }
        Collections.sort(sent);
        assertEquals("[DELETE d=4, POST b=2, PUT c=3]", sent.toString());

        // The upload is multipart: the uid field goes as its own part, and the bytes go as part
        // pic with a numeric .png file name and type image/png.
        net.post(url, null, Collections.singletonMap("uid", "7"), new byte[]{1, 2, 3}, callback);
        String upload = server.takeRequest().getBody().readUtf8();
        assertTrue(upload, upload.contains("name=\"uid\""));
        assertTrue(upload, upload.matches("(?s).*name=\"pic\"; filename=\"\\d+\\.png\".*Content-Type: image/png.*"));
    }

    @Test
    public void sdkApiTellsJsonFromOtherBodiesAndFailures() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("n", 5);
        // The integer 5 is sent as the form field n=5.
        api.postRequest(server.url("/sdk").toString(), params);
        assertEquals("n=5", server.takeRequest().getBody().readUtf8());
        hear(1);
        // A body that is not JSON goes to onServerError with the raw text.
        TestSupport.reply = "<html>busy</html>";
        api.postRequest(server.url("/sdk").toString(), params);
        hear(2);
        // With the server stopped, the next request cannot connect and ends in onNetworkError.
        server.shutdown();
        api.postRequest(server.url("/sdk").toString(), params);
        hear(3);
        assertEquals("[json 1, server <html>busy</html>, network]", heard.toString());
    }
}
