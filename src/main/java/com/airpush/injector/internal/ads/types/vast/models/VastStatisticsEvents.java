/*
 * Holds the three tracking-URL lists of a VAST video: impressions, clicks and custom clicks. The
 * lists are kept as given, not copied, and VastParser always passes a list, which may be empty but
 * is never null.
 */
package com.airpush.injector.internal.ads.types.vast.models;

import com.airpush.injector.internal.statistics.StatisticsEvent;

import java.util.List;

/**
 * Tracking requests of a VAST video.
 */
public class VastStatisticsEvents {
    private final List<StatisticsEvent> impressionEvents;
    private final List<StatisticsEvent> clickEvents;
    private final List<StatisticsEvent> customClickEvents;

    public VastStatisticsEvents(List<StatisticsEvent> impressionEvents, List<StatisticsEvent> clickEvents, List<StatisticsEvent> customClickEvents) {
        this.impressionEvents = impressionEvents;
        this.clickEvents = clickEvents;
        this.customClickEvents = customClickEvents;
    }

    public List<StatisticsEvent> getImpressionEvents() {
        return impressionEvents;
    }

    public List<StatisticsEvent> getClickEvents() {
        return clickEvents;
    }

    public List<StatisticsEvent> getCustomClickEvents() {
        return customClickEvents;
    }
}
