// Stand-in for the salon business's back end, which cannot be had here: a small HTTP server on
// this machine that answers the theme request of UrlConfig.URL_BUSINESS_THEME from the businesses
// in stubs/businesses.txt and serves the logo files they name. JDK only; from the project's root:
//   java stubs/ThemeServer.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeServer {
    static final Path DIR = Path.of("stubs");

    public static void main(String[] args) throws IOException {
        Map<String, Map<String, String>> businesses = new HashMap<>();
        List<String> lines = Files.readAllLines(DIR.resolve("businesses.txt"));
        lines.removeIf(line -> line.startsWith("#") || line.isBlank());
        String[] keys = lines.get(0).split("\t", -1);
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t", -1);
            Map<String, String> business = new HashMap<>();
            for (int i = 0; i < keys.length; i++) business.put(keys[i], values[i]);
            businesses.put(business.get("business_id"), business);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        server.createContext("/business_theme", exchange -> {
            Map<String, String> business = businesses.get(query(exchange).get("business_id"));
            StringBuilder json = new StringBuilder();
            if (business == null) {
                json.append("{\"success\":0,\"message\":\"No business with this business_id\"}");
            } else {
                json.append("{\"success\":1");
                for (String key : keys) {
                    String value = business.get(key);
                    if (key.equals("logo")) value = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + value;
                    json.append(",\"").append(key).append("\":\"")
                            .append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
                }
                json.append('}');
            }
            send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            boolean named = businesses.values().stream().anyMatch(b -> b.get("logo").equals(name));
            if (named) send(exchange, 200, "image/png", Files.readAllBytes(DIR.resolve(name)));
            else send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        System.out.println("Theme server stand-in on http://localhost:8089/ with businesses " + businesses.keySet());
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
