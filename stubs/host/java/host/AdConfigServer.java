/*
 * Stand-in for the maker's ad-config server behind http://videoserver.example/: answers
 * GET ads_api_master.php?app=NAME with 200 and {"data": {...}} from ads_config.json, and 404 for an
 * app it doesn't know. The app reaches it through the JVM's HTTP proxy setting, so its base URL stays.
 */
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class AdConfigServer {
    private final HttpServer server;
    private final JsonObject apps;

    private AdConfigServer() throws IOException {
        try (InputStreamReader reader = new InputStreamReader(
                AdConfigServer.class.getResourceAsStream("/ads_config.json"), StandardCharsets.UTF_8)) {
            apps = new JsonParser().parse(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ads_api_master.php", this::answer);
        server.start();
    }

    /** Starts the server and points the JVM's HTTP proxy at it. */
    public static AdConfigServer start() throws IOException {
        AdConfigServer adConfigServer = new AdConfigServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(adConfigServer.server.getAddress().getPort()));
        return adConfigServer;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String app = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("app=")) {
                    app = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
                }
            }
        }
        int status = 404;
        String body = "{\"error\": \"unknown app\"}";
        if ("GET".equals(exchange.getRequestMethod()) && app != null && apps.has(app)) {
            JsonObject answer = new JsonObject();
            answer.add("data", apps.get(app));
            status = 200;
            body = answer.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
