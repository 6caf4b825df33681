/*
 * Robolectric tests that load VAST ads from the local ad server stub, show them in an AirPushView
 * on a focused activity, and check what the user sees and what the host hears. Listener callbacks
 * are recorded as words in events, so their order can be asserted as one list string. Tracking
 * calls are sent by the statistics worker on its own thread, so tests wait on the stub's request
 * log instead of asserting at once. The main looper is advanced by hand: idleFor for timed steps,
 * and waitFor while worker threads finish.
 */
package com.airpush.injector.internal.ads.types.vast;

import static com.airpush.injector.internal.TestAdServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.airpush.injector.internal.TestAdServer;
import com.airpush.injector.internal.ads.adchoice.AdChoiceView;
import com.airpush.injector.internal.ads.types.vast.nativ.VastNativeView;
import com.airpush.injector.internal.ads.types.vast.web.VastWebPlayerView;
import com.airpush.injector.internal.common.AirPushView;
import com.airpush.injector.internal.parser.Delay;
import com.airpush.injector.internal.parser.ICreative;
import com.airpush.injector.internal.skeleton.AdCreator;
import com.airpush.injector.internal.skeleton.AdLoader;
import com.airpush.injector.internal.skeleton.AdLoaderTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VastScreenTest {
    private TestAdServer server;
    private Activity activity;
    private AirPushView container;
    private VastCreator creator;
    private final List<String> events = new ArrayList<>();
    /**
     * onFullyLoaded returns true, so impressions are tracked and their requests can be awaited.
     */
    private final AdCreator.IAirPushViewEventsListener listener = new AdCreator.IAirPushViewEventsListener() {
        @Override
        public void onClose() {
            events.add("close");
        }

        @Override
        public void onClick() {
            events.add("click");
        }

        @Override
        public void onError(Exception e) {
            events.add("error");
        }

        @Override
        public boolean onFullyLoaded() {
            events.add("loaded");
            return true;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new TestAdServer();
        // The window is given focus because the ad's update loop follows window focus, as the
        // pause test checks.
        activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        container = new AirPushView(activity);
        activity.setContentView(container);
        // Runs the main-thread work queued by setContentView before any ad is shown.
        idleFor(0);
        // Made after the activity exists, since the creator takes it as its context.
        creator = new VastCreator(activity);
    }

    /**
     * Serves the given JSON as the stub's answer and returns the creative the loader delivers.
     * onError and onDelay fail the test, and they run on the main thread.
     */
    private ICreative load(JSONObject ad) throws Exception {
        server.setAd(ad);
        // A one-element array lets the anonymous listener store a result that the lambda below can
        // read.
        final ICreative[] loaded = new ICreative[1];
        creator.loadCreative(new AdLoader.IAdLoaderListener() {
            @Override
            public void onError(Exception e) {
                throw new AssertionError(e);
            }

            @Override
            public void onCreative(ICreative creative) {
                loaded[0] = creative;
            }

            @Override
            public void onDelay(Delay delay) {
                throw new AssertionError("delay");
            }
        });
        // The loader works on its own thread; waitFor spins the main looper so the posted result
        // is delivered.
        waitFor(() -> loaded[0] != null);
        return loaded[0];
    }

    private VastViewBase show(JSONObject ad) throws Exception {
        // showInContainer must accept the creative; the view found is null while the container
        // can't take the ad yet.
        assertTrue(creator.showInContainer(container, load(ad), listener));
        return adView();
    }

    private VastViewBase adView() {
        return find(container, VastViewBase.class);
    }

    /**
     * Searches only direct children and returns the first of the type, or null.
     */
    private static <T> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) return type.cast(group.getChildAt(i));
        }
        return null;
    }

    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void tap(View view) {
        // A single ACTION_UP event at the origin serves as the tap the views react to.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private String startedUrl() {
        // Reads the data URI of the next activity the application recorded as started, which for a
        // click is the ACTION_VIEW intent.
        return shadowOf(activity.getApplication()).getNextStartedActivity().getDataString();
    }

    private void waitForRequest(String request) throws Exception {
        // Polls until the stub has logged exactly this request line.
        waitFor(() -> TestAdServer.stub.requests.contains(request));
    }

    @Test
    public void adShowsWithItsAdChoiceButtonAndTracksItsImpressions() throws Exception {
        assertTrue(show(server.sampleAd()) instanceof VastNativeView);
        assertNotNull(find(container, AdChoiceView.class));
        assertEquals("[loaded]", events.toString());
        // The video and the content bar each send their own impression request.
        waitForRequest("GET /track/impression ");
        waitForRequest("GET /track/contentbar/impression ");
    }

    @Test
    public void skipShowsTheEndCardWhoseTapOpensTheClickThrough() throws Exception {
        // skipOffset 0 lets the skip button appear on the update loop's first pass within the 500
        // ms idled.
        VastViewBase view = show(server.sampleAd().put("skipOffset", 0));
        idleFor(500);
        assertEquals(View.VISIBLE, view.skipButton.getVisibility());
        view.skipButton.performClick();
        // The end card sits just below the last child, which the close tests click to close the
        // ad.
        WebView endCard = (WebView) view.getChildAt(view.getChildCount() - 2);
        assertEquals(server.url("endcard.html"), shadowOf(endCard).getLastLoadedUrl());
        waitForRequest("GET /track/endcard/impression ");

        tap(endCard);
        assertEquals(server.url("landing"), startedUrl());
        assertEquals("[loaded, click]", events.toString());
        // Clicking the end card finishes the ad and removes its view from the container.
        assertNull(adView());
        waitForRequest("GET /track/endcard/click ");
    }

    @Test
    public void videoTapOpensTheClickThrough() throws Exception {
        // Tapping the video itself opens the same landing page as the end card.
        find(show(server.sampleAd()), VideoView.class).performClick();
        assertEquals(server.url("landing"), startedUrl());
        assertEquals("[loaded, click]", events.toString());
        waitForRequest("GET /track/click ");
    }

    @Test
    public void closeReportsOnCloseAndSendsTheLifetimeStats() throws Exception {
        VastViewBase view = show(server.sampleAd());
        // The last child is the close button.
        view.getChildAt(view.getChildCount() - 1).performClick();
        assertEquals("[loaded, close]", events.toString());
        assertNull(adView());
        // The lifetime stats are a POST with a JSON body, so only its start is matched.
        waitFor(() -> TestAdServer.stub.requests.toString().contains("POST /stats {"));
    }

    @Test
    public void contentBarTapOpensItsClickThroughAndFinishesTheAd() throws Exception {
        VastViewBase view = show(server.sampleAd());
        // The content bar is the ad's WebView child.
        tap(find(view, WebView.class));
        assertEquals(server.url("landing"), startedUrl());
        assertEquals("[loaded, click]", events.toString());
        assertNull(adView());
        waitForRequest("GET /track/contentbar/click ");
    }

    @Test
    public void playbackErrorReportsOnError() throws Exception {
        VideoView video = find(show(server.sampleAd()), VideoView.class);
        // Invokes the video's error listener as the player would, with what 1 and extra 0.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertEquals("[loaded, error]", events.toString());
        assertNull(adView());
    }

    @Test
    public void pauseAndResumeStopAndRestartTheUpdateLoop() throws Exception {
        VastViewBase view = show(server.sampleAd().put("skipOffset", 0));
        // Losing focus pauses the loop; hiding the skip button by hand shows whether a later
        // update would restore it.
        view.onWindowFocusChanged(false);
        view.skipButton.setVisibility(View.GONE);
        idleFor(1000);
        assertEquals(View.GONE, view.skipButton.getVisibility());
        // Regaining focus restarts the loop, whose next pass makes the button visible again
        // without further delay.
        view.onWindowFocusChanged(true);
        idleFor(0);
        assertEquals(View.VISIBLE, view.skipButton.getVisibility());
    }

    @Test
    public void webPlayerEventsReachTheController() throws Exception {
        // deliveryType 1 selects the web player; the skip offset is 5000 ms.
        VastViewBase view = show(server.sampleAd().put("deliveryType", 1).put("skipOffset", 5000));
        // Events go in through the JavaScript interface named player, invoked by reflection as the
        // page's script would.
        Object player = shadowOf(find(view, VastWebPlayerView.class)).getJavascriptInterface("player");
        Method postEvent = player.getClass().getMethod("postEvent", String.class, String.class);
        postEvent.setAccessible(true);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // Duration 15000 ms and progress 9000 ms: 9000 / 1000 = 9 s, which longTimeToString shows
        // as 0:09, and 9000 is past the 5000 ms skip offset, so the button shows.
        postEvent.invoke(player, "metadata", "15000");
        postEvent.invoke(player, "progress", "9000");
        postEvent.invoke(player, "mute", "0");
        idleFor(0);
        assertEquals(View.VISIBLE, view.skipButton.getVisibility());
        assertEquals("0:09", view.progressTextView.getText().toString());
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        postEvent.invoke(player, "unmute", "0");
        // A tap reported by the page counts as a click on the ad.
        postEvent.invoke(player, "tap", "0");
        idleFor(0);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals(server.url("landing"), startedUrl());
        assertEquals("[loaded, click]", events.toString());
    }

    @Test
    public void newAdFromTheServerIsShownAfterTheRefreshTime() throws Exception {
        VastViewBase view = show(server.sampleAd());
        // Closing the ad starts the refresh wait, and the server's next answer is a web-player ad.
        view.getChildAt(view.getChildCount() - 1).performClick();
        server.setAd(server.sampleAd().put("deliveryType", 1));
        // Passing 45 s of main-looper time reaches the refresh time; waitFor then lets the loader
        // thread finish.
        idleFor(45000);
        waitFor(() -> adView() != null);
        assertEquals("[loaded, close, loaded]", events.toString());
    }

    @Test
    public void containerNotYetReadyShowsItsAdOnceAttached() throws Exception {
        // A container not yet attached to a window can't take the ad, so no view appears.
        container = new AirPushView(activity);
        assertNull(show(server.sampleAd()));
        idleFor(10000);
        // Attaching the container lets the waiting ad set up.
        activity.setContentView(container);
        idleFor(0);
        assertNotNull(adView());
        // Detaching and reattaching must not set the ad up again or report a second loaded.
        activity.setContentView(new View(activity));
        activity.setContentView(container);
        idleFor(10000);
        assertEquals("[loaded]", events.toString());
    }

    @Test
    public void destroyWhileWaitingForTheContainerStopsItsSetUp() throws Exception {
        container = new AirPushView(activity);
        ICreative creative = load(server.sampleAd());
        // The ad is left waiting for the container; destroy must cancel it, and so must destroy
        // right after a second show.
        creator.showInContainer(container, creative, listener);
        idleFor(10000);
        creator.destroy();
        creator.showInContainer(container, creative, listener);
        creator.destroy();
        idleFor(10000);
        activity.setContentView(container);
        idleFor(10000);
        assertNull(adView());
        // Neither loaded nor error may be reported.
        assertEquals("[]", events.toString());
    }

    @Test
    public void adThatCannotBeShownLeavesTheContainerFree() throws Exception {
        // The VAST creator can't show a banner notification creative: showInContainer returns
        // false and reports error, and the container still takes the next ad.
        assertFalse(creator.showInContainer(container, load(new JSONObject(AdLoaderTest.BANNER)), listener));
        assertNotNull(show(server.sampleAd()));
        assertEquals("[error, loaded]", events.toString());
    }

    @Test
    public void adChoiceButtonSitsInEachCornerAndOpensTheDialog() {
        // Multipliers of the free space, left then top, for each corner: corner 0 is top-left, 1
        // bottom-left, 2 top-right; for corner 2, left is container width minus button width and
        // top is 0.
        int[][] expected = {{0, 0}, {0, 1}, {1, 0}};
        for (int corner = 0; corner < 3; corner++) {
            container.showAdChoiceButton(corner);
            idleFor(0);
            View button = find(container, AdChoiceView.class);
            // The button must be smaller than the container on both axes, so the expected offsets
            // are positive.
            assertTrue(container.getHeight() > button.getHeight() && container.getWidth() > button.getWidth());
            assertEquals(expected[corner][0] * (container.getWidth() - button.getWidth()), button.getLeft());
            assertEquals(expected[corner][1] * (container.getHeight() - button.getHeight()), button.getTop());
        }
        find(container, AdChoiceView.class).performClick();
        // Clicking the button opens a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
