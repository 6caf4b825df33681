package com.airpush.injector.internal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import adserver.AdServerStub;

/**
 * The ad server's stand-in on a folder of its own holding the sample's files; injector.server
 * points at it. One stub serves all tests, so that what one test leaves queued is still sent.
 */
public class TestAdServer {
    public static final AdServerStub stub;
    private static final File folder;

    static {
        try {
            folder = Files.createTempDirectory("adserver").toFile();
            stub = new AdServerStub(0, folder);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Serves the sample's files and clears the requests seen.
     */
    public TestAdServer() throws IOException {
        for (File file : new File("stubs/sample").listFiles()) {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        stub.requests.clear();
        System.setProperty("injector.server", url(""));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + stub.getPort() + "/" + path;
    }

    /**
     * The sample's VAST answer, to be changed by a test.
     */
    public JSONObject sampleAd() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File("stubs/sample/ad.json").toPath()), StandardCharsets.UTF_8));
    }

    public void setAd(Object json) throws IOException {
        Files.write(new File(folder, "ad.json").toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static int freePort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
