package com.airpush.injector.internal.common.utils;

import android.content.Context;

/**
 * View size helpers
 */
public class ViewUtils {

    /**
     * @return the value scaled by the display density, rounded
     */
    public static int pxToDpRounded(Context ctx, int value) {
        return Math.round(value * ctx.getResources().getDisplayMetrics().density);
    }
}
