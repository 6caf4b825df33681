/*
 * Turns one ad-server JSON object into a VastCreative. The keys "video", "params" and "endCard"
 * are required and throw JSONException when missing, while other fields fall back to opt defaults
 * of 0, false or null. Tracking URLs become GET StatisticsEvents, and the end card and the
 * optional content bar become CompanionAd objects with their own tracking lists.
 */
package com.airpush.injector.internal.ads.types.vast;

import com.airpush.injector.internal.ads.actions.UrlAction;
import com.airpush.injector.internal.ads.types.vast.models.CompanionAd;
import com.airpush.injector.internal.ads.types.vast.models.VastAdParams;
import com.airpush.injector.internal.ads.types.vast.models.VastStatisticsEvents;
import com.airpush.injector.internal.ads.types.vast.models.VastVideoParams;
import com.airpush.injector.internal.common.NetworksMethods;
import com.airpush.injector.internal.parser.ICreativeParser;
import com.airpush.injector.internal.statistics.StatisticsEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a VastCreative from the ad server's answer of type {@link VastCreative#TYPE_ID}.
 */
public class VastParser implements ICreativeParser {

    @Override
    public VastCreative parse(JSONObject json) throws JSONException {
        VastCreative creative = new VastCreative();
        creative.setVideoWebUrl(json.getString("video"));
        // The null fallback keeps an absent click-through null.
        creative.setVideoClickThrough(json.optString("clickThrough", null));
        // A missing deliveryType reads as 0, which VastVideoParams documents as a downloaded
        // video.
        creative.setVideoParams(new VastVideoParams(json.optInt("deliveryType")));
        creative.setNeedFullscreen(json.optBoolean("fullscreen"));
        creative.setSkipable(json.optBoolean("skipable"));
        // The views compare this offset with playback time in ms, so the default 0 makes a
        // skipable video skippable from its start.
        creative.setSkipableOffset(json.optLong("skipOffset"));

        JSONObject params = json.getJSONObject("params");
        creative.setAdParams(new VastAdParams(params.optLong("refresh"), params.optLong("clickRefresh"),
                params.optLong("closeRefresh"), params.optString("cicon", null), params.optBoolean("optOut")));

        JSONObject events = json.optJSONObject("events");
        // An absent "events" object is replaced by an empty one, so each list below is empty
        // rather than null.
        if (events == null) events = new JSONObject();
        creative.setEvents(new VastStatisticsEvents(parseEvents(events, "impression"),
                parseEvents(events, "click"), parseEvents(events, "customClick")));

        // getJSONObject makes the end card required, while optJSONObject lets the content bar be
        // absent, and parseCompanion turns that null into a null companion.
        creative.setEndCard(parseCompanion(json.getJSONObject("endCard")));
        creative.setContentBar(parseCompanion(json.optJSONObject("contentBar")));
        return creative;
    }

    private CompanionAd parseCompanion(JSONObject json) throws JSONException {
        if (json == null) return null;
        // "url" is required in each companion, and a missing clickThrough gives a UrlAction
        // holding null.
        return new CompanionAd(json.getString("url"), new UrlAction(json.optString("clickThrough", null)),
                parseEvents(json, "impression"), parseEvents(json, "click"));
    }

    /**
     * @return a GET event for each tracking URL in the array under key, none when it is absent
     */
    private List<StatisticsEvent> parseEvents(JSONObject json, String key) throws JSONException {
        List<StatisticsEvent> events = new ArrayList<>();
        JSONArray urls = json.optJSONArray(key);
        // The null check in the loop condition turns a missing or non-array key into an empty
        // list; for example ["a","b"] gives two GET events.
        for (int i = 0; urls != null && i < urls.length(); i++) {
            events.add(new StatisticsEvent(urls.getString(i), NetworksMethods.GET, null, 0, 0));
        }
        return events;
    }
}
