package com.dalsaria.euthenia.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.dalsaria.euthenia.Fixture;
import com.dalsaria.euthenia.core.common.exception.EutheniaException;
import com.dalsaria.euthenia.core.data.stat.event.EventType;
import com.dalsaria.euthenia.core.sdk.request.init.SdkInitState;
import com.dalsaria.euthenia.ui.IAdContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    @Test
    public void initWithChannelPassesTheServerCheck() throws Exception {
        // The log length is taken before init, so awaitLog only sees this test's requests.
        int from = Fixture.serverLogLength();
        Fixture.init(Fixture.KEY, Fixture.SECRET, "example");
        assertEquals(Boolean.TRUE, SdkInitState.isAvailable());
        assertEquals("example", DalsariaAdManager.getInstance().getChannel());
        Fixture.awaitLog(from, "POST /sdk/check appkey=demo-app-key");
    }

    @Test
    public void initWithoutChannelTakesTheManifestChannel() throws Exception {
        Fixture.startServer();
        Fixture.reset();
        // The channel is read from the manifest during init, so it is asserted before the check
        // has answered.
        DalsariaAdManager.init(RuntimeEnvironment.getApplication(), Fixture.KEY, Fixture.SECRET);
        assertEquals("test", DalsariaAdManager.getInstance().getChannel());
        Fixture.loopUntil(() -> SdkInitState.isAvailable() != null);
        assertEquals(Boolean.TRUE, SdkInitState.isAvailable());
    }

    @Test
    public void emptyKeySecretOrChannelThrows() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        assertInitThrows("appKey", () -> DalsariaAdManager.init(app, "", Fixture.SECRET, "test"));
        assertInitThrows("appSecret", () -> DalsariaAdManager.init(app, Fixture.KEY, "", "test"));
        // Without euthenia_channel the empty channel has no fallback. It is removed only now,
        // because the first two cases pass a channel anyway.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("euthenia_channel");
        assertInitThrows("channel", () -> DalsariaAdManager.init(app, Fixture.KEY, Fixture.SECRET, ""));
    }

    private static void assertInitThrows(String param, Runnable init) throws Exception {
        // Each case starts from a fresh SDK, so an earlier init cannot mask the failure.
        Fixture.reset();
        try {
            init.run();
            fail("init without " + param);
        } catch (EutheniaException expected) {
            // The message must name the parameter in backticks.
            assertTrue(expected.getMessage().contains("`" + param + "`"));
        }
    }

    @Test
    public void refusedCheckFailsAWaitingContainer() throws Exception {
        int from = Fixture.serverLogLength();
        Fixture.reset();
        // The server refuses this channel. The container opens before the check answers, waits,
        // then fails once refused.
        DalsariaAdManager.init(RuntimeEnvironment.getApplication(), Fixture.KEY, Fixture.SECRET, "unknown-channel");
        IAdContainer container = DalsariaAdManager.getInstance().createSplashAdContainer(Robolectric.setupActivity(Activity.class));
        Fixture.Recorder recorder = new Fixture.Recorder();
        container.setOnAdDisplayListener(recorder);
        container.open();
        Fixture.loopUntil(recorder::ended);
        assertEquals(Boolean.FALSE, SdkInitState.isAvailable());
        assertEquals(Collections.singletonList("onFailed"), recorder.calls);
        assertTrue(recorder.failure.getMessage().contains("unavailable"));
        Fixture.awaitLog(from, "refused: unknown channel unknown-channel");
    }

    @Test
    public void presenterTasksReachTheServer() throws Exception {
        int from = Fixture.serverLogLength();
        Fixture.init(Fixture.KEY, Fixture.SECRET, "test");
        Fixture.awaitLog(from, "POST /heartbeat");
        Fixture.awaitLog(from, "\"apps\":\"[");
        assertTrue(Fixture.serverLog().substring(from).contains("\"model\":\"robolectric\""));

        DalsariaAdPresenter presenter = DalsariaAdManager.getInstance().getDalsariaAdPresenter();
        presenter.reportEvent(EventType.AD_CLICK);
        Fixture.awaitLog(from, "\"event\":\"AD_CLICK\"");

        int mark = Fixture.serverLogLength();
        presenter.startHeartbeat();
        Fixture.awaitLog(mark, "POST /heartbeat");
        mark = Fixture.serverLogLength();
        // Five minutes of fake time must bring another heartbeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Fixture.awaitLog(mark, "POST /heartbeat");
        presenter.stopHeartbeat();
        // Lets a request already in flight land before the mark, so it is not counted after the
        // stop.
        Thread.sleep(300);
        mark = Fixture.serverLogLength();
        // Ten minutes with no heartbeat shows that stopHeartbeat cancelled the schedule.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        Thread.sleep(300);
        assertFalse(Fixture.serverLog().substring(mark).contains("POST /heartbeat"));
    }
}
