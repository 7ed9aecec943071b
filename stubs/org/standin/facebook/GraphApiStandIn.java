/*
 * Stand-in for Facebook's Graph API servers (a sign-in service, not rebuilt here). It serves HTTPS
 * on 127.0.0.1 under the name graph.standin.test (mapped to 127.0.0.1 by the JVM's
 * jdk.net.hosts.file) with a certificate that the JDK's keytool makes at start, and makes this JVM
 * trust that certificate. The real Facebook SDK reaches it after FacebookSdk.setFacebookDomain(domain()).
 * It answers /me (fields=permissions, or the user's id, name and picture) and /me/friends (limit,
 * after, paging next) from the data the run puts in its fields; a non-zero errorCode makes every
 * /me request answer a Graph error. Other paths get 404.
 */
package org.standin.facebook;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class GraphApiStandIn {
    public static final String HOST = "graph.standin.test";
    private static final char[] PASS = "standin".toCharArray();

    public final Map<String, String> permissions = new LinkedHashMap<>(); // name -> "granted"/"declined"
    public String[] user; // the user and each friend: {id, name, picture url}; a null id is left out
    public final List<String[]> friends = new ArrayList<>();
    public int errorCode; // non-zero: /me requests answer HTTP 400 with this Graph error code
    private final HttpsServer server;

    public GraphApiStandIn() throws Exception {
        File file = File.createTempFile("standin", ".p12");
        file.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "standin", "-keyalg", "EC", "-dname", "CN=" + HOST,
                "-ext", "SAN=dns:" + HOST, "-validity", "2", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", new String(PASS)).inheritIO().start();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, PASS);
        }
        file.delete();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASS);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::answer);
        server.start();
    }

    /** The value for FacebookSdk.setFacebookDomain: the SDK then asks https://graph.<domain>/. */
    public String domain() {
        return HOST.substring("graph.".length()) + ":" + server.getAddress().getPort();
    }

    public void stop() { server.stop(0); }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String fields = query.getOrDefault("fields", "");
        int status = 200;
        JSONObject body = new JSONObject();
        try {
            if (!path.matches("/v[0-9.]+/me(/friends)?")) {
                status = 404;
            } else if (errorCode != 0) {
                status = 400;
                body.put("error", new JSONObject().put("message", "stand-in error")
                        .put("type", "OAuthException").put("code", errorCode));
            } else if (path.endsWith("/friends")) {
                int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
                int after = Integer.parseInt(query.getOrDefault("after", "0"));
                int end = Math.min(after + limit, friends.size());
                JSONArray data = new JSONArray();
                for (int i = after; i < end; i++) {
                    data.put(person(friends.get(i), fields));
                }
                body.put("data", data);
                if (end < friends.size()) {
                    body.put("paging", new JSONObject().put("next", "https://" + HOST + ":"
                            + server.getAddress().getPort() + path + "?fields="
                            + URLEncoder.encode(fields, "UTF-8") + "&limit=" + limit + "&after=" + end));
                }
            } else if (fields.equals("permissions")) {
                JSONArray data = new JSONArray();
                for (Map.Entry<String, String> p : permissions.entrySet()) {
                    data.put(new JSONObject().put("permission", p.getKey()).put("status", p.getValue()));
                }
                body.put("permissions", new JSONObject().put("data", data));
            } else {
                body = person(user, fields);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Only the fields asked for: id, name, picture (as picture.data.url). */
    private static JSONObject person(String[] p, String fields) throws JSONException {
        JSONObject json = new JSONObject();
        for (String field : fields.split(",")) {
            String name = field.trim().split("[.{(]")[0];
            if (name.equals("id") && p[0] != null) {
                json.put("id", p[0]);
            } else if (name.equals("name")) {
                json.put("name", p[1]);
            } else if (name.equals("picture")) {
                json.put("picture", new JSONObject().put("data", new JSONObject().put("url", p[2])));
            }
        }
        return json;
    }
}
