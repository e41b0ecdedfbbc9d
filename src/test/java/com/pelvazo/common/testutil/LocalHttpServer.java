/*
 * Serves HTTP on a free loopback port for tests: the constructor binds and starts the server, and
 * handle answers each request. Tests set the public response fields before the code under test
 * sends its request and read the last* fields afterwards. The fields are volatile because handle
 * runs on the server's threads. url builds full addresses from the bound port.
 */
package com.pelvazo.common.testutil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** An HTTP server on 127.0.0.1 that answers every request with the set status and body and keeps the last request. */
public final class LocalHttpServer implements HttpHandler {
    private final HttpServer server;
    public volatile int status = 200;
    public volatile String body = "";
    /** When set, sent instead of body. */
    public volatile byte[] bodyBytes;
    public volatile String contentType = "text/plain";
    /**
     * The path including any query, since the whole request URI is stored.
     */
    public volatile String lastPath;
    public volatile String lastAuthorization;
    public volatile String lastBody;
    /**
     * Counts the requests that reached handle, including those answered with 304.
     */
    public volatile int requests;
    /** When set, sent as ETag, and a request carrying it in If-None-Match gets 304. */
    public volatile String etag;

    public LocalHttpServer() throws IOException {
        // Port 0 lets the system choose a free port, so several servers can run at once.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        requests++;
        lastPath = exchange.getRequestURI().toString();
        lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        InputStream is = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        // Reads the whole request body before answering, so lastBody holds all of it.
        for (int n; (n = is.read(buf)) > 0;) {
            in.write(buf, 0, n);
        }
        lastBody = in.toString("UTF-8");
        // bodyBytes wins over body when both are set.
        byte[] out = bodyBytes != null ? bodyBytes : body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (etag != null) {
            exchange.getResponseHeaders().set("ETag", etag);
            if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                // A matching If-None-Match gets 304 with no body (-1), skipping status and body
                // entirely.
                exchange.sendResponseHeaders(304, -1);
                exchange.close();
                return;
            }
        }
        // An empty body is sent with length -1, meaning no body; for example body "" gives 0
        // bytes, so -1 is used.
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }
}
