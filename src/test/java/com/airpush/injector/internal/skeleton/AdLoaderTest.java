/*
 * Tests of the ad loading path: VastCreator.loadCreative fetches whatever ad JSON the local server
 * returns, and the listener receives a creative, a delay or an error. Each test sets the ad, then
 * checks the type of the outcome and what was downloaded or requested. load() stores whichever
 * callback fires in one field and polls until that field is set. Each test therefore sees exactly
 * one outcome.
 */
package com.airpush.injector.internal.skeleton;

import static com.airpush.injector.internal.TestAdServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.airpush.injector.internal.TestAdServer;
import com.airpush.injector.internal.ads.types.vast.VastCreative;
import com.airpush.injector.internal.ads.types.vast.VastCreator;
import com.airpush.injector.internal.common.exceptions.AdInternalException;
import com.airpush.injector.internal.common.utils.ApplicationInfoUtils;
import com.airpush.injector.internal.parser.Delay;
import com.airpush.injector.internal.parser.ICreative;
import com.airpush.injector.internal.pushes.banner.BannerNotificationCreative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    /**
     * The single-quoted JSON is accepted by org.json. The server replaces {host} with the
     * request's Host header, so the image and landing URLs point back at it. The test at the
     * banner case expects #APPNAME and #PACKAGENAME to become the app name and the package name.
     */
    public static final String BANNER = "{'type': 11, 'title': 'Hi from #APPNAME', 'text': 'In #PACKAGENAME',"
            + " 'banner': 'http://{host}/close.png', 'icon': 'http://{host}/close.png', 'url': 'http://{host}/landing'}";

    private final Application app = RuntimeEnvironment.getApplication();
    private TestAdServer server;
    /**
     * Holds the first callback's argument. JUnit creates a new instance for each test, so the
     * field starts as null every time.
     */
    private Object result;

    @Before
    public void setUp() throws Exception {
        server = new TestAdServer();
    }

    private Object load() throws Exception {
        new VastCreator(app).loadCreative(new AdLoader.IAdLoaderListener() {
            @Override
            public void onError(Exception e) {
                result = e;
            }

            @Override
            public void onCreative(ICreative creative) {
                result = creative;
            }

            @Override
            public void onDelay(Delay delay) {
                result = delay;
            }
        });
        // Returns as soon as any one of the three callbacks has stored a value.
        waitFor(() -> result != null);
        return result;
    }

    @Test
    public void vastAdArrivesWithItsVideoAndCloseIconDownloaded() throws Exception {
        // With the server's default ad, both the video and the close icon must exist as local
        // files.
        VastCreative creative = (VastCreative) load();
        assertTrue(new File(creative.getDownloadedVideoLocalUri()).isFile());
        assertTrue(new File(creative.getCloseIconLocalPath()).isFile());
        assertEquals(server.url("landing"), creative.getVideoClickThrough());
    }

    @Test
    public void streamedVastAdDownloadsOnlyItsCloseIcon() throws Exception {
        // With deliveryType 1 the loader must skip the video. The trailing space in "GET
        // /video.mp4 " is the empty body in the server's "METHOD path body" record.
        server.setAd(server.sampleAd().put("deliveryType", 1));
        VastCreative creative = (VastCreative) load();
        assertNull(creative.getDownloadedVideoLocalUri());
        assertNotNull(creative.getCloseIconLocalPath());
        assertFalse(TestAdServer.stub.requests.contains("GET /video.mp4 "));
    }

    @Test
    public void vastAdWhoseVideoCannotBeDownloadedIsAnError() throws Exception {
        // The path missing/ad ends in /ad, so the server looks for missing/ad.json, does not find
        // it and answers 404. The whole load must then fail.
        server.setAd(server.sampleAd().put("video", server.url("missing/ad")));
        assertTrue(load() instanceof AdInternalException);
    }

    @Test
    public void bannerPushArrivesWithPlaceholdersReplacedAndImagesLoaded() throws Exception {
        server.setAd(BANNER);
        BannerNotificationCreative creative = (BannerNotificationCreative) load();
        assertEquals("Hi from " + ApplicationInfoUtils.getApplicationName(app), creative.getNotificationTitle());
        assertEquals("In " + app.getPackageName(), creative.getNotificationText());
        assertNotNull(creative.getBannerBitmap());
        // The banner and the icon share one URL, so close.png must be requested exactly twice,
        // once for each image.
        assertEquals(2, Collections.frequency(TestAdServer.stub.requests, "GET /close.png "));
    }

    @Test
    public void bannerPushWithoutBannerIsAnError() throws Exception {
        // Renaming the key removes the banner field while leaving the rest of the ad intact.
        server.setAd(BANNER.replace("'banner'", "'nobanner'"));
        assertTrue(load() instanceof AdInternalException);
    }

    @Test
    public void delayArrivesAsDelay() throws Exception {
        server.setAd("{'delay': 30}");
        assertEquals(30, ((Delay) load()).getDelay());
    }

    @Test
    public void unknownTypeIsAnError() throws Exception {
        server.setAd("{'type': 99}");
        assertTrue(load() instanceof AdInternalException);
    }

    @Test
    public void serverDownIsAnError() throws Exception {
        // Pointing injector.server at a free port makes the connection fail, and the error is
        // expected to reach onError as an IOException.
        System.setProperty("injector.server", "http://127.0.0.1:" + TestAdServer.freePort() + "/");
        assertTrue(load() instanceof IOException);
    }
}
