/*
 * Stands in for the backend's account domain (api.md 2.1, 2.2): register, captcha, login, the
 * profile, head and background images, location, babies and impressions, growth characters,
 * the baby plan values and the friendship view of a user.
 */
package server;

import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.BackendServer.okId;
import static server.BackendServer.okResult;
import static server.BackendServer.page;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Accounts {

    static void register(Map<String, BackendServer.H> r) throws Exception {
        r.put("/m/captcha/send", Accounts::captchaSend);
        r.put("/m/captcha/verify", Accounts::captchaVerify);
        r.put("/m/register", Accounts::register);
        r.put("/m/login", Accounts::login);
        r.put("/m/l/user/detail", (s, q) -> ok().put("userProfile", profile(s, q.me, q.uid())));
        r.put("/m/l/user/update_profile", Accounts::updateProfile);
        r.put("/m/l/user/update_headimg", (s, q) -> userImage(s, q, "headImage"));
        r.put("/m/l/user/update_space_background", (s, q) -> userImage(s, q, "talentSpaceImg"));
        r.put("/m/friend/friendship", Accounts::friendship);
        r.put("/m/l/user/location/upload", Accounts::location);
        r.put("/m/l/user/game/attr", (s, q) -> okResult(artValue(s, q.uid())));
        r.put("/m/l/baby/new", Accounts::babySave);
        r.put("/m/l/baby/new_with_headimg", Accounts::babySave);
        r.put("/m/l/baby/modify", Accounts::babySave);
        r.put("/m/l/baby/modify_with_headimg", Accounts::babySave);
        r.put("/m/l/baby/delete", Accounts::babyDelete);
        r.put("/m/l/baby/list_with_impression", Accounts::babyList);
        r.put("/m/play_actitvites/baby/list", Accounts::activityBabies);
        r.put("/m/l/baby/impression/pin", Accounts::pin);
        r.put("/m/baby/impression/all", Accounts::tags);
        r.put("/m/baby/growth_characters", Accounts::growth);
    }

    // ---------------------------------------------------------------- entities

    /** UserProfile as the viewer sees it. */
    static JSONObject profile(Store s, JSONObject u, int viewer) throws Exception {
        int id = u.getInt("userId");
        JSONArray babylist = new JSONArray();
        for (JSONObject b : babiesOf(s, id)) babylist.put(baby(s, b));
        int notes = 0, photos = 0;
        for (JSONObject p : s.posts.values()) {
            if (p.getInt("userId") == id && p.getInt("status") == 0) {
                notes++;
                photos += p.getJSONArray("pics").length();
            }
        }
        int concern = 0;
        for (String f : s.follows) if (f.startsWith(id + ":")) concern++;
        return Store.pick(u, "userId", "nickName", "headImage", "birthDay", "mobile", "email", "sex", "signInfo", "socialTitle")
                .put("babylist", babylist.toString())
                .put("experience", u.optInt("experience")).put("growthLevel", 1 + u.optInt("experience") / 100)
                .put("safflowerNum", safflowers(s, id)).put("noteNum", notes).put("photoNum", photos)
                .put("isFriend", viewer > 0 && s.isFriend(viewer, id) ? 1 : 0).put("concernCount", concern);
    }

    static int safflowers(Store s, int userId) throws Exception {
        int n = 0;
        for (String l : s.likes) {
            if (l.startsWith("post:")) {
                JSONObject p = s.posts.get(Integer.parseInt(l.substring(l.lastIndexOf(':') + 1)));
                if (p != null && p.getInt("userId") == userId) n++;
            }
        }
        return n;
    }

    static List<JSONObject> babiesOf(Store s, int userId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : s.babies.values()) if (b.getInt("userId") == userId) out.add(b);
        return out;
    }

    static JSONObject baby(Store s, JSONObject b) throws Exception {
        return Store.pick(b, "id", "userId", "babySex", "babyNickname", "babyBirthday", "headImageUrl", "babyRelationName")
                .put("babyImpressions", impressionsOf(s, b.getInt("id")));
    }

    static JSONArray impressionsOf(Store s, int babyId) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray tags = s.catalogue.getJSONArray("impressionTags");
        for (int i = 0; i < tags.length(); i++) {
            JSONObject t = tags.getJSONObject(i);
            Integer n = s.impressions.get(babyId + ":" + t.getInt("id"));
            if (n != null) {
                out.put(new JSONObject().put("id", babyId * 1000 + t.getInt("id")).put("babyId", babyId)
                        .put("num", n).put("tagId", t.getInt("id")).put("tagName", t.getString("tagName")));
            }
        }
        return out;
    }

    static JSONObject babyWithImpress(Store s, JSONObject b) throws Exception {
        JSONObject info = baby(s, b);
        return new JSONObject().put("babyInfo", info).put("babyImpressions", info.get("babyImpressions"));
    }

    // ---------------------------------------------------------------- account

    static boolean isMobile(String v) {
        return v != null && v.matches("\\+?\\d{6,15}");
    }

    static JSONObject findUser(Store s, String key, String value) throws Exception {
        if (value == null) return null;
        for (JSONObject u : s.users.values()) if (value.equalsIgnoreCase(u.optString(key, null))) return u;
        return null;
    }

    static JSONObject captchaSend(Store s, BackendServer.Req r) throws Exception {
        String mobile = r.need("mobile").trim();
        if (!isMobile(mobile)) throw err(11015, "bad mobile");
        if (r.i("captchaType", 0) == 0 && findUser(s, "mobile", mobile) != null) throw err(11016, "mobile registered");
        long[] last = s.captchas.get(mobile);
        long now = System.currentTimeMillis();
        if (last != null && now - last[1] < 60_000) throw err(18001, "sent too recently");
        int code = 100000 + (int) (Math.random() * 900000);
        s.captchas.put(mobile, new long[]{code, now});
        BackendServer.rememberCode(mobile, String.valueOf(code));
        return ok();
    }

    static void checkCaptcha(Store s, String mobile, String captcha) throws Exception {
        if (captcha == null) throw err(17001, "captcha missing");
        long[] c = s.captchas.get(mobile);
        if (c == null || !String.valueOf(c[0]).equals(captcha.trim())) throw err(11017, "captcha wrong");
    }

    static JSONObject captchaVerify(Store s, BackendServer.Req r) throws Exception {
        checkCaptcha(s, r.need("mobile").trim(), r.str("captcha"));
        return ok();
    }

    static JSONObject auth(Store s, JSONObject u) throws Exception {
        return ok().put("accessToken", s.newToken(u.getInt("userId"))).put("userProfile", profile(s, u, u.getInt("userId")));
    }

    static JSONObject register(Store s, BackendServer.Req r) throws Exception {
        int way = r.i("regWay", 0);
        JSONObject u = new JSONObject().put("regWay", way).put("signInfo", "").put("experience", 0).put("sex", r.i("sex", 0));
        String nick = r.str("nickName");
        if (way == 0) {
            String email = r.need("email").trim(), pwd = r.need("passwd");
            r.need("nickName");
            if (isMobile(email)) {
                if (findUser(s, "mobile", email) != null) throw err(11016, "mobile registered");
                u.put("mobile", email);
            } else {
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw err(11013, "bad e-mail");
                if (findUser(s, "email", email) != null) throw err(11002, "e-mail registered");
                u.put("email", email);
            }
            u.put("passwd", pwd);
        } else if (way == 4) {
            String mobile = r.need("thirdPlatformAccount").trim(), pwd = r.need("passwd");
            r.need("nickName");
            if (!isMobile(mobile)) throw err(11015, "bad mobile");
            if (findUser(s, "mobile", mobile) != null) throw err(11016, "mobile registered");
            checkCaptcha(s, mobile, r.str("captcha"));
            u.put("mobile", mobile).put("passwd", pwd);
        } else if (way >= 1 && way <= 3) {
            String account = r.need("thirdPlatformAccount");
            for (JSONObject o : s.users.values()) {
                if (o.optInt("regWay", -1) == way && account.equals(o.optString("thirdPlatformAccount"))) throw err(11003, "account exists");
            }
            u.put("thirdPlatformAccount", account);
            if (r.has("wxOpenId")) u.put("wxOpenId", r.str("wxOpenId"));
            if (r.has("headimgurl")) u.put("headimgurl", r.str("headimgurl"));
        } else {
            throw err(11007, "bad regWay");
        }
        int id = s.newId();
        u.put("userId", id).put("nickName", nick == null ? "user" + id : nick).put("registerTime", s.now());
        s.users.put(id, u);
        String babyNick = r.str("babyNickName");
        if (babyNick != null) {
            JSONObject b = new JSONObject().put("id", s.newId()).put("userId", id).put("babyNickname", babyNick)
                    .put("babySex", r.i("babySex", 1)).put("babyBirthday", r.str("babyBirthDay", "")).put("headImageUrl", "");
            s.babies.put(b.getInt("id"), b);
        }
        return auth(s, u);
    }

    static JSONObject login(Store s, BackendServer.Req r) throws Exception {
        int way = r.i("loginWay", 0);
        String account = r.need("userAccount").trim();
        if (way == 0) {
            String pwd = r.need("userPwd");
            JSONObject u = findUser(s, isMobile(account) ? "mobile" : "email", account);
            if (u == null) throw err(11004, "account does not exist");
            if (!pwd.equals(u.optString("passwd"))) throw err(11005, "wrong password");
            return auth(s, u);
        }
        for (JSONObject u : s.users.values()) {
            if (u.optInt("regWay", -1) == way
                    && (account.equals(u.optString("thirdPlatformAccount")) || account.equals(u.optString("wxOpenId")))) {
                return auth(s, u);
            }
        }
        throw err(11004, "account does not exist");
    }

    static JSONObject updateProfile(Store s, BackendServer.Req r) throws Exception {
        if (r.has("sign")) r.me.put("signInfo", r.str("sign"));
        if (r.has("sex")) r.me.put("sex", r.i("sex", 0));
        if (r.has("nickName") && !r.str("nickName").trim().isEmpty()) r.me.put("nickName", r.str("nickName").trim());
        return ok();
    }

    static JSONObject userImage(Store s, BackendServer.Req r, String key) throws Exception {
        if (r.files.isEmpty()) throw err(10012, "no file");
        JSONObject pic = s.saveFile(key.equals("headImage") ? "h" : "b", r.files.get(r.files.size() - 1));
        r.me.put(key, pic.getString("picUrl"));
        return ok().put("picUrl", pic.getString("picUrl"));
    }

    static JSONObject friendship(Store s, BackendServer.Req r) throws Exception {
        int fid = r.i("friendId", 0);
        JSONObject u = s.user(fid);
        if (u == null) throw err(11007, "no such user");
        int type = s.friendType(r.uid(), fid);
        return okResult(Store.pick(u, "userId", "nickName", "sex", "city", "province")
                .put("sign", u.optString("signInfo")).put("friendship", type >= 0 ? 2 : 0).put("friendType", Math.max(type, 0))
                .put("country", "").put("safflowerNum", safflowers(s, fid)).put("experience", u.optInt("experience")));
    }

    static JSONObject location(Store s, BackendServer.Req r) throws Exception {
        if (!r.has("latitude") || !r.has("longitude")) throw err(11011, "missing location");
        r.me.put("latitude", r.d("latitude", 0)).put("longitude", r.d("longitude", 0));
        for (String k : new String[]{"city", "province", "fullAddress"}) if (r.has(k)) r.me.put(k, r.str(k));
        return ok();
    }

    /** Baby plan values, computed from evaluations and activities. */
    static JSONObject artValue(Store s, int uid) throws Exception {
        JSONObject me = scores(s, uid);
        int below = 0, others = 0;
        for (int id : s.users.keySet()) {
            if (id == uid) continue;
            others++;
            if (scores(s, id).getInt("total") < me.getInt("total")) below++;
        }
        me.put("rank", others == 0 ? 100 : below * 100 / others);
        me.remove("total");
        return me;
    }

    private static JSONObject scores(Store s, int uid) throws Exception {
        List<Integer> played = new ArrayList<>();
        int time = 0;
        for (JSONObject e : s.evaluations) {
            if (e.getInt("userId") != uid) continue;
            time += e.getInt("playGameTime");
            if (!played.contains(e.getInt("gameTutorialsId"))) played.add(e.getInt("gameTutorialsId"));
        }
        int organize = 0, participate = 0;
        for (JSONObject a : s.activities.values()) {
            if (a.getInt("createUser") == uid) organize++;
            else if (Activities.participant(a, uid) != null) participate++;
        }
        JSONObject out = new JSONObject().put("playGameNum", played.size()).put("playGameTime", time)
                .put("participateActivityNum", participate).put("organizeActivityNum", organize);
        String[] keys = {"artValue", "socialValue", "iqValue", "eqValue", "sportValue"};
        for (String k : keys) out.put(k, 0);
        JSONArray abilities = s.catalogue.getJSONArray("abilities");
        for (int g : played) {
            JSONObject t = s.tutorials.get(g);
            if (t == null) continue;
            JSONArray ab = t.optJSONArray("ability");
            for (int i = 0; ab != null && i < ab.length(); i++) {
                for (int j = 0; j < abilities.length(); j++) {
                    JSONObject a = abilities.getJSONObject(j);
                    if (a.getInt("categoryId") == ab.getInt(i) && a.has("value")) {
                        out.put(a.getString("value"), Math.min(100, out.getInt(a.getString("value")) + 10));
                    }
                }
            }
        }
        int total = (organize + participate) * 5;
        for (String k : keys) total += out.getInt(k);
        return out.put("socialValue", Math.min(100, out.getInt("socialValue") + (organize + participate) * 5)).put("total", total);
    }

    static JSONObject babySave(Store s, BackendServer.Req r) throws Exception {
        JSONObject b;
        if (r.path.contains("/modify")) {
            b = s.babies.get(r.i("babyId", 0));
            if (b == null || b.getInt("userId") != r.uid()) throw err(11006, "invalid baby id");
        } else {
            r.need("nickName");
            b = new JSONObject().put("id", s.newId()).put("userId", r.uid()).put("headImageUrl", "").put("babySex", 1).put("babyBirthday", "");
            s.babies.put(b.getInt("id"), b);
        }
        if (r.has("nickName")) b.put("babyNickname", r.str("nickName"));
        if (r.has("birthday")) {
            if (Store.ageMonths(r.str("birthday")) < 0) throw err(10009, "bad birthday");
            b.put("babyBirthday", r.str("birthday"));
        }
        if (r.has("sex")) {
            int sex = r.i("sex", 0);
            if (sex != 1 && sex != 2) throw err(10010, "bad sex");
            b.put("babySex", sex);
        }
        if (!r.files.isEmpty()) b.put("headImageUrl", s.saveFile("baby", r.files.get(r.files.size() - 1)).getString("picUrl"));
        return okId(b.getInt("id"));
    }

    static JSONObject babyDelete(Store s, BackendServer.Req r) throws Exception {
        JSONObject b = s.babies.get(r.i("babyId", 0));
        if (b == null || b.getInt("userId") != r.uid()) throw err(11006, "invalid baby id");
        s.babies.remove(b.getInt("id"));
        return ok();
    }

    static JSONObject babyList(Store s, BackendServer.Req r) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : babiesOf(s, r.uid())) out.add(babyWithImpress(s, b));
        return page(out, r);
    }

    static JSONObject activityBabies(Store s, BackendServer.Req r) throws Exception {
        JSONObject a = s.activities.get(r.i("activityId", 0));
        if (a == null) throw err(23003, "invalid activity id");
        List<Integer> users = new ArrayList<>();
        users.add(a.getInt("createUser"));
        JSONArray ps = a.getJSONArray("participators");
        for (int i = 0; i < ps.length(); i++) if (!users.contains(ps.getJSONObject(i).getInt("userId"))) users.add(ps.getJSONObject(i).getInt("userId"));
        List<JSONObject> out = new ArrayList<>();
        for (int u : users) for (JSONObject b : babiesOf(s, u)) out.add(babyWithImpress(s, b));
        return page(out, r);
    }

    static JSONObject pin(Store s, BackendServer.Req r) throws Exception {
        JSONObject b = s.babies.get(r.i("babyId", 0));
        if (b == null) throw err(11006, "invalid baby id");
        List<Integer> tagIds = r.ints("tagId");
        if (tagIds.isEmpty()) throw err(11001, "missing tagId");
        List<String> names = new ArrayList<>();
        JSONArray tags = s.catalogue.getJSONArray("impressionTags");
        for (int tag : tagIds) {
            String name = null;
            for (int i = 0; i < tags.length(); i++) if (tags.getJSONObject(i).getInt("id") == tag) name = tags.getJSONObject(i).getString("tagName");
            if (name == null) throw err(11007, "invalid tag");
            if (!s.pins.add(r.uid() + ":" + b.getInt("id") + ":" + tag)) continue;
            s.impressions.merge(b.getInt("id") + ":" + tag, 1, Integer::sum);
            names.add(name);
        }
        if (names.isEmpty()) throw err(21002, "impression exists");
        if (b.getInt("userId") != r.uid()) {
            s.message(b.getInt("userId"), r.uid(), 0, 10, new JSONObject()
                    .put("title", b.optString("babyNickname") + "\u7684\u5370\u8c61\u662f" + String.join(",", names)).toString(), 1);
        }
        return ok();
    }

    static JSONObject tags(Store s, BackendServer.Req r) throws Exception {
        int type = r.i("type", 0);
        List<JSONObject> out = new ArrayList<>();
        JSONArray tags = s.catalogue.getJSONArray("impressionTags");
        for (int i = 0; i < tags.length(); i++) if (tags.getJSONObject(i).optInt("type") == type) out.add(tags.getJSONObject(i));
        return page(out, r);
    }

    static JSONObject growth(Store s, BackendServer.Req r) throws Exception {
        List<Integer> ages = r.ints("age");
        if (ages.isEmpty() && r.me != null) {
            for (JSONObject b : babiesOf(s, r.uid())) {
                int m = Store.ageMonths(b.optString("babyBirthday"));
                if (m >= 0) ages.add(m);
            }
        }
        JSONArray groups = s.catalogue.getJSONArray("growth");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject g = groups.getJSONObject(i);
            boolean fits = ages.isEmpty();
            for (int a : ages) fits |= a >= g.getInt("minAge") && a <= g.getInt("maxAge");
            if (!fits) continue;
            JSONArray list = new JSONArray();
            JSONArray src = g.getJSONArray("list");
            for (int j = 0; j < src.length(); j++) {
                JSONObject c = new JSONObject(src.getJSONObject(j).toString());
                JSONObject p = s.products.get(c.optInt("relationProduct"));
                c.put("relationProduct", p == null ? 0 : p.getInt("id"));
                c.put("productPic", p == null ? "" : p.optString("productStandardImage"));
                c.put("productName", p == null ? "" : p.optString("productName"));
                list.put(c);
            }
            out.add(new JSONObject().put("pic", g.optString("pic")).put("summary", g.optString("summary")).put("list", list));
        }
        return page(out, 1, Math.max(1, out.size()));
    }
}
