/*
 * Stand-in for the update server that the library asks (UpdateHttpClient), for this machine only.
 * Start: java stubs/UpdateServer.java PORT FILE   (PORT 0 takes a free port; the first line printed
 * is the address to give the library as the system property forceupdate.url).
 *
 * It answers POST /api/v1/updates with the form fields secureToken, packageName and versionCode.
 * FILE is a properties file, read again on every request, with for each package:
 *   PACKAGE.token, PACKAGE.minVersion, PACKAGE.latestVersion, PACKAGE.type, PACKAGE.link, PACKAGE.message
 * The reply is one line of JSON: status "f" below minVersion, "o" below latestVersion, else "p".
 * An unknown package or a wrong token gets 403, a missing field 400.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class UpdateServer {

    public static void main(String[] args) throws IOException {
        Path file = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/v1/updates", exchange -> {
            try {
                handle(exchange, file);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/updates");
    }

    private static void handle(HttpExchange exchange, Path file) throws IOException {
        Map<String, String> form = parseForm(exchange.getRequestBody());
        String token = form.get("secureToken");
        String packageName = form.get("packageName");
        String versionCode = form.get("versionCode");
        if (token == null || packageName == null || versionCode == null) {
            send(exchange, 400, "secureToken, packageName and versionCode are required");
            return;
        }
        Properties apps = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            apps.load(reader);
        }
        if (!token.equals(apps.getProperty(packageName + ".token"))) {
            send(exchange, 403, "unknown package or wrong token");
            return;
        }
        int version = Integer.parseInt(versionCode);
        String status;
        String message;
        if (version < Integer.parseInt(apps.getProperty(packageName + ".minVersion"))) {
            status = "f";
            message = "update required";
        } else if (version < Integer.parseInt(apps.getProperty(packageName + ".latestVersion"))) {
            status = "o";
            message = "update available";
        } else {
            status = "p";
            message = "up to date";
        }
        send(exchange, 200, "{\"status\":" + quote(status)
                + ",\"message\":" + quote(message)
                + ",\"type\":" + Integer.parseInt(apps.getProperty(packageName + ".type", "0"))
                + ",\"userMessage\":" + quote(apps.getProperty(packageName + ".message", ""))
                + ",\"moreInfo\":" + quote("latest version " + apps.getProperty(packageName + ".latestVersion"))
                + ",\"link\":" + quote(apps.getProperty(packageName + ".link", "")) + "}");
    }

    private static Map<String, String> parseForm(InputStream body) throws IOException {
        Map<String, String> form = new HashMap<>();
        String text = new String(body.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String quote(String value) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : value.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = (body + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
