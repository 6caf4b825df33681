/*
 * Holds one parsed VAST ad: its text, the end card and content bar companions, tracking and VPAID
 * data, and the video, ad and event parameter objects. prepare runs on a worker thread before
 * display. It downloads the video through VideosCacheManager and an optional close icon to a fixed
 * file, and stores the local paths that the controller later reads. The creative also keeps a
 * lifetime event map, which the controller fills during playback and sends when the ad finishes.
 * VastParser is named as its parser.
 */
package com.airpush.injector.internal.ads.types.vast;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.airpush.injector.internal.ads.types.BaseCreative;
import com.airpush.injector.internal.ads.types.vast.models.CompanionAd;
import com.airpush.injector.internal.ads.types.vast.models.VastAdParams;
import com.airpush.injector.internal.ads.types.vast.models.VastStatisticsEvents;
import com.airpush.injector.internal.ads.types.vast.models.VastVideoParams;
import com.airpush.injector.internal.common.FilesDownloader;
import com.airpush.injector.internal.common.VideosCacheManager;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public class VastCreative extends BaseCreative implements Serializable {
    /**
     * Returned by getAdTypeId.
     */
    public static final int TYPE_ID = 2;

    private String advertiserName;
    private String description;
    private String title;
    private long duration, clickRefreshTime, noActionRefreshTime, closeRefreshTime;
    private CompanionAd endCard, contentBar;
    private String closeIconLocalPath;
    private String videoLocalUri;
    /**
     * Defaults to false; when true, the controller enables fullscreen and skips the environment
     * checks.
     */
    private boolean needFullscreen = false;
    private long skipableOffset;
    private boolean isSkipable;
    private String errorApEvent;
    private String tpImpressionsEvent;
    private HashMap<String, Set<String>> trackingEventMap;
    private String videoWebUrl;
    /**
     * Created with the object, so it is never null; each name holds one value, and a later put
     * replaces an earlier one.
     */
    private HashMap<String, Object> lifetimeEvents = new HashMap<>();
    private String videoClickThrough;
    private String vpaidParams;
    private boolean isVpaidCreative = false;
    private VastStatisticsEvents events;
    private VastVideoParams videoParams;
    private VastAdParams adParams;

    @Override
    public boolean containsOptOut() {
        // Returns false while adParams is unset.
        return adParams != null && adParams.getOptOut();
    }

    @Override
    public int getAdTypeId() {
        return TYPE_ID;
    }

    @Override
    public Class<? extends VastParser> getParser() {
        return VastParser.class;
    }

    public boolean isNeedFullscreen() {
        return needFullscreen;
    }

    public void setNeedFullscreen(boolean needFullscreen) {
        this.needFullscreen = needFullscreen;
    }

    public long getClickRefreshTime() {
        return clickRefreshTime;
    }

    public long getCloseRefreshTime() {
        return closeRefreshTime;
    }

    public VastVideoParams getVideoParams() {
        return videoParams;
    }

    public void setVideoParams(VastVideoParams videoParams) {
        this.videoParams = videoParams;
    }

    public VastAdParams getAdParams() {
        return adParams;
    }

    public void setAdParams(VastAdParams adParams) {
        this.adParams = adParams;
    }

    public long getNoActionRefreshTime() {
        return noActionRefreshTime;
    }

    public void setNoActionRefreshTime(long noActionRefreshTime) {
        this.noActionRefreshTime = noActionRefreshTime;
    }

    /**
     * Returns the live map, not a copy; the controller hands it to VastStatistics.
     */
    public HashMap<String, Object> getLifetimeEvents() {
        return lifetimeEvents;
    }

    public CompanionAd getEndCard() {
        return endCard;
    }

    protected void setEndCard(CompanionAd endCard) {
        this.endCard = endCard;
    }

    public CompanionAd getContentBar() {
        return contentBar;
    }

    public void setContentBar(CompanionAd contentBar) {
        this.contentBar = contentBar;
    }

    /**
     * Null until downloadVideo succeeds. It also stays null when the delivery type is not 0,
     * because prepare then skips the video; the controller checks for null before deleting.
     */
    public String getDownloadedVideoLocalUri() {
        return videoLocalUri;
    }

    public String getCloseIconLocalPath() {
        return closeIconLocalPath;
    }

    public boolean isSkipable() {
        return isSkipable;
    }

    protected void setSkipable(boolean skipable) {
        isSkipable = skipable;
    }

    public long getSkipableOffset() {
        return skipableOffset;
    }

    protected void setSkipableOffset(long skipableOffset) {
        this.skipableOffset = skipableOffset;
    }

    public String getVideoWebUrl() {
        return videoWebUrl;
    }

    public void setVideoWebUrl(String videoWebUrl) {
        this.videoWebUrl = videoWebUrl;
    }

    public String getErrorApEvent() {
        return errorApEvent;
    }

    protected void setErrorApEvent(String errorApEvent) {
        this.errorApEvent = errorApEvent;
    }

    public String getTitle() {
        return title;
    }

    protected void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    protected void setDescription(String description) {
        this.description = description;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    protected void setAdvertiserName(String advertiserName) {
        this.advertiserName = advertiserName;
    }

    public long getDuration() {
        return duration;
    }

    protected void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTpImpressionsEvent() {
        return tpImpressionsEvent;
    }

    protected void setTpImpressionsEvent(String tpImpressionsEvent) {
        this.tpImpressionsEvent = tpImpressionsEvent;
    }

    public HashMap<String, Set<String>> getTrackingEventMap() {
        return trackingEventMap;
    }

    protected void setTrackingEventMap(HashMap<String, Set<String>> trackingEventMap) {
        this.trackingEventMap = trackingEventMap;
    }

    public String getVideoClickThrough() {
        return videoClickThrough;
    }

    protected void setVideoClickThrough(String videoClickThrough) {
        this.videoClickThrough = videoClickThrough;
    }

    public String getVpaidParams() {
        return vpaidParams;
    }

    protected void setVpaidParams(String vpaidParams) {
        this.vpaidParams = vpaidParams;
    }

    public boolean isVpaidCreative() {
        return isVpaidCreative;
    }

    protected void setVpaidCreative(boolean vpaidCreative) {
        isVpaidCreative = vpaidCreative;
    }

    public VastStatisticsEvents getEvents() {
        return events;
    }

    public void setEvents(VastStatisticsEvents events) {
        this.events = events;
    }

    public void addLifeTimeEvent(String eventName, Object eventValue) {
        lifetimeEvents.put(eventName, eventValue);
    }

    /**
     * Blocking download. It returns false when VideosCacheManager returns null, and each call
     * overwrites videoLocalUri, including with null.
     */
    @WorkerThread
    public boolean downloadVideo(Context ctx) {
        videoLocalUri = VideosCacheManager.downloadVideo(ctx, videoWebUrl);
        return videoLocalUri != null;
    }

    /**
     * A missing or empty cicon counts as success and leaves closeIconLocalPath unchanged. adParams
     * must be set before this is called.
     */
    private boolean downloadIcon(@NonNull Context ctx) {
        //Downloading Vast Close Button if it's present
        String cicon = getAdParams().getCicon();
        if (cicon == null || cicon.isEmpty()) {
            return true;
        }

        // The same file name in the app's files directory is used every time. The old copy is
        // deleted first, so a failed download leaves no earlier icon at that path, and
        // closeIconLocalPath is set only on success.
        String filePath = ctx.getFilesDir() + "/cic";
        new File(filePath).delete();
        boolean result = new FilesDownloader().download(getAdParams().getCicon(), filePath);
        if (result) {
            closeIconLocalPath = filePath;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Delivery type 0 downloads the video first, and a failed video returns false without trying
     * the icon. Any other type fetches only the icon, so the local video URI stays null.
     * videoParams must be set.
     */
    @Override
    @WorkerThread
    public boolean prepare(@NonNull Context ctx) {
        // Delivery type 0: the video is downloaded before the icon
        if (getVideoParams().getVideoDeliveryType() == 0) {
            if (downloadVideo(ctx)) {
                return downloadIcon(ctx);
            }
            return false;
        } else {
            return downloadIcon(ctx);
        }
    }
}
