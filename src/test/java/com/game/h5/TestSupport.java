package com.game.h5;

import android.os.Looper;

import com.game.sdk.utils.info.ConfigInfo;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a local server for the report and pay addresses, and reflection. */
public final class TestSupport {

    /** The body that the server answers with; a test may change it. */
    public static volatile String reply = "{\"code\":1}";

    /** Starts a server on this machine and points the report and pay addresses at it. */
    public static MockWebServer server() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(reply);
            }
        });
        server.start();
        GameConfig.REPORT_URL = server.url("/report").toString();
        GameConfig.PAY_QUERY_URL = server.url("/pay").toString() + "?order_id=%s";
        return server;
    }

    /** The decoded bodies of the requests that reach the server within a few seconds. */
    public static List<String> bodies(MockWebServer server, int count) throws Exception {
        List<String> bodies = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            if (request == null) {
                break;
            }
            bodies.add(request.getPath() + " " + URLDecoder.decode(request.getBody().readUtf8(), "UTF-8"));
        }
        return bodies;
    }

    /** Takes every request that has reached the server, until none comes for half a second. */
    public static void drain(MockWebServer server) throws Exception {
        while (server.takeRequest(500, TimeUnit.MILLISECONDS) != null) {
        }
    }

    /**
     * Runs the main looper, and the clock that the app's loopers go by, until the condition holds,
     * for ten seconds at most.
     */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Sets a field; a static one when the target is a Class. */
    public static void set(Object target, String name, Object value) throws Exception {
        Field field = field(target, name);
        field.set(target instanceof Class ? null : target, value);
    }

    public static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target instanceof Class ? null : target);
    }

    /** Overrides a value read from channel.cfg or game.cfg. */
    public static void config(String name, String value) throws Exception {
        set(ConfigInfo.getInstance(), name, value);
    }

    private static Field field(Object target, String name) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
