/*
 * Stand-in for the app's channel server, JDK only, for runs and tests on this machine:
 *   GET  /live/tv.json  the channel list in tv.json beside this file
 *   GET  /info          the caller's address and user agent, read from the request
 *   POST /feedback      records the form fields it receives and prints them
 * Start: java stubs/server/ChannelServer.java [port] (default 8080), from the project's root; then
 * run the app with -Dchannels.server=http://127.0.0.1:PORT.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ChannelServer {

    /** Each feedback received, as its form fields. */
    public static final List<Map<String, String>> FEEDBACK = new CopyOnWriteArrayList<>();
    /** How many channel lists were asked for. */
    public static final AtomicInteger CHANNEL_REQUESTS = new AtomicInteger();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/live/tv.json", exchange -> {
            CHANNEL_REQUESTS.incrementAndGet();
            answer(exchange, 200, Files.readAllBytes(Paths.get("stubs/server/tv.json")));
        });
        server.createContext("/info", exchange -> answer(exchange, 200, ("{ip:" + exchange.getRemoteAddress().getAddress().getHostAddress()
                + ":agent:" + exchange.getRequestHeaders().getFirst("User-Agent") + "}").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/feedback", exchange -> {
            if (!exchange.getRequestMethod().equals("POST")) {
                answer(exchange, 405, new byte[0]);
                return;
            }
            Map<String, String> fields = new TreeMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            FEEDBACK.add(fields);
            System.out.println("feedback received: " + fields);
            answer(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port);
        System.out.println("channel server on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
