// Replacement for the app's web server (which cannot be had): the ?m=app&c=...&a=... actions over in-memory tables seeded from stubs/data/*.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.stream.Stream;

/**
 * The replacement server. It answers {@code <any host>/?m=app&c=<controller>&a=<action>&...} (path {@code /} or
 * {@code //}), dispatching on {@code c} and {@code a} alone, always with HTTP 200 and {@code {"code","message","data"}}
 * (every key present). Request parameters come from the query string and from the body, which may be JSON
 * ({@code application/json}) or a form ({@code application/x-www-form-urlencoded}). HTTP/1.1 is spoken over a
 * plain ServerSocket (one request a connection), since the JDK's com.sun.net.httpserver refuses the {@code //}
 * request path that many of the app's URLs have. Lists are paged by 10 ({@code page}, 1-based); a filter value
 * that is empty, 不限 or the text null means no filter. An unknown action answers code 404.
 * <p>
 * Seed format: every {@code *.json} file in the data directory (system property {@code stubserver.data}, else
 * {@code stubs/data} relative to the working directory), read in name order, is one JSON object
 * {@code {"table": [ {row}, ... ], ...}}; the rows of a table are appended across files. Scalar values are kept
 * as strings (numbers are turned into their text), arrays and objects as they are. Tables and columns are those
 * of the app's server; a row's {@code id} is its key (new rows get the next free number). The directory's other
 * files (a placeholder for each picture the seed names, under {@code uploadfile/}) are held as stored files under their path in it.
 * <p>
 * Files: paths other than {@code /} and {@code //} serve the files the server stored (avatars, ID pictures,
 * uploaded videos and covers) by their path, e.g. {@code GET /uploadfile/avatar/3.png}.
 * The video cloud store (app.resources.upload.VideoUploader) is stood in by the action
 * {@code POST or PUT ?m=app&c=app_video&a=app_video_upload&id=<video id>&kind=video|cover&name=<file name>} with
 * the file's raw bytes as the body: it stores the file and sets the video's {@code videourl} or {@code coverurl};
 * {@code data} is the stored path.
 * <p>
 * SMS codes (no gateway here) are printed to standard output and kept in table {@code sms_codes}.
 */
public class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One action: reads the request, returns the answer (a Map for JSON, a String for a raw body). */
    interface Action {
        Object run(Req req) throws Exception;
    }

    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    });
    final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** The orders (out_trade_no) a test's own call set paid; no payment service can confirm one here. */
    final Set<String> paidForTest = new HashSet<>();
    private final Map<String, Action> actions = new HashMap<>();

    private StubServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        seed();
        NewsActions.register(this);
        MallActions.register(this);
        AccountActions.register(this);
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port), seeded from the data files. */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.pool.execute(s::serve);
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    /** For tests only: makes the payment status actions confirm this order as paid. */
    public synchronized void setPaidForTest(String outTradeNo) {
        paidForTest.add(outTradeNo);
    }

    /** What the server holds in one table (a copy of the list; rows are the stored maps). */
    public synchronized List<Map<String, Object>> rows(String table) {
        return new ArrayList<>(table(table));
    }

    /**
     * Serves on 127.0.0.1:args[0] (default 8080) from the project root, e.g. after {@code mvn test-compile}:
     * {@code java -cp "target/classes:$(mvn -q -B dependency:build-classpath -Dmdep.outputFile=/dev/stdout)" stubserver.StubServer 8080}
     */
    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
        Thread.currentThread().join(); // serves until the process is stopped
    }

    // ---- tables -------------------------------------------------------------------------------------------

    List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Adds a row under the next free id and returns it. */
    Map<String, Object> insert(String table, Map<String, Object> row) {
        long max = table.equals("follows") ? 1000 : 0; // follow ids stay apart from user ids (AccountActions)
        for (Map<String, Object> r : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(str(r.get("id"))));
            } catch (NumberFormatException ignored) {
            }
        }
        Map<String, Object> stored = new LinkedHashMap<>();
        stored.put("id", String.valueOf(max + 1));
        stored.putAll(row);
        table(table).add(stored);
        return stored;
    }

    /** The row of a table whose column equals value, or null. */
    Map<String, Object> find(String table, String column, String value) {
        for (Map<String, Object> r : table(table)) {
            if (str(r.get(column)).equals(value)) return r;
        }
        return null;
    }

    void register(String c, String a, Action action) {
        actions.put(c + "/" + a, action);
    }

    private void seed() throws IOException {
        String dir = System.getProperty("stubserver.data", "stubs/data");
        File[] list = new File(dir).listFiles((d, n) -> n.endsWith(".json"));
        if (list == null) return;
        Arrays.sort(list);
        for (File f : list) {
            try (Reader in = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                JsonElement root = JsonParser.parseReader(in);
                for (Map.Entry<String, JsonElement> t : root.getAsJsonObject().entrySet()) {
                    for (JsonElement row : t.getValue().getAsJsonArray()) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> m = (Map<String, Object>) plain(row);
                        table(t.getKey()).add(m);
                    }
                }
            }
        }
        Path root = new File(dir).toPath();
        try (Stream<Path> all = Files.walk(root)) {
            for (Path p : (Iterable<Path>) all.filter(Files::isRegularFile)::iterator) {
                if (!p.toString().endsWith(".json")) files.put(root.relativize(p).toString().replace('\\', '/'), Files.readAllBytes(p));
            }
        }
    }

    /** JSON to plain Java: objects to LinkedHashMap, arrays to ArrayList, scalars to String. */
    static Object plain(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) m.put(x.getKey(), plain(x.getValue()));
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) l.add(plain(x));
            return l;
        }
        if (e.getAsJsonPrimitive().isNumber()) {
            String s = e.getAsString();
            return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
        }
        return e.getAsString();
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    // ---- answers ------------------------------------------------------------------------------------------

    static Map<String, Object> answer(String code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    static Map<String, Object> ok(Object data) {
        return answer("200", "成功", data);
    }

    static Map<String, Object> ok(String message, Object data) {
        return answer("200", message, data);
    }

    static Map<String, Object> fail(String message) {
        return answer("400", message, "");
    }

    /** Page {@code page} (1-based, 10 rows) of a list. */
    static <T> List<T> page(List<T> all, Req req) {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(req.p("page")));
        } catch (NumberFormatException ignored) {
        }
        int from = (page - 1) * 10;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + 10)));
    }

    /** A filter value that asks for anything: empty, 不限, or the text null. */
    static boolean any(String v) {
        return v.isEmpty() || v.equals("不限") || v.equals("null");
    }

    // ---- HTTP ---------------------------------------------------------------------------------------------

    /** One request: its query and body parameters (JSON bodies keep nested objects as maps). */
    static class Req {
        final String method;
        final Map<String, Object> params = new LinkedHashMap<>();
        byte[] body = new byte[0];
        String host = "";

        Req(String method) {
            this.method = method;
        }

        /** The address the client reached this server at, e.g. http://127.0.0.1:8080. */
        String origin() {
            return "http://" + host;
        }

        /** A parameter as text ("" when absent). */
        String p(String key) {
            return str(params.get(key));
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> obj(String key) {
            Object o = params.get(key);
            return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
        }
    }

    /** Accepts connections until stopped; one thread a connection, one request a connection. */
    private void serve() {
        while (!socket.isClosed()) {
            try {
                Socket c = socket.accept();
                pool.execute(() -> handle(c));
            } catch (IOException | RejectedExecutionException e) {
                return; // stopped: a connection that came late is not answered
            }
        }
    }

    private void handle(Socket c) {
        try (Socket conn = c) {
            conn.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(conn.getInputStream());
            String[] line = readLine(in).split(" ");
            if (line.length < 2) return;
            Map<String, String> headers = new HashMap<>();
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
            }
            Req req = new Req(line[0]);
            req.body = readBody(in, headers);
            req.host = headers.getOrDefault("host", "127.0.0.1:" + socket.getLocalPort());
            String target = line[1].replaceFirst("^[a-z]+://[^/]*", "");
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            parseForm(q < 0 ? "" : target.substring(q + 1), req.params);
            OutputStream out = conn.getOutputStream();
            if (!path.matches("/*")) {
                byte[] f;
                synchronized (this) {
                    f = files.get(decode(path).replaceAll("^/+", ""));
                }
                send(out, f == null ? "404 Not Found" : "200 OK", f == null ? new byte[0] : f, "application/octet-stream");
                return;
            }
            String type = headers.getOrDefault("content-type", "");
            String text = new String(req.body, StandardCharsets.UTF_8).trim();
            if (type.contains("x-www-form-urlencoded")) {
                parseForm(text, req.params);
            } else if (text.startsWith("{") && !type.contains("octet-stream")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> m = (Map<String, Object>) plain(JsonParser.parseString(text));
                req.params.putAll(m);
            }
            Action action = actions.get(req.p("c") + "/" + req.p("a"));
            Object answer;
            try {
                synchronized (this) {
                    answer = action == null ? answer("404", "未知的接口", "") : action.run(req);
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(out, "500 Internal Server Error", String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
                return;
            }
            byte[] bytes = (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            send(out, "200 OK", bytes, answer instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        } catch (Exception e) {
            // a broken connection or request: nothing to answer
        }
    }

    private static void send(OutputStream out, String status, byte[] bytes, String type) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) throw new IOException("connection closed");
            if (b != '\r') line.write(b);
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The body: Content-Length bytes, or chunked. */
    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (headers.getOrDefault("transfer-encoding", "").contains("chunked")) {
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                copy(in, out, n);
            }
            while (!readLine(in).isEmpty()) {
                // trailers
            }
        } else {
            copy(in, out, Long.parseLong(headers.getOrDefault("content-length", "0")));
        }
        return out.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, long n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int k = in.read(buf, 0, (int) Math.min(buf.length, n));
            if (k < 0) throw new IOException("connection closed");
            out.write(buf, 0, k);
            n -= k;
        }
    }

    private static void parseForm(String raw, Map<String, Object> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
