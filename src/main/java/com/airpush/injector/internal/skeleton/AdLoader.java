/*
 * Asks the ad server for an ad on a new thread and hands the result back on the main thread. The
 * whole body of the server's "ad" path is parsed as JSON. A "delay" key yields a Delay. Otherwise
 * "type" picks a known creative, whose parser builds a new creative and whose prepare downloads
 * its media. The result travels as a plain Object (a Delay, an ICreative or an Exception), so one
 * posted runnable can route it to the listener.
 */
package com.airpush.injector.internal.skeleton;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;

import com.airpush.injector.internal.ads.types.vast.VastCreative;
import com.airpush.injector.internal.common.FilesDownloader;
import com.airpush.injector.internal.common.Logger;
import com.airpush.injector.internal.common.exceptions.AdInternalException;
import com.airpush.injector.internal.parser.Delay;
import com.airpush.injector.internal.parser.ICreative;
import com.airpush.injector.internal.pushes.banner.BannerNotificationCreative;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

/**
 * Asks the ad server for an ad off the main thread, and reports the answer on the main thread.
 */
public class AdLoader {
    /**
     * The creatives that the ad server's answer can be made into, by their type ids.
     */
    private static final ICreative[] KNOWN_CREATIVES = {new VastCreative(), new BannerNotificationCreative()};

    private final Context ctx;
    /**
     * Bound to the main looper, so results reach the listener on the main thread whichever thread
     * load is called from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdLoader(Context ctx) {
        // Keeps the application context, which outlives any activity passed in.
        this.ctx = ctx.getApplicationContext();
    }

    /**
     * The ad server's base URL: the injector.server setting.
     */
    public static URL getServerUrl() throws MalformedURLException {
        return new URL(System.getProperty("injector.server", "http://127.0.0.1:8080/"));
    }

    @MainThread
    public void load(final IAdLoaderListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking network and download work runs here, off the main thread.
                final Object result = loadNow();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A result that is neither a Delay nor a creative is an Exception, since
                        // loadNow returns only these three kinds.
                        if (result instanceof Delay) {
                            listener.onDelay((Delay) result);
                        } else if (result instanceof ICreative) {
                            listener.onCreative((ICreative) result);
                        } else {
                            listener.onError((Exception) result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * @return a Delay, a prepared creative, or the Exception that stopped it
     */
    @WorkerThread
    private Object loadNow() {
        try {
            JSONObject json = new JSONObject(readAnswer());
            // A delay answer takes precedence, and its type is never read.
            if (json.has("delay")) {
                return new Delay(json.getLong("delay"));
            }
            int type = json.getInt("type");
            // Only the first known creative with a matching type id is used; the shared instance
            // supplies just the parser class and is never returned.
            for (ICreative known : KNOWN_CREATIVES) {
                if (known.getAdTypeId() == type) {
                    // newInstance needs the parser's public no-argument constructor. A fresh
                    // creative is parsed, so the prototypes in KNOWN_CREATIVES stay untouched.
                    ICreative creative = known.getParser().newInstance().parse(json);
                    if (creative.prepare(ctx)) return creative;
                    // A failed prepare is returned as an exception rather than thrown, so it
                    // reaches onError through the same path.
                    return new AdInternalException("Creative of type " + type + " failed to prepare");
                }
            }
            return new AdInternalException("Unknown ad type " + type);
        } catch (Exception e) {
            Logger.logInternalError(e);
            return e;
        }
    }

    @WorkerThread
    private String readAnswer() throws Exception {
        InputStream in = FilesDownloader.openStream(new URL(getServerUrl(), "ad").toString());
        try {
            // The \A delimiter matches only the start of input, so next returns the whole body as
            // one token; an empty body makes next throw NoSuchElementException, which loadNow
            // reports.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    /**
     * Results of a load, called on the main thread
     */
    public interface IAdLoaderListener {
        void onError(Exception e);

        void onCreative(ICreative creative);

        void onDelay(Delay delay);
    }
}
