/*
 * Plays a downloaded video in a VideoView beneath VastViewBase's controls and reports the playback
 * to a VastController listener. The prepared event sets the duration, completion and the skip
 * button both report the end, errors and taps are forwarded, and window focus toggles pause and
 * resume. update refreshes the time left and reveals the skip button once the position passes the
 * skip offset. The listener must be set before playback starts, since the callbacks use it without
 * a null check.
 */
package com.airpush.injector.internal.ads.types.vast.nativ;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.airpush.injector.internal.ads.types.vast.VastController;
import com.airpush.injector.internal.ads.types.vast.VastCreative;
import com.airpush.injector.internal.ads.types.vast.VastViewBase;
import com.airpush.injector.internal.common.utils.TimeUtils;

/**
 * Plays a VAST creative's downloaded video file.
 */
public class VastNativeView extends VastViewBase {
    private final VideoView videoView;
    /**
     * Must be set before playback starts, which is once the view is shown.
     */
    private VastController.VastViewEventsListener vastEventsListener;
    private boolean paused = false;

    public VastNativeView(Context context, VastCreative creative) {
        super(context, creative);
        videoView = new VideoView(context);
        videoView.setVideoPath(creative.getDownloadedVideoLocalUri());
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // duration stays 0 until this point, so update shows no time left before the
                // player is prepared.
                duration = mp.getDuration();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The skip button also calls onVideoEnded, so the listener receives a skip and a
                // natural end in the same way.
                vastEventsListener.onVideoEnded();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                vastEventsListener.onError();
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls the completion listener.
                return true;
            }
        });
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vastEventsListener.onVideoClick();
            }
        });
        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vastEventsListener.onVideoEnded();
            }
        });
        // VastViewBase's addView inserts the player at index 0 to fill the view, so it sits below
        // the progress text and the skip and close buttons.
        addView(videoView);
        // Playback begins once the view is attached to a window.
        videoView.start();
    }

    public void setVastEventsListener(VastController.VastViewEventsListener vastEventsListener) {
        this.vastEventsListener = vastEventsListener;
        // Both listener fields hold the same object: this one receives player events and the
        // base's receives control events, and setting the base's listener also reports a present
        // content bar as shown.
        super.setVastBaseEventsListener(vastEventsListener);
    }

    /**
     * Losing the window's focus pauses the ad, and regaining it resumes it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Acts only when focus disagrees with the state: with paused false, losing focus sets
        // paused true and calls onPause, while a repeated focus gain during playback returns
        // early. Focus changes before a listener is set are ignored.
        if (vastEventsListener == null || hasWindowFocus != paused) return;
        paused = !hasWindowFocus;
        if (paused) {
            vastEventsListener.onPause();
        } else {
            vastEventsListener.onResume();
        }
    }

    @Override
    public void pause() {
        // Only the player is driven here, and the paused flag changes only on focus changes.
        videoView.pause();
    }

    @Override
    public void resume() {
        videoView.start();
    }

    @Override
    public void update() {
        // For example, a duration of 30000 and a position of 12000 shows 18000 ms formatted by
        // TimeUtils.
        if (duration > 0) progressTextView.setText(TimeUtils.longTimeToString(getRemainVideoTime()));
        // The button is only ever made visible here; for example, an offset of 5000 reveals it at
        // the first update whose position is at least 5000 ms.
        if (creative.isSkipable() && videoView.getCurrentPosition() >= creative.getSkipableOffset()) {
            skipButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void destroy() {
        videoView.stopPlayback();
    }

    @Override
    public int getRemainVideoTime() {
        // Both duration and position are in ms, and the difference is narrowed to int.
        return (int) (duration - videoView.getCurrentPosition());
    }

    @Override
    public int getVideoDuration() {
        return (int) duration;
    }

    @Override
    protected RelativeLayout.LayoutParams getProgressTextViewParams() {
        // This runs from VastViewBase's constructor before videoView is assigned, so it may use
        // only dp, which the base has already set.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.leftMargin = (int) (3 * dp);
        params.topMargin = (int) (3 * dp);
        return params;
    }
}
