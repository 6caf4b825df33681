package com.airpush.injector.internal.ads.types.vast.models;

/**
 * How a VAST creative's video is delivered.
 */
public class VastVideoParams {
    private final int videoDeliveryType;

    public VastVideoParams(int videoDeliveryType) {
        this.videoDeliveryType = videoDeliveryType;
    }

    /**
     * @return 0 for a video downloaded before it is shown, another value for a streamed one
     */
    public int getVideoDeliveryType() {
        return videoDeliveryType;
    }
}
