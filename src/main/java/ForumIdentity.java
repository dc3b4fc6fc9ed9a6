/*
 * Sign-in to the community's Invision Community 5 forum with the OAuth 2.0 device authorization
 * grant (RFC 8628). request() asks the forum's device endpoint for a code with the project's client
 * id; await() polls the token endpoint until the browser approves, then reads the member from the
 * forum's REST API; signOut() revokes the token. The forum site is the root of the project
 * settings' forum address, and its client id the forum.client setting beside it.
 */
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONException;
import org.json.JSONObject;

final class ForumIdentity {
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    private final URI site;
    private final String client, token, name;
    private final long id;

    private ForumIdentity(URI site, String client, String token, String name, long id) {
        this.site = site;
        this.client = client;
        this.token = token;
        this.name = name;
        this.id = id;
    }

    String name() {
        return name;
    }

    long id() {
        return id;
    }

    void signOut() throws IOException {
        int status = send(HttpRequest.newBuilder(site.resolve("oauth/revoke/")), form("token", token, "client_id", client)).statusCode();
        if (status != 200) throw new IOException("Revoke answered " + status);
    }

    /** Prepares a sign-in; fails where the project names no forum or no client id. */
    static Request request() throws IOException {
        DesktopProject project = new DesktopProject(ForumIdentity.class);
        URI forum = project.forum(null);
        if (forum == null || project.forumClient().isEmpty()) throw new IOException("No forum sign-in is configured");
        URI site = forum.resolve("/");
        JSONObject answer = json(send(HttpRequest.newBuilder(site.resolve("oauth/device/")), form("client_id", project.forumClient(), "scope", "profile")));
        if (answer.has("error")) throw new IOException("The forum refused the sign-in: " + answer.getString("error"));
        return new Request(site, project.forumClient(), answer.getString("device_code"), answer.getString("user_code"),
                URI.create(answer.optString("verification_uri_complete", answer.getString("verification_uri"))),
                answer.optInt("interval", 5), answer.getInt("expires_in"));
    }

    static final class Request {
        private final URI site, browserUrl;
        private final String client, deviceCode, userCode;
        private final int interval, expiresIn;

        private Request(URI site, String client, String deviceCode, String userCode, URI browserUrl, int interval, int expiresIn) {
            this.site = site;
            this.client = client;
            this.deviceCode = deviceCode;
            this.userCode = userCode;
            this.browserUrl = browserUrl;
            this.interval = interval;
            this.expiresIn = expiresIn;
        }

        String displayCode() {
            return userCode;
        }

        URI browserUrl() {
            return browserUrl;
        }

        /**
         * Polls the token endpoint every interval seconds; authorization_pending waits, slow_down
         * waits five seconds longer, and any other error, an expired code or an interrupt ends it.
         */
        ForumIdentity await() throws IOException, InterruptedException {
            long deadline = System.nanoTime() + expiresIn * 1_000_000_000L;
            long wait = interval;
            while (true) {
                Thread.sleep(wait * 1000);
                if (System.nanoTime() > deadline) throw new IOException("The sign-in code expired");
                JSONObject answer = json(send(HttpRequest.newBuilder(site.resolve("oauth/token/")),
                        form("grant_type", "urn:ietf:params:oauth:grant-type:device_code", "device_code", deviceCode, "client_id", client)));
                String error = answer.optString("error");
                if (error.equals("slow_down")) wait += 5;
                else if (!error.equals("authorization_pending")) {
                    if (!error.isEmpty()) throw new IOException("Sign-in ended: " + error);
                    String token = answer.getString("access_token");
                    HttpResponse<String> me = send(HttpRequest.newBuilder(site.resolve("api/core/me")).header("Authorization", "Bearer " + token), null);
                    if (me.statusCode() != 200) throw new IOException("The forum API answered " + me.statusCode());
                    JSONObject member = json(me);
                    return new ForumIdentity(site, client, token, member.getString("name"), member.getLong("id"));
                }
            }
        }
    }

    private static String form(String... pairs) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            if (i > 0) body.append('&');
            body.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        return body.toString();
    }

    /** A GET where body is null, else a form POST; any status is answered. */
    private static HttpResponse<String> send(HttpRequest.Builder request, String body) throws IOException {
        request.timeout(Duration.ofSeconds(20));
        if (body != null) request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body));
        try {
            return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Sign-in interrupted");
        }
    }

    private static JSONObject json(HttpResponse<String> response) throws IOException {
        try {
            return new JSONObject(response.body());
        } catch (JSONException e) {
            throw new IOException("Not a JSON answer (" + response.statusCode() + ")", e);
        }
    }
}
