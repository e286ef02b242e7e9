package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the app's API server, on this machine only. GET /inter-ad-report-standard with
 * packageName and versionName answers {"count":N} from the table that it is started with, and {}
 * for a build that the table lacks.
 * Run: java -cp target/classes apiserver.ApiServer PORT PACKAGE:VERSION=COUNT ...
 */
public final class ApiServer {
    private final HttpServer mServer;

    private ApiServer(HttpServer server) {
        mServer = server;
    }

    /**
     * @param table counts keyed by "packageName:versionName"
     */
    public static ApiServer start(int port, Map<String, Integer> table) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/inter-ad-report-standard", exchange -> answer(exchange, table));
        server.start();
        return new ApiServer(server);
    }

    private static void answer(HttpExchange exchange, Map<String, Integer> table) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        Integer count = table.get(query.get("packageName") + ":" + query.get("versionName"));
        byte[] body = (count == null ? "{}" : "{\"count\":" + count + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Map<String, Integer> table = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] row = args[i].split("=", 2);
            table.put(row[0], Integer.parseInt(row[1]));
        }
        ApiServer server = start(Integer.parseInt(args[0]), table);
        System.out.println("API server stand-in on 127.0.0.1:" + server.getPort() + " with " + table);
    }
}
