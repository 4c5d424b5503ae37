/*
 * The backend stand-in: a small HTTP server that answers the app's JSON API on this machine.
 * Plain HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 answer the same paths, whatever the host name
 * (stubs/hosts points every host the app calls here). Routes are matched on the lower-cased path.
 * The data is kept in memory, loaded from the JSON files in stubs/data/; each area of the app adds its
 * endpoints in a class of its own (see MODULES), doing the work the app expects of the real server.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    /** One endpoint: computes the answer from the request and the data. */
    public interface Endpoint {
        /** A JSONObject/JSONArray/String is sent as text, a byte[] as it is; null gives 404. */
        Object answer(Request request) throws Exception;
    }

    /** An area's endpoints. */
    public interface Module {
        void register(Backend backend);
    }

    /** The areas whose endpoints the stand-in serves. */
    private static final String[] MODULES = {
            "backend.ShellApi",
            "backend.MapApi",
            "backend.UserApi",
            "backend.GrouponSaleApi",
            "backend.VipShopApi",
            "backend.MovieApi",
            "backend.ParkFoodApi",
    };

    public static final class Request {
        public final String path;
        public final Map<String, String> params;
        public final byte[] body;

        Request(String path, Map<String, String> params, byte[] body) {
            this.path = path;
            this.params = params;
            this.body = body;
        }

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private static Backend instance;

    private final Map<String, Endpoint> routes = new HashMap<>();
    private final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();
    private volatile long lastAnswer;
    private final JSONObject data = new JSONObject();
    private final File root;

    private Backend(File root) throws Exception {
        this.root = root;
        File[] files = new File(root, "data").listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File f : files) {
                if (!f.getName().endsWith(".json")) continue;
                JSONObject part = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                for (java.util.Iterator<String> it = part.keys(); it.hasNext(); ) {
                    String key = it.next();
                    data.put(key, part.get(key));
                }
            }
        }
        for (String name : MODULES) {
            ((Module) Class.forName(name).getDeclaredConstructor().newInstance()).register(this);
        }
    }

    /** Starts the stand-in once per JVM and returns it. */
    public static synchronized Backend start() {
        if (instance != null) return instance;
        try {
            instance = new Backend(findRoot());
            instance.listen();
            resolveHostNames();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
        return instance;
    }

    /**
     * Looks up every name of the hosts file once, so that the JVM's name cache holds them: Volley's
     * RequestQueue.start() interrupts its dispatchers, and an interrupted read of the hosts file fails the lookup.
     */
    private static void resolveHostNames() throws IOException {
        String hosts = System.getProperty("jdk.net.hosts.file");
        if (hosts == null) return;
        for (String line : Files.readAllLines(new File(hosts).toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length < 2 || fields[0].startsWith("#")) continue;
            try {
                java.net.InetAddress.getAllByName(fields[1]);
            } catch (java.net.UnknownHostException ignored) {
                // looked up again when called
            }
        }
    }

    private static File findRoot() {
        File dir = new File("").getAbsoluteFile();
        while (dir != null && !new File(dir, "stubs/data").isDirectory()) dir = dir.getParentFile();
        if (dir == null) throw new IllegalStateException("stubs/data not found");
        return new File(dir, "stubs");
    }

    private void listen() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(address(), 80), 50);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(daemon()));
        http.start();
        String pass = System.getProperty("stub.password", "changeit");
        String keys = System.getProperty("stub.keystore", new File(root.getParentFile(), "target/stub-key.jks").getPath());
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keys)) {
            ks.load(in, pass.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address(), 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(Executors.newCachedThreadPool(daemon()));
        https.start();
    }

    /** The loopback address it answers on: the setting "stub.address", 127.0.0.1 by default. */
    private static String address() {
        return System.getProperty("stub.address", "127.0.0.1");
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        };
    }

    /** Adds an endpoint; the path is matched without case. */
    public void route(String path, Endpoint endpoint) {
        routes.put(path.toLowerCase(), endpoint);
    }

    /** The data loaded from stubs/data, kept and changed in memory. */
    public JSONObject data() {
        return data;
    }

    /** The data array under key, made empty when missing. */
    public JSONArray array(String key) throws JSONException {
        JSONArray a = data.optJSONArray(key);
        if (a == null) data.put(key, a = new JSONArray());
        return a;
    }

    /** The data object under key, made empty when missing. */
    public JSONObject object(String key) throws JSONException {
        JSONObject o = data.optJSONObject(key);
        if (o == null) data.put(key, o = new JSONObject());
        return o;
    }

    /** The user ("users" data) of the posted id "m" and token "t2", or null. */
    public JSONObject user(Request r) throws JSONException {
        String u = r.get("m").trim(), t = r.get("t2").trim();
        if (u.isEmpty() || t.isEmpty()) return null;
        for (JSONObject user : list(array("users"))) {
            if (user.optString("u").equals(u) && user.optString("t2").equals(t)) return user;
        }
        return null;
    }

    /** No token: 1205 (log in); a wrong one: 1202 (expired). Both log the app user out. */
    public static JSONObject authError(Request r) throws JSONException {
        return answer(r.get("t2").trim().isEmpty() ? 1205 : 1202);
    }

    /** A plain HTML page. */
    public static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
                + "</body></html>";
    }

    /** A file of stubs/files, or null. */
    public byte[] file(String name) throws IOException {
        File f = new File(new File(root, "files"), new File(name).getName());
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    /** True when no request has been in hand for the given time. */
    public boolean quietFor(long millis) {
        return busy.get() == 0 && System.currentTimeMillis() - lastAnswer >= millis;
    }

    private void handle(HttpExchange ex) throws IOException {
        busy.incrementAndGet();
        try {
            String path = ex.getRequestURI().getPath().toLowerCase();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Object answer;
            synchronized (this) {
                Endpoint endpoint = routes.get(path);
                answer = endpoint != null ? endpoint.answer(new Request(path, params, body)) : file(path);
            }
            if (Boolean.getBoolean("stub.log")) {
                System.out.println("backend: " + path + " " + params + " -> " + (answer instanceof byte[] ? "bytes" : answer));
            }
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                send(ex, 200, "application/octet-stream", (byte[]) answer);
            } else {
                String text = answer.toString();
                send(ex, 200, text.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                        text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            lastAnswer = System.currentTimeMillis();
            busy.decrementAndGet();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception ignored) {
                // a malformed pair is left out
            }
        }
    }

    // ---- helpers for the modules ----

    /** {"m": m} */
    public static JSONObject answer(int m) throws JSONException {
        return new JSONObject().put("m", m);
    }

    /** {"m": m, "_e": message}: a failure with the server's message. */
    public static JSONObject error(int m, String message) throws JSONException {
        return new JSONObject().put("m", m).put("_e", message);
    }

    /** The page (1-based index p, size s) of a list, as {"m":1,"d":[...]} with "d" always present. */
    public static JSONObject page(List<JSONObject> items, int p, int s) throws JSONException {
        JSONArray d = new JSONArray();
        int from = Math.max(0, (p - 1) * s);
        for (int i = from; i < Math.min(items.size(), from + s); i++) d.put(items.get(i));
        return answer(1).put("d", d);
    }

    /** The objects of a data array. */
    public static List<JSONObject> list(JSONArray array) {
        if (array == null) return Collections.emptyList();
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.optJSONObject(i));
        return out;
    }
}
