/*
 * Builds a banner notification creative from the ad server's JSON: the shared fields first, then
 * the icon and opt-out text.
 */
package com.airpush.injector.internal.pushes.banner;

import com.airpush.injector.internal.pushes.BaseNotificationParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes a BannerNotificationCreative from the ad server's answer.
 */
public class BannerNotificationParser extends BaseNotificationParser {

    @Override
    public BannerNotificationCreative parse(JSONObject json) throws JSONException {
        BannerNotificationCreative creative = new BannerNotificationCreative();
        // The shared fields are read first, so a missing required field throws before any banner
        // field is read; icon and optOutText are null when absent.
        parseBase(creative, json);
        creative.setIconUrl(json.optString("icon", null));
        creative.setOptOutText(json.optString("optOutText", null));
        return creative;
    }
}
