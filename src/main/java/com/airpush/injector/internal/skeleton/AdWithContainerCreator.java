/*
 * Places one ad view at a time into an AirPushViewContainer. showInContainer builds a view and a
 * controller from a creative through the two abstract factory methods, then either sets the
 * controller up at once or defers through updateWhenCan; destroy undoes a successful setup. The
 * atomic flag isAlreadySetUpped is shared by these methods and refuses a second ad while one is in
 * place. When the controller asks for a new creative, refreshCreative chains destroy and
 * showInContainer, and controller events are forwarded to the caller's IAirPushViewEventsListener.
 */
package com.airpush.injector.internal.skeleton;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.view.View;

import com.airpush.injector.internal.common.AirPushViewContainer;
import com.airpush.injector.internal.common.Logger;
import com.airpush.injector.internal.common.exceptions.AdException;
import com.airpush.injector.internal.common.exceptions.AdInternalException;
import com.airpush.injector.internal.parser.Delay;
import com.airpush.injector.internal.parser.ICreative;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AdWithContainerCreator extends AdCreator {
    /**
     * 45 * 1000 = 45 000 ms, that is 45 seconds.
     */
    public static final long DEFAULT_ON_ERROR_REFRESH_TIME = 45*1000;

    protected AirPushViewContainer container;
    /**
     * Set to true by showInContainer and back to false by destroy or a failed build; compareAndSet
     * makes the check and the change one atomic step.
     */
    private AtomicBoolean isAlreadySetUpped = new AtomicBoolean(false);
    private AdController controller;
    private Handler setUpHandler = new Handler(Looper.getMainLooper());

    public void destroy() {
        // Acts only once per successful setup, and resets the flag so showInContainer can be
        // called again. A setup still waiting for its container is called off.
        if (isAlreadySetUpped.compareAndSet(true, false)){
            setUpHandler.removeCallbacksAndMessages(null);
            if (controller != null) {
                controller.getContainer().setOnAttachListener(null);
                controller.destroyAndDetachViewFromContainer();
            }
        }
    }


    @MainThread
    public boolean showInContainer(@NonNull final AirPushViewContainer container, ICreative creative, final IAirPushViewEventsListener listener) {
        // A second call with no destroy in between is rejected and reported through
        // listener.onError; the current ad is not replaced.
        if (!isAlreadySetUpped.compareAndSet(false, true)) {
            AdInternalException e = new AdInternalException("Can't setUp ad to container. Container already contains ad.");
            Logger.logInternalError(e);
            listener.onError(e);
            return false;
        }

        // The first container passed in is kept for later refreshes. A different container on a
        // later call is only logged: this.container keeps the old one, while the new one is still
        // handed to getController.
        if (this.container != null){
            if (this.container != container) {
                Logger.logInternalError(new AdInternalException("Container was changed!"));
            }
        } else {
            this.container = container;
        }




        try {
            // getView runs before getController, and an exception from either lands in the catch
            // below. ctx is inherited from AdCreator.
            controller = getController(container, getView(ctx, creative), creative,  new IAdControllerEventsListener() {
                @Override
                public void onClose() {
                    listener.onClose();
                }

                @Override
                public void onClick() {
                    listener.onClick();
                }

                @Override
                public void onError() {
                    listener.onError(new AdInternalException());
                }

                @Override
                public boolean onFullyLoaded() {
                    return listener.onFullyLoaded();
                }

                @Override
                public void needNewCreative() {
                        refreshCreative(listener);
                    }


            });
            // A controller that is not ready yet postpones setup instead of failing, and the
            // method still returns true.
            if (controller.isReadyToSetUp()) {
                controller.setUp();
            } else {
                updateWhenCan();
            }

            return true;
        } catch (Exception e) {
            Logger.logCriticalError(e);
            // Clearing the flag lets a later showInContainer try again after a failed build.
            isAlreadySetUpped.set(false);
            listener.onError(e);
            return false;
        }
    }

    protected abstract AdController getController(AirPushViewContainer container, View view, ICreative creative, IAdControllerEventsListener controllerEventListener) throws AdException;

    /**
     * Retries every 10 000 ms (10 s) on the main looper while the controller's container is
     * attached. When detached, it waits for the attach callback instead of polling; the callback
     * is used once.
     */
    private void updateWhenCan(){
        Logger.logInternalEvent("Waiting for suitable conditions to show");
        setUpHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (controller.isReadyToSetUp()){
                    controller.setUp();
                } else {
                    if (controller.getContainer().isAttachedToWindow()){
                        updateWhenCan();
                    } else {
                        controller.getContainer().setOnAttachListener(new AirPushViewContainer.OnAttachListener() {
                            @Override
                            public void onAttach() {
                                // The listener clears itself before setting up. destroy also
                                // clears it, which ends a pending wait.
                                controller.getContainer().setOnAttachListener(null);
                                if (controller.isReadyToSetUp()){
                                    controller.setUp();
                                } else {
                                    updateWhenCan();
                                }
                            }
                        });
                    }


                }
            }
        }, 10000);
    }


    public AdWithContainerCreator(Context ctx) {
        super(ctx);
    }


    @Override
    public Context getContext() {
        return ctx;
    }

    public AirPushViewContainer getContainer() {
        return container;
    }

    /**
     * Asks loadCreative for a fresh creative and reuses the stored container and the same
     * listener. A delay answer is ignored, so in that case no new ad is shown.
     */
    private void refreshCreative(final IAirPushViewEventsListener listener){
        loadCreative(new AdLoader.IAdLoaderListener() {
            @Override
            public void onError(Exception e) {
                Logger.logInternalError(e);
                listener.onError(e);
            }

            @Override
            public void onCreative(ICreative creative) {
                // destroy must run first. Otherwise the flag would still be true and
                // showInContainer would reject the new creative.
                destroy();
                AdWithContainerCreator.this.showInContainer(container, creative, listener);
            }


            @Override
            public void onDelay(Delay delay) {
            }
        });
    }

    protected abstract View getView(Context ctx, ICreative creative) throws AdException;
}
