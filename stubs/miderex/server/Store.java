/*
 * The stand-in server's data (see StubServer): users, sessions, SMS codes, posts, comments,
 * answers and cigar comments, likes, favourites, follows, blacklists, notifications, private
 * messages, check-ins, cigar grades, warehouse entries and uploads, all held in memory. The data
 * the app only reads (trades, tags, brands, cigars, adverts, events, version, QR group...) and the
 * starting users, posts and comments come from seed.json; "{BASE}" in it becomes the server's URL.
 * The view methods turn the data into the JSON shapes of the app's beans (data/bean/*.kt), with
 * every field present.
 */
package miderex.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Builds every record from the seed in its constructor, linking each seeded comment to a parent
 * listed before it (its thread gets parent, root, layer and the at-user), then sets the user, post
 * and comment counters to the highest seeded id; because of this, those ids must be decimal
 * integers, and next() continues after them while other kinds start at 1. Counts such as
 * followers, likes, favourites and replies are not stored but worked out again by scanning the
 * lists whenever a view is built. postFields feeds listData, which feeds article, and contentBean
 * adds its own fields over postFields. cigarBean and wareBean turn one-to-five grades into a
 * ten-point grade: for example, grades of 4 and 5 give "9.0". smsCode and upload lock on the store
 * itself, and no other member here takes a lock.
 */
final class Store {

    static final class User {
        String id, mobile = "", password = "", nicename = "", avatar = "", sex = "0", age = "", tradesid = "",
                address = "", userType = "0", expert = "", identify = "", createTime = "", openid = "";
        int isV, experience, score;
        boolean denied, silenced;
    }

    static final class Post {
        String id, type, author, title = "", text = "", date, activityId = "0", activityNo = "";
        JsonArray blocks = new JsonArray();          // content_list of articles and questions
        List<String> photos = new ArrayList<>();     // images of picture posts
        boolean top, best, official, deleted;
        int hits;
        Set<String> likes = new LinkedHashSet<>();
    }

    /** A comment on a post, an answer to a question or a comment on a cigar (kind). */
    static final class Comment {
        String id, kind, target, uid, parent = "0", root = "0", atUid = "", content = "", date;
        int layer = 1;
        List<String> pics = new ArrayList<>();
        Set<String> likes = new LinkedHashSet<>();
        boolean best, deleted;
    }

    /** follow (uid follows other), blacklist (uid blocks other) or favourite (other = post id). */
    static final class Rel {
        String id, uid, other, time;
    }

    /** A notification; tab = the myMessage type (1 comment, 2 like, 3 answer, 4 report). */
    static final class Notice {
        String id, uid, fromUid, title = "", content = "", typeName = "", objectId = "", reason = "", photo = "", time;
        int tab, msgType, postId, commentId, answerId, userInfoId;
        boolean read;
    }

    static final class Private {
        String id, from, to, content, time;
        boolean read;
    }

    static final class Grade {
        String id, uid, cigarId, grade, tags, time;
    }

    static final class Ware {
        String id, uid, cigarId, brandId = "", normsId = "", packageId = "", price = "", content = "", score = "0",
                tags = "", year = "", width = "", ringRadius = "", title = "", time;
        int amount;
        List<String> photos = new ArrayList<>();
    }

    static final class Upload {
        String name, savename, ext, type, url;
        byte[] data;
        int width, height;
    }

    static final class Activity {
        String id, title, start, end;
        JsonArray content;
    }

    final String base;
    final Gson gson = new Gson();

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> sms = new HashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final List<Rel> follows = new ArrayList<>(), blacks = new ArrayList<>(), favs = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<Private> privates = new ArrayList<>();
    final Map<String, String> checkIns = new HashMap<>();
    final List<Grade> grades = new ArrayList<>();
    final Map<String, Ware> wares = new LinkedHashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();

    JsonArray trades, tags, reasons, keywords, brands;
    final Map<String, JsonObject> cigars = new LinkedHashMap<>();
    final List<JsonObject> adverts = new ArrayList<>();
    final List<Activity> activities = new ArrayList<>();
    JsonObject version, qrcode;

    private final Map<String, Integer> seq = new HashMap<>();

    Store(String base) {
        this.base = base;
        JsonObject seed = JsonParser.parseString(readSeed().replace("{BASE}", base)).getAsJsonObject();
        trades = seed.getAsJsonArray("trades");
        tags = seed.getAsJsonArray("tags");
        reasons = seed.getAsJsonArray("denounce_reasons");
        keywords = seed.getAsJsonArray("search_keywords");
        brands = seed.getAsJsonArray("brands");
        version = seed.getAsJsonObject("version");
        qrcode = seed.getAsJsonObject("qrcode");
        for (JsonElement e : seed.getAsJsonArray("cigars")) cigars.put(s(e, "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("adverts")) adverts.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("activities")) {
            JsonObject o = e.getAsJsonObject();
            Activity a = new Activity();
            a.id = s(o, "id");
            a.title = s(o, "title");
            long day = 24L * 3600 * 1000;
            a.start = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + o.get("start_days").getAsInt() * day));
            a.end = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + o.get("end_days").getAsInt() * day));
            a.content = o.getAsJsonArray("content");
            activities.add(a);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = s(o, "id");
            u.mobile = s(o, "mobile");
            u.password = s(o, "password");
            u.nicename = s(o, "user_nicename");
            u.avatar = s(o, "avatar");
            u.sex = s(o, "sex");
            u.age = s(o, "age");
            u.tradesid = s(o, "tradesid");
            u.address = s(o, "address");
            u.userType = s(o, "user_type");
            u.expert = s(o, "expert");
            u.identify = s(o, "identify_number");
            u.createTime = s(o, "create_time");
            u.isV = o.get("isV").getAsInt();
            u.experience = o.get("experience").getAsInt();
            u.score = o.get("score").getAsInt();
            users.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject o = e.getAsJsonObject();
            Post p = new Post();
            p.id = s(o, "id");
            p.type = s(o, "type");
            p.author = s(o, "post_author");
            p.title = s(o, "post_title");
            p.text = s(o, "post_content");
            p.date = s(o, "post_date");
            p.top = "1".equals(s(o, "istop"));
            p.best = "1".equals(s(o, "isbest"));
            p.official = "1".equals(s(o, "isofficial"));
            p.hits = o.get("post_hits").getAsInt();
            if (o.has("activity_id")) {
                p.activityId = s(o, "activity_id");
                p.activityNo = s(o, "activity_no");
            }
            if (o.has("content_list")) p.blocks = blocks(o.getAsJsonArray("content_list"));
            if (o.has("photos")) for (JsonElement x : o.getAsJsonArray("photos")) p.photos.add(x.getAsString());
            for (JsonElement x : o.getAsJsonArray("likes")) p.likes.add(x.getAsString());
            posts.put(p.id, p);
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            Comment c = new Comment();
            c.id = s(o, "id");
            c.kind = s(o, "kind");
            c.target = s(o, "target");
            c.uid = s(o, "uid");
            c.content = s(o, "content");
            c.date = s(o, "createtime");
            Comment parent = comments.get(s(o, "parentid"));
            if (parent != null) thread(c, parent);
            c.best = "1".equals(s(o, "isbest"));
            for (JsonElement x : o.getAsJsonArray("likes")) c.likes.add(x.getAsString());
            comments.put(c.id, c);
        }
        for (JsonElement e : seed.getAsJsonArray("follows")) {
            JsonArray pair = e.getAsJsonArray();
            rel(follows, pair.get(0).getAsString(), pair.get(1).getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("favorites")) {
            JsonArray pair = e.getAsJsonArray();
            rel(favs, pair.get(0).getAsString(), pair.get(1).getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("grades")) {
            JsonObject o = e.getAsJsonObject();
            Grade g = new Grade();
            g.id = next("grade");
            g.uid = s(o, "uid");
            g.cigarId = s(o, "cigar_id");
            g.grade = s(o, "grade");
            g.tags = s(o, "tags");
            g.time = s(o, "create_time");
            grades.add(g);
        }
        seq.put("user", maxId(users.keySet()));
        seq.put("post", maxId(posts.keySet()));
        seq.put("comment", maxId(comments.keySet()));
    }

    private static String readSeed() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IllegalStateException("miderex/server/seed.json is not on the class path");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static int maxId(Iterable<String> ids) {
        int max = 0;
        for (String id : ids) max = Math.max(max, Integer.parseInt(id));
        return max;
    }

    // ---- small helpers

    String next(String kind) {
        Integer n = seq.get(kind);
        n = n == null ? 1 : n + 1;
        seq.put(kind, n);
        return String.valueOf(n);
    }

    static String s(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** A JSON object from key/value pairs; lists and maps go through Gson. */
    JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v instanceof String) o.addProperty(k, (String) v);
            else o.add(k, gson.toJsonTree(v));
        }
        return o;
    }

    static String b(boolean v) {
        return v ? "1" : "0";
    }

    Rel rel(List<Rel> list, String uid, String other) {
        Rel r = new Rel();
        r.id = next("rel");
        r.uid = uid;
        r.other = other;
        r.time = now();
        list.add(r);
        return r;
    }

    static Rel find(List<Rel> list, String uid, String other) {
        for (Rel r : list) if (r.uid.equals(uid) && r.other.equals(other)) return r;
        return null;
    }

    void thread(Comment c, Comment parent) {
        c.parent = parent.id;
        c.root = parent.root.equals("0") ? parent.id : parent.root;
        c.layer = parent.root.equals("0") ? 2 : 3;
        if (c.layer == 3) c.atUid = parent.uid;
    }

    String smsCode(String mobile) {
        synchronized (this) {
            return sms.get(mobile);
        }
    }

    Upload upload(String savename) {
        synchronized (this) {
            return uploads.get(savename);
        }
    }

    /** content_list blocks as the app's Content, with the image size of known uploads. */
    JsonArray blocks(JsonArray in) {
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            JsonObject o = e.getAsJsonObject();
            String type = s(o, "type"), value = s(o, "value");
            int w = o.has("width") ? o.get("width").getAsInt() : 0, h = o.has("height") ? o.get("height").getAsInt() : 0;
            if (type.equals("image") && w == 0) {
                Upload up = uploads.get(value.substring(value.lastIndexOf('/') + 1));
                w = up != null && up.width > 0 ? up.width : 400;
                h = up != null && up.height > 0 ? up.height : 300;
            }
            out.add(obj("height", h, "type", type, "value", value, "width", w, "content", "", "image", ""));
        }
        return out;
    }

    // ---- derived counts

    int followers(String uid) {
        int n = 0;
        for (Rel r : follows) if (r.other.equals(uid)) n++;
        return n;
    }

    int following(String uid) {
        int n = 0;
        for (Rel r : follows) if (r.uid.equals(uid)) n++;
        return n;
    }

    int likesReceived(String uid) {
        int n = 0;
        for (Post p : posts.values()) if (!p.deleted && p.author.equals(uid)) n += p.likes.size();
        return n;
    }

    int postCount(String uid) {
        int n = 0;
        for (Post p : posts.values()) if (!p.deleted && p.author.equals(uid)) n++;
        return n;
    }

    int commentCount(Post p) {
        int n = 0;
        for (Comment c : comments.values())
            if (!c.deleted && c.target.equals(p.id) && c.kind.equals(p.type.equals("question") ? "answer" : "comment")) n++;
        return n;
    }

    int children(Comment top) {
        int n = 0;
        for (Comment c : comments.values()) if (!c.deleted && c.root.equals(top.id)) n++;
        return n;
    }

    int favCount(String postId) {
        int n = 0;
        for (Rel r : favs) if (r.other.equals(postId)) n++;
        return n;
    }

    int unread(String uid, int tab) {
        int n = 0;
        for (Notice x : notices) if (x.uid.equals(uid) && x.tab == tab && !x.read) n++;
        return n;
    }

    static boolean admin(User u) {
        return u != null && (u.userType.equals("1") || u.userType.equals("3"));
    }

    // ---- views: users

    User user(String id) {
        User u = users.get(id);
        if (u != null) return u;
        User none = new User();
        none.id = id;
        none.nicename = "已注销用户";
        return none;
    }

    JsonObject authInfo(String uid) {
        User u = user(uid);
        return obj("avatar", u.avatar, "expert", u.expert, "id", u.id, "isV", u.isV, "user_nicename", u.nicename);
    }

    JsonObject authorInfo(String uid) {
        JsonObject o = authInfo(uid);
        o.addProperty("attention_num", String.valueOf(followers(uid)));
        return o;
    }

    JsonObject userBean(User u, String token) {
        long expiry = System.currentTimeMillis() / 1000 + 30L * 24 * 3600;
        return obj("uid", u.id, "user_nicename", u.nicename, "avatar", u.avatar, "user_type", u.userType,
                "access_token", token, "token", expiry, "mobile", u.mobile, "address", u.address);
    }

    JsonObject userInfoBean(User u, String viewer) {
        JsonArray info = new JsonArray();
        info.add(obj("name", "经验", "type", "experience", "value", String.valueOf(u.experience)));
        info.add(obj("name", "积分", "type", "score", "value", String.valueOf(u.score)));
        int msgs = 0;
        for (Notice n : notices) if (n.uid.equals(u.id) && !n.read) msgs++;
        return obj("age", u.age, "attention_num", String.valueOf(followers(u.id)), "avatar", u.avatar, "birthday", "",
                "create_time", u.createTime, "expert", u.expert, "id", u.id, "info", info,
                "isFans", viewer != null && find(follows, viewer, u.id) != null ? 1 : 0, "isV", u.isV,
                "like_num", String.valueOf(likesReceived(u.id)), "mobile", u.mobile, "msgNum", String.valueOf(msgs),
                "posts_num", String.valueOf(postCount(u.id)), "score", String.valueOf(u.score), "sex", u.sex,
                "tradesid", u.tradesid, "user_email", "", "user_login", u.mobile, "user_nicename", u.nicename,
                "user_status", u.denied ? "0" : "1", "user_type", u.userType, "address", u.address,
                "identify_number", u.identify);
    }

    // ---- views: posts

    JsonArray photos(Post p) {
        JsonArray out = new JsonArray();
        if (p.type.equals("showpic")) {
            for (String url : p.photos) out.add(obj("alt", "", "url", url));
        } else {
            for (JsonElement e : p.blocks) if (s(e, "type").equals("image")) out.add(obj("alt", "", "url", s(e, "value")));
        }
        return out;
    }

    String excerpt(Post p) {
        if (p.type.equals("showpic")) return p.text;
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : p.blocks) if (s(e, "type").equals("text")) sb.append(s(e, "value").trim()).append(' ');
        String t = sb.toString().trim();
        return t.length() > 60 ? t.substring(0, 60) : t;
    }

    /** The fields ListData, ArticleBean and ContentBean share. */
    private JsonObject postFields(Post p, String viewer) {
        JsonArray photo = photos(p);
        return obj("author_info", authorInfo(p.author), "best", b(p.best), "comment_count", String.valueOf(commentCount(p)),
                "comment_status", "1", "id", p.id, "isbest", b(p.best), "isofficial", b(p.official), "istop", b(p.top),
                "photo", photo, "photo_size", photo.size(), "post_author", p.author, "post_date", p.date,
                "post_excerpt", excerpt(p), "post_favorites", String.valueOf(favCount(p.id)), "post_hits", String.valueOf(p.hits),
                "post_like", String.valueOf(p.likes.size()), "post_status", "1", "post_title", p.title,
                "post_type", "1", "recommended", b(p.best), "set_status", "0", "type", p.type,
                "share_url", base + "share/" + p.id,
                "isLike", viewer != null && p.likes.contains(viewer) ? 1 : 0,
                "isCollect", viewer != null && find(favs, viewer, p.id) != null ? 1 : 0);
    }

    JsonObject listData(Post p, String viewer) {
        JsonObject o = postFields(p, viewer);
        o.addProperty("object_id", Integer.parseInt(p.id));
        o.addProperty("thumb", o.getAsJsonArray("photo").size() > 0 ? s(o.getAsJsonArray("photo").get(0), "url") : "");
        o.addProperty("isSelect", false);
        return o;
    }

    /** ArticleBean / Article (favourite lists). */
    JsonObject article(Post p, String viewer) {
        JsonObject o = listData(p, viewer);
        o.addProperty("form_id", "");
        o.addProperty("is_private", "0");
        o.addProperty("isv", String.valueOf(user(p.author).isV));
        o.addProperty("post_content_filtered", "");
        o.addProperty("post_keywords", "");
        o.addProperty("post_mime_type", "");
        o.addProperty("post_modified", p.date);
        o.addProperty("post_parent", "0");
        o.addProperty("post_source", "");
        o.addProperty("reward", "0");
        o.addProperty("tags_id", "");
        o.addProperty("to_user", "");
        return o;
    }

    JsonObject contentBean(Post p, String viewer) {
        JsonObject o = postFields(p, viewer);
        o.add("content_list", p.blocks);
        o.addProperty("isFan", viewer != null && find(follows, viewer, p.author) != null ? 1 : 0);
        o.addProperty("post_content", p.text);
        return o;
    }

    JsonObject advBean(JsonObject a) {
        return obj("desc", s(a, "desc"), "id", s(a, "id"), "image", s(a, "image"), "title", s(a, "title"),
                "type", s(a, "type"), "url", s(a, "url"));
    }

    /** An advert opened as a post (ContentDetailsActivity with the adv extra). */
    JsonObject advContent(JsonObject a) {
        String id = s(a, "id");
        return obj("author_info", obj("attention_num", "0", "avatar", "", "expert", "", "id", "", "isV", 0, "user_nicename", ""),
                "best", "0", "comment_count", "0", "comment_status", "0",
                "content_list", a.has("content_list") ? blocks(a.getAsJsonArray("content_list")) : new JsonArray(),
                "id", id, "isCollect", 0, "isFan", 0, "isLike", 0, "isbest", "0", "isofficial", "0", "istop", "0",
                "post_author", "", "post_date", s(a, "date"), "post_excerpt", s(a, "desc"), "post_favorites", "0",
                "post_hits", "0", "post_like", "0", "post_status", "1", "post_title", s(a, "title"), "post_type", "1",
                "recommended", "0", "set_status", "0", "share_url", s(a, "url"), "type", "adv", "post_content", "",
                "photo", new JsonArray());
    }

    JsonObject advert(String slot) {
        for (JsonObject a : adverts) if (s(a, "slot").equals(slot)) return a;
        return null;
    }

    // ---- views: comments

    JsonObject answerData(Comment c, String viewer) {
        JsonArray pics = new JsonArray();
        for (String url : c.pics) {
            Upload up = uploads.get(url.substring(url.lastIndexOf('/') + 1));
            String name = url.substring(url.lastIndexOf('/') + 1);
            pics.add(obj("id", c.id, "pic_url", url, "width", String.valueOf(up == null ? 0 : up.width),
                    "height", String.valueOf(up == null ? 0 : up.height), "aid", c.id, "author", c.uid,
                    "description", "", "filename", name, "src", url, "title", ""));
        }
        String grade = "";
        if (c.kind.equals("cigar")) {
            Grade g = lastGrade(c.uid, c.target);
            if (g != null) grade = g.grade;
        }
        String likes = String.valueOf(c.likes.size());
        JsonObject at = c.atUid.isEmpty() ? null : authInfo(c.atUid);
        JsonObject o = obj("auth_info", authInfo(c.uid), "userInfo", authInfo(c.uid),
                "comment_num", String.valueOf(c.root.equals("0") ? children(c) : 0), "pics", pics,
                "content", c.content, "ctn", c.content, "createtime", c.date, "create_date", c.date, "id", c.id,
                "isLike", viewer != null && c.likes.contains(viewer) ? 1 : 0, "isbest", b(c.best),
                "like_num", likes, "likes", likes, "parentid", c.parent, "uid", c.uid,
                "layer", String.valueOf(c.layer), "grade", grade);
        o.add("atUser", at != null ? at : JsonNull.INSTANCE);
        return o;
    }

    // ---- views: messages

    JsonObject message(Notice n) {
        return obj("body", "", "content", n.content, "ctime", n.time, "from_uid", n.fromUid, "from_user_info", authInfo(n.fromUid),
                "id", n.id, "is_del", "0", "is_read", b(n.read), "msg_type", n.msgType, "object_id", n.objectId,
                "tabname", "", "title", n.title, "type_name", n.typeName, "uid", n.uid, "mtime", n.time,
                "reason", n.reason, "user_info", authInfo(n.fromUid), "photo", n.photo, "postId", n.postId,
                "commentId", n.commentId, "answerId", n.answerId, "userInfoId", n.userInfoId);
    }

    JsonObject message(Private m) {
        return obj("body", "", "content", m.content, "ctime", m.time, "from_uid", m.from, "from_user_info", authInfo(m.from),
                "id", m.id, "is_del", "0", "is_read", b(m.read), "msg_type", 0, "object_id", "", "tabname", "",
                "title", "", "type_name", "private", "uid", m.to, "mtime", m.time, "reason", "",
                "user_info", authInfo(m.from), "photo", "", "postId", 0, "commentId", 0, "answerId", 0,
                "userInfoId", Integer.parseInt(m.from));
    }

    void notify(String to, String from, int tab, int msgType, Post p, String content, int commentId, int answerId) {
        if (to.equals(from)) return;
        Notice n = new Notice();
        n.id = next("notice");
        n.uid = to;
        n.fromUid = from;
        n.tab = tab;
        n.msgType = msgType;
        n.title = p.title.isEmpty() ? excerpt(p) : p.title;
        n.content = content;
        n.typeName = p.type;
        n.objectId = p.id;
        n.postId = Integer.parseInt(p.id);
        n.commentId = commentId;
        n.answerId = answerId;
        n.userInfoId = Integer.parseInt(from);
        n.time = now();
        notices.add(n);
    }

    // ---- views: events

    String status(Activity a) {
        String t = today();
        return t.compareTo(a.start) < 0 ? "未开始" : t.compareTo(a.end) > 0 ? "已结束" : "进行中";
    }

    JsonObject activityBean(Activity a) {
        return obj("content", blocks(a.content), "end_time", a.end, "id", a.id, "start_time", a.start,
                "status", status(a), "title", a.title);
    }

    JsonObject activityEntry(Post p) {
        return obj("activity_id", p.activityId, "activity_no", p.activityNo, "id", p.id, "post_author", p.author,
                "post_date", p.date, "post_like", String.valueOf(p.likes.size()),
                "post_title", p.title.isEmpty() ? p.text : p.title, "type", p.type, "user_niceName", user(p.author).nicename);
    }

    // ---- views: cigars

    Grade lastGrade(String uid, String cigarId) {
        Grade last = null;
        for (Grade g : grades) if (g.uid.equals(uid) && g.cigarId.equals(cigarId)) last = g;
        return last;
    }

    JsonArray tagsList(String csv) {
        JsonArray out = new JsonArray();
        for (String id : csv.split(",")) {
            for (JsonElement t : tags) if (s(t, "id").equals(id.trim())) out.add(obj("tags_id", s(t, "id"), "tags_name", s(t, "title")));
        }
        return out;
    }

    static final String[] CIGAR_FIELDS = {"amount", "brand", "brand2", "brand_english_name", "brand_name", "cigar_status",
            "content", "create_time", "default_thumbnail", "description", "fengwei", "grade", "grade_a", "grade_lock",
            "grade_sort", "hits", "id", "istop", "kougan", "money_kind", "norms_id", "norms_name", "origin", "packing_id",
            "comment_count", "packing_name", "parent_cigar_id", "place", "place_name", "price", "recommended", "ring_radius",
            "ring_radius_name", "total_size", "thumbnail_id", "thumbnail_name", "thumbnail_src", "title", "uid",
            "user_defined", "width", "width_name", "year", "years", "share_url"};

    /** A catalogue cigar (CigarHouseDataBean): seed fields, grade and tags from the users' grades. */
    JsonObject cigarBean(JsonObject c) {
        JsonObject o = new JsonObject();
        for (String f : CIGAR_FIELDS) o.addProperty(f, s(c, f));
        for (String f : new String[]{"extra", "images"}) o.add(f, c.has(f) ? c.get(f) : new JsonArray());
        String id = s(c, "id");
        double sum = 0;
        int n = 0;
        Map<String, Integer> used = new LinkedHashMap<>();
        for (Grade g : grades) {
            if (!g.cigarId.equals(id)) continue;
            sum += Double.parseDouble(g.grade);
            n++;
            for (String t : g.tags.split(",")) if (!t.isEmpty()) used.put(t, used.containsKey(t) ? used.get(t) + 1 : 1);
        }
        if (n > 0) o.addProperty("grade", String.format(Locale.ROOT, "%.1f", sum * 2 / n));
        List<Map.Entry<String, Integer>> top = new ArrayList<>(used.entrySet());
        top.sort((x, y) -> y.getValue() - x.getValue());
        StringBuilder csv = new StringBuilder();
        for (int i = 0; i < top.size() && i < 3; i++) csv.append(top.get(i).getKey()).append(',');
        o.add("tagsList", top.isEmpty() ? (c.has("tags") ? tagsList(s(c, "tags")) : new JsonArray()) : tagsList(csv.toString()));
        int cc = 0;
        for (Comment x : comments.values()) if (!x.deleted && x.kind.equals("cigar") && x.target.equals(id)) cc++;
        o.addProperty("comment_count", String.valueOf(cc));
        if (o.get("amount").getAsString().isEmpty()) o.addProperty("amount", "0");
        return o;
    }

    /** A warehouse entry (WareHouseDataBean): the catalogue cigar with the entry's own fields over it. */
    JsonObject wareBean(Ware w) {
        JsonObject c = cigars.get(w.cigarId);
        JsonObject o = cigarBean(c != null ? c : new JsonObject());
        o.addProperty("id", w.id);
        o.addProperty("uid", w.uid);
        o.addProperty("amount", String.valueOf(w.amount));
        o.addProperty("content", w.content);
        o.addProperty("grade", String.format(Locale.ROOT, "%.1f", Double.parseDouble(w.score.isEmpty() ? "0" : w.score) * 2));
        o.addProperty("tags", w.tags);
        o.add("tagsList", tagsList(w.tags));
        JsonArray photo = new JsonArray();
        for (String url : w.photos) photo.add(obj("alt", "", "url", url));
        o.add("photo", photo);
        o.addProperty("price", w.price);
        o.addProperty("create_time", w.time);
        if (!w.brandId.isEmpty()) o.addProperty("brand", w.brandId);
        if (!w.normsId.isEmpty()) o.addProperty("norms_id", w.normsId);
        if (!w.packageId.isEmpty()) o.addProperty("packing_id", w.packageId);
        if (!w.year.isEmpty()) o.addProperty("year", w.year);
        if (!w.width.isEmpty()) o.addProperty("width_name", w.width);
        if (!w.ringRadius.isEmpty()) o.addProperty("ring_radius_name", w.ringRadius);
        if (!w.title.isEmpty()) o.addProperty("title", w.title);
        JsonArray packing = new JsonArray();
        if (s(o, "packing_id").matches("\\d+")) packing.add(Integer.parseInt(s(o, "packing_id")));
        o.add("packing_ids", packing);
        o.remove("total_size");
        return o;
    }
}
