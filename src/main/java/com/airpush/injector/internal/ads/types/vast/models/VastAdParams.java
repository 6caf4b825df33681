package com.airpush.injector.internal.ads.types.vast.models;

/**
 * Ad-wide settings of a VAST creative. Refresh times are in seconds.
 */
public class VastAdParams {
    private final long refreshTime;
    private final long clickRefreshTime;
    private final long closeRefreshTime;
    private final String cicon;
    private final boolean optOut;

    public VastAdParams(long refreshTime, long clickRefreshTime, long closeRefreshTime, String cicon, boolean optOut) {
        this.refreshTime = refreshTime;
        this.clickRefreshTime = clickRefreshTime;
        this.closeRefreshTime = closeRefreshTime;
        this.cicon = cicon;
        this.optOut = optOut;
    }

    /**
     * @return seconds after the video ends until the next ad
     */
    public long getRefreshTime() {
        return refreshTime;
    }

    /**
     * @return seconds after a click until the next ad
     */
    public long getClickRefreshTime() {
        return clickRefreshTime;
    }

    /**
     * @return seconds after a close until the next ad
     */
    public long getCloseRefreshTime() {
        return closeRefreshTime;
    }

    /**
     * @return URL of the close button's icon, or null for a plain button
     */
    public String getCicon() {
        return cicon;
    }

    public boolean getOptOut() {
        return optOut;
    }
}
