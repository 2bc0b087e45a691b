// Stand-in for the servers that the app calls and that can't be had here: the apps list
// (adlist.php), the push token store (posttoken.php) and the files they name (icons, push
// pictures), from this folder. The app's http:// URLs reach it through the JVM's proxy setting
// (http.proxyHost/http.proxyPort), so they stay as written. Run: StandInServer [port].
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {

    private static final Path DIR = Paths.get("stubs", "standin");

    /** The stored tokens, each with its package and country. */
    public final Map<String, String> tokens = new HashMap<>();
    private final HttpServer server;

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/adlist.php", exchange -> send(exchange, 200, Files.readAllBytes(DIR.resolve("apps.json"))));
        server.createContext("/posttoken.php", exchange -> send(exchange, 200, token(query(exchange)).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/files/", exchange -> {
            Path file = DIR.resolve("files").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
            if (Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
    }

    /** Points every http:// URL of this JVM at the server. */
    public void becomeProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String token(Map<String, String> query) {
        String token = query.get("token");
        if ("update".equals(query.get("cmd")) && tokens.remove(token) != null) {
            token = query.get("newtoken");
        } else if (!"add".equals(query.get("cmd"))) {
            return "Error: unknown cmd or token";
        }
        if (tokens.containsKey(token)) {
            return "Duplicate entry '" + token + "' for key 'token'";
        }
        tokens.put(token, query.get("pkg") + " " + query.get("country"));
        return "success";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new StandInServer(port);
        System.out.println("Stand-in server on 127.0.0.1:" + port);
    }
}
