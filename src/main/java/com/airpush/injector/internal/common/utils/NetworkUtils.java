package com.airpush.injector.internal.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.webkit.WebSettings;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Class provides easy methods to check Internet connection
 */

public class NetworkUtils {

    /**
     * The soft reference lets the manager be reclaimed under memory pressure. It is fetched again
     * on the next call.
     */
    private static SoftReference<ConnectivityManager> connectivityManagerRef = new SoftReference<>(null);
    private static String cachedUserAgent;

    /**
     * Get device Internet connection state
     *
     * @param ctx current context
     * @return true - if has connection
     * false - if doesn't have connection
     */
    @SuppressWarnings({"MissingPermission", "BooleanMethodIsAlwaysInverted"})
    public static boolean isNetworkConnected(@NonNull Context ctx) {
        ConnectivityManager cm = connectivityManagerRef.get();
        if (cm == null) {
            cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManagerRef = new SoftReference<>(cm);
        }
        // getSystemService can return null, and in that case the device counts as offline.
        if (cm == null) return false;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Take device network usage data and ping google's main DNS server to make sure
     * if we have reliable Internet connection.
     * Must be called from main thread
     *
     * @param ctx              - any activity context
     * @param callbackListener - to get result in callback
     */
    @MainThread
    public static void isInternetAvailable(final Context ctx, final InternetAvailableListener callbackListener) {
        // With no network, the callback runs synchronously here. Otherwise it runs later on the
        // main thread from onPostExecute.
        if (!isNetworkConnected(ctx)) {
            callbackListener.onResult(false);
            return;
        }

        // The thread pool executor keeps this check from waiting behind other tasks on the default
        // serial executor.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return tryPingGoogle();
            }

            @Override
            protected void onPostExecute(Boolean internetAvailable) {
                callbackListener.onResult(internetAvailable);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Take device network usage data and ping google's main DNS server to make sure
     * if we have reliable Internet connection.
     *
     * @param ctx - any activity context
     * @return result whether Internet is available.
     * Warning: Must be called in background thread, not UI/main
     */
    @WorkerThread
    public static boolean isInternetAvailable(final Context ctx) {
        if (!isNetworkConnected(ctx)) {
            return false;
        }
        return tryPingGoogle();
    }

    @WorkerThread
    private static boolean tryPingGoogle() {
        try {
            // Tags this thread's socket traffic for TrafficStats, using the thread's hash code as
            // the tag.
            TrafficStats.setThreadStatsTag(Thread.currentThread().hashCode());
            Socket sock = new Socket();
            // Only a TCP connect to the ping address ("host:port" in the injector.ping setting,
            // 8.8.8.8:53 by default) within 2000 ms is needed to count as online. No data is sent.
            String[] ping = System.getProperty("injector.ping", "8.8.8.8:53").split(":");
            sock.connect(new InetSocketAddress(ping[0], Integer.parseInt(ping[1])), 2000);
            sock.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public interface InternetAvailableListener {
        void onResult(boolean hasInternet);
    }

    public static String getUserAgent(Context context) {
        // Computed once per process. A null result is not cached, so it is computed again on the
        // next call.
        if (cachedUserAgent != null) {
            return cachedUserAgent;
        }
        // API 17 added the static WebSettings.getDefaultUserAgent, which needs no WebView
        // instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            cachedUserAgent = WebSettings.getDefaultUserAgent(context);
            return cachedUserAgent;

        } else {
            try {
                // Below API 17, the classic settings class is built by reflection with a null web
                // view so its user agent can be read.
                String webSettingsClassName = "android.webkit.WebSettingsClassic";
                Class<?> webSettingsClass = Class.forName(webSettingsClassName);

                String webViewClassName = "android.webkit.WebViewClassic";
                Class<?> webViewClass  = Class.forName(webViewClassName);

                Constructor<?> constructor = webSettingsClass.getDeclaredConstructor(Context.class, webViewClass);
                constructor.setAccessible(true);

                // Get getUserAgentString method from WebSettings
                Method getUserAgentStringMethod = webSettingsClass.getMethod("getUserAgentString");

                // Invoke constructor and pass an instance of WebView as a parameter
                Object object = constructor.newInstance(context, null);
                cachedUserAgent = (String) getUserAgentStringMethod.invoke(object);

                return cachedUserAgent;
            } catch (Exception e) {
                // Any reflection failure falls back to the JVM "http.agent" system property.
                cachedUserAgent = System.getProperty("http.agent");
                return cachedUserAgent;
            }

        }
    }
}
