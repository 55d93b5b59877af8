/*
 * Stands in for the backend's catalogue domains (api.md 2.5, 2.7, 2.8, 2.10, 2.12): game tutorials,
 * old games, products, weekend places, albums, talents, the reference lists, favorites and shares.
 */
package server;

import static server.BackendServer.err;
import static server.BackendServer.ok;
import static server.BackendServer.okResult;
import static server.BackendServer.page;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Games {

    static void register(Map<String, BackendServer.H> r) throws Exception {
        r.put("/m/keyword/list", (s, q) -> {
            List<Object> l = list(s.catalogue.getJSONArray("keywords"));
            int top = q.i("top", 0);
            return page(top > 0 && top < l.size() ? l.subList(0, top) : l, 1, Math.max(1, l.size()));
        });
        r.put("/m/gametutorials/ages/list", (s, q) -> all(s.catalogue.getJSONArray("ages")));
        r.put("/m/gametutorials/ability/list", (s, q) -> all(s.catalogue.getJSONArray("abilities")));
        r.put("/m/gametutorials/category/list", (s, q) -> all(s.catalogue.getJSONArray("categories")));
        r.put("/m/weekend/type/list", (s, q) -> all(s.catalogue.getJSONArray("weekendTypes")));

        r.put("/m/gametutorials/list", Games::tutorialList);
        r.put("/m/weekend/list", Games::weekendList);
        r.put("/m/gametutorials/load", (s, q) -> okResult(new JSONObject().put("gameTutorials", tutorial(s, tutorialOf(s, q), q.uid(), true))));
        r.put("/m/gametutorials/record_visit_num", (s, q) -> {
            JSONObject t = tutorialOf(s, q);
            t.put("visitNum", t.optInt("visitNum") + 1);
            return ok();
        });
        r.put("/m/l/gametutorials/evaluate", (s, q) -> {
            JSONObject t = tutorialOf(s, q);
            s.evaluations.add(new JSONObject().put("userId", q.uid()).put("gameTutorialsId", t.getInt("id"))
                    .put("playGameTime", Math.max(0, q.i("playGameTime", 0))).put("time", s.now()));
            return ok();
        });
        r.put("/m/l/gametutorials/favorite", (s, q) -> {
            JSONObject t = tutorialOf(s, q);
            addFavorite(s, q.uid(), 3, t.getInt("id"));
            s.feed(q.uid(), 4, t.getInt("id"), t.optString("title"), new JSONArray().put(pic(t.optString("coverImage"))).toString(), 2);
            return okResult(s.favoriteCount(3, t.getInt("id")));
        });
        r.put("/m/l/gametutorials/unfavorite", (s, q) -> {
            JSONObject t = tutorialOf(s, q);
            removeFavorite(s, q.uid(), 3, t.getInt("id"));
            return okResult(s.favoriteCount(3, t.getInt("id")));
        });
        r.put("/m/gametutorials/favorite/users", (s, q) -> {
            JSONObject t = tutorialOf(s, q);
            List<JSONObject> users = new ArrayList<>();
            for (JSONObject f : s.favorites.values()) {
                if (f.getInt("contentType") == 3 && f.getInt("contentId") == t.getInt("id")) users.add(simpleUser(s, f.getInt("userId")));
            }
            return page(users, q);
        });
        r.put("/m/gametutorials/relationposts", (s, q) -> {
            int id = tutorialOf(s, q).getInt("id");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : Social.newest(s.posts.values(), "postId")) {
                if (p.optInt("gameId") != id || p.getInt("status") != 0 || p.getInt("shareType") != 2) continue;
                JSONObject u = s.user(p.getInt("userId"));
                // a DiaryItem, with the flat fields of GameRelationDiary (pics as JSON text)
                out.add(Social.diaryItem(s, p, q.uid()).put("postId", p.getInt("postId")).put("userId", p.getInt("userId"))
                        .put("nickName", u.optString("nickName")).put("headImage", u.optString("headImage")).put("text", p.optString("content"))
                        .put("pic", p.optString("attachment").split(",")[0]).put("pics", p.getJSONArray("pics").toString())
                        .put("picWidth", p.optInt("imageWidth")).put("picHeight", p.optInt("imageHeight")));
            }
            return page(out, q);
        });
        r.put("/m/l/gametutorials/suggest", (s, q) -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : tutorials(s, null, q.uid(), true)) out.add(new JSONObject().put("gameTutorials", tutorial(s, t, q.uid(), false)));
            return page(out, q);
        });
        r.put("/m/gametutorials/relation_product", (s, q) -> {
            JSONArray ids = tutorialOf(s, q).optJSONArray("products");
            List<JSONObject> out = new ArrayList<>();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject p = s.products.get(ids.getInt(i));
                if (p != null) out.add(product(s, p, q.uid()));
            }
            return page(out, q);
        });
        r.put("/m/play_actitvites/template/detail", (s, q) -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : s.templates.values()) out.add(tutorial(s, t, q.uid(), true));
            return page(out, q);
        });
        r.put("/m/play_actitvites/template/simple", (s, q) -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject t : s.templates.values()) out.add(Store.pick(t, "id", "title", "coverImage"));
            return page(out, q);
        });

        r.put("/m/product/load", (s, q) -> okResult(product(s, productOf(s, q), q.uid())));
        r.put("/m/product/list", Games::productList);
        r.put("/m/l/product/like", (s, q) -> {
            JSONObject p = productOf(s, q);
            addFavorite(s, q.uid(), 2, p.getInt("id"));
            s.feed(q.uid(), 5, p.getInt("id"), p.optString("productName"), new JSONArray().put(pic(p.optString("productStandardImage"))).toString(), 2);
            return ok();
        });
        r.put("/m/l/product/unlike", (s, q) -> {
            removeFavorite(s, q.uid(), 2, productOf(s, q).getInt("id"));
            return ok();
        });

        r.put("/m/game/load", (s, q) -> okResult(game(s, gameOf(s, q), q.uid())));
        r.put("/m/game/list", (s, q) -> {
            List<JSONObject> out = new ArrayList<>();
            int type = q.i("gameType", 0);
            for (JSONObject g : s.games.values()) if (type == 0 || g.optInt("gameType") == type) out.add(game(s, g, q.uid()));
            return page(out, q);
        });
        r.put("/m/game/relation_show", (s, q) -> {
            int id = gameOf(s, q).getInt("id");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : Social.newest(s.posts.values(), "postId")) {
                if (p.optInt("gameId") == id && p.getInt("status") == 0 && p.getInt("shareType") == 2) {
                    String first = p.optString("attachment").split(",")[0];
                    out.add(new JSONObject().put("postId", p.getInt("postId")).put("pic", first).put("text", p.optString("content")));
                }
            }
            return page(out, 1, Math.max(1, q.i("top", 3)));
        });
        r.put("/m/l/game/like", (s, q) -> {
            addFavorite(s, q.uid(), 1, gameOf(s, q).getInt("id"));
            return ok();
        });

        r.put("/m/gametutorials/album/list", (s, q) -> albumList(s, q, s.playAlbums, 4));
        r.put("/m/toys/album/list", (s, q) -> albumList(s, q, s.toyAlbums, 5));
        r.put("/m/gametutorials/album/load", (s, q) -> okResult(album(s, albumOf(s, q, s.playAlbums), 4, q.uid())));
        r.put("/m/toys/album/load", (s, q) -> okResult(album(s, albumOf(s, q, s.toyAlbums), 5, q.uid())));
        r.put("/m/gametutorials/album/detail", Games::playAlbumDetail);
        r.put("/m/toys/album/detail", Games::toyAlbumDetail);
        r.put("/m/gametutorials/album/relation", (s, q) -> {
            JSONObject a = albumOf(s, q, s.playAlbums);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject o : s.playAlbums.values()) {
                if (o != a && o.getInt("id") != 0 && o.getInt("minAge") <= a.getInt("maxAge") && o.getInt("maxAge") >= a.getInt("minAge")) {
                    out.add(album(s, o, 4, q.uid()));
                }
            }
            return page(out, q);
        });
        r.put("/m/l/gametutorials/album/favorite", (s, q) -> fav(s, q.uid(), 4, albumOf(s, q, s.playAlbums), true));
        r.put("/m/l/gametutorials/album/unfavorite", (s, q) -> fav(s, q.uid(), 4, albumOf(s, q, s.playAlbums), false));
        r.put("/m/l/toys/album/favorite", (s, q) -> fav(s, q.uid(), 5, albumOf(s, q, s.toyAlbums), true));
        r.put("/m/l/toys/album/unfavorite", (s, q) -> fav(s, q.uid(), 5, albumOf(s, q, s.toyAlbums), false));

        r.put("/m/talent/load", (s, q) -> okResult(talent(s, talentOf(s, q), q.uid())));
        r.put("/m/l/talent/follow_list", (s, q) -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject u : s.users.values()) if (s.follows.contains(q.uid() + ":" + u.getInt("userId"))) out.add(talent(s, u, q.uid()));
            return page(out, q);
        });
        r.put("/m/talent/fans", (s, q) -> {
            int id = talentOf(s, q).getInt("userId");
            List<JSONObject> out = new ArrayList<>();
            for (String f : s.follows) if (f.endsWith(":" + id)) out.add(simpleUser(s, Integer.parseInt(f.substring(0, f.indexOf(':')))));
            out.sort(Comparator.comparingInt(o -> o.optInt("userId")));
            return page(out, q);
        });
        r.put("/m/l/talent/follow", (s, q) -> {
            int id = talentOf(s, q).getInt("userId");
            if (!s.follows.add(q.uid() + ":" + id)) throw err(20001, "already following");
            return okResult(fans(s, id));
        });
        r.put("/m/l/talent/unfollow", (s, q) -> {
            int id = talentOf(s, q).getInt("userId");
            if (!s.follows.remove(q.uid() + ":" + id)) throw err(20002, "not following");
            return okResult(fans(s, id));
        });

        r.put("/m/share/new", (s, q) -> {
            String key = q.i("relationType", 0) + ":" + q.i("relationId", 0);
            s.shares.merge(key, 1, Integer::sum);
            return okResult(s.shares.get(key));
        });
        r.put("/m/l/post/updateShare", (s, q) -> {
            String key = "0:" + Social.postOf(s, q).getInt("postId");
            s.shares.merge(key, 1, Integer::sum);
            return okResult(s.shares.get(key));
        });
        r.put("/m/banner/load", (s, q) -> {
            JSONArray b = s.catalogue.getJSONArray("banners");
            for (int i = 0; i < b.length(); i++) if (b.getJSONObject(i).optInt("position") == q.i("position", 0)) return okResult(b.getJSONObject(i));
            throw err(14001, "banner not found");
        });
        r.put("/m/banner/v2/index", (s, q) -> {
            List<Object> l = list(s.catalogue.getJSONArray("banners"));
            int top = q.i("top", 0);
            return page(top > 0 && top < l.size() ? l.subList(0, top) : l, 1, Math.max(1, l.size()));
        });
        r.put("/m/app/startup_image", (s, q) -> okResult(s.catalogue.getJSONArray("banners").getJSONObject(0)));
        r.put("/m/l/favorite/list", Games::favoriteList);
        r.put("/m/l/favorite/delete", (s, q) -> {
            JSONObject f = s.favorites.get(q.i("favoriteId", 0));
            if (f == null || f.getInt("userId") != q.uid()) throw err(13001, "invalid favorite id");
            s.favorites.remove(f.getInt("id"));
            return ok();
        });
    }

    // ---------------------------------------------------------------- helpers

    static List<Object> list(JSONArray a) {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.opt(i));
        return l;
    }

    static JSONObject all(JSONArray a) throws Exception {
        return page(list(a), 1, Math.max(1, a.length()));
    }

    static JSONObject pic(String path) throws Exception {
        return new JSONObject().put("picUrl", path).put("info", "").put("width", 400).put("height", 300);
    }

    static JSONObject simpleUser(Store s, int id) throws Exception {
        JSONObject u = s.user(id);
        return new JSONObject().put("userId", id).put("nickName", u == null ? "" : u.optString("nickName"))
                .put("headImage", u == null ? "" : u.optString("headImage"));
    }

    static void addFavorite(Store s, int uid, int type, int contentId) throws Exception {
        if (s.favorite(uid, type, contentId) != null) throw err(13002, "already favorited");
        JSONObject f = new JSONObject().put("id", s.newId()).put("userId", uid).put("contentType", type)
                .put("contentId", contentId).put("updateTime", s.now()).put("status", 0);
        s.favorites.put(f.getInt("id"), f);
    }

    static void removeFavorite(Store s, int uid, int type, int contentId) throws Exception {
        JSONObject f = s.favorite(uid, type, contentId);
        if (f == null) throw err(12004, "not favorited");
        s.favorites.remove(f.getInt("id"));
    }

    static JSONObject fav(Store s, int uid, int type, JSONObject album, boolean add) throws Exception {
        if (add) addFavorite(s, uid, type, album.getInt("id"));
        else removeFavorite(s, uid, type, album.getInt("id"));
        return okResult(s.favoriteCount(type, album.getInt("id")));
    }

    // ---------------------------------------------------------------- tutorials

    static JSONObject tutorialOf(Store s, BackendServer.Req r) throws Exception {
        if (!r.has("gameTutorialsId")) throw err(19008, "missing game tutorial id");
        JSONObject t = s.tutorials.get(r.i("gameTutorialsId", 0));
        if (t == null) t = s.templates.get(r.i("gameTutorialsId", 0));
        if (t == null) throw err(19003, "invalid game tutorial id");
        return t;
    }

    static JSONArray categories(Store s, JSONArray ids, String list) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray all = s.catalogue.getJSONArray(list);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            for (int j = 0; j < all.length(); j++) {
                if (all.getJSONObject(j).getInt("categoryId") == ids.getInt(i)) out.put(Store.pick(all.getJSONObject(j), "categoryId", "categoryName"));
            }
        }
        return out;
    }

    /** GameTutorialsData as the viewer sees it. */
    static JSONObject tutorial(Store s, JSONObject t, int viewer, boolean full) throws Exception {
        int id = t.getInt("id");
        JSONObject talent = s.user(t.optInt("talentId"));
        int posts = 0;
        for (JSONObject p : s.posts.values()) if (p.optInt("gameId") == id && p.getInt("status") == 0) posts++;
        JSONObject o = Store.pick(t, "id", "title", "summarize", "minAge", "maxAge", "coverImage", "coverImageWidth", "converImageHeight",
                        "talentId", "gameTutorialType", "submitTime", "province", "city", "latitude", "longitude")
                .put("talentNickName", talent == null ? "" : talent.optString("nickName"))
                .put("talentHeadImage", talent == null ? "" : talent.optString("headImage"))
                .put("favoriteNum", s.favoriteCount(3, id)).put("hasLike", s.favorite(viewer, 3, id) != null ? 1 : 0)
                .put("commentNum", s.commentCount(4, id)).put("shareNum", s.shareCount(0, id)).put("visitNum", t.optInt("visitNum"))
                .put("hasProps", t.has("products") ? t.getJSONArray("products").length() : 0).put("relationPostNum", posts)
                .put("ability", categories(s, t.optJSONArray("ability"), "abilities"))
                .put("category", categories(s, t.optJSONArray("category"), "categories"));
        o.put("pics", t.has("steps") ? t.getJSONArray("steps").toString() : "[]");
        return o;
    }

    /** Tutorials filtered by the request (r may be null: all), sorted. */
    static List<JSONObject> tutorials(Store s, BackendServer.Req r, int viewer, boolean all) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        List<Integer> ages = new ArrayList<>();
        if (r != null && !r.has("queryAll") && r.me != null && !all) {
            for (JSONObject b : Accounts.babiesOf(s, viewer)) {
                int m = Store.ageMonths(b.optString("babyBirthday"));
                if (m >= 0) ages.add(m);
            }
        }
        for (JSONObject t : s.tutorials.values()) {
            if (r != null) {
                if (r.has("talentId") && t.optInt("talentId") != r.i("talentId", 0)) continue;
                if (r.has("categoryType") && !contains(t.optJSONArray("category"), r.i("categoryType", 0))) continue;
                if (r.has("abilityType") && !contains(t.optJSONArray("ability"), r.i("abilityType", 0))) continue;
                if (r.has("weekendType") && t.optInt("weekendType") != r.i("weekendType", 0)) continue;
                if (r.has("minAge") && t.optInt("maxAge") < r.i("minAge", 0)) continue;
                if (r.has("maxAge") && t.optInt("minAge") > r.i("maxAge", 0)) continue;
                if (r.has("city") && !t.optString("city").replace("\u5e02", "").equals(r.str("city").replace("\u5e02", ""))) continue;
                String kw = r.str("gameKeyword");
                if (kw != null && !(t.optString("title").contains(kw) || t.optString("summarize").contains(kw))) continue;
                if (!ages.isEmpty()) {
                    boolean fits = false;
                    for (int a : ages) fits |= a >= t.optInt("minAge") && a <= t.optInt("maxAge");
                    if (!fits) continue;
                }
            }
            out.add(t);
        }
        if (r != null && r.has("latitude") && r.has("longitude") && r.d("latitude", 0) != 0) {
            double lat = r.d("latitude", 0), lng = r.d("longitude", 0);
            out.sort(Comparator.comparingDouble(t -> t.has("latitude") ? Store.km(lat, lng, t.optDouble("latitude"), t.optDouble("longitude")) : 1e9));
        } else {
            out.sort((a, b) -> Long.compare(b.optLong("submitTime"), a.optLong("submitTime")));
        }
        return out;
    }

    static boolean contains(JSONArray a, int v) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optInt(i) == v) return true;
        return false;
    }

    static JSONObject tutorialList(Store s, BackendServer.Req r) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : tutorials(s, r, r.uid(), false)) out.add(new JSONObject().put("gameTutorials", tutorial(s, t, r.uid(), false)));
        return page(out, r).put("activitiesCount", Activities.nearbyCount(s, r));
    }

    static JSONObject weekendList(Store s, BackendServer.Req r) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : tutorials(s, r, r.uid(), true)) {
            if (t.optInt("weekendType") > 0) out.add(new JSONObject().put("gameTutorials", tutorial(s, t, r.uid(), false)));
        }
        return page(out, r).put("activitiesCount", Activities.nearbyCount(s, r));
    }

    // ---------------------------------------------------------------- products and old games

    static JSONObject productOf(Store s, BackendServer.Req r) throws Exception {
        JSONObject p = s.products.get(r.i("productId", 0));
        if (p == null) throw err(11007, "invalid product id");
        return p;
    }

    static JSONObject product(Store s, JSONObject p, int viewer) throws Exception {
        int id = p.getInt("id");
        int suggest = 0;
        for (JSONObject t : s.tutorials.values()) if (contains(t.optJSONArray("products"), id)) suggest++;
        return new JSONObject(p.toString()).put("likeNum", s.favoriteCount(2, id)).put("hasLike", s.favorite(viewer, 2, id) != null ? 1 : 0)
                .put("commentNum", 0).put("suggestNum", suggest);
    }

    static JSONObject productList(Store s, BackendServer.Req r) throws Exception {
        JSONObject base = r.has("productId") ? productOf(s, r) : null;
        List<JSONObject> out = new ArrayList<>();
        int min = r.i("forAgesMin", -1), max = r.i("forAgesMax", -1);
        for (JSONObject p : s.products.values()) {
            if (base != null && (p == base || p.getInt("forAgesMin") > base.getInt("forAgesMax") || p.getInt("forAgesMax") < base.getInt("forAgesMin"))) continue;
            if (min >= 0 && p.getInt("forAgesMax") < min) continue;
            if (max >= 0 && p.getInt("forAgesMin") > max) continue;
            if (r.has("productCategoryId") && p.optInt("productCategoryId") != r.i("productCategoryId", 0)) continue;
            out.add(product(s, p, r.uid()));
        }
        if (r.i("orderBy", 0) == 2) out.sort((a, b) -> b.optInt("likeNum") - a.optInt("likeNum"));
        return page(out, r);
    }

    static JSONObject gameOf(Store s, BackendServer.Req r) throws Exception {
        JSONObject g = s.games.get(r.i("gameId", 0));
        if (g == null) throw err(11007, "invalid game id");
        return g;
    }

    static JSONObject game(Store s, JSONObject g, int viewer) throws Exception {
        int id = g.getInt("id");
        return new JSONObject(g.toString()).put("hasLike", s.favorite(viewer, 1, id) != null ? 1 : 0).put("likeNum", s.favoriteCount(1, id));
    }

    // ---------------------------------------------------------------- albums

    static JSONObject albumOf(Store s, BackendServer.Req r, Map<Integer, JSONObject> albums) throws Exception {
        if (!r.has("albumId")) throw err(25001, "missing album id");
        JSONObject a = albums.get(r.i("albumId", 0));
        if (a == null || a.getInt("id") == 0) throw err(11007, "invalid album id");
        return a;
    }

    /** SpecialData wrapper {type, album}. kind 4 game album, 5 toy album (favorite contentType and comeFrom - 3). */
    static JSONObject album(Store s, JSONObject a, int kind, int viewer) throws Exception {
        int id = a.getInt("id");
        JSONObject al = Store.pick(a, "id", "albumName", "minAge", "maxAge", "albumDesc", "coverImage", "coverImageWidth", "coverImageHeight")
                .put("likeNum", s.favoriteCount(kind, id)).put("shareNum", s.shareCount(kind, id))
                .put("commentNum", s.commentCount(kind + 3, id)).put("hasLike", s.favorite(viewer, kind, id) != null ? 1 : 0);
        return new JSONObject().put("type", a.optInt("type", 2)).put("album", al);
    }

    static JSONObject albumList(Store s, BackendServer.Req r, Map<Integer, JSONObject> albums, int kind) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : albums.values()) out.add(album(s, a, kind, r.uid()));
        return page(out, r);
    }

    static JSONObject playAlbumDetail(Store s, BackendServer.Req r) throws Exception {
        JSONObject a = albumOf(s, r, s.playAlbums);
        JSONArray ids = a.optJSONArray("tutorials");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject t = s.tutorials.get(ids.getInt(i));
            if (t == null) continue;
            out.add(Store.pick(t, "title", "summarize", "coverImage", "coverImageWidth", "maxAge")
                    .put("coverImageHeight", t.optInt("converImageHeight")).put("id", a.getInt("id") * 1000 + i + 1)
                    .put("albumId", a.getInt("id")).put("gameTutorialsId", t.getInt("id")));
        }
        return page(out, r);
    }

    static JSONObject toyAlbumDetail(Store s, BackendServer.Req r) throws Exception {
        JSONObject a = albumOf(s, r, s.toyAlbums);
        JSONArray toys = a.optJSONArray("toys");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; toys != null && i < toys.length(); i++) {
            JSONObject t = toys.getJSONObject(i);
            JSONObject p = s.products.get(t.optInt("toysId"));
            JSONObject o = Store.pick(t, "toyTitle", "toyDesc", "toyPrice", "toyTaobaoUrl", "toyTaobaoCustomersUrl", "toysId")
                    .put("id", a.getInt("id") * 1000 + i + 1).put("albumId", a.getInt("id"))
                    .put("pics", t.has("pics") ? t.getJSONArray("pics").toString() : "[]");
            if (p != null) {
                if (!o.has("toyTitle")) o.put("toyTitle", p.optString("productName"));
                if (!o.has("toyDesc")) o.put("toyDesc", p.optString("productSummy"));
                if (!o.has("toyTaobaoUrl")) o.put("toyTaobaoUrl", p.optString("productUrl"));
                if (!t.has("pics")) o.put("pics", new JSONArray().put(pic(p.optString("productStandardImage"))).toString());
            }
            out.add(o);
        }
        return page(out, r);
    }

    // ---------------------------------------------------------------- talents

    static JSONObject talentOf(Store s, BackendServer.Req r) throws Exception {
        if (!r.has("talentId")) throw err(19001, "missing talent id");
        JSONObject u = s.user(r.i("talentId", 0));
        if (u == null || u.optInt("talent") != 1) throw err(19002, "invalid talent id");
        return u;
    }

    static int fans(Store s, int talentId) throws Exception {
        int n = 0;
        for (String f : s.follows) if (f.endsWith(":" + talentId)) n++;
        return n;
    }

    static JSONObject talent(Store s, JSONObject u, int viewer) throws Exception {
        int id = u.getInt("userId");
        int favs = 0, visits = 0;
        for (JSONObject t : s.tutorials.values()) {
            if (t.optInt("talentId") == id) {
                favs += s.favoriteCount(3, t.getInt("id"));
                visits += t.optInt("visitNum");
            }
        }
        return new JSONObject().put("talentId", id).put("nickName", u.optString("nickName")).put("fansNum", fans(s, id))
                .put("favoriteNum", favs).put("visitNum", visits).put("spaceVisitNum", visits)
                .put("talentHeadImg", u.optString("headImage")).put("talentSpaceImg", u.optString("talentSpaceImg"))
                .put("followed", s.follows.contains(viewer + ":" + id) ? 1 : 0).put("signInfo", u.optString("signInfo"));
    }

    // ---------------------------------------------------------------- favorites

    static JSONObject favoriteList(Store s, BackendServer.Req r) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : Social.newest(s.favorites.values(), "id")) {
            if (f.getInt("userId") != r.uid()) continue;
            int id = f.getInt("contentId");
            String title = "", content = "", pic = "";
            JSONObject c;
            switch (f.getInt("contentType")) {
                case 1:
                    c = s.games.get(id);
                    if (c != null) {
                        title = c.optString("title");
                        content = c.optString("tag");
                        pic = c.optString("picIcon");
                    }
                    break;
                case 2:
                    c = s.products.get(id);
                    if (c != null) {
                        title = c.optString("productName");
                        content = c.optString("productSummy");
                        pic = c.optString("productStandardImage");
                    }
                    break;
                case 3:
                    c = s.tutorials.get(id);
                    if (c != null) {
                        title = c.optString("title");
                        content = c.optString("summarize");
                        pic = c.optString("coverImage");
                    }
                    break;
                default:
                    c = (f.getInt("contentType") == 4 ? s.playAlbums : s.toyAlbums).get(id);
                    if (c != null) {
                        title = c.optString("albumName");
                        content = c.optString("albumDesc");
                        pic = c.optString("coverImage");
                    }
            }
            out.add(new JSONObject(f.toString()).put("title", title).put("content", content).put("pic", pic));
        }
        return page(out, r);
    }
}
