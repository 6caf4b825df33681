/*
 * Builds one modal AlertDialog per instance with a fixed title and explanation and shows it on
 * demand. Its single button has no listener, so pressing it only dismisses the dialog.
 */
package com.airpush.injector.internal.ads.adchoice;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Tells the user why the ad is shown.
 */
public class AdChoiceDialog {
    private final AlertDialog dialog;

    /**
     * @param context - an activity context
     */
    public AdChoiceDialog(Context context) {
        dialog = new AlertDialog.Builder(context)
                .setTitle("AdChoices")
                .setMessage("This ad is shown to support the free app you are using. Ads are chosen from general information about your device, such as its screen and network.")
                .setPositiveButton("Close", null)
                .create();
    }

    public void show() {
        // Each call shows the same dialog built in the constructor.
        dialog.show();
    }
}
