package com.airpush.injector.internal.ads.types.vast;

import com.airpush.injector.internal.common.NetworksMethods;
import com.airpush.injector.internal.skeleton.AdLoader;
import com.airpush.injector.internal.statistics.Statistics;
import com.airpush.injector.internal.statistics.StatisticsEvent;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;

/**
 * Sends what happened during a VAST ad's life to the ad server's statistics URL.
 */
public class VastStatistics {

    /**
     * Queues the lifetime events as one JSON POST to "stats" under the ad server's base URL.
     */
    public void sendStats(HashMap<String, Object> lifetimeEvents) throws IOException {
        String url = new URL(AdLoader.getServerUrl(), "stats").toString();
        byte[] body = new JSONObject(lifetimeEvents).toString().getBytes("UTF-8");
        Statistics.getInstance().logEvent(Collections.singletonList(new StatisticsEvent(url, NetworksMethods.POST, body, 0, 0)));
    }
}
