/*
 * Stand-in for the account portal's sign-in service (not rebuilt): a small HTTP server on
 * 127.0.0.1 that answers /lv2/account (a form in a POST body) and /lv2/recover_password in the
 * shapes the app parses. It keeps the accounts created while it runs. start() points the app at
 * it (system property portal.url).
 */
package com.lantavia.tuneup.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PortalServer {

    /** login → lowercase hex MD5 of the password, as the app sends it */
    public static final Map<String, String> ACCOUNTS = new ConcurrentHashMap<String, String>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/lv2/account", PortalServer::account);
            server.createContext("/lv2/recover_password", PortalServer::recover);
            server.start();
        }
        System.setProperty("portal.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static void account(HttpExchange exchange) throws IOException {
        // the sign-in form comes in the request body
        Map<String, String> query = fields(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
        String login = query.getOrDefault("login", "");
        if ("google".equals(query.get("type"))) {
            if (query.getOrDefault("token", "").isEmpty()) {
                reply(exchange, 200, "{\"error\": \"wrong_login\"}");
                return;
            }
            exchange.getResponseHeaders().add("Location", query.get("redirect_uri") + "?token=" + UUID.randomUUID() + "&login=" + login);
            reply(exchange, 302, "");
        } else if ("create_or_edit".equals(query.get("action"))) {
            if (!login.contains("@") || !login.contains(".")) {
                reply(exchange, 200, "{\"error\": \"wrong_email\"}");
            } else if (ACCOUNTS.putIfAbsent(login, query.getOrDefault("passmd5", "")) != null) {
                reply(exchange, 200, "{\"error\": \"already_exists\"}");
            } else {
                reply(exchange, 200, "{\"token\": \"" + UUID.randomUUID() + "\"}");
            }
        } else if (query.getOrDefault("passmd5", "").equals(ACCOUNTS.get(login))) {
            reply(exchange, 200, "{\"token\": \"" + UUID.randomUUID() + "\"}");
        } else {
            reply(exchange, 200, "{\"error\": \"wrong_login\"}");
        }
    }

    private static void recover(HttpExchange exchange) throws IOException {
        boolean known = ACCOUNTS.containsKey(fields(exchange.getRequestURI().getRawQuery()).getOrDefault("login", ""));
        reply(exchange, 200, known ? "{\"status\": \"ok\"}" : "{\"status\": \"invalid_login\"}");
    }

    static Map<String, String> fields(String raw) throws UnsupportedEncodingException {
        Map<String, String> result = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                result.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return result;
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private PortalServer() {
    }
}
