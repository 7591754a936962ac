package landatia.velnera_tracker_scanner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import app.util.NetworkUtils;
import stubs.server.BondServer;

/** Starts the stand-in server once and points the app at it; waits for the app's background work. */
public final class TestServer {
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        // Starts at most once per JVM. Later calls reuse the running server and the property
        // already set.
        if (server == null) {
            // Port 0 lets the system pick a free port, which is read back into the property.
            server = BondServer.start(0, "stubs/server/draws.txt");
            System.setProperty(NetworkUtils.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        }
    }

    /** Runs what the main looper has queued until the condition holds, for 20 seconds at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs the main-thread tasks queued by background work, such as onPostExecute results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            // Fails the test once 20 seconds have passed without the condition holding.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
