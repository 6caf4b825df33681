package com.airpush.injector.internal.common;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.io.File;
import java.io.IOException;

/**
 * Keeps downloaded videos in the app's cache folder until they are played.
 */
public class VideosCacheManager {

    /**
     * @return the local path of the downloaded video, or null on any failure
     */
    @Nullable
    @WorkerThread
    public static String downloadVideo(Context ctx, String url) {
        try {
            String path = File.createTempFile("video", null, ctx.getCacheDir()).getPath();
            return new FilesDownloader().download(url, path) ? path : null;
        } catch (IOException e) {
            Logger.logInternalError(e);
            return null;
        }
    }

    public static void deleteVideo(String path) {
        new File(path).delete();
    }
}
