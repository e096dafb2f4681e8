// Stand-in for the app's server: answers every promo code under /promo/ (tm and cb) with "INVALID",
// the answer SettingsActivity treats as a refused code, and serves the messenger scripts under
// /js/<name>.js from the app's script folder (src/main/assets/js, relative to the folder it runs
// in). Run from the project folder: java stubs/com/brarevex/server/PromoServer.java [port]
package com.brarevex.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PromoServer {
    private static final Path SCRIPTS = Paths.get("src", "main", "assets", "js").toAbsolutePath().normalize();

    /** Listens on 127.0.0.1 at the port (0 picks a free one). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/promo/", exchange -> {
            byte[] body = "INVALID".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/js/", exchange -> {
            Path script = SCRIPTS.resolve(exchange.getRequestURI().getPath().substring("/js/".length())).normalize();
            boolean found = script.startsWith(SCRIPTS) && Files.isRegularFile(script);
            byte[] body = found ? Files.readAllBytes(script) : "not found".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", found ? "application/javascript" : "text/plain");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("App server on http://127.0.0.1:" + server.getAddress().getPort() + "/ (promo/, js/)");
    }
}
