/*
 * Collects device facts for ad requests. init caches the default display size in pixels, and
 * getSupportedFeatures builds a JSON object of capabilities on demand. init must run before
 * getScreenWidth or getScreenHeight, which treat a cached value of 0 as not initialized and throw
 * IllegalStateException. getSupportedFeatures needs no initialization and reads its values from
 * the system on each call.
 */
package com.airpush.injector.internal.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.airpush.injector.internal.common.Logger;

import org.json.JSONObject;

import java.util.List;

/**
 * Utils that helps to collect device information
 */
public class DeviceInfoUtils {

    /**
     * Stays 0 until init runs; the public getters rely on that to detect a missing init.
     */
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Initialise DeviceInfoUtils. Allow using below methods
     *
     * @param ctx - Application context
     */
    public static void init(Context ctx) {
        // The size is read once, so a later rotation or resize is not reflected until init is
        // called again.
        screenWidth = getScreenWidth(ctx);
        screenHeight = getScreenHeight(ctx);
    }

    /**
     * Collect "supportedFeatures" object
     *
     * @return object or null
     */
    public static JSONObject getSupportedFeatures(Context ctx) {
        try {
            TelephonyManager telMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            boolean hasSMS = false;
            boolean hasTel = false;
            // sms and tel share one condition: both are true only when a TelephonyManager exists
            // and the SIM state is ready. No SIM, a locked SIM or no telephony service gives false
            // for both.
            if (telMgr != null && telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
                hasSMS = true;
                hasTel = true;
            }
            Intent calendarInsert = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event");
            // True when at least one activity can handle inserting an item of the calendar event
            // MIME type.
            boolean hasCalendar = ctx.getPackageManager().queryIntentActivities(calendarInsert, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
            boolean isPermissionGranted = ctx.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            String state = Environment.getExternalStorageState();
            // Needs WRITE_EXTERNAL_STORAGE granted and external storage mounted; if either is
            // missing the result is false.
            boolean storePicture = isPermissionGranted && state.equals(Environment.MEDIA_MOUNTED);
            // Always reported as true; nothing is checked.
            boolean isInlineVideoSupported = true;
            JSONObject supportedFeatures = new JSONObject();
            supportedFeatures.put("sms", hasSMS);
            supportedFeatures.put("tel", hasTel);
            supportedFeatures.put("calendar", hasCalendar);
            supportedFeatures.put("storePictures", storePicture);
            supportedFeatures.put("inlineVideo", isInlineVideoSupported);
            return supportedFeatures;
        } catch (Exception e) {
            // Any exception is logged and yields null instead of a partial object, so callers must
            // handle null.
            Logger.logInternalError(e);
            return null;
        }
    }

    private static int getScreenHeight(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        // Display.getSize fills the point with the default display's width and height in pixels.
        display.getSize(point);
        return point.y;
    }

    private static int getScreenWidth(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.x;
    }

    private static boolean isBrowserAppExists(Context ctx) {
        Intent browserLauncher = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com"));
        List<ResolveInfo> list = ctx.getPackageManager().queryIntentActivities(browserLauncher, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Retrieve screen width after {@link #init(Context)} method was called in DeviceInfoUtils
     *
     * @return int - screen width in pixels
     */
    public static int getScreenWidth() {
        // A display that reports 0 width would also throw here, since 0 doubles as the
        // uninitialized marker.
        if (screenWidth == 0){
            throw new IllegalStateException(DeviceInfoUtils.class.getSimpleName() + " is not initialized, call init(Context ctx) method first.");
        }
        return screenWidth;
    }

    /**
     * Retrieve screen height after {@link #init(Context)} method was called in DeviceInfoUtils
     *
     * @return int - screen height in pixels
     */
    public static int getScreenHeight() {
        if (screenHeight == 0){
            throw new IllegalStateException(DeviceInfoUtils.class.getSimpleName() + " is not initialized, call init(Context ctx) method first.");
        }
        return screenHeight;
    }

}
