package com.prisario.sottokothon;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The tests' server: serves one JSON document at the address that a link string names, with a
 * Content-Type that has no charset, as the server replacement does.
 */
final class JsonServer implements AutoCloseable {
    private final HttpServer server;
    final AtomicInteger served = new AtomicInteger();

    JsonServer(int linkRes, String json) throws Exception {
        Uri link = Uri.parse(RuntimeEnvironment.getApplication().getString(linkRes));
        server = HttpServer.create(new InetSocketAddress("localhost", link.getPort()), 0);
        server.createContext(link.getPath(), exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            served.incrementAndGet();
        });
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Runs the main looper, where Volley and the filter deliver, until the condition holds. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Runs the main looper for a while, for answers whose handling shows nothing. */
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end);
    }
}
