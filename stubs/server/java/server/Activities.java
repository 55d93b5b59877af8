/*
 * Stands in for the backend's activity domain (api.md 2.6): organised play activities, sign-ups,
 * invitations and titbits (sidelights).
 */
package server;

import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.BackendServer.okId;
import static server.BackendServer.okResult;
import static server.BackendServer.page;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Activities {

    static void register(Map<String, BackendServer.H> r) throws Exception {
        r.put("/m/play_actitvites/public_list", (s, q) -> list(s, q, false));
        r.put("/m/play_actitvites/list", (s, q) -> list(s, q, false));
        r.put("/m/l/play_actitvites/mylist", (s, q) -> list(s, q, true));
        r.put("/m/play_actitvites/load", (s, q) -> okResult(activity(s, activityOf(s, q), q.uid(), q)));
        r.put("/m/l/play_actitvites/new", (s, q) -> save(s, q, null));
        r.put("/m/l/play_actitvites/simple_new", (s, q) -> save(s, q, null));
        r.put("/m/l/play_actitvites/quick", (s, q) -> save(s, q, null));
        r.put("/m/l/play_actitvites/modify", (s, q) -> {
            JSONObject a = activityOf(s, q);
            if (a.getInt("createUser") != q.uid()) throw err(23003, "not your activity");
            return save(s, q, a);
        });
        r.put("/m/l/play_actitvites/cancel", Activities::cancel);
        r.put("/m/l/play_actitvites/participator", Activities::join);
        r.put("/m/l/play_actitvites/invate", Activities::invite);
        r.put("/m/l/play_actitvites/sidelights/new", Activities::titbitNew);
        r.put("/m/l/play_actitvites/sidelights/delete", (s, q) -> {
            JSONObject t = s.titbits.get(q.i("sidelightsId", 0));
            if (t == null) throw err(24001, "invalid titbit id");
            JSONObject a = s.activities.get(t.getInt("activityId"));
            if (t.getInt("userId") != q.uid() && (a == null || a.getInt("createUser") != q.uid())) throw err(24001, "not your titbit");
            s.titbits.remove(t.getInt("sidelightsId"));
            return ok();
        });
        r.put("/m/play_actitvites/sidelights/list", (s, q) -> {
            int id = activityOf(s, q).getInt("activityId");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : Social.newest(s.titbits.values(), "sidelightsId")) {
                if (t.getInt("activityId") == id && t.getInt("status") == q.i("status", 0)) {
                    out.add(new JSONObject(t.toString()).put("userNick", s.nick(t.getInt("userId"))));
                }
            }
            return page(out, q);
        });
    }

    static JSONObject participant(JSONObject a, int uid) throws Exception {
        JSONArray ps = a.getJSONArray("participators");
        for (int i = 0; i < ps.length(); i++) if (ps.getJSONObject(i).getInt("userId") == uid) return ps.getJSONObject(i);
        return null;
    }

    static JSONObject activityOf(Store s, BackendServer.Req r) throws Exception {
        if (!r.has("activityId")) throw err(23004, "missing activity id");
        JSONObject a = s.activities.get(r.i("activityId", 0));
        if (a == null) throw err(23003, "invalid activity id");
        if (a.getInt("status") == 4) throw err(23005, "activity deleted");
        return a;
    }

    static int status(JSONObject a) throws Exception {
        int st = a.getInt("status");
        if (st == 1 && a.getInt("activityType") == 0 && a.optLong("activityTime") > 0 && a.getLong("activityTime") < System.currentTimeMillis()) return 3;
        return st;
    }

    /** OrganizeListData as the viewer sees it; distance when the request has a position. */
    static JSONObject activity(Store s, JSONObject a, int viewer, BackendServer.Req r) throws Exception {
        JSONObject o = new JSONObject(a.toString());
        o.put("status", status(a)).put("createUserNick", s.nick(a.getInt("createUser")))
                .put("joinNum", a.getJSONArray("participators").length())
                .put("hasJoin", viewer > 0 && (a.getInt("createUser") == viewer || participant(a, viewer) != null) ? 1 : 0);
        if (a.optLong("deadline") == 0) o.put("deadline", a.optLong("activityTime")); // none given: sign-up ends when it starts
        if (r != null && r.has("latitude") && r.has("longitude")) {
            o.put("distance", Math.round(Store.km(r.d("latitude", 0), r.d("longitude", 0), a.getDouble("latitude"), a.getDouble("longitude")) * 100) / 100.0);
        }
        return o;
    }

    static JSONObject list(Store s, BackendServer.Req r, boolean mine) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : Social.newest(s.activities.values(), "activityId")) {
            if (a.getInt("status") == 4) continue;
            if (mine ? a.getInt("createUser") != r.uid() && participant(a, r.uid()) == null
                    : a.getInt("publicType") != 1 || a.getInt("status") == 2) continue;
            out.add(activity(s, a, r.uid(), r));
        }
        if (!mine && r.has("latitude") && r.has("longitude")) out.sort((x, y) -> Double.compare(x.optDouble("distance"), y.optDouble("distance")));
        return page(out, r);
    }

    /** Open public activities within 50 km of the request's position (all when it has none). */
    static int nearbyCount(Store s, BackendServer.Req r) throws Exception {
        int n = 0;
        for (JSONObject a : s.activities.values()) {
            if (a.getInt("publicType") != 1 || status(a) != 1) continue;
            if (r.has("latitude") && r.has("longitude")
                    && Store.km(r.d("latitude", 0), r.d("longitude", 0), a.getDouble("latitude"), a.getDouble("longitude")) > 50) continue;
            n++;
        }
        return n;
    }

    /** Lenient "yyyy-M-d H:mm:ss" (or epoch ms) to epoch ms. */
    static long time(String v, int code) throws Exception {
        if (v == null) return 0;
        if (v.matches("\\d{10,}")) return Long.parseLong(v);
        String[] p = v.trim().split("[^0-9]+");
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(i < p.length ? p[i] : "0").append(i < 5 ? "-" : "");
            return new SimpleDateFormat("y-M-d-H-m-s").parse(sb.toString()).getTime();
        } catch (Exception e) {
            throw err(code, "bad time " + v);
        }
    }

    /** Creates (a == null) or modifies an activity from the request; uploads: captioned pictures, cover last. */
    static JSONObject save(Store s, BackendServer.Req r, JSONObject a) throws Exception {
        boolean create = a == null;
        if (create) {
            a = new JSONObject().put("activityId", s.newId()).put("createUser", r.uid()).put("status", 1)
                    .put("participators", new JSONArray()).put("activityPics", new JSONArray()).put("themeImg", "")
                    .put("themeImageWidth", 0).put("themeImageHeight", 0).put("submitTime", s.now()).put("relationGameId", 0)
                    .put("joinLimitNum", 0).put("activityCosts", 0.0).put("deadline", 0).put("activityTime", 0)
                    .put("minAge", 0).put("maxAge", 192).put("activityType", 0).put("publicType", 1).put("activityInfo", "")
                    .put("activityCustomStr", "");
            a.put("activityTitle", r.need("activityTitle"));
            if (!r.has("activityAddress") && !r.has("activityAddrss")) throw err(23001, "address incomplete");
            if (!r.has("latitude") || !r.has("longitude")) throw err(23001, "address incomplete");
        }
        if (r.has("activityTitle")) a.put("activityTitle", r.str("activityTitle"));
        if (r.has("activityAddress") || r.has("activityAddrss")) a.put("activityAddress", r.str("activityAddress", r.str("activityAddrss")));
        for (String k : new String[]{"activityInfo", "activityCustomStr"}) if (r.has(k)) a.put(k, r.str(k));
        if (r.has("activityCosts")) a.put("activityCosts", r.d("activityCosts", 0));
        for (String k : new String[]{"activityType", "publicType", "joinLimitNum", "relationGameId"}) if (r.has(k)) a.put(k, r.i(k, 0));
        if (r.has("latitude")) a.put("latitude", r.d("latitude", 0));
        if (r.has("longitude")) a.put("longitude", r.d("longitude", 0));
        if (r.has("activityTime")) a.put("activityTime", time(r.str("activityTime"), 10013));
        if (r.has("deadline")) a.put("deadline", time(r.str("deadline"), 23008));
        if (r.has("minAge") || r.has("maxAge")) {
            int min = r.i("minAge", 0), max = r.i("maxAge", 192);
            if (max < min) throw err(23009, "bad age limit");
            a.put("minAge", min).put("maxAge", max);
        }
        if (a.getInt("activityType") == 0 && a.getLong("activityTime") == 0) throw err(23002, "no time");

        // pictures
        List<BackendServer.Upload> files = new ArrayList<>(r.files);
        BackendServer.Upload cover = null;
        if (!files.isEmpty() && (r.has("coverPic") || !r.has("picInfos") || files.size() > new JSONArray(r.str("picInfos", "[]")).length())) {
            cover = files.remove(files.size() - 1);
        }
        JSONArray pics = null;
        if (r.has("templateImageInfo")) {
            try {
                pics = new JSONArray(r.str("templateImageInfo"));
            } catch (Exception e) {
                throw err(19006, "bad picture captions");
            }
        }
        if (!files.isEmpty() || r.has("picInfos")) {
            JSONArray added = Social.savePics(s, "a", files, r.str("picInfos"));
            if (pics == null) pics = new JSONArray();
            for (int i = 0; i < added.length(); i++) pics.put(added.get(i));
        }
        JSONObject game = s.tutorials.get(a.getInt("relationGameId"));
        if (pics == null && create && game != null && game.has("steps")) pics = new JSONArray(game.getJSONArray("steps").toString());
        if (pics != null) a.put("activityPics", pics);
        if (cover != null) {
            JSONObject c = s.saveFile("a", cover);
            a.put("themeImg", c.getString("picUrl")).put("themeImageWidth", c.getInt("width")).put("themeImageHeight", c.getInt("height"));
        } else if (create && game != null) {
            a.put("themeImg", game.optString("coverImage")).put("themeImageWidth", game.optInt("coverImageWidth"))
                    .put("themeImageHeight", game.optInt("converImageHeight"));
        }
        int id = a.getInt("activityId");
        if (create) {
            s.activities.put(id, a);
            s.feed(r.uid(), 6, id, a.getString("activityTitle"), new JSONArray().put(Games.pic(a.getString("themeImg"))).toString(),
                    a.getInt("publicType") == 1 ? 2 : 1);
            return okId(id);
        }
        notify(s, a, r.uid(), 1);
        return ok();
    }

    /** noticeType 8 to the participants and the creator (except the actor). */
    static void notify(Store s, JSONObject a, int actor, int paramType) throws Exception {
        List<Integer> to = new ArrayList<>();
        to.add(a.getInt("createUser"));
        JSONArray ps = a.getJSONArray("participators");
        for (int i = 0; i < ps.length(); i++) to.add(ps.getJSONObject(i).getInt("userId"));
        for (int u : to) if (u != actor) s.message(u, actor, 0, 8, content(a, paramType), 1);
    }

    static String content(JSONObject a, int paramType) throws Exception {
        return new JSONObject().put("paramType", paramType).put("title", a.getString("activityTitle"))
                .put("pic", a.optString("themeImg")).put("relationId", a.getInt("activityId")).toString();
    }

    static JSONObject cancel(Store s, BackendServer.Req r) throws Exception {
        JSONObject a = activityOf(s, r);
        if (a.getInt("createUser") == r.uid()) {
            a.put("status", 2);
            notify(s, a, r.uid(), 1);
            return ok();
        }
        JSONObject p = participant(a, r.uid());
        if (p == null) throw err(23006, "not a participant");
        JSONArray ps = a.getJSONArray("participators");
        for (int i = ps.length() - 1; i >= 0; i--) if (ps.getJSONObject(i).getInt("userId") == r.uid()) ps.remove(i);
        return ok();
    }

    static JSONObject join(Store s, BackendServer.Req r) throws Exception {
        JSONObject a = activityOf(s, r);
        if (a.getInt("createUser") == r.uid() || participant(a, r.uid()) != null) throw err(23007, "already joined");
        if (status(a) != 1) throw err(23003, "activity closed");
        if (a.optLong("deadline") > 0 && a.getLong("deadline") < System.currentTimeMillis()) throw err(23008, "deadline passed");
        int limit = a.optInt("joinLimitNum");
        if (limit > 0 && a.getJSONArray("participators").length() >= limit) throw err(23006, "activity full");
        String phone = r.str("phone", "0").replaceAll("[^0-9]", "");
        List<JSONObject> babies = Accounts.babiesOf(s, r.uid());
        JSONObject p = new JSONObject().put("userId", r.uid()).put("name", r.str("name", r.me.optString("nickName")))
                .put("babyNick", babies.isEmpty() ? "" : babies.get(0).optString("babyNickname")).put("activityId", a.getInt("activityId"))
                .put("comeFrom", r.i("comeFrom", 0)).put("age", babies.isEmpty() ? 0 : Math.max(0, Store.ageMonths(babies.get(0).optString("babyBirthday"))))
                .put("joinTime", s.now()).put("phone", phone.isEmpty() ? 0 : Long.parseLong(phone.length() > 18 ? phone.substring(0, 18) : phone));
        a.getJSONArray("participators").put(p);
        s.message(a.getInt("createUser"), r.uid(), 0, 8, content(a, 2), 1);
        return ok();
    }

    static JSONObject invite(Store s, BackendServer.Req r) throws Exception {
        JSONObject a = activityOf(s, r);
        List<Integer> to = new ArrayList<>(r.ints("userId"));
        for (int g : r.ints("groupId")) {
            JSONObject group = s.groups.get(g);
            if (group == null) throw err(21001, "invalid group id");
            JSONArray m = group.getJSONArray("memberIds");
            for (int i = 0; i < m.length(); i++) if (!to.contains(m.getInt(i))) to.add(m.getInt(i));
        }
        if (to.isEmpty()) throw err(11001, "nobody invited");
        for (int u : to) if (u != r.uid() && s.user(u) != null) s.message(u, r.uid(), 0, 8, content(a, 0), 1);
        return ok();
    }

    static JSONObject titbitNew(Store s, BackendServer.Req r) throws Exception {
        JSONObject a = activityOf(s, r);
        JSONArray pics = Social.savePics(s, "t", r.files, r.str("picInfos"));
        String note = r.str("note", "");
        if (note.isEmpty() && pics.length() == 0) throw err(11001, "empty titbit");
        JSONObject t = new JSONObject().put("sidelightsId", s.newId()).put("note", note).put("submitTime", s.now())
                .put("address", r.str("address", "")).put("weather", r.str("weather", "")).put("attachmentType", pics.length() > 0 ? 1 : 0)
                .put("activityId", a.getInt("activityId")).put("userId", r.uid()).put("status", 0)
                .put("imageWidth", pics.length() > 0 ? pics.getJSONObject(0).getInt("width") : 0)
                .put("imageHeight", pics.length() > 0 ? pics.getJSONObject(0).getInt("height") : 0)
                .put("defaultImg", pics.length() > 0 ? pics.getJSONObject(0).getString("picUrl") : "").put("pics", pics)
                .put("latitude", r.d("latitude", 0)).put("longitude", r.d("longitude", 0));
        s.titbits.put(t.getInt("sidelightsId"), t);
        String content = new JSONObject().put("activityTitle", a.getString("activityTitle")).put("note", note)
                .put("pic", t.getString("defaultImg")).put("activityId", a.getInt("activityId")).toString();
        List<Integer> to = new ArrayList<>();
        to.add(a.getInt("createUser"));
        JSONArray ps = a.getJSONArray("participators");
        for (int i = 0; i < ps.length(); i++) to.add(ps.getJSONObject(i).getInt("userId"));
        for (int u : to) if (u != r.uid()) s.message(u, r.uid(), 0, 9, content, 1);
        return okId(t.getInt("sidelightsId"));
    }
}
