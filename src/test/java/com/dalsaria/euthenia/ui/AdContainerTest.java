package com.dalsaria.euthenia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalsaria.euthenia.Fixture;
import com.dalsaria.euthenia.core.common.exception.EutheniaException;
import com.dalsaria.euthenia.manager.DalsariaAdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdContainerTest {
    private Activity activity;
    private ViewGroup content;
    private int from;

    @Before
    public void setUp() throws Exception {
        // Marked before init, so requests sent during setup count too.
        from = Fixture.serverLogLength();
        Fixture.init(Fixture.KEY, Fixture.SECRET, "test");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
    }

    private static DalsariaAdManager manager() {
        return DalsariaAdManager.getInstance();
    }

    /**
     * Returns after the first callback, either onDisplaying or onFailed.
     */
    private static Fixture.Recorder open(IAdContainer container) throws Exception {
        Fixture.Recorder recorder = new Fixture.Recorder();
        container.setOnAdDisplayListener(recorder);
        container.open();
        Fixture.loopUntil(() -> !recorder.calls.isEmpty());
        return recorder;
    }

    /**
     * The parent must hold exactly one child: an ImageView showing a bitmap.
     */
    private static ImageView shownIn(ViewGroup parent) {
        assertEquals(1, parent.getChildCount());
        ImageView view = (ImageView) parent.getChildAt(0);
        assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());
        return view;
    }

    @Test
    public void splashAdIsShownThenFinished() throws Exception {
        IAdContainer container = manager().createSplashAdContainer(activity);
        Fixture.Recorder recorder = open(container);
        assertEquals(Collections.singletonList("onDisplaying"), recorder.calls);
        assertTrue(container.isDisplaying());
        shownIn(content);
        // Finishing comes from the duration timer, which loopUntil drives by advancing the looper.
        Fixture.loopUntil(recorder::ended);
        assertEquals(Arrays.asList("onDisplaying", "onFinished"), recorder.calls);
        assertEquals(0, content.getChildCount());
        Fixture.awaitLog(from, "\"event\":\"AD_DISPLAY\"");
        assertTrue(Fixture.serverLog().substring(from).contains("of type SPLASH"));
    }

    @Test
    public void videoAdsShowInTheGivenParent() throws Exception {
        // Each video type gets its own RelativeLayout and must end with onFinished and an empty
        // parent.
        for (IAdContainer container : Arrays.asList(manager().createVideoPreAdContainer(activity),
                manager().createVideoPauseAdContainer(activity), manager().createVideoFloatAdContainer(activity))) {
            RelativeLayout parent = new RelativeLayout(activity);
            content.addView(parent);
            container.setParentView(parent);
            Fixture.Recorder recorder = open(container);
            assertEquals(Collections.singletonList("onDisplaying"), recorder.calls);
            shownIn(parent);
            Fixture.loopUntil(recorder::ended);
            assertEquals("onFinished", recorder.calls.get(1));
            assertEquals(0, parent.getChildCount());
        }
        String log = Fixture.serverLog().substring(from);
        assertTrue(log.contains("ad pre-1 of type VIDEO_PRE") && log.contains("ad pause-1 of type VIDEO_PAUSE")
                && log.contains("ad float-1 of type VIDEO_FLOAT"));
    }

    /**
     * A float ad needs a RelativeLayout parent; in a FrameLayout it fails, adds nothing and
     * reports AD_FAIL.
     */
    @Test
    public void videoFloatAdFailsOutsideARelativeLayout() throws Exception {
        IAdContainer container = manager().createVideoFloatAdContainer(activity);
        FrameLayout parent = new FrameLayout(activity);
        content.addView(parent);
        container.setParentView(parent);
        Fixture.Recorder recorder = open(container);
        assertEquals(Collections.singletonList("onFailed"), recorder.calls);
        assertTrue(recorder.failure.getMessage().contains("RelativeLayout"));
        assertEquals(0, parent.getChildCount());
        Fixture.awaitLog(from, "\"event\":\"AD_FAIL\"");
    }

    @Test
    public void screenSaverShowsTheNextAdAfterAFinishedOne() throws Exception {
        Fixture.Recorder recorder = open(manager().createScreenSaverAdContainer(activity));
        // After one ad finishes, the screen saver shows the next, so three calls are expected.
        Fixture.loopUntil(() -> recorder.calls.size() >= 3);
        assertEquals(Arrays.asList("onDisplaying", "onFinished", "onDisplaying"), recorder.calls);
        shownIn(content);
        String log = Fixture.serverLog().substring(from);
        assertTrue(log.contains("ad screen-1 of type SCREEN_SAVER") && log.contains("ad screen-2 of type SCREEN_SAVER"));
        // Finishing the activity ends the screen saver, which would otherwise keep running.
        activity.finish();
    }

    @Test
    public void closeSkipTriggerAndDetachEndAShownAd() throws Exception {
        IAdContainer closed = manager().createSplashAdContainer(activity);
        Fixture.Recorder recorder = open(closed);
        closed.close();
        Fixture.loopUntil(recorder::ended);
        assertEquals(Arrays.asList("onDisplaying", "onClosed"), recorder.calls);
        assertEquals(0, content.getChildCount());
        Fixture.awaitLog(from, "\"event\":\"AD_DISPLAY\"");

        int mark = Fixture.serverLogLength();
        recorder = open(manager().createSplashAdContainer(activity));
        shownIn(content);
        // Down then up, as a real press; only the up event skips.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Fixture.loopUntil(recorder::ended);
        assertEquals(Arrays.asList("onDisplaying", "onSkipped"), recorder.calls);
        assertEquals(0, content.getChildCount());
        Fixture.awaitLog(mark, "\"event\":\"AD_DISPLAY\"");

        mark = Fixture.serverLogLength();
        recorder = open(manager().createSplashAdContainer(activity));
        // A click triggers the ad and reports AD_CLICK.
        shownIn(content).performClick();
        Fixture.loopUntil(recorder::ended);
        assertEquals(Arrays.asList("onDisplaying", "onTriggered"), recorder.calls);
        Fixture.awaitLog(mark, "\"event\":\"AD_CLICK\"");

        recorder = open(manager().createSplashAdContainer(activity));
        // Removing the view from its parent ends the ad as terminated.
        content.removeView(shownIn(content));
        Fixture.loopUntil(recorder::ended);
        assertEquals(Arrays.asList("onDisplaying", "onTerminated"), recorder.calls);
    }

    @Test
    public void aContainerOpensOnce() throws Exception {
        IAdContainer container = manager().createSplashAdContainer(activity);
        open(container);
        try {
            // A second open throws at once instead of reporting through the listener.
            container.open();
            fail("reopened");
        } catch (EutheniaException expected) {
            assertTrue(expected.getMessage().contains("CAN NOT be reused"));
        }
    }

    @Test
    public void anAdTypeWithoutAdsFails() throws Exception {
        // A second init with an app key that has no splash ad.
        Fixture.init("quiet-app-key", "quiet-secret-002", "test");
        Fixture.Recorder recorder = open(manager().createSplashAdContainer(activity));
        assertEquals(Collections.singletonList("onFailed"), recorder.calls);
        assertTrue(recorder.failure.getMessage().contains("no available advertisement"));
        Fixture.awaitLog(from, "no ad of type SPLASH");
    }
}
