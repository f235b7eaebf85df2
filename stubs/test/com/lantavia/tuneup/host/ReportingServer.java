/*
 * Replacement for the usage-report server, which cannot be had here: an HTTP server on 127.0.0.1
 * that takes the JSON reports the app POSTs to /api/reports, keeps each by its "type" so that a
 * run can read what arrived, answers "OK", and answers a "settings" request with the intervals of
 * its own configuration. start() points the app at it (system property reporting.url).
 */
package com.lantavia.tuneup.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ReportingServer {

    /** Every payload received, by its "type": device, apps, energy_apps, resources, reports, settings. */
    public static final Map<String, List<JSONObject>> RECEIVED = new ConcurrentHashMap<String, List<JSONObject>>();
    /** What a settings request is answered with. */
    public static volatile int submitInterval = 600000;
    public static volatile int batteryInterval = 1200000;
    public static volatile boolean bms = true;
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/api/reports", ReportingServer::report);
            server.start();
        }
        System.setProperty("reporting.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/reports");
    }

    private static void report(HttpExchange exchange) throws IOException {
        String reply = "OK";
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            JSONObject payload = new JSONObject(body.toString("UTF-8"));
            String type = payload.optString("type");
            RECEIVED.computeIfAbsent(type, key -> new CopyOnWriteArrayList<JSONObject>()).add(payload);
            if (type.equals("settings")) {
                reply = new JSONObject().put("submitInterval", submitInterval).put("batteryInterval", batteryInterval)
                        .put("BMS", bms).toString();
            }
        } catch (Exception e) {
            reply = "ERROR " + e.getMessage();
        }
        PortalServer.reply(exchange, 200, reply);
    }

    private ReportingServer() {
    }
}
