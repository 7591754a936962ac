package landatia.velnera_tracker_scanner;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import app.util.NetworkUtils;
import stubs.server.BondServer;

/** Starts the stand-in server once and points the app at it. */
public final class TestServer {
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = BondServer.start(0, "stubs/server/draws.txt");
            System.setProperty(NetworkUtils.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        }
    }
}
