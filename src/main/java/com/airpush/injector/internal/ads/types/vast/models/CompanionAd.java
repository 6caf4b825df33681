package com.airpush.injector.internal.ads.types.vast.models;

import com.airpush.injector.internal.ads.actions.OnAdClickAction;
import com.airpush.injector.internal.statistics.StatisticsEvent;

import java.util.List;

/**
 * A page shown beside the video (content bar) or after it (end card), with its tracking requests.
 */
public class CompanionAd {
    private final String url;
    private final OnAdClickAction action;
    private final List<StatisticsEvent> impressionEvents;
    private final List<StatisticsEvent> clickEvents;

    public CompanionAd(String url, OnAdClickAction action, List<StatisticsEvent> impressionEvents, List<StatisticsEvent> clickEvents) {
        this.url = url;
        this.action = action;
        this.impressionEvents = impressionEvents;
        this.clickEvents = clickEvents;
    }

    /**
     * @return URL of the page shown
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return what a click on the page opens
     */
    public OnAdClickAction getAction() {
        return action;
    }

    public List<StatisticsEvent> getImpressionEvents() {
        return impressionEvents;
    }

    public List<StatisticsEvent> getClickEvents() {
        return clickEvents;
    }
}
