package com.airpush.injector.internal.common;

import android.support.annotation.WorkerThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET downloads, to be run on a worker thread.
 */
public class FilesDownloader {

    /**
     * Opens the body of a GET request.
     *
     * @throws IOException when the request fails or is answered with other than 2xx
     */
    @WorkerThread
    public static InputStream openStream(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int code = connection.getResponseCode();
        if (code / 100 != 2) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return connection.getInputStream();
    }

    /**
     * Saves the body of url to filePath. A failed download leaves no file behind.
     *
     * @return true when the body was saved
     */
    @WorkerThread
    public boolean download(String url, String filePath) {
        File file = new File(filePath);
        try {
            InputStream in = openStream(url);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return true;
            } finally {
                out.close();
                in.close();
            }
        } catch (Exception e) {
            Logger.logInternalError(e);
            file.delete();
            return false;
        }
    }
}
