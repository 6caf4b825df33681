package com.airpush.injector.internal.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.NonNull;

/**
 * Utils for getting current system info
 */

public class EnvironmentStateUtils {

    /**
     * Created once by init. Later init calls keep the first instance.
     */
    private static EnvironmentStateUtils instance;
    private Context ctx;

    private EnvironmentStateUtils(@NonNull Context ctx) {
        // The application context is kept so the static instance does not hold on to an activity.
        this.ctx = ctx.getApplicationContext();
    }

    /**
     * Initialise EnvironmentStateUtils instance
     *
     * @param ctx - any application context
     */

    public static void init(@NonNull Context ctx) {
        if (instance == null) instance = new EnvironmentStateUtils(ctx);
    }


    public static EnvironmentStateUtils getInstance() {
        if (instance == null) {
            throw new IllegalStateException(EnvironmentStateUtils.class.getSimpleName() + " is not initialized, call init(Application ctx) method first.");
        }
        return instance;
    }


    /**
     * Find out whether the screen is on.
     *
     * @return true if the screen is on or false if off
     */
    public boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        // If no power service is available, the screen counts as off.
        if (powerManager == null) return false;
        // isInteractive exists from API 20, and isScreenOn is used below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return powerManager.isInteractive();
        } else {
            //noinspection deprecation
            return powerManager.isScreenOn();
        }
    }
}
