/*
 * Stands in for the backend's database: everything the replacement server knows, in memory.
 * It starts from the catalogue (class-path resource /catalogue.json, or stubs/server/catalogue.json)
 * and grows with what requests store. Also serves stored and catalogue images and the update files.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class Store {

    public final JSONObject catalogue;

    // catalogue data, keyed by id
    public final Map<Integer, JSONObject> tutorials = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> templates = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> products = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> games = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> playAlbums = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> toyAlbums = new LinkedHashMap<>();

    // what the app creates
    public final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    public final Map<String, Integer> tokens = new HashMap<>();
    public final Map<Integer, JSONObject> babies = new LinkedHashMap<>();
    /** "babyId:tagId" -> count */
    public final Map<String, Integer> impressions = new LinkedHashMap<>();
    /** "userId:babyId:tagId" pins already made */
    public final Set<String> pins = new HashSet<>();
    public final Map<Integer, JSONObject> posts = new LinkedHashMap<>();
    /** comments on posts (comeFrom 0) and on any content (comeFrom 4..8); replies carry rootId */
    public final Map<Integer, JSONObject> comments = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> feeds = new LinkedHashMap<>();
    /** "post:userId:postId", "feed:userId:feedId" */
    public final Set<String> likes = new HashSet<>();
    public final Map<Integer, JSONObject> favorites = new LinkedHashMap<>();
    /** "userId:talentId" */
    public final Set<String> follows = new HashSet<>();
    /** userId -> (friendId -> friendType 0 friend / 1 family), kept both ways */
    public final Map<Integer, Map<Integer, Integer>> friends = new HashMap<>();
    /** "friend:from:to" and "family:from:to" pending requests */
    public final Set<String> requests = new HashSet<>();
    public final Map<Integer, JSONObject> groups = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> messages = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> activities = new LinkedHashMap<>();
    public final Map<Integer, JSONObject> titbits = new LinkedHashMap<>();
    /** "relationType:relationId" -> count */
    public final Map<String, Integer> shares = new HashMap<>();
    public final List<JSONObject> evaluations = new ArrayList<>();
    /** mobile -> {code, time} */
    public final Map<String, long[]> captchas = new HashMap<>();

    /** stored files: path (no leading slash) -> {contentType, bytes} */
    private final Map<String, Object[]> files = new HashMap<>();
    private final Set<String> catalogueImages = new HashSet<>();

    private int nextId = 1000;
    private long lastTime;

    public Store() throws Exception {
        catalogue = loadCatalogue();
        index(catalogue.getJSONArray("tutorials"), tutorials, "id");
        index(catalogue.getJSONArray("templates"), templates, "id");
        index(catalogue.getJSONArray("products"), products, "id");
        index(catalogue.getJSONArray("games"), games, "id");
        index(catalogue.getJSONArray("playAlbums"), playAlbums, "id");
        index(catalogue.getJSONArray("toyAlbums"), toyAlbums, "id");
        JSONArray talents = catalogue.getJSONArray("talents");
        for (int i = 0; i < talents.length(); i++) {
            JSONObject t = new JSONObject(talents.getJSONObject(i).toString());
            t.put("talent", 1);
            users.put(t.getInt("userId"), t);
        }
        collectImages(catalogue);
    }

    private static void index(JSONArray a, Map<Integer, JSONObject> into, String key) throws Exception {
        for (int i = 0; i < a.length(); i++) into.put(a.getJSONObject(i).getInt(key), a.getJSONObject(i));
    }

    private void collectImages(Object o) throws Exception {
        if (o instanceof JSONObject) {
            JSONObject j = (JSONObject) o;
            for (Iterator<String> it = j.keys(); it.hasNext(); ) collectImages(j.get(it.next()));
        } else if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            for (int i = 0; i < a.length(); i++) collectImages(a.get(i));
        } else if (o instanceof String && ((String) o).matches("(?i)[^ ]+\\.(png|jpg|jpeg|gif)")) {
            catalogueImages.add(((String) o).replaceFirst("^/+", ""));
        }
    }

    private static JSONObject loadCatalogue() {
        try {
            InputStream in = Store.class.getResourceAsStream("/catalogue.json");
            byte[] b;
            if (in != null) {
                b = BackendServer.readAll(in);
                in.close();
            } else {
                b = java.nio.file.Files.readAllBytes(new File("stubs/server/catalogue.json").toPath());
            }
            return new JSONObject(new String(b, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException("catalogue.json not found", e);
        }
    }

    // ---------------------------------------------------------------- ids, time, helpers

    public int newId() {
        return ++nextId;
    }

    /** Epoch milliseconds, strictly increasing so cursors over addTime never tie. */
    public long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    public JSONObject user(int id) {
        return users.get(id);
    }

    public JSONObject userByToken(String token) {
        Integer id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    public String newToken(int userId) {
        String t = Long.toHexString(Double.doubleToLongBits(Math.random())) + Integer.toHexString(userId) + Long.toHexString(System.nanoTime());
        tokens.put(t, userId);
        return t;
    }

    public String nick(int userId) {
        JSONObject u = users.get(userId);
        return u == null ? "" : u.optString("nickName");
    }

    public int friendType(int a, int b) {
        Map<Integer, Integer> m = friends.get(a);
        Integer t = m == null ? null : m.get(b);
        return t == null ? -1 : t;
    }

    public boolean isFriend(int a, int b) {
        return friendType(a, b) >= 0;
    }

    public List<Integer> friendIds(int a) {
        Map<Integer, Integer> m = friends.get(a);
        return m == null ? new ArrayList<>() : new ArrayList<>(m.keySet());
    }

    public JSONObject favorite(int userId, int contentType, int contentId) throws Exception {
        for (JSONObject f : favorites.values()) {
            if (f.getInt("userId") == userId && f.getInt("contentType") == contentType && f.getInt("contentId") == contentId) return f;
        }
        return null;
    }

    public int favoriteCount(int contentType, int contentId) throws Exception {
        int n = 0;
        for (JSONObject f : favorites.values()) {
            if (f.getInt("contentType") == contentType && f.getInt("contentId") == contentId) n++;
        }
        return n;
    }

    public int commentCount(int comeFrom, int contentId) throws Exception {
        int n = 0;
        for (JSONObject c : comments.values()) {
            if (c.getInt("comeFrom") == comeFrom && c.getInt("contentId") == contentId && c.getInt("rootId") == 0) n++;
        }
        return n;
    }

    public int shareCount(int relationType, int relationId) {
        Integer n = shares.get(relationType + ":" + relationId);
        return n == null ? 0 : n;
    }

    /** Stores a notice or private message for userId from fromUserId. */
    public JSONObject message(int userId, int fromUserId, int msgType, int noticeType, String content, int opt) throws Exception {
        JSONObject m = new JSONObject().put("id", newId()).put("msgType", msgType).put("noticeType", noticeType)
                .put("userId", userId).put("relateionUserId", fromUserId).put("relationUserNick", nick(fromUserId))
                .put("msgContent", content).put("addTime", now()).put("opt", opt);
        messages.put(m.getInt("id"), m);
        return m;
    }

    /** A feed item for the actor's friends (and the actor). */
    public void feed(int userId, int eventType, int relationId, String content, String pics, int shareType) throws Exception {
        JSONObject f = new JSONObject().put("feedId", newId()).put("userId", userId).put("eventType", eventType)
                .put("relationId", relationId).put("content", content == null ? "" : content)
                .put("pics", pics == null ? "[]" : pics).put("shareType", shareType).put("addTimeline", now()).put("status", 0);
        feeds.put(f.getInt("feedId"), f);
    }

    /** Age in months of a "yyyy-M-d" birthday, -1 when unreadable. */
    public static int ageMonths(String birthday) {
        if (birthday == null) return -1;
        String[] p = birthday.trim().split("[^0-9]+");
        if (p.length < 3) return -1;
        try {
            Calendar now = Calendar.getInstance();
            int months = (now.get(Calendar.YEAR) - Integer.parseInt(p[0])) * 12 + (now.get(Calendar.MONTH) + 1 - Integer.parseInt(p[1]));
            if (now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(p[2])) months--;
            return Math.max(0, months);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Great-circle distance in km. */
    public static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return r * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Copies the named fields that o has. */
    public static JSONObject pick(JSONObject o, String... keys) throws Exception {
        JSONObject out = new JSONObject();
        for (String k : keys) {
            if (o.has(k)) out.put(k, o.get(k));
        }
        return out;
    }

    // ---------------------------------------------------------------- files

    /** Stores an upload under prefix and returns its Pics {picUrl, width, height}. */
    public JSONObject saveFile(String prefix, BackendServer.Upload u) throws Exception {
        String ext = "jpg";
        String type = u.contentType == null ? "image/jpeg" : u.contentType;
        if (u.filename != null && u.filename.matches(".*\\.[A-Za-z0-9]{2,4}")) {
            ext = u.filename.substring(u.filename.lastIndexOf('.') + 1).toLowerCase();
        } else if (type.contains("png") || (u.data.length > 3 && (u.data[0] & 0xff) == 0x89 && u.data[1] == 'P' && u.data[2] == 'N')) {
            ext = "png";
        }
        if (ext.equals("png")) type = "image/png";
        else if (ext.equals("jpg") || ext.equals("jpeg")) type = "image/jpeg";
        String path = "up/" + prefix + "/" + newId() + "." + ext;
        files.put(path, new Object[]{type, u.data});
        int w = 100, h = 100;
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(u.data));
            if (img != null) {
                w = img.getWidth();
                h = img.getHeight();
            }
        } catch (Exception ignored) {
        }
        return new JSONObject().put("picUrl", path).put("width", w).put("height", h).put("info", "");
    }

    /** A static file: {contentType, bytes}, or null. path starts with "/". */
    public Object[] file(String path, String query) throws Exception {
        String p = path.replaceFirst("^/+", "");
        if (p.equals("res/apk/ver.json")) {
            return new Object[]{"application/json", catalogue.getJSONArray("version").toString().getBytes(StandardCharsets.UTF_8)};
        }
        JSONObject pages = catalogue.optJSONObject("pages");
        if (pages != null && pages.has(p)) {
            return new Object[]{"text/html;charset=utf-8", pages.getString(p).getBytes(StandardCharsets.UTF_8)};
        }
        if (p.startsWith("res/apk/") && p.endsWith(".apk")) {
            return new Object[]{"application/vnd.android.package-archive", apk()};
        }
        if (p.equals("m/user/getheadimg") || p.equals("m/user/getspacebackground")) {
            BackendServer.Req r = new BackendServer.Req(path);
            BackendServer.parseQuery(query, r);
            int uid = r.i("uid", 0);
            JSONObject u = users.get(uid);
            if (u == null) return null;
            String key = p.endsWith("getheadimg") ? "headImage" : "talentSpaceImg";
            String img = u.optString(key, "");
            Object[] f = img.isEmpty() ? null : file("/" + img, "");
            return f != null ? f : new Object[]{"image/png", png(key + uid, key.equals("headImage") ? 120 : 640, key.equals("headImage") ? 120 : 320)};
        }
        int w = 0;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.*)_w(\\d+)$").matcher(p);
        if (m.matches()) {
            p = m.group(1);
            w = Integer.parseInt(m.group(2));
        }
        Object[] f = files.get(p);
        if (f != null) return w > 0 ? new Object[]{"image/png", scale((byte[]) f[1], w)} : f;
        if (catalogueImages.contains(p)) {
            int width = w > 0 ? w : 400;
            // Catalogue pictures are not held as bytes here. Each image path found in the
            // catalogue is drawn on request as a flat colour chosen from the path's hash, with a
            // white oval. It is 400 pixels wide, or the width given by a _w suffix, at 4:3, so
            // _w200 gives 200 by 150. Callers therefore get a placeholder rather than the picture
            // the catalogue names.
            return new Object[]{"image/png", png(p, width, width * 3 / 4)};
        }
        return null;
    }

    private static byte[] scale(byte[] data, int w) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img == null) return data;
            int h = Math.max(1, img.getHeight() * w / Math.max(1, img.getWidth()));
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.drawImage(img, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(out, "png", bo);
            return bo.toByteArray();
        } catch (Exception e) {
            return data;
        }
    }

    /** A plain PNG whose colour follows the name. */
    static byte[] png(String name, int w, int h) {
        try {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            int c = name.hashCode();
            g.setColor(new Color(96 + (c & 0x7f), 96 + ((c >> 8) & 0x7f), 96 + ((c >> 16) & 0x7f)));
            g.fillRect(0, 0, w, h);
            g.setColor(Color.WHITE);
            g.fillOval(w / 4, h / 4, w / 2, h / 2);
            g.dispose();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bo);
            return bo.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The update download: a zip archive naming the catalogue's version, with a body of an app's
     * size (256 KB, stored, its bytes following the version) so that a download takes many reads.
     */
    /** One fixed entry time, so that the same version always gives the same bytes. */
    private static final long APK_TIME = 315532800000L;

    private byte[] apk() throws Exception {
        try {
            byte[] version = catalogue.getJSONArray("version").toString().getBytes(StandardCharsets.UTF_8);
            byte[] body = new byte[256 * 1024];
            for (int i = 0; i < body.length; i++) body[i] = version[i % version.length];
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(bo)) {
                ZipEntry named = new ZipEntry("version.json");
                named.setTime(APK_TIME);
                z.putNextEntry(named);
                z.write(version);
                z.closeEntry();
                ZipEntry classes = new ZipEntry("classes.dex");
                classes.setMethod(ZipEntry.STORED);
                classes.setTime(APK_TIME);
                classes.setSize(body.length);
                java.util.zip.CRC32 crc = new java.util.zip.CRC32();
                crc.update(body);
                classes.setCrc(crc.getValue());
                z.putNextEntry(classes);
                z.write(body);
                z.closeEntry();
            }
            return bo.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
