/*
 * Turns the page script's named events into calls on a VastWebPlayerEventsListener. The script
 * posts a name and a rounded number as text, PlayerInterface queues each onto the main looper, and
 * onPlayerEvent maps names to listener methods. The duration from "metadata" is kept, so that
 * later "progress" events can work out elapsed time and enable skipping.
 */
package com.airpush.injector.internal.ads.types.vast.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.airpush.injector.internal.ads.types.vast.VastCreative;

/**
 * Plays a VAST creative's video URL on a page of its own. The page's script reports the video's
 * events through the "player" JavaScript interface, and each reaches the listener on the main
 * thread.
 */
@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
public class VastWebPlayerView extends WebView {
    // String.format fills %s with the HTML-escaped video URL, and %% stays a literal percent for
    // the size. Times go out in ms: metadata sends duration times 1000 and progress sends the time
    // left. start is sent once because onplay clears itself, and pause is not sent after the video
    // has ended.
    private static final String PAGE = "<html><body style=\"margin:0;background:#000\">"
            + "<video id=\"v\" src=\"%s\" autoplay playsinline style=\"width:100%%;height:100%%\"></video><script>"
            + "var v=document.getElementById('v');"
            + "function send(e,x){player.postEvent(e,String(Math.round(x)));}"
            + "v.onplay=function(){v.onplay=null;send('start',0);};"
            + "v.onloadedmetadata=function(){send('metadata',v.duration*1000);};"
            + "v.ontimeupdate=function(){send('progress',(v.duration-v.currentTime)*1000);};"
            + "v.onpause=function(){if(!v.ended)send('pause',0);};"
            + "v.onvolumechange=function(){send(v.muted?'mute':'unmute',0);};"
            + "v.onended=function(){send('end',0);};"
            + "v.onerror=function(){send('error',0);};"
            + "v.onclick=function(){send('tap',0);};"
            + "</script></body></html>";

    private final VastCreative creative;
    private final VastWebPlayerEventsListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // In ms; 0 until the "metadata" event arrives.
    private long duration;

    public VastWebPlayerView(Context context, VastCreative creative, VastWebPlayerEventsListener listener) {
        super(context);
        this.creative = creative;
        this.listener = listener;
        getSettings().setJavaScriptEnabled(true);
        // The page's autoplay needs this, or the video would wait for a user gesture before
        // playing.
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        addJavascriptInterface(new PlayerInterface(), "player");
        // htmlEncode escapes the URL before it goes into the src attribute, so quotes or angle
        // brackets in it cannot break the page markup.
        loadDataWithBaseURL(null, String.format(PAGE, TextUtils.htmlEncode(creative.getVideoWebUrl())), "text/html", "UTF-8", null);
    }

    /**
     * Hands one event of the page's script to the listener.
     */
    void onPlayerEvent(String event, String value) {
        // Unknown names go to onEvent with their raw text value, and "close" is handled when
        // posted even though this page's script never sends it.
        switch (event) {
            case "start":
                listener.onImpression();
                break;
            case "metadata":
                // The value is the rounded number as text; for example, a 30.4 s video arrives as
                // "30400".
                duration = Long.parseLong(value);
                listener.onDurationReceived(duration);
                listener.onAdLoaded();
                break;
            case "progress":
                long timeLeft = Long.parseLong(value);
                listener.onVideoProgressChanged(timeLeft);
                // Elapsed time is duration minus time left: with a duration of 30000 and a
                // timeLeft of 24000 it is 6000, which enables skipping if the offset is at most
                // 6000, and the call repeats on each later progress event.
                if (creative.isSkipable() && duration - timeLeft >= creative.getSkipableOffset()) {
                    listener.setSkipableButtonState(true);
                }
                break;
            case "pause":
                listener.onPause();
                break;
            case "mute":
                listener.onMute();
                break;
            case "unmute":
                listener.onUnmute();
                break;
            case "end":
                listener.onVideoCompleted();
                break;
            case "tap":
                // The click-through URL may be null when the server sent none.
                listener.onAdClicked(creative.getVideoClickThrough());
                break;
            case "error":
                listener.onError();
                break;
            case "close":
                listener.onAdClosed();
                break;
            default:
                listener.onEvent(event, value);
        }
    }

    /**
     * Called by the page's script on a background thread.
     */
    class PlayerInterface {
        @JavascriptInterface
        public void postEvent(final String event, final String value) {
            // JavaScript interface methods run on a WebView background thread, so each event is
            // posted to the main looper, keeping listener and view work on the UI thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPlayerEvent(event, value);
                }
            });
        }
    }

    /**
     * Events of the video, in the player's terms
     */
    public abstract static class VastWebPlayerEventsListener {
        public abstract void onImpression();

        public abstract void onAdLoaded();

        public abstract void onAdClicked(String url);

        public abstract void onError();

        public abstract void setSkipableButtonState(boolean enabled);

        /**
         * @param timeLeft - in ms
         */
        public abstract void onVideoProgressChanged(long timeLeft);

        /**
         * @param duration - in ms
         */
        public abstract void onDurationReceived(long duration);

        /**
         * These package-private abstract methods can only be implemented by a subclass in this
         * package.
         */
        abstract void onPause();

        abstract void onEvent(String event, Object value);

        abstract void onMute();

        abstract void onUnmute();

        abstract void onAdClosed();

        abstract void onVideoCompleted();
    }
}
