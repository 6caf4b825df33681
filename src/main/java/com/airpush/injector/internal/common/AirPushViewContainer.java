/*
 * Base for ad containers: a RelativeLayout that records its own attach state, notifies optional
 * attach and detach listeners, and leaves the AdChoice button and dialog to subclasses. The window
 * callbacks and isAttachedToWindow are final, so subclasses cannot skip the flag update or the
 * listener calls. The flag is updated before a listener runs, so a listener that queries
 * isAttachedToWindow already sees the new state.
 */
package com.airpush.injector.internal.common;

import android.content.Context;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Base class for ad view containers
 */
public abstract class AirPushViewContainer extends RelativeLayout{

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP})
    public @interface AdChoiceConer {
    }

    public static final int LEFT_TOP = 0;
    public static final int LEFT_BOTTOM = 1;
    public static final int RIGHT_TOP = 2;
    /**
     * Starts false and changes only in this view's own attach and detach callbacks.
     */
    private boolean isAttachedToView = false;
    /**
     * Only one listener of each kind is kept; setting another replaces it, and null turns
     * notification off.
     */
    private OnDetachListener onDetachListener;
    private OnAttachListener onAttachListener;


    public AirPushViewContainer(Context context) {
        super(context);
    }

    public AirPushViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AirPushViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AirPushViewContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Listeners are called on the View attach/detach events
     */
    public interface OnDetachListener {
        void onDetach();
    }

    public interface OnAttachListener {
        void onAttach();
    }

    /**
     * Assign listener to catch view detach event
     * @param onDetachListener - object implementing {@link OnDetachListener}
     */
    public void setOnDetachListener(OnDetachListener onDetachListener) {
        this.onDetachListener = onDetachListener;
    }

    /**
     * Assign listener to catch view attach event
     * @param onAttachListener - object implementing {@link OnAttachListener}
     */
    public void setOnAttachListener(OnAttachListener onAttachListener) {
        this.onAttachListener = onAttachListener;
    }

    @Override
    final protected void onDetachedFromWindow() {
        // super runs first, so the framework detach finishes before the flag changes and the
        // listener is told.
        super.onDetachedFromWindow();
        isAttachedToView = false;
        if (onDetachListener != null) onDetachListener.onDetach();
    }

    @Override
    final protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttachedToView = true;
        if (onAttachListener != null) onAttachListener.onAttach();
    }

    @Override
    final public boolean isAttachedToWindow() {
        // Answers from the locally kept flag rather than from the framework's own attach state.
        return isAttachedToView;
    }

    public abstract void showAdChoiceButton(@AdChoiceConer int adChoiceCorner);

    public abstract void showAdChoiceDialog();
}
