/*
 * Banner variant of the notification ad that adds an optional small icon and opt-out text, reports
 * ad type id 11 and names BannerNotificationParser as its parser. Its prepare runs the base
 * preparation first and fetches the icon only after that succeeds.
 */
package com.airpush.injector.internal.pushes.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.airpush.injector.internal.common.ImagesDownloader;
import com.airpush.injector.internal.pushes.BaseNotificationCreative;

public class BannerNotificationCreative extends BaseNotificationCreative {

    private final static int TYPE_ID = 11;

    private String iconUrl;
    Bitmap iconBitmap;

    String optOutText;


    String getOptOutText() {
        return optOutText;
    }

    void setOptOutText(String optOutText) {
        this.optOutText = optOutText;
    }

    void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }



    @Override
    public Class<? extends BannerNotificationParser> getParser() {
        return BannerNotificationParser.class;
    }

    @WorkerThread
    @Override
    public boolean prepare(@NonNull Context context) {
        // A base failure, such as a missing banner, stops here, so the icon is never downloaded.
        if (!super.prepare(context)) return false;
        // The icon is optional. A missing URL still counts as prepared, and a failed download
        // leaves iconBitmap null but still returns true.
        if (iconUrl == null || iconUrl.isEmpty()) return true;
        iconBitmap = new ImagesDownloader().download(iconUrl);
        return true;
    }

    Bitmap getIconBitmap() {
        return iconBitmap;
    }


    @Override
    public int getAdTypeId() {
        return TYPE_ID;
    }

}
