package com.airpush.injector.internal.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.io.InputStream;

/**
 * Downloads images of notification creatives.
 */
public class ImagesDownloader {

    /**
     * @return the decoded image, or null when it can't be downloaded or decoded
     */
    @Nullable
    @WorkerThread
    public Bitmap download(String url) {
        try {
            InputStream in = FilesDownloader.openStream(url);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.logInternalError(e);
            return null;
        }
    }
}
