/*
 * Hosts an ad together with an AdChoice button that can sit in the top-left, bottom-left or
 * top-right corner, and opens an AdChoiceDialog when the button is tapped. showAdChoiceButton
 * creates the button and records the corner. A layout-change listener registered by init then
 * moves the button on each layout for the two corners that alignment rules do not cover. addView
 * is overridden so ad content added later does not cover the button.
 */
package com.airpush.injector.internal.common;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.airpush.injector.internal.ads.adchoice.AdChoiceDialog;
import com.airpush.injector.internal.ads.adchoice.AdChoiceView;

/**
 * View that hosts an ad together with its AdChoice button
 */
public class AirPushView extends AirPushViewContainer {
    /**
     * Same values as the AirPushViewContainer corner constants, so both sets satisfy the
     * AdChoiceConer annotation.
     */
    public static final int LEFT_BOTTOM = 1;
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 2;
    private AdChoiceView adChoice;
    private int adChoiceCorner;
    private boolean isAdChoiceShowed = false;

    public AirPushView(@NonNull Context context) {
        super(context);
        init();
    }

    public AirPushView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AirPushView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AirPushView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        // Keeps the AdChoice button above any ad content that is added after it.
        if (adChoice != null) adChoice.bringToFront();
    }

    /**
     * Called from every constructor, so the repositioning listener exists however the view was
     * created.
     */
    private void init() {
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (isAdChoiceShowed) {
                    updateAdChoicePosition();
                }
            }
        });
    }

    @Override
    public void showAdChoiceButton(@AdChoiceConer int adChoiceCorner) {
        // Removing the old button first means repeated calls leave only one button in the layout.
        if (adChoice != null) super.removeView(adChoice);
        adChoice = new AdChoiceView(getContext(), new AdChoiceView.AdChoiceEventsListener() {
            @Override
            public void onOpenDialog() {
                showAdChoiceDialog();
            }
        }, adChoiceCorner);
        this.adChoiceCorner = adChoiceCorner;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Only the top-left corner is placed by alignment rules. The other corners start at the
        // top-left and are moved by margins in updateAdChoicePosition after a layout happens.
        if (adChoiceCorner == LEFT_TOP) {
            params.addRule(ALIGN_PARENT_TOP, TRUE);
            params.addRule(ALIGN_PARENT_LEFT, TRUE);
        }
        adChoice.setLayoutParams(params);
        // super.addView bypasses the override, whose only extra work is bringing the button to
        // front.
        super.addView(adChoice);
        isAdChoiceShowed = true;
    }

    @Override
    public void showAdChoiceDialog() {
        new AdChoiceDialog(getContext()).show();
    }

    private void updateAdChoicePosition() {
        if (adChoiceCorner == LEFT_BOTTOM) {
            LayoutParams lp = (LayoutParams) adChoice.getLayoutParams();
            // Example: a 250 px tall container with a 20 px button gives a top margin of 230. The
            // comparison matters because setLayoutParams requests another layout, which fires the
            // listener again; once the margin matches, the cycle stops.
            if (lp.topMargin != getHeight() - adChoice.getHeight()) {
                lp.setMargins(0, getHeight() - adChoice.getHeight(), 0, 0);
                adChoice.setLayoutParams(lp);
            }
        }
        if (adChoiceCorner == RIGHT_TOP) {
            LayoutParams lp = (LayoutParams) adChoice.getLayoutParams();
            if (lp.leftMargin != getWidth() - adChoice.getWidth()) {
                lp.setMargins(getWidth() - adChoice.getWidth(), 0, 0, 0);
                adChoice.setLayoutParams(lp);
            }
        }
    }
}
