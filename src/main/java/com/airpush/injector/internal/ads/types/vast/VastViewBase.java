package com.airpush.injector.internal.ads.types.vast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airpush.injector.internal.ads.actions.OnAdClickAction;
import com.airpush.injector.internal.ads.types.vast.models.CompanionAd;

/**
 * The controls that every VAST view shows around its player: close and skip buttons, the time
 * left, the content bar during playback and the end card after it.
 */
public abstract class VastViewBase extends RelativeLayout {
    protected float dp;
    /**
     * Video duration in ms, 0 until known.
     */
    protected long duration;
    /**
     * Hidden until a subclass enables skipping.
     */
    protected Button skipButton;
    protected TextView progressTextView;

    protected final VastCreative creative;
    private WebView contentBarView;
    private VastBaseEventsListener vastBaseEventsListener;

    public VastViewBase(Context context, VastCreative creative) {
        super(context);
        this.creative = creative;
        dp = getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.BLACK);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressTextView = new TextView(context);
        progressTextView.setTextColor(Color.WHITE);
        addView(progressTextView, getProgressTextViewParams());

        skipButton = new Button(context);
        skipButton.setText("Skip");
        skipButton.setVisibility(GONE);
        LayoutParams skipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        skipParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        skipParams.addRule(CENTER_VERTICAL, TRUE);
        addView(skipButton, skipParams);

        if (creative.getContentBar() != null) {
            contentBarView = createCompanionView(creative.getContentBar(), false);
            LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * dp));
            barParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
            addView(contentBarView, barParams);
        }

        // The close button stays the last child, so it is drawn above everything else.
        View closeButton = createCloseButton(context);
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        closeParams.addRule(ALIGN_PARENT_TOP, TRUE);
        addView(closeButton, closeParams);
    }

    /**
     * The downloaded close icon when there is one, else a button with a word.
     */
    private View createCloseButton(Context context) {
        View closeButton;
        Bitmap icon = creative.getCloseIconLocalPath() == null ? null : BitmapFactory.decodeFile(creative.getCloseIconLocalPath());
        if (icon != null) {
            ImageView iconView = new ImageView(context);
            iconView.setImageBitmap(icon);
            closeButton = iconView;
        } else {
            Button button = new Button(context);
            button.setText("Close");
            closeButton = button;
        }
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vastBaseEventsListener != null) vastBaseEventsListener.onClose();
            }
        });
        return closeButton;
    }

    /**
     * A page of the companion whose tap reports its click action.
     */
    private WebView createCompanionView(final CompanionAd companion, final boolean isEndCard) {
        WebView view = new WebView(getContext());
        view.loadUrl(companion.getUrl());
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && vastBaseEventsListener != null) {
                    if (isEndCard) {
                        vastBaseEventsListener.onEndCardClick(companion.getAction());
                    } else {
                        vastBaseEventsListener.onContentBarClick(companion.getAction());
                    }
                }
                return true;
            }
        });
        return view;
    }

    /**
     * The player that a subclass adds fills the view below the controls.
     */
    @Override
    public void addView(View child) {
        super.addView(child, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Puts the end card in place of the video and its controls, below the close button.
     */
    public void showEndcard() {
        skipButton.setVisibility(GONE);
        progressTextView.setVisibility(GONE);
        if (contentBarView != null) contentBarView.setVisibility(GONE);
        super.addView(createCompanionView(creative.getEndCard(), true), getChildCount() - 1,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Hides the status and navigation bars while the ad is shown.
     */
    public void enableFullscreenMode() {
        setSystemUiVisibility(SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The content bar, when there is one, is reported shown once the listener is set.
     */
    public void setVastBaseEventsListener(VastBaseEventsListener vastBaseEventsListener) {
        this.vastBaseEventsListener = vastBaseEventsListener;
        if (contentBarView != null) vastBaseEventsListener.onContentBarShow();
    }

    public abstract void pause();

    public abstract void resume();

    /**
     * Refreshes the time left and the skip button; called every 500 ms during playback.
     */
    public abstract void update();

    public abstract void destroy();

    /**
     * @return time left in ms
     */
    public abstract int getRemainVideoTime();

    /**
     * @return duration in ms
     */
    public abstract int getVideoDuration();

    /**
     * Called from this class's constructor, before the subclass's fields are set.
     */
    protected abstract LayoutParams getProgressTextViewParams();

    /**
     * Events of the controls and companions, handled by VastController
     */
    public interface VastBaseEventsListener {
        void onEndCardClick(OnAdClickAction action);

        void onContentBarClick(OnAdClickAction action);

        void onError();

        void onContentBarShow();

        void onClose();

        void onEvent(String eventName, Object eventValue);

        void muteVolume();

        void unmuteVolume();
    }
}
