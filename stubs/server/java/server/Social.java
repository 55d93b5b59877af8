/*
 * Stands in for the backend's social domains (api.md 2.3, 2.4, 2.9): diaries (posts), likes and
 * comments, the friend feed, generic comments, friends and family, groups, notices and chat.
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
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class Social {

    static void register(Map<String, BackendServer.H> r) throws Exception {
        r.put("/m/l/post/v2/list", (s, q) -> diaries(s, q, q.uid()));
        r.put("/m/post/v2/public_list", (s, q) -> diaries(s, q, q.i("friendId", 0)));
        r.put("/m/post/public_list", (s, q) -> diaries(s, q, q.i("friendId", 0)));
        r.put("/m/l/post/v2/new", Social::postNew);
        r.put("/m/l/post/new", Social::postNew);
        r.put("/m/l/post/delete", (s, q) -> {
            JSONObject p = postOf(s, q);
            if (p.getInt("userId") != q.uid()) throw err(12003, "not your diary");
            p.put("status", 1);
            for (JSONObject f : s.feeds.values()) if (f.getInt("eventType") == 1 && f.getInt("relationId") == p.getInt("postId")) f.put("status", 1);
            return ok();
        });
        r.put("/m/l/post/like", (s, q) -> {
            JSONObject p = postOf(s, q);
            if (!s.likes.add("post:" + q.uid() + ":" + p.getInt("postId"))) throw err(12002, "already liked");
            if (p.getInt("userId") != q.uid()) {
                s.message(p.getInt("userId"), q.uid(), 0, 2, new JSONObject().put("postId", p.getInt("postId"))
                        .put("pic", p.optString("attachment").split(",")[0]).toString(), 1);
            }
            return ok();
        });
        r.put("/m/l/post/cancellike", (s, q) -> {
            if (!s.likes.remove("post:" + q.uid() + ":" + postOf(s, q).getInt("postId"))) throw err(12004, "not liked");
            return ok();
        });
        r.put("/m/l/post/comment", Social::postComment);
        r.put("/m/l/post/v2/comment", Social::postComment);
        r.put("/m/l/post/comment/delete", (s, q) -> {
            JSONObject c = s.comments.get(q.i("commentId", 0));
            if (c == null) throw err(16002, "invalid comment id");
            if (c.getInt("userId") != q.uid()) throw err(16002, "not your comment");
            s.comments.values().removeIf(o -> o.optInt("id") == c.optInt("id") || o.optInt("rootId") == c.optInt("id"));
            return ok();
        });
        r.put("/m/game/familygame/v2/load", (s, q) -> {
            JSONObject p = postOf(s, q);
            if (!visible(s, p, q.uid())) throw err(12003, "private diary");
            return okResult(diaryItem(s, p, q.uid()));
        });
        r.put("/m/game/familygame/show", (s, q) -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : newest(s.posts.values(), "postId")) {
                if (p.getInt("status") == 0 && p.getInt("shareType") == 2) out.add(diaryItem(s, p, q.uid()));
            }
            return page(out, q);
        });
        r.put("/m/l/feed/v2/friend", (s, q) -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject p : newest(s.posts.values(), "postId")) {
                if (p.getInt("status") == 0 && p.getInt("userId") != q.uid() && s.isFriend(q.uid(), p.getInt("userId")) && visible(s, p, q.uid())) {
                    out.add(diaryItem(s, p, q.uid()));
                }
            }
            return page(out, q);
        });
        r.put("/m/l/feed/v20/friend", Social::feedList);
        r.put("/m/l/feed/friend", Social::feedList);
        r.put("/m/l/feed/like", (s, q) -> {
            JSONObject f = feedOf(s, q);
            if (!s.likes.add("feed:" + q.uid() + ":" + f.getInt("feedId"))) throw err(12002, "already liked");
            return ok();
        });
        r.put("/m/l/feed/unlike", (s, q) -> {
            if (!s.likes.remove("feed:" + q.uid() + ":" + feedOf(s, q).getInt("feedId"))) throw err(22001, "not liked");
            return ok();
        });
        r.put("/m/l/comment/new", Social::commentNew);
        r.put("/m/l/play_actitvites/discussion/new", (s, q) -> {
            q.p.put("comeFrom", new ArrayList<>(List.of("6")));
            if (q.has("activityId")) q.p.put("contentId", new ArrayList<>(List.of(q.str("activityId"))));
            return commentNew(s, q);
        });
        r.put("/m/comment/list_with_reply", (s, q) -> commentList(s, q, q.i("comeFrom", 0), q.i("contentId", 0)));
        r.put("/m/comment/list", (s, q) -> commentList(s, q, q.i("comeFrom", 0), q.i("contentId", 0)));
        r.put("/m/play_actitvites/discussion/list", (s, q) -> commentList(s, q, 6, q.i("activityId", q.i("contentId", 0))));

        r.put("/m/l/friend/list", (s, q) -> {
            List<JSONObject> out = new ArrayList<>();
            for (int id : s.friendIds(q.uid())) {
                out.add(new JSONObject().put("friendUserId", id).put("friendNickname", s.nick(id))
                        .put("headImgUrl", s.user(id).optString("headImage")).put("friendType", s.friendType(q.uid(), id)));
            }
            return page(out, q);
        });
        r.put("/m/l/friend/query", Social::friendQuery);
        r.put("/m/l/discover/nearby", Social::friendQuery);
        r.put("/m/l/friend/apply", (s, q) -> apply(s, q, "friend"));
        r.put("/m/l/friend/private_apply", (s, q) -> apply(s, q, "family"));
        r.put("/m/l/friend/accept_apply", (s, q) -> accept(s, q, "friend"));
        r.put("/m/l/friend/accept_private_apply", (s, q) -> accept(s, q, "family"));
        r.put("/m/l/friend/delete", (s, q) -> {
            int fid = q.i("friendId", 0);
            if (!s.isFriend(q.uid(), fid)) throw err(11009, "not friends");
            s.friends.get(q.uid()).remove(fid);
            s.friends.get(fid).remove(q.uid());
            return ok();
        });

        r.put("/m/l/user/group/list", (s, q) -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject g : s.groups.values()) {
                if (g.getInt("createUser") == q.uid() || contains(g.getJSONArray("memberIds"), q.uid())) out.add(group(g));
            }
            return page(out, q);
        });
        r.put("/m/l/user/group/members/list", (s, q) -> {
            List<JSONObject> out = new ArrayList<>();
            JSONArray ids = groupOf(s, q).getJSONArray("memberIds");
            for (int i = 0; i < ids.length(); i++) out.add(Games.simpleUser(s, ids.getInt(i)));
            return page(out, q);
        });
        r.put("/m/l/user/group/new", (s, q) -> {
            JSONObject g = new JSONObject().put("groupId", s.newId()).put("groupName", q.need("groupName"))
                    .put("createUser", q.uid()).put("memberIds", new JSONArray().put(q.uid()));
            addMembers(s, g, q.ints("memberUserId"));
            s.groups.put(g.getInt("groupId"), g);
            return okId(g.getInt("groupId"));
        });
        r.put("/m/l/user/group/delete", (s, q) -> {
            s.groups.remove(ownGroup(s, q).getInt("groupId"));
            return ok();
        });
        r.put("/m/l/user/group/members/new", (s, q) -> {
            addMembers(s, ownGroup(s, q), q.ints("memberUserId"));
            return ok();
        });
        r.put("/m/l/user/group/members/delete", (s, q) -> {
            JSONArray ids = ownGroup(s, q).getJSONArray("memberIds");
            List<Integer> gone = q.ints("memberUserId");
            for (int i = ids.length() - 1; i >= 0; i--) if (gone.contains(ids.getInt(i))) ids.remove(i);
            return ok();
        });

        r.put("/m/l/message/list", Social::messageList);
        r.put("/m/l/message/send", (s, q) -> {
            JSONObject to = s.user(q.i("toUserId", 0));
            if (to == null) throw err(15003, "no target");
            String msg = q.str("msg");
            if (msg == null || msg.trim().isEmpty()) throw err(15004, "empty message");
            if (msg.length() > 1000) throw err(15005, "message too long");
            return okId(s.message(to.getInt("userId"), q.uid(), 1, 0, msg, 1).getInt("id"));
        });
        r.put("/m/l/message/delete", (s, q) -> {
            if (!q.has("msgId")) throw err(15002, "missing message id");
            JSONObject m = s.messages.get(q.i("msgId", 0));
            if (m == null || m.getInt("userId") != q.uid()) throw err(15001, "invalid message id");
            s.messages.remove(m.getInt("id"));
            if (m.getInt("msgType") == 0 && m.getInt("opt") == 0) {
                s.requests.remove((m.getInt("noticeType") == 3 ? "friend:" : "family:") + m.getInt("relateionUserId") + ":" + q.uid());
            }
            return ok();
        });
    }

    // ---------------------------------------------------------------- helpers

    /** Sorted copy, largest key first. */
    static List<JSONObject> newest(Collection<JSONObject> c, String key) throws Exception {
        List<JSONObject> l = new ArrayList<>(c);
        l.sort((a, b) -> Long.compare(b.optLong(key), a.optLong(key)));
        return l;
    }

    static boolean contains(JSONArray a, int v) {
        return Games.contains(a, v);
    }

    static List<JSONObject> likeUsers(Store s, String kind, int id) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String l : s.likes) {
            String[] p = l.split(":");
            if (p[0].equals(kind) && Integer.parseInt(p[2]) == id) {
                int uid = Integer.parseInt(p[1]);
                out.add(new JSONObject().put("userId", uid).put("nickname", s.nick(uid)));
            }
        }
        out.sort((a, b) -> a.optInt("userId") - b.optInt("userId"));
        return out;
    }

    // ---------------------------------------------------------------- diaries

    static JSONObject postOf(Store s, BackendServer.Req r) throws Exception {
        JSONObject p = s.posts.get(r.i("postId", 0));
        if (p == null || p.getInt("status") != 0) throw err(12001, "invalid diary id");
        return p;
    }

    static boolean visible(Store s, JSONObject p, int viewer) throws Exception {
        int owner = p.getInt("userId"), share = p.getInt("shareType");
        return owner == viewer || share == 2 || (share == 1 && s.isFriend(owner, viewer));
    }

    static JSONObject diary(Store s, JSONObject p, int viewer) throws Exception {
        List<JSONObject> likers = likeUsers(s, "post", p.getInt("postId"));
        return new JSONObject(p.toString()).put("userNickname", s.nick(p.getInt("userId")))
                .put("hasLike", s.likes.contains("post:" + viewer + ":" + p.getInt("postId")) ? 1 : 0).put("likeNum", likers.size());
    }

    /** DiaryItem {post, comment, likeUser}. */
    static JSONObject diaryItem(Store s, JSONObject p, int viewer) throws Exception {
        return new JSONObject().put("post", diary(s, p, viewer)).put("comment", new JSONArray(comments(s, 0, p.getInt("postId"))))
                .put("likeUser", new JSONArray(likeUsers(s, "post", p.getInt("postId"))));
    }

    static JSONObject diaries(Store s, BackendServer.Req r, int owner) throws Exception {
        if (s.user(owner) == null) throw err(11007, "no such user");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : newest(s.posts.values(), "postId")) {
            if (p.getInt("userId") == owner && p.getInt("status") == 0 && visible(s, p, r.uid())) out.add(diaryItem(s, p, r.uid()));
        }
        return page(out, r);
    }

    /** Pics of the uploads, captions from the JSON array text in picInfos. */
    static JSONArray savePics(Store s, String prefix, List<BackendServer.Upload> files, String picInfos) throws Exception {
        JSONArray infos;
        try {
            infos = picInfos == null ? new JSONArray() : new JSONArray(picInfos);
        } catch (Exception e) {
            throw err(12005, "bad picture captions");
        }
        JSONArray pics = new JSONArray();
        for (int i = 0; i < files.size(); i++) {
            JSONObject pic = s.saveFile(prefix, files.get(i));
            Object info = infos.opt(i);
            if (info instanceof JSONObject) info = ((JSONObject) info).optString("info");
            pic.put("info", info == null || info == JSONObject.NULL ? "" : info.toString());
            pics.put(pic);
        }
        return pics;
    }

    static JSONObject postNew(Store s, BackendServer.Req r) throws Exception {
        JSONArray pics = savePics(s, "p", r.files, r.str("picInfos"));
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < pics.length(); i++) paths.add(pics.getJSONObject(i).getString("picUrl"));
        String content = r.str("content", "");
        if (content.isEmpty() && pics.length() == 0) throw err(11001, "empty diary");
        int shareType = r.i("shareType", 2);
        JSONObject p = new JSONObject().put("postId", s.newId()).put("userId", r.uid()).put("content", content)
                .put("attachmentType", pics.length() > 0 ? 1 : 0).put("attachment", String.join(",", paths)).put("shareType", shareType)
                .put("imageWidth", pics.length() > 0 ? pics.getJSONObject(0).getInt("width") : 0)
                .put("imageHeight", pics.length() > 0 ? pics.getJSONObject(0).getInt("height") : 0)
                .put("gameId", r.i("gameId", 0)).put("submitTime", s.now()).put("pics", pics).put("status", 0)
                .put("longitude", r.str("longitude", "")).put("latitude", r.str("latitude", "")).put("loc", r.str("loc", ""));
        s.posts.put(p.getInt("postId"), p);
        s.feed(r.uid(), 1, p.getInt("postId"), content, pics.toString(), shareType);
        if (shareType > 0) {
            for (int fid : s.friendIds(r.uid())) {
                if (s.friendType(r.uid(), fid) == 1) {
                    s.message(fid, r.uid(), 0, 7, new JSONObject().put("content", content)
                            .put("pic", paths.isEmpty() ? "" : paths.get(0)).put("postId", p.getInt("postId")).toString(), 1);
                }
            }
        }
        return okId(p.getInt("postId")).put("imageList", new JSONArray(paths));
    }

    // ---------------------------------------------------------------- comments

    /** CommentData list (with replyList) of one content, newest first. comeFrom 0 = diary. */
    static List<JSONObject> comments(Store s, int comeFrom, int contentId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : newest(s.comments.values(), "id")) {
            if (c.getInt("comeFrom") != comeFrom || c.getInt("contentId") != contentId || c.getInt("rootId") != 0) continue;
            JSONArray replies = new JSONArray();
            for (JSONObject rep : s.comments.values()) {
                if (rep.getInt("rootId") != c.getInt("id")) continue;
                replies.put(new JSONObject().put("id", rep.getInt("id")).put("userId", rep.getInt("userId"))
                        .put("userNick", s.nick(rep.getInt("userId"))).put("replyedUserId", rep.getInt("replyedUserId"))
                        .put("replyedUserNick", s.nick(rep.getInt("replyedUserId"))).put("message", rep.getString("message"))
                        .put("submitTime", rep.getLong("submitTime")));
            }
            JSONObject u = s.user(c.getInt("userId"));
            out.add(new JSONObject().put("id", c.getInt("id")).put("userId", c.getInt("userId")).put("userNick", s.nick(c.getInt("userId")))
                    .put("headImg", u == null ? "" : u.optString("headImage")).put("postId", contentId)
                    .put("message", c.getString("message")).put("submitTime", c.getLong("submitTime")).put("replyList", replies));
        }
        return out;
    }

    /** Stores a comment, or a reply when commentId names a comment or reply of the same content. */
    static JSONObject addComment(Store s, int uid, int comeFrom, int contentId, String msg, int answered) throws Exception {
        if (msg == null || msg.trim().isEmpty()) throw err(11001, "empty comment");
        JSONObject c = new JSONObject().put("id", s.newId()).put("comeFrom", comeFrom).put("contentId", contentId)
                .put("userId", uid).put("message", msg).put("submitTime", s.now()).put("rootId", 0).put("replyedUserId", 0);
        if (answered > 0) {
            JSONObject a = s.comments.get(answered);
            if (a == null || a.getInt("comeFrom") != comeFrom || a.getInt("contentId") != contentId) throw err(16002, "invalid comment id");
            c.put("rootId", a.getInt("rootId") > 0 ? a.getInt("rootId") : a.getInt("id")).put("replyedUserId", a.getInt("userId"));
        }
        s.comments.put(c.getInt("id"), c);
        return c;
    }

    static JSONObject postComment(Store s, BackendServer.Req r) throws Exception {
        JSONObject p = postOf(s, r);
        if (!visible(s, p, r.uid())) throw err(12003, "private diary");
        JSONObject c = addComment(s, r.uid(), 0, p.getInt("postId"), r.str("msg"), r.i("commentId", 0));
        int to = c.getInt("replyedUserId") > 0 ? c.getInt("replyedUserId") : p.getInt("userId");
        if (to != r.uid()) {
            String first = p.optString("attachment").split(",")[0];
            JSONObject content = new JSONObject().put("postId", p.getInt("postId")).put("comefrom", 1).put("content", r.str("msg"));
            if (first.isEmpty()) content.put("post_content", p.optString("content"));
            else content.put("post_pic", first);
            s.message(to, r.uid(), 0, 1, content.toString(), 1);
        }
        return okId(c.getInt("id"));
    }

    static JSONObject commentNew(Store s, BackendServer.Req r) throws Exception {
        int comeFrom = r.i("comeFrom", 0), id = r.i("contentId", 0);
        boolean exists;
        switch (comeFrom) {
            case 4:
                exists = s.tutorials.containsKey(id) || s.templates.containsKey(id);
                break;
            case 5:
                exists = s.feeds.containsKey(id);
                break;
            case 6:
                exists = s.activities.containsKey(id);
                break;
            case 7:
                exists = s.playAlbums.containsKey(id);
                break;
            case 8:
                exists = s.toyAlbums.containsKey(id);
                break;
            default:
                throw err(16001, "invalid comeFrom");
        }
        if (!exists) throw err(11007, "invalid content id");
        JSONObject c = addComment(s, r.uid(), comeFrom, id, r.str("msg"), r.i("commentId", 0));
        if (comeFrom == 4 && c.getInt("rootId") == 0) {
            JSONObject t = s.tutorials.get(id);
            if (t != null) s.feed(r.uid(), 3, id, r.str("msg"), new JSONArray().put(Games.pic(t.optString("coverImage"))).toString(), 2);
        }
        return okId(c.getInt("id"));
    }

    static JSONObject commentList(Store s, BackendServer.Req r, int comeFrom, int contentId) throws Exception {
        return page(comments(s, comeFrom, contentId), r);
    }

    // ---------------------------------------------------------------- feed

    static JSONObject feedOf(Store s, BackendServer.Req r) throws Exception {
        JSONObject f = s.feeds.get(r.i("feedId", 0));
        if (f == null || f.getInt("status") != 0) throw err(11007, "invalid feed id");
        return f;
    }

    static JSONObject feedList(Store s, BackendServer.Req r) throws Exception {
        int me = r.uid();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : newest(s.feeds.values(), "feedId")) {
            int actor = f.getInt("userId");
            if (f.getInt("status") != 0 || (actor != me && !s.isFriend(me, actor))) continue;
            if (actor != me && f.getInt("shareType") == 0) continue;
            JSONObject feeds = new JSONObject(f.toString()).put("friendUserId", actor).put("friendNick", s.nick(actor))
                    .put("link", "").put("hasLike", s.likes.contains("feed:" + me + ":" + f.getInt("feedId")) ? 1 : 0);
            out.add(new JSONObject().put("feeds", feeds).put("comment", new JSONArray(comments(s, 5, f.getInt("feedId"))))
                    .put("likeUser", new JSONArray(likeUsers(s, "feed", f.getInt("feedId")))));
        }
        return page(out, r);
    }

    // ---------------------------------------------------------------- friends

    static JSONObject friendQuery(Store s, BackendServer.Req r) throws Exception {
        String cond = r.str("condition", "").trim().toLowerCase();
        JSONObject me = r.me;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : s.users.values()) {
            int id = u.getInt("userId");
            if (id == r.uid()) continue;
            boolean hit = cond.isEmpty() ? u.has("latitude") : (u.optString("nickName").toLowerCase().contains(cond)
                    || cond.equalsIgnoreCase(u.optString("email")) || cond.equals(u.optString("mobile")) || cond.equals(String.valueOf(id)));
            if (!hit) continue;
            JSONObject p = Accounts.profile(s, u, r.uid());
            if (me.has("latitude") && u.has("latitude")) {
                p.put("distance", Math.round(Store.km(me.getDouble("latitude"), me.getDouble("longitude"),
                        u.getDouble("latitude"), u.getDouble("longitude")) * 100) / 100.0);
            }
            out.add(p);
        }
        out.sort((a, b) -> Double.compare(a.optDouble("distance", 1e9), b.optDouble("distance", 1e9)));
        return page(out, r);
    }

    static JSONObject apply(Store s, BackendServer.Req r, String kind) throws Exception {
        int fid = r.i("friendId", 0), me = r.uid();
        if (s.user(fid) == null || fid == me) throw err(11007, "invalid friend id");
        int type = s.friendType(me, fid);
        if (kind.equals("friend") && type >= 0) throw err(11008, "already friends");
        if (kind.equals("family") && type < 0) throw err(11009, "not friends");
        if (kind.equals("family") && type == 1) throw err(11010, "already family");
        // The same request again (the search screen sends it twice) notifies only once.
        if (!s.requests.add(kind + ":" + me + ":" + fid)) return ok();
        String note = r.str("note", r.str("msg", ""));
        String content = note.isEmpty() ? (kind.equals("friend") ? "\u8bf7\u6c42\u52a0\u4f60\u4e3a\u597d\u53cb" : "\u8bf7\u6c42\u6210\u4e3a\u4f60\u7684\u5bb6\u4eba")
                : kind.equals("friend") ? new JSONArray().put(s.nick(me)).put(note).toString() : new JSONArray().put(note).put(s.nick(me)).toString();
        s.message(fid, me, 0, kind.equals("friend") ? 3 : 4, content, 0);
        return ok();
    }

    static JSONObject accept(Store s, BackendServer.Req r, String kind) throws Exception {
        int fid = r.i("friendId", 0), me = r.uid();
        if (!s.requests.remove(kind + ":" + fid + ":" + me)) throw err(11007, "no such request");
        if (kind.equals("family") && !s.isFriend(me, fid)) throw err(11009, "not friends");
        int type = kind.equals("friend") ? 0 : 1;
        s.friends.computeIfAbsent(me, k -> new java.util.LinkedHashMap<>()).put(fid, type);
        s.friends.computeIfAbsent(fid, k -> new java.util.LinkedHashMap<>()).put(me, type);
        int noticeType = kind.equals("friend") ? 3 : 4;
        for (JSONObject m : s.messages.values()) {
            if (m.getInt("userId") == me && m.getInt("relateionUserId") == fid && m.getInt("noticeType") == noticeType) m.put("opt", 1);
        }
        s.message(fid, me, 0, kind.equals("friend") ? 5 : 6, "", 1);
        return ok();
    }

    // ---------------------------------------------------------------- groups

    static JSONObject group(JSONObject g) throws Exception {
        return new JSONObject().put("groupId", g.getInt("groupId")).put("groupName", g.getString("groupName"))
                .put("memberNum", g.getJSONArray("memberIds").length()).put("createUser", g.getInt("createUser"))
                .put("memberIds", g.getJSONArray("memberIds").join(","));
    }

    static JSONObject groupOf(Store s, BackendServer.Req r) throws Exception {
        JSONObject g = s.groups.get(r.i("groupId", 0));
        if (g == null || (g.getInt("createUser") != r.uid() && !contains(g.getJSONArray("memberIds"), r.uid()))) throw err(21001, "invalid group id");
        return g;
    }

    static JSONObject ownGroup(Store s, BackendServer.Req r) throws Exception {
        JSONObject g = groupOf(s, r);
        if (g.getInt("createUser") != r.uid()) throw err(21001, "not your group");
        return g;
    }

    static void addMembers(Store s, JSONObject g, List<Integer> ids) throws Exception {
        JSONArray m = g.getJSONArray("memberIds");
        for (int id : ids) if (s.user(id) != null && !contains(m, id)) m.put(id);
    }

    // ---------------------------------------------------------------- messages

    static JSONObject messageList(Store s, BackendServer.Req r) throws Exception {
        int me = r.uid();
        long before = r.l("submitTime", 0);
        int size = r.pageSize();
        List<JSONObject> out = new ArrayList<>();
        if (r.has("friendId")) {
            int fid = r.i("friendId", 0);
            for (JSONObject m : newest(s.messages.values(), "addTime")) {
                if (m.getInt("msgType") != 1) continue;
                int to = m.getInt("userId"), from = m.getInt("relateionUserId");
                if (!((to == me && from == fid) || (to == fid && from == me))) continue;
                if (before > 0 && m.getLong("addTime") >= before) continue;
                out.add(new JSONObject(m.toString()).put("relationUserNick", s.nick(from)));
            }
            return page(out, r);
        }
        List<Integer> types = r.ints("noticeTypes");
        for (JSONObject m : newest(s.messages.values(), "addTime")) {
            if (m.getInt("userId") != me) continue;
            if (!types.isEmpty() && (m.getInt("msgType") != 0 || !types.contains(m.getInt("noticeType")))) continue;
            if (r.has("msgType") && m.getInt("msgType") != r.i("msgType", 0)) continue;
            if (before > 0 && m.getLong("addTime") >= before) continue;
            out.add(new JSONObject(m.toString()).put("relationUserNick", s.nick(m.getInt("relateionUserId"))));
        }
        if (before > 0 || !r.has("pageNumber")) {
            JSONObject res = page(out, 1, size);
            return res.put("pageCount", out.size() > size ? 2 : 1);
        }
        return page(out, r);
    }
}
