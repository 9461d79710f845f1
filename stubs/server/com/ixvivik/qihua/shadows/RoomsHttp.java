/*
 * Stand-in for the server's web side that the rooms module reaches over HTTP through
 * soft/ReserveRooms/activitys/ThisMouth (the ".do" pages under /PZDF_MS_MOBILE/): a JDK HttpServer on the
 * host and port that the app's own server-address setting names (ThisMouth.getBaseUrl(): Constent.getIp(),
 * i.e. login_server_ip, plus R.integer.web_port when the setting carries no port). Each page is answered
 * by the RoomsServer part of the current session; unknown pages get 404.
 */
package com.ixvivik.qihua.shadows;

import com.ixvivik.qihua.soft.ReserveRooms.activitys.ThisMouth;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class RoomsHttp {

    private static HttpServer server;

    /** Starts answering at the address of the app's setting; returns that base address. */
    public static synchronized String start() {
        URI base = URI.create(ThisMouth.getBaseUrl());
        if (server != null) {
            InetSocketAddress at = server.getAddress();
            if (at.getPort() == base.getPort()) {
                return base.toString();
            }
            stop();
        }
        try {
            server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen at " + base, e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        return base.toString();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String body;
        try {
            URI uri = exchange.getRequestURI();
            body = ShadowQihuaJni.session.part(RoomsServer.class).page(uri.getPath(), query(uri.getRawQuery()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                body.startsWith("<html") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }
}
