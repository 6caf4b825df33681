package com.airpush.injector.internal.common.utils;

import android.content.Context;

/**
 * Information about the host application
 */
public class ApplicationInfoUtils {

    /**
     * @return the application's label
     */
    public static String getApplicationName(Context ctx) {
        return ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
    }
}
