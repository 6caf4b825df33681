/*
 * Holds the shared data of a notification ad and readies it for display. prepare puts the app's
 * display name in place of "#APPNAME" and the package name in place of "#PACKAGENAME" in the title
 * and text. It then downloads the banner image and succeeds only if a bitmap comes back. The
 * setters are package-private, so only code in this package fills the fields, and the public
 * getters hand the prepared values on.
 */
package com.airpush.injector.internal.pushes;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.airpush.injector.internal.ads.actions.OnAdClickAction;
import com.airpush.injector.internal.ads.types.BaseCreative;
import com.airpush.injector.internal.common.ImagesDownloader;
import com.airpush.injector.internal.common.utils.ApplicationInfoUtils;
import com.airpush.injector.internal.statistics.StatisticsEvent;

public abstract class BaseNotificationCreative extends BaseCreative {
    protected long delayMills;
    protected long expiryTime;

    protected Bitmap bannerBitmap;
    protected String bannerImageUrl;

    protected String creativeId;

    protected String notificationTitle;
    protected String notificationText;

    protected OnAdClickAction action;

    protected String campaignId;

    /**
     * Defaults to false, so containsOptOut reports no opt-out unless setAdOptOut was called.
     */
    protected boolean adOptOut = false;
    @Override
    public boolean containsOptOut() {
        return adOptOut;
    }

    protected String header;
    protected StatisticsEvent onShowEvent;



    /**
     * notificationTitle and notificationText must both be set before this runs, since contains is
     * called on them without a null check. Every occurrence of a placeholder is replaced: "Hi from
     * #APPNAME" in an app named Notes becomes "Hi from Notes". The text is substituted even when
     * the method later returns false for a missing banner URL.
     */
    @Override
    public boolean prepare(@NonNull Context context) {
        if (notificationTitle.contains("#APPNAME")) {
            notificationTitle =
                    notificationTitle.replace("#APPNAME",
                            ApplicationInfoUtils.getApplicationName(context));
        }
        if (notificationTitle.contains("#PACKAGENAME")) {
            notificationTitle =
                    notificationTitle.replace("#PACKAGENAME", context.getPackageName());
        }

        if (notificationText.contains("#APPNAME")) {
            notificationText =
                    notificationText.replace("#APPNAME",
                            ApplicationInfoUtils.getApplicationName(context));
        }
        if (notificationText.contains("#PACKAGENAME")) {
            notificationText =
                    notificationText.replace("#PACKAGENAME", context.getPackageName());
        }

        // A null or empty banner URL fails preparation at once, so a subclass that calls super can
        // never succeed without a banner.
        if (bannerImageUrl == null || bannerImageUrl.isEmpty()) return false;
        // The download blocks the calling thread. A failed download leaves bannerBitmap null, and
        // the method then returns false.
        bannerBitmap = new ImagesDownloader().download(bannerImageUrl);
        return bannerBitmap != null;
    }


    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public long getDelayMills() {
        return delayMills;
    }

    void setDelayMills(long delayMills) {
        this.delayMills = delayMills;
    }

    public Bitmap getBannerBitmap() {
        return bannerBitmap;
    }

    void setAdOptOut(boolean adOptOut) {
        this.adOptOut = adOptOut;
    }

    public String getCampaignId() {
        return campaignId;
    }

    void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public StatisticsEvent getOnShowEvent() {
        return onShowEvent;
    }

    void setOnShowEvent(StatisticsEvent onShowEvent) {
        this.onShowEvent = onShowEvent;
    }

    public String getCreativeId() {
        return creativeId;
    }

    void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public String getNotificationText() {
        return notificationText;
    }

    void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    public OnAdClickAction getAction() {
        return action;
    }

    public void setAction(OnAdClickAction action) {
        this.action = action;
    }

    void setBannerImageUrl(String bannerImageUrl) {
        this.bannerImageUrl = bannerImageUrl;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }
}
