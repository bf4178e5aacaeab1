package com.dalsaria.euthenia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dalsaria.euthenia.core.data.net.http.client.HttpClient;
import com.dalsaria.euthenia.core.sdk.request.init.SdkInitState;
import com.dalsaria.euthenia.manager.DalsariaAdManager;
import com.dalsaria.euthenia.manager.OnAdDisplayListener;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in ad server of stubs/ on the port of the test manifest's euthenia_server, and
 * drives the main looper while the SDK's background work runs.
 */
public final class Fixture {
    public static final int PORT = 18452;
    public static final String KEY = "demo-app-key";
    public static final String SECRET = "demo-secret-0001";
    private static final File LOG = new File("target/ad-server.log");

    private Fixture() {
    }

    /**
     * Synchronized so concurrent callers start only one server. Anything already accepting on PORT
     * is reused.
     */
    public static synchronized void startServer() throws Exception {
        if (listening()) {
            return;
        }
        // Runs the single-file source with this test JVM's java; all output goes to LOG.
        final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/AdServer.java", String.valueOf(PORT), "stubs/ads.properties")
                .redirectErrorStream(true).redirectOutput(LOG).start();
        // The server process is destroyed when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Waits at most 300 × 100 ms = 30 s for the port to open.
        for (int i = 0; i < 300 && !listening(); i++) {
            Thread.sleep(100);
        }
        assertTrue("stand-in ad server started", listening());
    }

    private static boolean listening() {
        // Any connection counts as listening; the socket is closed at once.
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String serverLog() throws Exception {
        return new String(Files.readAllBytes(LOG.toPath()), "UTF-8");
    }

    /**
     * Starts the server first, so the log file exists before it is read.
     */
    public static int serverLogLength() throws Exception {
        startServer();
        return serverLog().length();
    }

    /** Runs the main looper, advancing its clock, until the condition holds (20 s at most). */
    public static void loopUntil(Callable<Boolean> condition) throws Exception {
        // 20 s of wall time. Each round moves the looper 100 ms of fake time and sleeps 10 ms of
        // real time, so background threads can progress.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Waits until the server's log, past the given length, holds the text. */
    public static void awaitLog(final int from, final String text) throws Exception {
        loopUntil(() -> serverLog().indexOf(text, from) >= 0);
    }

    /** A new, uninitialized SDK: the statics that init and the check leave are cleared. */
    public static void reset() throws Exception {
        Constructor<DalsariaAdManager> constructor = DalsariaAdManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        DalsariaAdManager.setDalsariaAdManager(constructor.newInstance());
        setStatic(DalsariaAdManager.class, "channelOverride", null);
        Constructor<HttpClient> client = HttpClient.class.getDeclaredConstructor();
        client.setAccessible(true);
        setStatic(HttpClient.class, "instance", client.newInstance());
        // Null means the check has not answered yet; init waits for it to turn non-null.
        setStatic(SdkInitState.class, "available", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Inits the SDK afresh against the stand-in and waits for the check's answer. */
    public static Application init(String key, String secret, String channel) throws Exception {
        startServer();
        reset();
        Application app = RuntimeEnvironment.getApplication();
        DalsariaAdManager.init(app, key, secret, channel);
        // Waits for true or false; a refused check also ends the wait.
        loopUntil(() -> SdkInitState.isAvailable() != null);
        return app;
    }

    /** Records the listener's callbacks by name. */
    public static class Recorder implements OnAdDisplayListener {
        public final List<String> calls = new ArrayList<>();
        public Throwable failure;

        /**
         * Ended means any callback beyond onDisplaying. ["onFailed"] and
         * ["onDisplaying","onFinished"] are ended; ["onDisplaying"] is not.
         */
        public boolean ended() {
            return calls.size() > (calls.contains("onDisplaying") ? 1 : 0);
        }

        public void onDisplaying() {
            calls.add("onDisplaying");
        }

        public void onFailed(Throwable throwable) {
            failure = throwable;
            calls.add("onFailed");
        }

        public void onFinished() {
            calls.add("onFinished");
        }

        public void onClosed() {
            calls.add("onClosed");
        }

        public void onTerminated() {
            calls.add("onTerminated");
        }

        public void onSkipped() {
            calls.add("onSkipped");
        }

        public void onTriggered() {
            calls.add("onTriggered");
        }
    }
}
