package com.airpush.injector.internal.skeleton;

import android.content.Context;
import android.support.annotation.MainThread;

import com.airpush.injector.internal.common.utils.EnvironmentStateUtils;
import com.airpush.injector.internal.statistics.Statistics;

/**
 * Base of the SDK's ad creators: starts the SDK's services and loads creatives.
 */
public abstract class AdCreator {
    protected Context ctx;

    public AdCreator(Context ctx) {
        this.ctx = ctx;
        EnvironmentStateUtils.init(ctx);
        Statistics.init(ctx);
    }

    public abstract Context getContext();

    /**
     * Loads a creative from the ad server; the listener is called on the main thread.
     */
    @MainThread
    public void loadCreative(AdLoader.IAdLoaderListener listener) {
        new AdLoader(ctx).load(listener);
    }

    /**
     * Events of a controller, handled by its creator
     */
    public interface IAdControllerEventsListener {
        void onClose();

        void onClick();

        void onError();

        /**
         * @return true when the impression is to be tracked
         */
        boolean onFullyLoaded();

        void needNewCreative();
    }

    /**
     * Events of an ad in a container, for the host application
     */
    public interface IAirPushViewEventsListener {
        void onClose();

        void onClick();

        void onError(Exception e);

        /**
         * @return true when the impression is to be tracked
         */
        boolean onFullyLoaded();
    }
}
