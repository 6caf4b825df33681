/*
 * Copies the fields every notification creative shares from the ad server's JSON onto a creative.
 * A kind's parser makes its own creative, calls parseBase on it, then reads its own fields.
 */
package com.airpush.injector.internal.pushes;

import com.airpush.injector.internal.ads.actions.UrlAction;
import com.airpush.injector.internal.common.NetworksMethods;
import com.airpush.injector.internal.parser.ICreativeParser;
import com.airpush.injector.internal.statistics.StatisticsEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the fields that all notification creatives share; a parser of each kind extends it.
 */
public abstract class BaseNotificationParser implements ICreativeParser {

    /**
     * title, text and url are required: getString throws JSONException when one is missing, which
     * aborts the whole parse. Optional strings become null rather than empty, and optLong and
     * optBoolean give 0 and false when the key is absent.
     */
    protected void parseBase(BaseNotificationCreative creative, JSONObject json) throws JSONException {
        creative.setNotificationTitle(json.getString("title"));
        creative.setNotificationText(json.getString("text"));
        creative.setBannerImageUrl(json.optString("banner", null));
        creative.setAction(new UrlAction(json.getString("url")));
        creative.setHeader(json.optString("header", null));
        creative.setCreativeId(json.optString("creativeId", null));
        creative.setCampaignId(json.optString("campaignId", null));
        creative.setDelayMills(json.optLong("delayMills"));
        creative.setExpiryTime(json.optLong("expiryTime"));
        creative.setAdOptOut(json.optBoolean("optOut"));
        // A show event is made only when showUrl is present: a GET with no body, no send attempts
        // yet, and id 0 because it is not stored.
        if (json.has("showUrl")) {
            creative.setOnShowEvent(new StatisticsEvent(json.getString("showUrl"), NetworksMethods.GET, null, 0, 0));
        }
    }
}
