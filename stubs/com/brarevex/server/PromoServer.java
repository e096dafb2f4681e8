// Stand-in for the promo-code server: answers every code under /promo/ (tm and cb) with "INVALID",
// the answer SettingsActivity treats as a refused code. Run: java stubs/com/brarevex/server/PromoServer.java [port]
package com.brarevex.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class PromoServer {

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
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Promo server on http://127.0.0.1:" + server.getAddress().getPort() + "/promo/");
    }
}
