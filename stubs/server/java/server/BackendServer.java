/*
 * Stands in for the app's backend (Href.rootPath and the image/update hosts): a small HTTP server
 * on 127.0.0.1 that the app reaches through http.proxyHost/http.proxyPort. This file holds the
 * plumbing: routing, parameters, uploads, the JSON envelope, the access token and static files.
 * The contract is /work/shared/notes/api.md; data lives in Store, handlers in the domain files.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    /** One route: computes the answer from the store and the request. */
    public interface H {
        JSONObject on(Store s, Req r) throws Exception;
    }

    /** An error answer {"errcode":code}. */
    public static class Err extends RuntimeException {
        final int code;

        Err(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static Err err(int code, String msg) {
        return new Err(code, msg);
    }

    /** One uploaded file part. */
    public static class Upload {
        public String name, filename, contentType;
        public byte[] data;
    }

    /** The merged parameters of one request (query, urlencoded form, multipart text fields). */
    public static class Req {
        public final String path;
        public final Map<String, List<String>> p = new LinkedHashMap<>();
        public final List<Upload> files = new ArrayList<>();
        /** The user of a valid access_token, or null. */
        public JSONObject me;

        Req(String path) {
            this.path = path;
        }

        void add(String k, String v) {
            if (k == null || k.isEmpty() || v == null) return;
            if (k.startsWith("arrays")) {
                parseQuery(v, this);
                return;
            }
            if (v.isEmpty() || v.equals("null")) return;
            p.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }

        /** Every value of k and k[] in order. */
        public List<String> all(String k) {
            List<String> out = new ArrayList<>();
            if (p.containsKey(k)) out.addAll(p.get(k));
            if (p.containsKey(k + "[]")) out.addAll(p.get(k + "[]"));
            return out;
        }

        public List<Integer> ints(String k) {
            List<Integer> out = new ArrayList<>();
            for (String v : all(k)) {
                for (String part : v.split(",")) {
                    Integer n = toInt(part.trim());
                    if (n != null && !out.contains(n)) out.add(n);
                }
            }
            return out;
        }

        public boolean has(String k) {
            return str(k) != null;
        }

        public String str(String k) {
            List<String> l = all(k);
            return l.isEmpty() ? null : l.get(0);
        }

        public String str(String k, String def) {
            String v = str(k);
            return v == null ? def : v;
        }

        /** The value or error 11001 (incomplete parameters). */
        public String need(String k) {
            String v = str(k);
            if (v == null || v.trim().isEmpty()) throw err(11001, "missing " + k);
            return v;
        }

        public int i(String k, int def) {
            Integer n = toInt(str(k));
            return n == null ? def : n;
        }

        public long l(String k, long def) {
            String v = str(k);
            try {
                return v == null ? def : (long) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public double d(String k, double def) {
            String v = str(k);
            try {
                return v == null ? def : Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public int pageNumber() {
            return Math.max(1, i("pageNumber", 1));
        }

        public int pageSize() {
            int n = i("pageSize", i("defaultPageSize", i("top", 20)));
            return n > 0 ? n : 20;
        }

        /** The logged-in user's id, 0 when none. */
        public int uid() {
            return me == null ? 0 : me.optInt("userId");
        }
    }

    static Integer toInt(String v) {
        if (v == null) return null;
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- envelope

    public static JSONObject ok() throws Exception {
        return new JSONObject().put("errcode", 0);
    }

    public static JSONObject okId(int id) throws Exception {
        return ok().put("id", id);
    }

    public static JSONObject okResult(Object result) throws Exception {
        return ok().put("result", result);
    }

    /** A LIST answer: one page of all, with pageNumber/pageCount/total. */
    public static JSONObject page(List<?> all, Req r) throws Exception {
        return page(all, r.pageNumber(), r.pageSize());
    }

    public static JSONObject page(List<?> all, int pageNumber, int size) throws Exception {
        int total = all.size();
        int pageCount = (total + size - 1) / size;
        JSONArray list = new JSONArray();
        for (int i = (pageNumber - 1) * size; i < Math.min(total, pageNumber * size); i++) list.put(all.get(i));
        return ok().put("pageNumber", pageNumber).put("pageCount", pageCount).put("total", total).put("list", list);
    }

    // ---------------------------------------------------------------- server

    private static final Map<String, String> CODES = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;
    final Store store;
    final Map<String, H> routes = new HashMap<>();

    private BackendServer(Store store, int port) throws Exception {
        this.store = store;
        Accounts.register(routes);
        Games.register(routes);
        Social.register(routes);
        Activities.register(routes);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        pool = Executors.newFixedThreadPool(4, run -> {
            Thread t = new Thread(run, "backend-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
    }

    /** Starts a server with a fresh store seeded from the catalogue, on a free port. */
    public static BackendServer start() {
        return start(0);
    }

    public static BackendServer start(int port) {
        try {
            BackendServer b = new BackendServer(new Store(), port);
            b.http.start();
            return b;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS captcha the server made for this mobile number (any running server), or null. */
    public static String lastCode(String mobile) {
        synchronized (CODES) {
            return CODES.get(mobile);
        }
    }

    static void rememberCode(String mobile, String code) {
        synchronized (CODES) {
            CODES.put(mobile, code);
        }
    }

    public static void main(String[] args) throws Exception {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("server listening on 127.0.0.1:" + b.port());
    }

    // ---------------------------------------------------------------- request handling

    private void handle(HttpExchange x) throws IOException {
        try {
            String raw = x.getRequestURI().toString();
            if (raw.startsWith("http://") || raw.startsWith("https://")) {
                int slash = raw.indexOf('/', raw.indexOf("//") + 2);
                raw = slash < 0 ? "/" : raw.substring(slash);
            }
            int hash = raw.indexOf('#');
            if (hash >= 0) raw = raw.substring(0, hash);
            int q = raw.indexOf('?');
            String path = q < 0 ? raw : raw.substring(0, q);
            String query = q < 0 ? "" : raw.substring(q + 1);
            path = ("/" + path).replaceAll("/+", "/");
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            path = decode(path);

            H h = routes.get(path);
            if (h == null) {
                Object[] file;
                synchronized (store) {
                    file = store.file(path, query);
                }
                if (file == null) {
                    send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(x, 200, (String) file[0], (byte[]) file[1]);
                }
                return;
            }
            Req r = new Req(path);
            parseQuery(query, r);
            byte[] body = readAll(x.getRequestBody());
            String ct = x.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, ct, r);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), r);
            }
            JSONObject out;
            synchronized (store) {
                out = answer(h, r);
            }
            send(x, 200, "application/json;charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            send(x, 200, "application/json;charset=utf-8", ("{\"errcode\":-1,\"errmsg\":" + JSONObject.quote(String.valueOf(t)) + "}").getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }

    private JSONObject answer(H h, Req r) throws Exception {
        try {
            String token = r.str("access_token");
            if (token != null) r.me = store.userByToken(token);
            if (r.path.startsWith("/m/l/")) {
                if (token == null) throw err(10001, "missing access_token");
                if (r.me == null) throw err(10003, "access_token invalid");
            }
            JSONObject out = h.on(store, r);
            return out == null ? ok() : out;
        } catch (Err e) {
            return new JSONObject().put("errcode", e.code).put("errmsg", String.valueOf(e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject().put("errcode", -1).put("errmsg", String.valueOf(e));
        }
    }

    private static void send(HttpExchange x, int status, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream os = x.getResponseBody()) {
                os.write(b);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Parses "a=1&&b[]=2&" into r (empty pairs ignored). */
    static void parseQuery(String q, Req r) {
        if (q == null) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            r.add(k.trim(), v);
        }
    }

    static void parseMultipart(byte[] body, String ct, Req r) {
        String boundary = null;
        for (String part : ct.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hdrEnd < 0 || hdrEnd > next) {
                pos = next;
                continue;
            }
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            int dataStart = hdrEnd + 4;
            int dataEnd = next;
            if (dataEnd >= 2 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') dataEnd -= 2;
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = attr(headers, "name");
            String filename = attr(headers, "filename");
            String type = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
            }
            if (filename != null) {
                if (data.length > 0) {
                    Upload u = new Upload();
                    u.name = name;
                    u.filename = filename;
                    u.contentType = type;
                    u.data = data;
                    r.files.add(u);
                }
            } else {
                r.add(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
