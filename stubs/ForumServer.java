/*
 * Stand-in for the forum's Invision Community 5 sign-in service, on loopback: the OAuth 2.0 device
 * authorization grant (RFC 8628) and the REST API's core/me for one member. It issues random device
 * and user codes, approves a code when its verification address is visited, answers the token
 * endpoint (authorization_pending until approved, then a random token), answers api/core/me for a
 * live token, and forgets a revoked token. Any other page is a plain placeholder.
 *   java -cp target/arma-launcher.jar stubs/ForumServer.java PORT MEMBER_NAME MEMBER_ID
 */
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONObject;

public class ForumServer {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** device code to user code, while pending */
    private static final Map<String, String> pending = new ConcurrentHashMap<>();
    private static final Set<String> approved = ConcurrentHashMap.newKeySet(), tokens = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        String member = args[1];
        long id = Long.parseLong(args[2]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        String site = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/oauth/device/", exchange -> {
            if (exchange.getRequestURI().getPath().startsWith("/oauth/device/activate")) {
                String code = form(exchange.getRequestURI().getRawQuery()).getOrDefault("user_code", "");
                boolean known = pending.containsValue(code);
                if (known) approved.add(code);
                // Any GET carrying a pending user code approves it with no sign-in, whereas RFC
                // 8628 has the user authenticate and approve on the verification page.
                send(exchange, known ? 200 : 404, "text/html", known ? "<p>Approved " + code + "</p>" : "<p>Unknown code</p>");
                return;
            }
            String device = random(32), user = random(4).toUpperCase() + "-" + random(4).toUpperCase();
            pending.put(device, user);
            json(exchange, 200, new JSONObject().put("device_code", device).put("user_code", user)
                    .put("verification_uri", site + "oauth/device/activate/")
                    .put("verification_uri_complete", site + "oauth/device/activate/?user_code=" + user)
                    .put("expires_in", 600).put("interval", 1));
        });
        server.createContext("/oauth/token/", exchange -> {
            // Only device_code is read; grant_type and client_id, which RFC 8628 requires on this
            // request, are ignored, and polling faster than the interval never gets slow_down.
            String device = form(body(exchange)).getOrDefault("device_code", "");
            String user = pending.get(device);
            // Codes never lapse despite the advertised 600 seconds; expired_token comes only for a
            // device code never issued or already exchanged, where RFC 8628 sends it once a code
            // passes its lifetime.
            if (user == null) json(exchange, 400, new JSONObject().put("error", "expired_token"));
            else if (!approved.remove(user)) json(exchange, 400, new JSONObject().put("error", "authorization_pending"));
            else {
                pending.remove(device);
                String token = random(40);
                tokens.add(token);
                json(exchange, 200, new JSONObject().put("access_token", token).put("token_type", "bearer"));
            }
        });
        server.createContext("/oauth/revoke/", exchange -> {
            tokens.remove(form(body(exchange)).getOrDefault("token", ""));
            json(exchange, 200, new JSONObject());
        });
        server.createContext("/api/core/me", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth != null && tokens.contains(auth.replaceFirst("^Bearer ", ""))) json(exchange, 200, new JSONObject().put("id", id).put("name", member));
            else json(exchange, 401, new JSONObject().put("errorCode", "3S290/7").put("errorMessage", "INVALID_ACCESS_TOKEN"));
        });
        server.createContext("/", exchange -> send(exchange, 200, "text/html", "<p>Forum stand-in page</p>"));
        server.start();
        System.out.println("Forum stand-in on " + site);
    }

    private static String random(int length) {
        StringBuilder text = new StringBuilder();
        while (text.length() < length) text.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(RANDOM.nextInt(31)));
        return text.toString();
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text != null) for (String pair : text.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
        }
        return values;
    }

    private static void json(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        send(exchange, status, "application/json", answer.toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
