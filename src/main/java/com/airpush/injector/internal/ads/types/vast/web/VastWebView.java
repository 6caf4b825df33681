/*
 * Shows a VAST pre-roll ad by hosting a VastWebPlayerView and turning its player callbacks into
 * calls on the VastController.VastViewEventsListener, plus tracking calls on the creative and
 * Statistics. The player reports time left and duration. Both are stored here so
 * getRemainVideoTime and getVideoDuration can answer the controller, and they also drive the
 * progress label and skip button inherited from VastViewBase. setVastEventsListener has to run
 * before the player sends forwarding callbacks, because those use the listener without a null
 * check.
 */
package com.airpush.injector.internal.ads.types.vast.web;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.airpush.injector.internal.ads.types.vast.VastController;
import com.airpush.injector.internal.ads.types.vast.VastCreative;
import com.airpush.injector.internal.ads.types.vast.VastViewBase;
import com.airpush.injector.internal.common.utils.TimeUtils;
import com.airpush.injector.internal.common.utils.ViewUtils;
import com.airpush.injector.internal.statistics.Statistics;

/**
 * Class provides pre-roll video using custom web view
 */
public class VastWebView extends VastViewBase {

    /**
     * Set only through setVastEventsListener, which also hands the same listener to VastViewBase.
     */
    private VastController.VastViewEventsListener vastEventsListener;
    private VastWebPlayerView videoView;
    /**
     * Last time-left value reported by the player; it stays 0 until the first progress callback
     * and is narrowed to int by getRemainVideoTime.
     */
    long remainingTime;

    public VastWebView(Context context, final VastCreative creative) {
        super(context, creative);

        videoView = new VastWebPlayerView(getContext(), creative, new VastWebPlayerView.VastWebPlayerEventsListener() {

            @Override
            public void onImpression() {
                // The impression is recorded on the creative itself rather than forwarded, so it
                // does not need the events listener.
                creative.addLifeTimeEvent("impression", 1);
            }

            @Override
            public void onAdLoaded() {
                vastEventsListener.onEvent("creativeView", 1);
            }

            @Override
            void onPause() {
                vastEventsListener.onPause();
            }

            @Override
            void onEvent(String event, Object value) {
                vastEventsListener.onEvent(event, value);
            }

            @Override
            void onMute() {
                vastEventsListener.muteVolume();
            }

            @Override
            void onUnmute() {
                vastEventsListener.unmuteVolume();
            }

            @Override
            void onAdClosed() {
                vastEventsListener.onClose();
            }

            @Override
            void onVideoCompleted() {
                // The end card is shown before the complete event goes out, so the listener reacts
                // with the end card already in place.
                showEndcard();
                vastEventsListener.onEvent("complete", 1);
            }

            @Override
            public void onAdClicked(String url) {
                vastEventsListener.onVideoClick();
                // Both the standard and the custom click tracking events are logged on every
                // click, after the listener has been told.
                Statistics.getInstance().logEvent(creative.getEvents().getClickEvents());
                Statistics.getInstance().logEvent(creative.getEvents().getCustomClickEvents());
            }

            @Override
            public void onError() {
                vastEventsListener.onError();
            }

            @Override
            public void setSkipableButtonState(boolean enabled) {
                // Enabling shows the skip button and routes its click to onVideoEnded, replacing
                // any earlier click listener; disabling hides it with GONE so it takes no layout
                // space.
                if (enabled) {
                    skipButton.setEnabled(true);
                    skipButton.setVisibility(VISIBLE);
                    skipButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            vastEventsListener.onVideoEnded();
                        }
                    });
                } else {
                    skipButton.setEnabled(false);
                    skipButton.setVisibility(GONE);
                }
            }

            @Override
            public void onVideoProgressChanged(long timeLeft) {
                // Qualified with VastWebView.this because this runs inside the anonymous listener;
                // the same value is formatted for the progress label.
                VastWebView.this.remainingTime = timeLeft;
                progressTextView.setText(TimeUtils.longTimeToString(timeLeft));
            }

            @Override
            public void onDurationReceived(long duration) {
                VastWebView.this.duration = duration;
            }
        });
        addView(videoView);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void update() {

    }

    public void setVastEventsListener(VastController.VastViewEventsListener vastEventsListener) {
        this.vastEventsListener = vastEventsListener;
        super.setVastBaseEventsListener(vastEventsListener);
    }

    @Override
    public void destroy() {
        // Loading is stopped before the player is destroyed; the player view is not removed from
        // this layout here.
        videoView.stopLoading();
        videoView.destroy();
    }

    @Override
    public int getRemainVideoTime() {
        // The cast truncates the long, so values beyond int range would wrap.
        return (int) remainingTime;
    }

    @Override
    public int getVideoDuration() {
        return (int) duration;
    }

    @Override
    protected RelativeLayout.LayoutParams getProgressTextViewParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // The label is right-aligned with a right margin of ViewUtils.pxToDpRounded(getContext(),
        // 77). Its top margin is 3 times dp truncated to int, e.g. dp 2.5 gives 7.
        params.rightMargin = ViewUtils.pxToDpRounded(getContext(), 77);
        params.topMargin = (int) (3 * dp);
        return params;
    }
}
