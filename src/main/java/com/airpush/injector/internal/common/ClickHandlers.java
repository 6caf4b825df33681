package com.airpush.injector.internal.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.airpush.injector.internal.ads.actions.OnAdClickAction;
import com.airpush.injector.internal.ads.actions.UrlAction;

/**
 * Carries out what a click on an ad opens.
 */
public class ClickHandlers {

    /**
     * @param ctx    - application context, so the activity is started in a new task
     * @param action - the action of the clicked ad
     */
    public static void handleAction(Context ctx, OnAdClickAction action) {
        if (action instanceof UrlAction) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((UrlAction) action).getUrl()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                ctx.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.logInternalError(e);
            }
        }
    }
}
