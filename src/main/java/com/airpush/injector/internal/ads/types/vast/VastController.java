/*
 * Runs one VAST video ad once it has been given a view, a creative and a listener. setUp puts the
 * view in the container, wires a VastViewEventsListener to it and starts a main-thread loop that
 * calls the view's update every 500 ms. View events then log statistics, open click targets, mute
 * or unmute the music stream, or end the ad through finishAd, which records the duration and
 * remaining time, tears the view down and sends the creative's lifetime events. Clicks, closes and
 * the end of the video each schedule a needNewCreative request on a second handler. The delay
 * depends on which of these happened.
 */
package com.airpush.injector.internal.ads.types.vast;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.airpush.injector.internal.ads.actions.OnAdClickAction;
import com.airpush.injector.internal.ads.actions.UrlAction;
import com.airpush.injector.internal.ads.types.vast.nativ.VastNativeView;
import com.airpush.injector.internal.ads.types.vast.web.VastWebView;
import com.airpush.injector.internal.common.AirPushViewContainer;
import com.airpush.injector.internal.common.ClickHandlers;
import com.airpush.injector.internal.common.Logger;
import com.airpush.injector.internal.common.VideosCacheManager;
import com.airpush.injector.internal.common.utils.EnvironmentStateUtils;
import com.airpush.injector.internal.skeleton.AdController;
import com.airpush.injector.internal.skeleton.AdCreator;
import com.airpush.injector.internal.statistics.Statistics;

import java.io.IOException;

/**
 * Class for managing VastView and handling the events of its VastViewEventsListener.
 */
public class VastController extends AdController<VastViewBase, VastCreative> {
    /**
     * Application context, so the controller keeps no reference to the view's activity; used for
     * audio and click handling.
     */
    private Context ctx;
    /**
     * Holds only the delayed needNewCreative request. sendRefreshAfter clears it first, so at most
     * one request is pending.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the repeating updateTask; it is cleared on pause, on video click and on teardown.
     */
    private Handler updateHandler = new Handler(Looper.getMainLooper());
    private Runnable updateTask;

    public VastController(AirPushViewContainer parentAdViewContainer, VastViewBase adView, VastCreative creative, AdCreator.IAdControllerEventsListener adControllerEventsListener) {
        super(parentAdViewContainer, adView, creative, adControllerEventsListener);
        ctx = adView.getContext().getApplicationContext();
        // Reposts itself after each run, so once posted it calls update every 500 ms until
        // updateHandler's callbacks are removed. Each post starts a separate chain, and
        // removeCallbacksAndMessages(null) stops all of them at once.
        updateTask = new Runnable() {
            @Override
            public void run() {
                getView().update();
                updateHandler.postDelayed(this, 500);
            }
        };
    }

    /**
     * Mutes STREAM_MUSIC. On API 23 and up it sends ADJUST_MUTE only when the stream is not
     * already muted; older releases use setStreamMute. Flags 0 shows no volume UI.
     */
    private void muteVolume() {
        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // getSystemService can return null, and then the request is ignored.
        if (audioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean isMuted = audioManager.isStreamMute(AudioManager.STREAM_MUSIC);
                if (!isMuted) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE
                            , 0);
                }
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
        }
    }

    /**
     * Reverse of muteVolume, except that on API 23 and up ADJUST_UNMUTE is sent without checking
     * the current state.
     */
    private void unmuteVolume() {
        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_UNMUTE, 0);
            } else audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    }

    /**
     * Replaces any pending refresh, so the latest delay wins. For example, a video end with
     * refreshTime 60 posts at 60000 ms, and a later end card click with clickRefreshTime 10
     * cancels that and posts at 10000 ms.
     */
    private void sendRefreshAfter(long delay) {
        // A null token removes every callback and message on this handler.
        refreshHandler.removeCallbacksAndMessages(null);
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getListener().needNewCreative();
            }
        }, delay);
    }

    /**
     * Shows the ad: places the AdChoices button, enables fullscreen if the creative asks for it,
     * adds the view, attaches the listener, starts the update loop and records the impression. It
     * always returns true.
     */
    @Override
    public boolean setUp() {
        // The button is at the right top during playback and moves to the left top once the end
        // card is shown.
        getContainer().showAdChoiceButton(AirPushViewContainer.RIGHT_TOP);

        if (getCreative().isNeedFullscreen()) {
            getView().enableFullscreenMode();
        }

        getContainer().addView(getView());

        // Shared by both view kinds. The click handlers log the clicked element's click events,
        // open the action, schedule a click refresh, report onClick and finish without the close
        // callback.
        VastViewEventsListener viewEventsListener = new VastViewEventsListener() {
            @Override
            public void onEndCardClick(OnAdClickAction action) {
                Statistics.getInstance().logEvent(getCreative().getEndCard().getClickEvents());
                ClickHandlers.handleAction(ctx, action);
                // The refresh time is treated as seconds: 15 becomes 15000 ms for postDelayed.
                sendRefreshAfter(getCreative().getAdParams().getClickRefreshTime() * 1000);
                Logger.logInternalEvent("EndCard clicked. VAST finished");
                getListener().onClick();
                // Passing false means the listener's onClose is not called; onClick was reported
                // just above.
                finishAd(false);
            }

            @Override
            public void onContentBarClick(OnAdClickAction action) {
                Statistics.getInstance().logEvent(getCreative().getContentBar().getClickEvents());
                ClickHandlers.handleAction(ctx, action);
                sendRefreshAfter(getCreative().getAdParams().getClickRefreshTime() * 1000);
                Logger.logInternalEvent("ContentBar clicked. VAST finished");
                getListener().onClick();
                finishAd(false);
            }

            // Reports the error and finishes, but schedules no refresh, so this path requests no
            // new creative.
            @Override
            public void onError() {
                Logger.logInternalEvent("VAST error. VAST finished");
                getListener().onError();
                finishAd(false);
            }

            @Override
            public void onContentBarShow() {
                Statistics.getInstance().logEvent(getCreative().getContentBar().getImpressionEvents());
            }

            // The only path that passes true, so the listener's onClose fires after the stats are
            // sent.
            @Override
            public void onClose() {
                sendRefreshAfter(getCreative().getAdParams().getCloseRefreshTime() * 1000);
                Logger.logInternalEvent("VAST closed by user");
                finishAd(true);
            }

            @Override
            public void onPause() {
                // The update loop is stopped before the view pauses, so update does not keep
                // running during the pause.
                updateHandler.removeCallbacksAndMessages(null);
                getView().pause();
            }

            @Override
            public void onResume() {
                updateHandler.post(updateTask);
                getView().resume();
            }

            // Deletes the cached video file, shows the end card and moves AdChoices to the top
            // left. The ad stays attached until the end card is clicked or closed. refreshTime
            // schedules a new creative even if the user does nothing.
            @Override
            public void onVideoEnded() {
                if (getCreative().getDownloadedVideoLocalUri() != null) {
                    VideosCacheManager.deleteVideo(getCreative().getDownloadedVideoLocalUri());
                }

                getView().showEndcard();
                getContainer().showAdChoiceButton(AirPushViewContainer.LEFT_TOP);
                Statistics.getInstance().logEvent(getCreative().getEndCard().getImpressionEvents());
                sendRefreshAfter(getCreative().getAdParams().getRefreshTime() * 1000);
            }

            @Override
            public void onVideoClick() {
                // Here finishAd runs before onClick, unlike the end card and content bar clicks.
                ClickHandlers.handleAction(ctx, new UrlAction(getCreative().getVideoClickThrough()));
                Statistics.getInstance().logEvent(getCreative().getEvents().getClickEvents());
                Statistics.getInstance().logEvent(getCreative().getEvents().getCustomClickEvents());
                updateHandler.removeCallbacksAndMessages(null);
                sendRefreshAfter(getCreative().getAdParams().getClickRefreshTime() * 1000);
                Logger.logInternalEvent("VAST video clicked. VAST finished");
                finishAd(false);
                getListener().onClick();
            }

            // Values are stored by name, so repeating a name overwrites the earlier value;
            // finishAd sends the whole map.
            @Override
            public void onEvent(String eventName, Object eventValue) {
                getCreative().addLifeTimeEvent(eventName, eventValue);
            }

            @Override
            public void muteVolume() {
                VastController.this.muteVolume();
            }

            @Override
            public void unmuteVolume() {
                VastController.this.unmuteVolume();
            }
        };

        // Only these two view kinds receive the listener; any other VastViewBase gets none and
        // reports no events here.
        if (getView() instanceof VastNativeView) {
            ((VastNativeView) getView()).setVastEventsListener(viewEventsListener);
        }
        if (getView() instanceof VastWebView) {
            ((VastWebView) getView()).setVastEventsListener(viewEventsListener);
        }
        // Starts the 500 ms update loop.
        updateHandler.post(updateTask);

        // The impression is always recorded for lifetime stats, but its tracking events are logged
        // only when onFullyLoaded returns true.
        getCreative().addLifeTimeEvent("impression", 1);
        if (getListener().onFullyLoaded()) {
            Statistics.getInstance().logEvent(getCreative().getEvents().getImpressionEvents());
        }
        return true;
    }

    /**
     * Fullscreen creatives are always ready. Otherwise the container must be attached to a window
     * and hold window focus, and the screen must be on; if any of these is false, the result is
     * false.
     */
    @Override
    public boolean isReadyToSetUp() {
        //Skipping ENV state check for Fullscreen mode
        if (getCreative().isNeedFullscreen()) return true;

        Logger.logInternalEvent("Check environment state to show ad");

        boolean isContainerAttachedToView = getContainer().isAttachedToWindow();
        boolean isScreenOn = EnvironmentStateUtils.getInstance().isScreenOn();
        boolean isContainerInFocus = getContainer().hasWindowFocus();

        Logger.logInternalEvent("isContainerAttachedToView: " + isContainerAttachedToView);
        Logger.logInternalEvent("\nisContainerInFocus: " + isContainerInFocus);
        Logger.logInternalEvent("\n isScreenOn: " + isScreenOn);

        if (isContainerAttachedToView && isScreenOn && isContainerInFocus) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stops the update loop, destroys the view and removes every child of the container, not only
     * this view. A pending refresh on refreshHandler is left in place.
     */
    @Override
    public void destroyAndDetachViewFromContainer() {
        updateHandler.removeCallbacksAndMessages(null);
        getView().destroy();
        getContainer().removeAllViews();
    }

    /**
     * Duration and remaining time are read before the view is destroyed.
     */
    private void finishAd(boolean isUserClick) {
        getCreative().addLifeTimeEvent("adduration", getView().getVideoDuration());
        getCreative().addLifeTimeEvent("adRemainingTime", getView().getRemainVideoTime());
        destroyAndDetachViewFromContainer();
        try {
            VastStatistics statistics = new VastStatistics();
            statistics.sendStats(getCreative().getLifetimeEvents());
        } catch (IOException e) {
            // The IOException is only logged, so onClose is still reached for user closes.
            Logger.logInternalError(e);
        }
        if (isUserClick) {
            getListener().onClose();
        }
    }

    /**
     * Adds playback callbacks to the base listener; setUp supplies the implementation used here.
     */
    public abstract static class VastViewEventsListener implements VastViewBase.VastBaseEventsListener {
        public abstract void onVideoEnded();

        public abstract void onVideoClick();

        public abstract void onPause();

        public abstract void onResume();
    }
}
