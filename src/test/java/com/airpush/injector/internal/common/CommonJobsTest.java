/*
 * Robolectric tests that run the common helpers against a local HTTP server and Android service
 * shadows. They cover video and file downloads into app storage, the URL click action, internet
 * and network checks, and device and screen state after init. Each test calls a helper, then
 * checks the shadow, the file system or a callback result. The test that sets the injector.ping
 * system property leaves it set for later tests in the same JVM.
 */
package com.airpush.injector.internal.common;

import static com.airpush.injector.internal.TestAdServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.airpush.injector.internal.TestAdServer;
import com.airpush.injector.internal.ads.actions.UrlAction;
import com.airpush.injector.internal.common.utils.DeviceInfoUtils;
import com.airpush.injector.internal.common.utils.EnvironmentStateUtils;
import com.airpush.injector.internal.common.utils.NetworkUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void videoAndIconDownloadFromTheServerAndAMissingOneLeavesNoFile() throws Exception {
        TestAdServer server = new TestAdServer();
        String video = VideosCacheManager.downloadVideo(app, server.url("video.mp4"));
        // The cached copy must match stubs/sample/video.mp4 byte for byte, so the server has to
        // serve that folder.
        assertArrayEquals(Files.readAllBytes(new File("stubs/sample/video.mp4").toPath()), Files.readAllBytes(new File(video).toPath()));
        String icon = app.getFilesDir() + "/icon";
        assertTrue(new FilesDownloader().download(server.url("close.png"), icon));
        assertTrue(new File(icon).isFile());

        // The server has no missing/ad.json, so it answers this path with 404. A port with no
        // listener fails on connect. Both cases must return null, not a path.
        assertNull(VideosCacheManager.downloadVideo(app, server.url("missing/ad")));
        assertNull(VideosCacheManager.downloadVideo(app, "http://127.0.0.1:" + TestAdServer.freePort() + "/video.mp4"));
        // Only the one good video may be left in the cache dir. A failed download that left a
        // partial file behind would make this list longer than one.
        assertArrayEquals(new String[]{new File(video).getName()}, app.getCacheDir().list());
        VideosCacheManager.deleteVideo(video);
        assertFalse(new File(video).exists());
    }

    @Test
    public void urlActionOpensTheBrowserInANewTask() {
        ClickHandlers.handleAction(app, new UrlAction("http://example.com/offer"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com/offer", intent.getDataString());
        // The flag is needed because the activity is started from the Application context, not an
        // Activity, and Android refuses that without FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void internetIsAvailableOnlyWhereTheListenerIs() throws Exception {
        // Port 0 with a backlog of 1 on loopback takes any free port, and that port then becomes
        // the ping target.
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        System.setProperty("injector.ping", "127.0.0.1:" + listener.getLocalPort());
        // A one-slot array lets the anonymous callback store its answer. Null means no answer yet,
        // which is what the waitFor calls poll on.
        final Boolean[] result = new Boolean[1];
        NetworkUtils.InternetAvailableListener callback = new NetworkUtils.InternetAvailableListener() {
            @Override
            public void onResult(boolean hasInternet) {
                result[0] = hasInternet;
            }
        };
        try {
            assertTrue(NetworkUtils.isInternetAvailable(app));
            // The callback form reports its answer later, so the test polls instead of asserting
            // right away.
            NetworkUtils.isInternetAvailable(app, callback);
            waitFor(() -> Boolean.TRUE.equals(result[0]));
        } finally {
            listener.close();
        }
        // Once the listener is closed, both the direct form and the callback form must report no
        // internet.
        assertFalse(NetworkUtils.isInternetAvailable(app));
        result[0] = null;
        NetworkUtils.isInternetAvailable(app, callback);
        waitFor(() -> Boolean.FALSE.equals(result[0]));

        System.setProperty("injector.ping", "127.0.0.1:" + TestAdServer.freePort());
        // A closed ping port plus no active network info means isNetworkConnected has no source
        // that could report connected.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkConnected(app));
    }

    @Test
    public void deviceAndEnvironmentStateAfterInit() throws Exception {
        // init must run before the screen-size getters are read.
        DeviceInfoUtils.init(app);
        assertTrue(DeviceInfoUtils.getScreenWidth() > 0 && DeviceInfoUtils.getScreenHeight() > 0);
        // With the SIM marked absent, the feature JSON is expected to report sms as false.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        JSONObject features = DeviceInfoUtils.getSupportedFeatures(app);
        assertTrue(features.getBoolean("inlineVideo"));
        assertFalse(features.getBoolean("sms"));
        assertNotNull(NetworkUtils.getUserAgent(app));

        EnvironmentStateUtils.init(app);
        assertTrue(EnvironmentStateUtils.getInstance().isScreenOn());
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // Interactivity changes after init, so isScreenOn is expected to read the PowerManager
        // state each time it is called.
        assertFalse(EnvironmentStateUtils.getInstance().isScreenOn());
    }
}
