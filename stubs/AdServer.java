/*
 * Stand-in for the Euthenia ad server, which is not part of this project: a small HTTP server on
 * this machine's loopback for the tests and the example. It decrypts each request with the app's
 * secret (AES/CBC, IV 1..8,1..8, hex, as the SDK's AESUtil), refuses an unknown appkey or channel,
 * answers the SDK check, hands out the ads of the asked type in turn, serves their images and logs
 * every request with its decrypted parameters on standard output.
 *
 * Run: java stubs/AdServer.java PORT [DATA_FILE]   (DATA_FILE defaults to stubs/ads.properties;
 * images are served from the images/ folder beside it)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AdServer {
    private static final byte[] IV = {1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 4, 5, 6, 7, 8};
    private static final Properties data = new Properties();
    private static final Map<String, Integer> turns = new HashMap<>();
    private static File images;

    public static void main(String[] args) throws Exception {
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/ads.properties");
        try (InputStream in = new FileInputStream(dataFile)) {
            data.load(in);
        }
        images = new File(dataFile.getAbsoluteFile().getParentFile(), "images");
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", AdServer::handle);
        server.start();
        log("ad server stand-in listening on port " + port);
    }

    private static synchronized void log(String line) {
        System.out.println("[ad-server] " + line);
        System.out.flush();
    }

    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                File file = new File(images, path.substring("/images/".length()));
                log("GET " + path);
                if (!file.isFile() || !file.getParentFile().equals(images)) {
                    send(exchange, 404, "image/png", new byte[0]);
                } else {
                    send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
                }
                return;
            }
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String appKey = form.get("appkey");
            String secret = data.getProperty("app." + appKey + ".secret");
            if (secret == null || form.get("key") == null) {
                log("POST " + path + " refused: unknown appkey " + appKey);
                reply(exchange, 401, "unknown appkey", "null");
                return;
            }
            String json = decrypt(form.get("key"), secret);
            log("POST " + path + " appkey=" + appKey + " " + json);
            Map<String, String> params = parseJson(json);
            String channels = "," + data.getProperty("app." + appKey + ".channels", "") + ",";
            if (!channels.contains("," + params.get("channel") + ",")) {
                log("POST " + path + " refused: unknown channel " + params.get("channel"));
                reply(exchange, 403, "unknown channel", "null");
                return;
            }
            switch (path) {
                case "/sdk/check":
                    reply(exchange, 0, "ok", "true");
                    break;
                case "/ad/request":
                    reply(exchange, 0, "ok", nextAd(appKey, params.get("type"), exchange.getRequestHeaders().getFirst("Host")));
                    break;
                default:
                    reply(exchange, 0, "ok", "null");
            }
        } catch (Throwable t) {
            log("error: " + t);
            try {
                reply(exchange, 500, String.valueOf(t), "null");
            } catch (Exception ignored) {
                exchange.close();
            }
        }
    }

    /**
     * The ads of one app and type are listed as "id|image|seconds,..." and handed out in turn.
     */
    private static String nextAd(String appKey, String type, String host) {
        String list = data.getProperty("ads." + appKey + "." + type, "").trim();
        if (list.isEmpty()) {
            log("no ad of type " + type);
            return "null";
        }
        String[] ads = list.split(",");
        String name = appKey + "." + type;
        int turn;
        synchronized (turns) {
            turn = turns.getOrDefault(name, 0);
            turns.put(name, turn + 1);
        }
        String[] ad = ads[turn % ads.length].trim().split("\\|");
        log("ad " + ad[0] + " of type " + type);
        return "{\"id\":" + quote(ad[0]) + ",\"image_url\":" + quote("http://" + host + "/images/" + ad[1])
                + ",\"duration\":" + Integer.parseInt(ad[2]) + "}";
    }

    private static void reply(HttpExchange exchange, int code, String msg, String dataJson) throws Exception {
        String body = "{\"code\":" + code + ",\"msg\":" + quote(msg) + ",\"data\":" + dataJson + "}";
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String decrypt(String hex, String secret) throws Exception {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(IV));
        return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /**
     * Reads the SDK's request: one flat JSON object whose values are strings.
     */
    private static Map<String, String> parseJson(String json) {
        Map<String, String> map = new HashMap<>();
        int[] pos = {json.indexOf('{') + 1};
        while (true) {
            skip(json, pos, ",");
            if (json.charAt(pos[0]) == '}') {
                return map;
            }
            String key = readString(json, pos);
            skip(json, pos, ":");
            map.put(key, readString(json, pos));
        }
    }

    private static void skip(String json, int[] pos, String separators) {
        while (Character.isWhitespace(json.charAt(pos[0])) || separators.indexOf(json.charAt(pos[0])) >= 0) {
            pos[0]++;
        }
    }

    private static String readString(String json, int[] pos) {
        if (json.startsWith("null", pos[0])) {
            pos[0] += 4;
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = pos[0] + 1;
        for (char c = json.charAt(i); c != '"'; c = json.charAt(++i)) {
            if (c == '\\') {
                c = json.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(json.substring(i + 1, i + 5), 16);
                    i += 4;
                } else {
                    c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
                }
            }
            sb.append(c);
        }
        pos[0] = i + 1;
        return sb.toString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
