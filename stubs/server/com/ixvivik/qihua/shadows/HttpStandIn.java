/*
 * Stand-in for the server's HTTP file service (the server can't be had here): a small HTTP server that
 * answers GET <path> with the bytes the server parts stored under that path (update packages, collected
 * voice notes, cabinet files). It listens where the app's own server-address setting points
 * (Constent.getIp(): the saved login_server_ip, else the configured address; a port in the setting wins over
 * the configured server port), so the app reaches it only through that setting, never a fixed address.
 */
package com.ixvivik.qihua.shadows;

import com.ixvivik.qihua.utils.Constent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpStandIn {

    /** Files the server holds, by path ("/apk/qihua-3.1.0.apk"); shared by the server parts. */
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<String, byte[]>();

    private static HttpServer server;
    private static FileLock portLock;
    private static final AtomicInteger requests = new AtomicInteger();

    /** Starts the server (once) at the address of the app's setting; returns that "host:port". */
    public static synchronized String start() {
        if (server == null) {
            String host = Constent.getIp().trim();
            int port = Constent.getPort();
            if (host.startsWith("http://")) {
                host = host.substring(7);
            }
            int colon = host.indexOf(':');
            if (colon >= 0) {
                port = Integer.parseInt(host.substring(colon + 1).replace("/", ""));
                host = host.substring(0, colon);
            }
            try {
                // Test JVMs run side by side and this address is fixed by the app's setting: one
                // JVM at a time holds it, until that JVM ends.
                if (portLock == null) portLock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "qihua-http-" + port + ".lock"),
                        StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
                server = HttpServer.create(new InetSocketAddress(host, port), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    requests.incrementAndGet();
                    byte[] body = FILES.get(exchange.getRequestURI().getPath());
                    if (body == null || !"GET".equals(exchange.getRequestMethod())) {
                        exchange.sendResponseHeaders(404, -1);
                        exchange.close();
                        return;
                    }
                    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
            });
            server.start();
        }
        return server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        FILES.clear();
    }

    /** How many requests the server has answered since it started. */
    public static int requests() {
        return requests.get();
    }
}
