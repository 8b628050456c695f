/*
 * Stand-in for the game backend's getAds.php (the game's server is not rebuilt): an HTTP server on
 * 127.0.0.1 at a free port that speaks Connect's protocol. The form's json, XORed with its k and
 * in Base64, asks for nAds house ads; the answer is [encoded, key], whose decoding is
 * [1, [{"image": ..., "link": ...}, ...]] with at most nAds of the ads it was started with, or [0]
 * when it has none.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class GameBackend {
    private final HttpServer server;
    private final String[] ads;

    /** ads: image and link, one pair after the other. */
    public GameBackend(String... ads) throws IOException {
        this.ads = ads;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/getAds.php", this::getAds);
        server.start();
    }

    /** What Connect.host is set to. */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void getAds(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = new HashMap<>();
            for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] pair = field.split("=", 2);
                form.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
            }
            String key = form.get("k");
            String json = xor(new String(Base64.getDecoder().decode(form.get("json")), StandardCharsets.UTF_8), key);
            JSONObject request = new JSONArray(json).getJSONObject(0);
            int nAds = request.getInt("nAds");
            System.out.println("backend: getAds apikey " + request.getString("apikey") + " nAds " + nAds);

            JSONArray answer = new JSONArray();
            if (ads.length == 0) {
                answer.put(0);
            } else {
                JSONArray list = new JSONArray();
                for (int i = 0; i < Math.min(nAds, ads.length / 2); i++) {
                    list.put(new JSONObject().put("image", ads[i * 2]).put("link", ads[i * 2 + 1]));
                }
                answer.put(1).put(list);
            }
            String encoded = Base64.getEncoder().encodeToString(xor(answer.toString(), key).getBytes(StandardCharsets.UTF_8));
            send(exchange, 200, new JSONArray().put(encoded).put(key).toString());
        } catch (Exception e) {
            send(exchange, 400, e.toString());
        }
    }

    private static String xor(String text, String key) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= key.charAt(i % key.length());
        }
        return new String(chars);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
