/*
 * Starts the stub panel process once per JVM on a free local port and points ApiConstants at it.
 * await is the shared way to poll for background results while running the paused main looper.
 */
package com.lorranor.demniks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import common.ApiConstants;

/** Starts stubs/panel.py once on a free port of 127.0.0.1 and points ApiConstants at it. */
public final class Panel {
    private static String url;

    public static void start() throws Exception {
        if (url == null) {
            int port;
            // Port 0 asks the system for a free port, which is read and then released so that the
            // stub can bind to it.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            // The script path is relative, so the tests must run from the directory that holds
            // stubs/panel.py.
            Process panel = new ProcessBuilder("python3", "stubs/panel.py", "" + port).inheritIO().start();
            // The stub process is stopped when the JVM exits, since it is started only once.
            Runtime.getRuntime().addShutdownHook(new Thread(panel::destroy));
            url = "http://127.0.0.1:" + port;
            // Polls until the stub accepts a connection, so that no test calls it before it is
            // listening.
            await(() -> {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    return true;
                } catch (Exception e) {
                    return false;
                }
            });
        }
        // This runs on every call, and both base URLs are set because seriesBaseUrl copied
        // apiBaseUrl only when the class was first loaded.
        ApiConstants.apiBaseUrl = ApiConstants.seriesBaseUrl = url;
    }

    /** Runs the main looper until a background load has shown its result. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times with 25 ms sleeps, about 5 seconds in all, and idles the looper
        // each time so that posted UI updates run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the condition never becomes true, the test fails here instead of timing out.
        assertTrue(done.getAsBoolean());
    }
}
