/*
 * Tests of the statistics queue. Events given to Statistics are stored in StatisticsDbStorage and
 * sent to their URLs. An event leaves the queue once its send succeeds, keeps its attempt count
 * after a failure, and is dropped after MAX_SEND_ATTEMPTS attempts. Each test polls the queue's
 * oldest event to see the result.
 */
package com.airpush.injector.internal.statistics;

import static com.airpush.injector.internal.TestAdServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.airpush.injector.internal.TestAdServer;
import com.airpush.injector.internal.ads.types.vast.VastCreator;
import com.airpush.injector.internal.ads.types.vast.VastStatistics;
import com.airpush.injector.internal.common.NetworksMethods;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import adserver.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private TestAdServer server;
    private StatisticsDbStorage queue;

    @Before
    public void setUp() throws Exception {
        server = new TestAdServer();
        // Built and thrown away before the queue is opened; these tests rely on its constructor
        // having run.
        new VastCreator(RuntimeEnvironment.getApplication());
        queue = new StatisticsDbStorage(RuntimeEnvironment.getApplication());
    }

    private static List<StatisticsEvent> track(String url) {
        // A single GET event with no body.
        return Collections.singletonList(new StatisticsEvent(url, NetworksMethods.GET, null, 0, 0));
    }

    @Test
    public void loggedEventsReachTheServerAndLeaveTheQueue() throws Exception {
        Statistics.getInstance().logEvent(track(server.url("track/impression")));
        waitFor(() -> queue.getOldestEvent() == null);
        assertTrue(TestAdServer.stub.requests.contains("GET /track/impression "));
    }

    @Test
    public void failedEventsStayQueuedUntilTheServerIsUp() throws Exception {
        int port = TestAdServer.freePort();
        Statistics.getInstance().logEvent(track("http://127.0.0.1:" + port + "/track/late"));
        // The first attempt fails on the empty port, so the event stays queued with one attempt
        // counted.
        waitFor(() -> queue.getOldestEvent().getSendAttemptsCount() == 1);

        // A server now listens on that same port. Logging the next event starts a send pass that
        // retries the queued event, and that event must arrive exactly once.
        AdServerStub later = new AdServerStub(port, new File("stubs/sample"));
        try {
            Statistics.getInstance().logEvent(track(server.url("track/next")));
            waitFor(() -> queue.getOldestEvent() == null);
            assertEquals(Collections.singletonList("GET /track/late "), later.requests);
            assertTrue(TestAdServer.stub.requests.contains("GET /track/next "));
        } finally {
            later.stop();
        }
    }

    @Test
    public void anEventIsDroppedAfterItsLastAttempt() throws Exception {
        Statistics.getInstance().logEvent(track("http://127.0.0.1:" + TestAdServer.freePort() + "/track/lost"));
        // logEvent(null) adds no event and only triggers another attempt. If MAX_SEND_ATTEMPTS
        // were 5, the loop would run for i = 2, 3 and 4. With the first call that makes 4 failed
        // attempts, which is MAX_SEND_ATTEMPTS - 1.
        for (int i = 2; i < Statistics.MAX_SEND_ATTEMPTS; i++) {
            Statistics.getInstance().logEvent(null);
        }
        waitFor(() -> queue.getOldestEvent().getSendAttemptsCount() == Statistics.MAX_SEND_ATTEMPTS - 1);
        // This last attempt also fails, and the event must then be removed even though nothing
        // received it.
        Statistics.getInstance().logEvent(null);
        waitFor(() -> queue.getOldestEvent() == null);
    }

    @Test
    public void lifetimeEventsArriveAsOnePost() throws Exception {
        HashMap<String, Object> lifetimeEvents = new HashMap<>();
        lifetimeEvents.put("impression", 1);
        lifetimeEvents.put("adduration", 15000);
        new VastStatistics().sendStats(lifetimeEvents);
        // The expected body is built from the same map, so its JSON text should match what the
        // sender posts.
        String request = "POST /stats " + new JSONObject(lifetimeEvents);
        waitFor(() -> TestAdServer.stub.requests.contains(request));
        // All the lifetime counters go out in one POST, not one request per entry.
        assertEquals(1, Collections.frequency(TestAdServer.stub.requests, request));
    }
}
