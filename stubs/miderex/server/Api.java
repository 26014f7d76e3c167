/*
 * The stand-in server's endpoints (see StubServer): routes "?g=…&m=…&a=…" on the lower-cased m and
 * a, does the work on the Store and answers with the BaseResp envelope. Code 1 is success; a
 * refused action is code 0 with the reason in msg; a write without a known token is HTTP 400 (the
 * app's "login expired"); a missing item is HTTP 404 (the app's silent failure path).
 */
package miderex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import miderex.server.Store.Activity;
import miderex.server.Store.Comment;
import miderex.server.Store.Grade;
import miderex.server.Store.Notice;
import miderex.server.Store.Post;
import miderex.server.Store.Private;
import miderex.server.Store.Rel;
import miderex.server.Store.Upload;
import miderex.server.Store.User;
import miderex.server.Store.Ware;

/**
 * Turns one parsed request into a Reply. call holds the Store's monitor for the whole request, and
 * route picks a handler from the m/a pair. Handlers read fields through Req, change the Store's
 * collections in place and build JSON through Store helpers. A handler reports any refusal by
 * throwing Fail, which call turns into an error Reply, so handlers never build error envelopes
 * themselves.
 */
final class Api {

    /**
     * Holds the request as the transport hands it over: fields by name, a token from a header and,
     * for uploads, the file's name and bytes. fileData stays null when no file was sent.
     */
    static final class Req {
        final Map<String, String> fields = new HashMap<>();
        String headerToken = "", fileName = "";
        byte[] fileData;

        /**
         * Absent fields read as the empty string, so handlers can call trim, equals or isEmpty
         * without a null check. A field sent empty and a field not sent look the same here, which
         * is why some handlers test fields.containsKey instead.
         */
        String f(String key) {
            String v = fields.get(key);
            return v == null ? "" : v;
        }

        /**
         * Trims, then parses. Missing, empty, non-numeric or out-of-int-range values give def,
         * e.g. " 3 " gives 3 and "abc" gives def.
         */
        int num(String key, int def) {
            try {
                return Integer.parseInt(f(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /**
         * Raises 0, negatives and unparseable values to 1, so a page taken from here never starts
         * before index 0.
         */
        int page() {
            return Math.max(1, num("page", 1));
        }
    }

    /**
     * The defaults describe success: HTTP 200 and envelope code 1. msg and data are filled by ok,
     * or by call's Fail branch.
     */
    static final class Reply {
        int status = 200, code = 1;
        String msg;
        JsonElement data;
    }

    /**
     * Unchecked exception that carries the HTTP status for call to report. The four-argument super
     * constructor turns off suppression and the stack trace, so routine refusals are cheap to
     * throw.
     */
    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String msg) {
            super(msg, null, false, false);
            this.status = status;
        }
    }

    /**
     * Default page size. recommend may override it with pageSize, and userPosts with the whole
     * list length.
     */
    private static final int PAGE = 20;
    /**
     * Sorts newest first by comparing the date strings, then by numeric id descending. For
     * example, equal dates with ids 7 and 12 put 12 first. Ids must be numeric or parseInt throws.
     */
    private static final Comparator<Post> NEWEST = (x, y) -> {
        int c = y.date.compareTo(x.date);
        return c != 0 ? c : Integer.parseInt(y.id) - Integer.parseInt(x.id);
    };
    /**
     * Pinned (top) posts come before unpinned ones; within each group NEWEST decides.
     */
    private static final Comparator<Post> FEED = (x, y) -> x.top != y.top ? (x.top ? -1 : 1) : NEWEST.compare(x, y);

    /**
     * Every access to the store from this class happens inside call's synchronized block, because
     * all handlers are private and reached only through route.
     */
    final Store store;
    /**
     * Source for session tokens and SMS codes.
     */
    private final SecureRandom random = new SecureRandom();

    Api(Store store) {
        this.store = store;
    }

    /**
     * The single entry point. Locking on the Store serialises requests, so check-then-act steps
     * inside handlers cannot interleave, such as "is this mobile taken" followed by adding the
     * user. A Fail becomes code 0 with its status, its message and an empty-string data. Other
     * exceptions pass through to the caller.
     */
    Reply call(Req r) {
        synchronized (store) {
            try {
                return route(r);
            } catch (Fail f) {
                Reply rep = new Reply();
                rep.status = f.status;
                rep.code = 0;
                rep.msg = f.getMessage();
                rep.data = new JsonPrimitive("");
                return rep;
            }
        }
    }

    /**
     * The key is m and a joined by a slash, lower-cased with Locale.ROOT, so request case and
     * device locale do not matter. Example: m=Posts&a=PostDetail gives posts/postdetail. An
     * unknown pair is a 404 naming the key.
     */
    private Reply route(Req r) {
        String key = (r.f("m") + "/" + r.f("a")).toLowerCase(Locale.ROOT);
        switch (key) {
            // account / system
            case "mobileverify/send": return sendSms(r);
            case "register/doregister": return register(r);
            // Any request carrying an openid field, even an empty one, takes the openid path. All
            // others log in by mobile and password.
            case "login/dologin": return r.fields.containsKey("openid") ? wechatLogin(r) : login(r);
            case "login/do_mobile_forgot_password": return resetPassword(r);
            case "my/editpersonal": return editPersonal(r);
            case "my/mytrades": return ok("获取成功", store.trades);
            // Both keys share userInfo. Only my/index passes mine=true, which turns an unknown uid
            // into a code-0 refusal instead of a 404.
            case "my/index":
            case "my/userinfo": return userInfo(r, key.equals("my/index"));
            case "my/usertodayischeckin": return isCheckedIn(r);
            case "my/usercheckin": return checkIn(r);
            case "my/hasmsg": return unreadCount(r);
            case "appclient/index": return ok("获取成功", store.version);
            case "qrcodegroup/index": return ok("获取成功", store.qrcode);
            case "adv/mobileopen": return splash();
            case "adv/endarticle": return endAdvert();
            case "uploadpic/plupload": return upload(r);
            // posts, feeds, search, moderation
            case "posts/index": return feed(r, showtype(r.f("showtype")), true);
            case "posts/showpiclist": return feed(r, p -> p.type.equals("showpic"), true);
            case "posts/questionlist": return feed(r, p -> p.type.equals("question"), false);
            // Both recommend keys list only best posts, newest first. The hot keys below rank all
            // posts by likes.
            case "recommend/recommend":
            case "recommend/recommendlist": return recommend(r, false);
            case "recommend/hot":
            case "recommend/hostlist": return recommend(r, true);
            case "posts/postdetail": return postDetail(r);
            case "posts/newpost": return newPost(r, "article");
            case "posts/newquestion": return newPost(r, "question");
            case "posts/newshowpic": return newPost(r, "showpic");
            case "posts/like": return likePost(r);
            case "posts/favorite": return favorite(r);
            case "posts/attention": return follow(r);
            case "posts/search": return search(r);
            case "searchkeyword/index": return ok("获取成功", store.keywords);
            case "posts/denouncereason": return ok("获取成功", store.reasons);
            case "posts/denounce": return denounce(r);
            // Both keys delete one or more comma-separated post ids.
            case "posts/deletepost":
            case "mytoday/deletepost": return deletePosts(r);
            case "posts/best":
            case "posts/cancelbest":
            case "posts/top":
            // The lower-cased a value tells moderatePost which flag to change. Reaching this case
            // means it is one of the four listed.
            case "posts/canceltop": return moderatePost(r, r.f("a").toLowerCase(Locale.ROOT));
            // comments on posts, answers, cigar comments
            case "comment/index": return topLevel(r, "comment", r.f("post_id"));
            case "answer/answerlist": return topLevel(r, "answer", r.f("qid"));
            case "cigarcomment/index": return topLevel(r, "cigar", r.f("id"));
            // A thread is fetched by the id of its top-level comment.
            case "comment/child_comment": return thread(r, "comment", r.f("comment_id"));
            case "answer/child_answer": return thread(r, "answer", r.f("answerId"));
            case "cigarcomment/child_comment": return thread(r, "cigar", r.f("comment_id"));
            // Answer text arrives in the answer field; comment text in content.
            case "comment/post_comment": return addComment(r, "comment", r.f("post_id"), r.f("content"));
            case "answer/add_answer": return addComment(r, "answer", r.f("qid"), r.f("answer"));
            case "cigarcomment/comment": return addComment(r, "cigar", r.f("id"), r.f("content"));
            case "posts/commentlike": return likeComment(r, "comment");
            case "posts/answer_do_like": return likeComment(r, "answer");
            case "cigarcomment/praise": return likeComment(r, "cigar");
            // Only post comments filter by postType. Answers and cigar comments pass an empty
            // type, which lets every target through.
            case "comment/mycomment": return myComments(r, "comment", r.f("postType"));
            case "answer/myanswerlist": return myComments(r, "answer", "");
            case "cigarcomment/mycigarcomment": return myComments(r, "cigar", "");
            case "comment/deletecomment": return deleteComment(r);
            case "answer/answer_do_best": return bestAnswer(r);
            // my content, social, messages
            case "my/mypost": return userPosts(r, "article");
            case "my/myshowpic": return userPosts(r, "showpic");
            case "my/myquestion": return userPosts(r, "question");
            case "my/myfavorites": return myFavorites(r);
            case "my/myanswerfavorites": return myQuestionFavorites(r);
            case "my/myattention": return myFollows(r);
            case "my/mymessage": return myMessages(r);
            case "my/readmessage": return readMessages(r);
            case "my/privatemsglist": return privateMessages(r);
            case "my/postprivatemsg": return sendPrivate(r);
            case "defriend/blacklist": return block(r);
            case "defriend/relieve": return unblock(r);
            case "defriend/index": return blacklist(r);
            case "my/deny":
            case "my/keepsilence":
            case "my/cancelsilence": return moderateUser(r, r.f("a").toLowerCase(Locale.ROOT));
            // events
            case "activity/currentactivity": return currentActivity();
            // activity() throws a 404 for an unknown id before any bean is built.
            case "activity/queryactivity": return ok("获取成功", store.activityBean(activity(r.f("activityId"))));
            case "activity/pastactivities": return activities(a -> store.status(a).equals("已结束"), r.page());
            case "activity/myactivities": return myActivities(r);
            case "activity/activitypost": return entries(r, null);
            // me(r) runs here, before entries, so a request without a known token gets 400 before
            // the activity id is checked.
            case "activity/querymypost": return entries(r, me(r).id);
            // cigars and warehouse
            case "cigar/brand": return brands(r);
            case "cigar/brandcigar": return cigarsOfBrand(r);
            case "cigar/cigarlist": return cigarSearch(r);
            case "cigar/tags": return ok("获取成功", store.tags);
            case "cigar/warehousegrade": return gradeCigar(r);
            case "mygrade/cigargrade": return myGrade(r);
            case "cigar/warehouse": return warehouse(r);
            case "cigar/addmycigarwarehouse": return saveWare(r, null);
            // myWare runs first, so a missing record, or one owned by someone else, is refused
            // before any field is read.
            case "cigar/updatewarehouse": return saveWare(r, myWare(r));
            case "cigar/deletewarehouse": return deleteWare(r);
            case "cigar/increase": return increaseWare(r);
            default: throw new Fail(404, "没有这个接口：" + key);
        }
    }

    // ---- helpers

    private Reply ok(String msg, Object data) {
        // JsonElement data is used as is. Anything else becomes a JSON string via String.valueOf,
        // so 5 becomes "5" and null becomes "null".
        Reply rep = new Reply();
        rep.msg = msg;
        rep.data = data instanceof JsonElement ? (JsonElement) data : new JsonPrimitive(String.valueOf(data));
        return rep;
    }

    /**
     * Keeps HTTP 200 so the reply reaches the app as a normal envelope; call sets code 0. refuse
     * returns the Fail rather than throwing it, so call sites read as throw refuse(...).
     */
    private static Fail refuse(String msg) {
        return new Fail(200, msg);
    }

    private static Fail missing(String msg) {
        return new Fail(404, msg);
    }

    /** The caller's uid, from the access_token field or header; null when logged out. */
    private String viewer(Req r) {
        // A token in the access_token field wins. A field token not found in store.tokens falls
        // back to the header token. If neither is found, the result is null.
        String uid = store.tokens.get(r.f("access_token"));
        return uid != null ? uid : store.tokens.get(r.headerToken);
    }

    /**
     * Handlers that need a login call this before reading other fields, so a logged-out request
     * fails with 400 ahead of any validation.
     */
    private User me(Req r) {
        String uid = viewer(r);
        if (uid == null) throw new Fail(400, "登录状态已到期，请重新登录");
        return store.users.get(uid);
    }

    /**
     * Gate used by handlers that publish posts and comments. Likes, follows and private messages
     * go through me, so silenced users can still do those.
     */
    private User writer(Req r) {
        User u = me(r);
        if (u.silenced) throw refuse("您已被禁言");
        return u;
    }

    /**
     * Builds 32 lowercase hex digits from 32 random nibbles (128 bits) and maps the token to the
     * user's id. Earlier tokens of the user are kept, so each login adds a session; within this
     * class only deny removes them.
     */
    private String session(User u) {
        StringBuilder t = new StringBuilder();
        for (int i = 0; i < 32; i++) t.append(Integer.toHexString(random.nextInt(16)));
        store.tokens.put(t.toString(), u.id);
        return t.toString();
    }

    /**
     * Linear scan where the first match wins. An empty mobile matches nobody, even users whose
     * stored mobile is empty.
     */
    private User byMobile(String mobile) {
        for (User u : store.users.values()) if (!mobile.isEmpty() && u.mobile.equals(mobile)) return u;
        return null;
    }

    /**
     * Compares the trimmed code with the last code sent to that mobile. A match removes the code,
     * so each code works once. A wrong code leaves it in place for another try.
     */
    private void checkCode(String mobile, String code) {
        String sent = store.sms.get(mobile);
        if (sent == null || !sent.equals(code.trim())) throw refuse("验证码错误");
        store.sms.remove(mobile);
    }

    /**
     * Unknown and soft-deleted posts both get a code-0 refusal at status 200. postDetail differs:
     * it answers 404.
     */
    private Post post(String id) {
        Post p = store.posts.get(id);
        if (p == null || p.deleted) throw refuse("内容不存在或已删除");
        return p;
    }

    /**
     * Slices one page from an already ordered list, covering indices (page-1)*size up to
     * page*size, exclusive. Example: 45 rows, page 3, size 20 gives rows 40 to 44; page 4 gives an
     * empty list. current_page echoes the request even past the end, and total_size is the full
     * count as a string.
     */
    private JsonObject page(List<? extends JsonElement> all, int page, int size) {
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) list.add(all.get(i));
        return store.obj("current_page", page, "list", list, "total_size", String.valueOf(all.size()));
    }

    /**
     * Drops soft-deleted posts before the predicate and sorts a new list; the Store map is left as
     * it is.
     */
    private List<Post> posts(Predicate<Post> which, Comparator<Post> order) {
        List<Post> out = new ArrayList<>();
        for (Post p : store.posts.values()) if (!p.deleted && which.test(p)) out.add(p);
        out.sort(order);
        return out;
    }

    /** PageBean; adv1..3 are the feed adverts on page 1, else empty objects ("no ad"). */
    private JsonObject pageBean(List<Post> list, int page, int size, String viewer, boolean ads) {
        List<JsonObject> rows = new ArrayList<>();
        for (Post p : list) rows.add(store.listData(p, viewer));
        JsonObject o = page(rows, page, size);
        for (int i = 1; i <= 3; i++) {
            JsonObject adv = ads && page == 1 ? store.advert("adv" + i) : null;
            o.add("adv" + i, adv != null ? store.advBean(adv) : new JsonObject());
        }
        return o;
    }

    // ---- account / system

    private Reply sendSms(Req r) {
        // Only the length is checked, so any 11-character value is accepted. The code is six
        // digits with leading zeros, e.g. 4821 becomes 004821. A new request overwrites the
        // previous code for that mobile. The code leaves this method only on standard output; the
        // reply carries no code.
        String mobile = r.f("mobile").trim();
        if (mobile.length() != 11) throw refuse("手机号格式有误");
        String code = String.format("%06d", random.nextInt(1000000));
        store.sms.put(mobile, code);
        System.out.println("[stub-server] SMS code for " + mobile + ": " + code);
        return ok("验证码已发送", "");
    }

    /**
     * Checks run in order: format, existing account, password, then code. The code is consumed
     * only when the first three checks have passed.
     */
    private Reply register(Req r) {
        String mobile = r.f("mobile").trim();
        if (mobile.length() != 11) throw refuse("手机号格式有误");
        if (byMobile(mobile) != null) throw refuse("账号已存在");
        if (r.f("password").isEmpty()) throw refuse("密码不能为空");
        checkCode(mobile, r.f("mobile_code"));
        User u = new User();
        u.id = store.next("user");
        u.mobile = mobile;
        u.password = r.f("password");
        // substring(7) of the 11-character mobile is its last four digits, so 13800001234 gives
        // the suffix 1234.
        u.nicename = "茄友" + mobile.substring(7);
        u.avatar = store.base + "files/seed-a0522d.png";
        u.tradesid = r.f("tradesId");
        // The display number is 100000 plus the numeric user id, so id 42 gives 100042.
        u.identify = String.valueOf(100000 + Integer.parseInt(u.id));
        u.createTime = Store.now();
        store.users.put(u.id, u);
        // Registering also logs in: the reply carries a fresh session token.
        return ok("注册成功", store.userBean(u, session(u)));
    }

    /**
     * The password is compared by plain equality. A denied account is refused only after the
     * password matches.
     */
    private Reply login(Req r) {
        User u = byMobile(r.f("mobile").trim());
        if (u == null) throw refuse("账号不存在");
        if (!u.password.equals(r.f("password"))) throw refuse("密码错误");
        if (u.denied) throw refuse("账号已被封停");
        return ok("登录成功", store.userBean(u, session(u)));
    }

    /**
     * Keeps the last user whose openid matches. With no match, it creates an account from the sent
     * nickname and avatar; no mobile or password is set here. The denied check comes afterwards,
     * so it can only refuse existing accounts.
     */
    private Reply wechatLogin(Req r) {
        User found = null;
        for (User u : store.users.values()) if (u.openid.equals(r.f("openid"))) found = u;
        if (found == null) {
            found = new User();
            found.id = store.next("user");
            found.openid = r.f("openid");
            found.nicename = r.f("nickname");
            found.avatar = r.f("avatarUrl");
            found.identify = String.valueOf(100000 + Integer.parseInt(found.id));
            found.createTime = Store.now();
            store.users.put(found.id, found);
        }
        if (found.denied) throw refuse("账号已被封停");
        return ok("登录成功", store.userBean(found, session(found)));
    }

    /**
     * The code is checked last, so it is consumed only when the account exists and a password was
     * sent.
     */
    private Reply resetPassword(Req r) {
        String mobile = r.f("mobile").trim();
        User u = byMobile(mobile);
        if (u == null) throw refuse("账号不存在");
        if (r.f("password").isEmpty()) throw refuse("密码不能为空");
        checkCode(mobile, r.f("mobile_code"));
        u.password = r.f("password");
        return ok("密码修改成功", "");
    }

    /**
     * Sending a mobile_code field means phone binding: it needs an 11-character mobile and a valid
     * code, and sets mobile and tradesid. Without it, the profile is edited. The in-use check runs
     * first in both modes; the caller's own mobile passes it.
     */
    private Reply editPersonal(Req r) {
        User u = me(r);
        String mobile = r.f("mobile").trim();
        User other = byMobile(mobile);
        if (other != null && other != u) throw refuse("手机号已被使用");
        if (r.fields.containsKey("mobile_code")) {
            // binding a phone after a WeChat login
            if (mobile.length() != 11) throw refuse("手机号格式有误");
            checkCode(mobile, r.f("mobile_code"));
            u.mobile = mobile;
            u.tradesid = r.f("tradesId");
            return ok("绑定成功", "");
        }
        // Nickname and avatar change only when non-empty. sex, tradesId, age and address change
        // whenever the field is sent, so sending one empty clears it. A non-empty mobile is stored
        // directly in this mode.
        if (!r.f("user_nicename").isEmpty()) u.nicename = r.f("user_nicename");
        if (!r.f("avatar").isEmpty()) u.avatar = r.f("avatar");
        if (r.fields.containsKey("sex")) u.sex = r.f("sex");
        if (r.fields.containsKey("tradesId")) u.tradesid = r.f("tradesId");
        if (r.fields.containsKey("age")) u.age = r.f("age");
        if (r.fields.containsKey("address")) u.address = r.f("address");
        if (!mobile.isEmpty()) u.mobile = mobile;
        return ok("修改成功", "");
    }

    private Reply userInfo(Req r, boolean mine) {
        // Without uid, the caller's own profile is shown and a login is needed. With uid, anyone
        // may look, and viewer may be null.
        String uid = r.f("uid").isEmpty() ? me(r).id : r.f("uid");
        User u = store.users.get(uid);
        if (u == null) {
            if (mine) throw refuse("用户不存在");
            throw missing("用户不存在");
        }
        return ok("获取成功", store.userInfoBean(u, viewer(r)));
    }

    private Reply isCheckedIn(Req r) {
        // Both outcomes return code 1, so the answer is carried only by msg.
        boolean done = Store.today().equals(store.checkIns.get(me(r).id));
        return ok(done ? "今天已签到" : "今天没有签到", "");
    }

    /**
     * A second check-in on the same day is built by hand as code 0 at status 200, with the message
     * also in data. A first check-in records today's date and adds 20 experience.
     */
    private Reply checkIn(Req r) {
        User u = me(r);
        if (Store.today().equals(store.checkIns.get(u.id))) {
            Reply rep = ok("今天已经签到过了", "今天已经签到过了");
            rep.code = 0;
            return rep;
        }
        store.checkIns.put(u.id, Store.today());
        u.experience += 20;
        return ok("签到成功", "签到成功，经验+20");
    }

    /**
     * Counts the caller's unread notices plus unread private messages sent to them. For example, 3
     * and 2 give "5".
     */
    private Reply unreadCount(Req r) {
        String uid = me(r).id;
        int n = 0;
        for (Notice x : store.notices) if (x.uid.equals(uid) && !x.read) n++;
        for (Private x : store.privates) if (x.to.equals(uid) && !x.read) n++;
        return ok("获取成功", String.valueOf(n));
    }

    private Reply splash() {
        JsonArray out = new JsonArray();
        // Lists adverts whose slot is mobileopen, in list order. The result may be an empty array.
        for (JsonObject a : store.adverts) if (Store.s(a, "slot").equals("mobileopen")) out.add(store.advBean(a));
        return ok("获取成功", out);
    }

    private Reply endAdvert() {
        JsonObject a = store.advert("endarticle");
        if (a == null) throw missing("没有广告");
        return ok("获取成功", store.advBean(a));
    }

    private Reply upload(Req r) {
        // Refuses when no file part was sent, since fileData is then null.
        if (r.fileData == null) throw refuse("请选择图片");
        Upload up = new Upload();
        up.name = r.fileName;
        // The extension is the text after the last dot, lower-cased; with no dot it is jpg. png
        // and gif get their own MIME types and everything else is image/jpeg. Example: photo.PNG
        // gives ext png and savename upload-<n>.png. The bytes are kept in store.uploads under
        // savename.
        int dot = up.name.lastIndexOf('.');
        up.ext = dot >= 0 ? up.name.substring(dot + 1).toLowerCase(Locale.ROOT) : "jpg";
        up.type = up.ext.equals("png") ? "image/png" : up.ext.equals("gif") ? "image/gif" : "image/jpeg";
        up.savename = "upload-" + store.next("upload") + "." + up.ext;
        up.url = store.base + "files/" + up.savename;
        up.data = r.fileData;
        int[] size = imageSize(up.data);
        up.width = size[0];
        up.height = size[1];
        store.uploads.put(up.savename, up);
        return ok("上传成功", store.obj("ext", up.ext, "name", up.name, "savename", up.savename, "size", up.data.length,
                "type", up.type, "url", up.url));
    }

    /** Width and height of a PNG or JPEG, or 0, 0. */
    private static int[] imageSize(byte[] d) {
        // A PNG is recognised by 0x89 then 'P'. Width and height are the big-endian ints at
        // offsets 16 and 20, inside the IHDR chunk that follows the 8-byte signature and 8-byte
        // chunk header. The length test keeps the read of byte 23 in range.
        if (d.length > 24 && (d[0] & 0xff) == 0x89 && d[1] == 'P') {
            return new int[]{int32(d, 16), int32(d, 20)};
        }
        // A JPEG starts with FF D8. Segments are walked from offset 2; a byte that is not FF, or
        // an FF followed by FF padding, is skipped one byte at a time.
        if (d.length > 4 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8) {
            int i = 2;
            while (i + 9 < d.length) {
                int marker = d[i + 1] & 0xff;
                if ((d[i] & 0xff) != 0xFF || marker == 0xFF) {
                    i++;
                    continue;
                }
                // Start-of-frame markers are C0 to CF, except C4, C8 and CC, which are not frame
                // headers. After the 2-byte length and 1-byte precision come the height at i+5 and
                // the width at i+7, both big-endian. They are returned as width, height.
                if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                    return new int[]{((d[i + 7] & 0xff) << 8) | (d[i + 8] & 0xff), ((d[i + 5] & 0xff) << 8) | (d[i + 6] & 0xff)};
                }
                // Any other segment is skipped by its 2-byte length, which counts itself but not
                // the FF marker pair, hence the +2. The i + 9 bound keeps every read up to d[i+8]
                // inside the array.
                i += 2 + (((d[i + 2] & 0xff) << 8) | (d[i + 3] & 0xff));
            }
        }
        return new int[]{0, 0};
    }

    private static int int32(byte[] d, int at) {
        // Reads a big-endian int. Masking with 0xff stops sign extension, so bytes 00 00 01 E0
        // give 480.
        return ((d[at] & 0xff) << 24) | ((d[at + 1] & 0xff) << 16) | ((d[at + 2] & 0xff) << 8) | (d[at + 3] & 0xff);
    }

    // ---- posts

    private static Predicate<Post> showtype(String showtype) {
        // An empty or unknown showtype lists every live post.
        switch (showtype) {
            case "best": return p -> p.best;
            case "official": return p -> p.official;
            case "article": return p -> p.type.equals("article");
            default: return p -> true;
        }
    }

    private Reply feed(Req r, Predicate<Post> which, boolean ads) {
        // Orders pinned posts first, then newest, in pages of 20. viewer may be null for a
        // logged-out reader.
        return ok("获取成功", pageBean(posts(which, FEED), r.page(), PAGE, viewer(r), ads));
    }

    /**
     * Hot lists rank all posts by like count, then comment count, then NEWEST. The pageSize field
     * replaces 20 and is floored at 1, so pageSize=0 gives pages of one.
     */
    private Reply recommend(Req r, boolean hot) {
        Comparator<Post> byLikes = (x, y) -> {
            int c = y.likes.size() - x.likes.size();
            if (c == 0) c = store.commentCount(y) - store.commentCount(x);
            return c != 0 ? c : NEWEST.compare(x, y);
        };
        List<Post> list = hot ? posts(p -> true, byLikes) : posts(p -> p.best, NEWEST);
        return ok("获取成功", pageBean(list, r.page(), Math.max(1, r.num("pageSize", PAGE)), viewer(r), false));
    }

    /**
     * Reading a live post counts a hit. Only when no post has the id are adverts searched for a
     * matching id, which is then shown as content. A soft-deleted post goes straight to 404.
     */
    private Reply postDetail(Req r) {
        String id = r.f("id");
        Post p = store.posts.get(id);
        if (p != null && !p.deleted) {
            p.hits++;
            return ok("获取成功", store.contentBean(p, viewer(r)));
        }
        if (p == null) for (JsonObject a : store.adverts) if (Store.s(a, "id").equals(id)) return ok("获取成功", store.advContent(a));
        throw missing("已删除");
    }

    private Reply newPost(Req r, String type) {
        User u = writer(r);
        Post p = new Post();
        p.type = type;
        p.author = u.id;
        p.date = Store.now();
        // For showpic, the text serves as both title and body, and photos come from a comma list
        // with blanks dropped. No emptiness check applies to this type.
        if (type.equals("showpic")) {
            p.text = r.f("content");
            p.title = p.text;
            for (String url : r.f("photo").split(",")) if (!url.trim().isEmpty()) p.photos.add(url.trim());
        } else {
            p.title = r.f("title").trim();
            if (p.title.isEmpty()) throw refuse("请输入标题");
            JsonArray blocks;
            // The catch covers both text that does not parse and JSON that is not an array, since
            // getAsJsonArray throws too. Plain text such as hello becomes one text block.
            // Store.blocks must then yield at least one block.
            try {
                blocks = JsonParser.parseString(r.f("content")).getAsJsonArray();
            } catch (RuntimeException e) {
                blocks = new JsonArray();
                if (!r.f("content").trim().isEmpty()) blocks.add(store.obj("type", "text", "value", r.f("content")));
            }
            p.blocks = store.blocks(blocks);
            if (p.blocks.size() == 0) throw refuse("请输入内容");
        }
        // An article or picture sent with an activityId other than empty or 0 joins that event. An
        // unknown id gives 404, and an event whose status is not 进行中 is refused. The entry number
        // is one more than the posts already tagged with that event, deleted ones included, so 4
        // earlier posts give entry 5.
        String act = r.f("activityId");
        if (!type.equals("question") && !act.isEmpty() && !act.equals("0")) {
            Activity a = activity(act);
            if (!store.status(a).equals("进行中")) throw refuse("活动不在进行中");
            int n = 0;
            for (Post x : store.posts.values()) if (x.activityId.equals(act)) n++;
            p.activityId = act;
            p.activityNo = String.valueOf(n + 1);
        }
        // store.next is called only after every check has passed.
        p.id = store.next("post");
        store.posts.put(p.id, p);
        return ok("发布成功", "");
    }

    private Reply likePost(Req r) {
        User u = me(r);
        Post p = post(r.f("id"));
        // Works as a toggle. Removing a like sends nothing; each new like notifies the author
        // again.
        if (p.likes.remove(u.id)) return ok("取消点赞", "");
        p.likes.add(u.id);
        store.notify(p.author, u.id, 2, 1, p, "", 0, 0);
        return ok("点赞成功", "");
    }

    private Reply favorite(Req r) {
        User u = me(r);
        Post p = post(r.f("id"));
        // Toggles through Store.find on the favs list, which holds one row for each favourite.
        Rel f = Store.find(store.favs, u.id, p.id);
        if (f != null) {
            store.favs.remove(f);
            return ok("取消收藏", "");
        }
        store.rel(store.favs, u.id, p.id);
        return ok("收藏好啦", "");
    }

    /**
     * Toggles like favorite. The target must exist and must not be the caller. No notice is sent.
     */
    private Reply follow(Req r) {
        User u = me(r);
        String aid = r.f("aid");
        if (!store.users.containsKey(aid)) throw refuse("用户不存在");
        if (aid.equals(u.id)) throw refuse("不能关注自己");
        Rel f = Store.find(store.follows, u.id, aid);
        if (f != null) {
            store.follows.remove(f);
            return ok("取消关注", "");
        }
        store.rel(store.follows, u.id, aid);
        return ok("关注成功", "");
    }

    private Reply search(Req r) {
        // Matches a case-insensitive substring against titles and lists newest first. Posts with
        // empty titles are never listed. With no hits, current_page is set to 0.
        String kw = r.f("keyword").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> rows = new ArrayList<>();
        for (Post p : posts(p -> !p.title.isEmpty() && p.title.toLowerCase(Locale.ROOT).contains(kw), NEWEST)) {
            rows.add(store.obj("id", p.id, "type", p.type, "post_title", p.title));
        }
        JsonObject o = page(rows, r.page(), PAGE);
        if (rows.isEmpty()) o.addProperty("current_page", 0);
        return ok("获取成功", o);
    }

    private Reply denounce(Req r) {
        User u = me(r);
        String id = r.f("id");
        Post p = store.posts.get(id);
        User target = store.users.get(id);
        // a comment's ⋯ sheet sends a comment's id in the same field, with no kind: post, user, then comment
        Comment c = (p == null || p.deleted) && target == null ? store.comments.get(id) : null;
        if ((p == null || p.deleted) && target == null && (c == null || c.deleted)) throw refuse("举报对象不存在");
        String reason = "其他";
        // reason holds a category_id. The last matching entry in store.reasons supplies its title,
        // or 其他 when none matches, and any content is appended after a full-width colon.
        for (JsonElement e : store.reasons) if (Store.s(e, "category_id").equals(r.f("reason"))) reason = Store.s(e, "title");
        if (!r.f("content").isEmpty()) reason += "：" + r.f("content");
        // Each admin gets one tab-4 notice describing the target. With no admins nothing is
        // stored, yet the reply is still success.
        for (User admin : store.users.values()) {
            if (!Store.admin(admin)) continue;
            Notice n = new Notice();
            n.id = store.next("notice");
            n.uid = admin.id;
            n.fromUid = u.id;
            n.tab = 4;
            n.msgType = 4;
            n.objectId = id;
            // The branches follow the lookup order: a live post first, then a comment, then the
            // user. Only the post and user branches set a numeric id field.
            if (p != null && !p.deleted) {
                n.typeName = p.type;
                n.title = p.title;
                n.postId = Integer.parseInt(p.id);
            } else if (c != null) {
                n.typeName = c.kind;
                n.title = c.content;
            } else {
                n.typeName = "user";
                n.title = target.nicename;
                n.userInfoId = Integer.parseInt(target.id);
            }
            n.content = r.f("content");
            n.reason = reason;
            n.photo = r.f("photo");
            n.time = Store.now();
            store.notices.add(n);
        }
        return ok("举报成功，我们将尽快处理", "");
    }

    /**
     * Soft-deletes each comma-separated id. Checks run per id inside the loop, so a refusal part
     * way through leaves the earlier ids deleted. Admins may delete anyone's posts.
     */
    private Reply deletePosts(Req r) {
        User u = me(r);
        for (String id : r.f("id").split(",")) {
            if (id.trim().isEmpty()) continue;
            Post p = post(id.trim());
            if (!p.author.equals(u.id) && !Store.admin(u)) throw refuse("没有权限");
            p.deleted = true;
        }
        return ok("删除成功", "");
    }

    private Reply moderatePost(Req r, String action) {
        // Admin rights are checked before the post is looked up. The default branch is canceltop.
        if (!Store.admin(me(r))) throw refuse("没有权限");
        Post p = post(r.f("id"));
        switch (action) {
            case "best": p.best = true; return ok("设置推荐成功", "");
            case "cancelbest": p.best = false; return ok("已取消推荐", "");
            case "top": p.top = true; return ok("置顶成功", "");
            default: p.top = false; return ok("已取消置顶", "");
        }
    }

    // ---- comments, answers, cigar comments

    private JsonObject answerBean(List<Comment> list, String type, String viewer) {
        // Sorts the caller's list in place. type hot orders by like count, with ties newest first;
        // any other type orders by date, then numeric id, newest first. Everything goes on one
        // page of size rows.size(), at least 1, so the paging fields always say page 1.
        if (type.equals("hot")) {
            list.sort((x, y) -> x.likes.size() != y.likes.size() ? y.likes.size() - x.likes.size() : y.date.compareTo(x.date));
        } else {
            list.sort((x, y) -> {
                int c = y.date.compareTo(x.date);
                return c != 0 ? c : Integer.parseInt(y.id) - Integer.parseInt(x.id);
            });
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Comment c : list) rows.add(store.answerData(c, viewer));
        return page(rows, 1, Math.max(1, rows.size()));
    }

    /**
     * Excludes soft-deleted comments. The result is unordered until answerBean sorts it.
     */
    private List<Comment> comments(Predicate<Comment> which) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : store.comments.values()) if (!c.deleted && which.test(c)) out.add(c);
        return out;
    }

    private Reply topLevel(Req r, String kind, String target) {
        // A root of "0" marks a top-level comment.
        List<Comment> list = comments(c -> c.kind.equals(kind) && c.target.equals(target) && c.root.equals("0"));
        return ok("获取成功", answerBean(list, r.f("type"), viewer(r)));
    }

    private Reply thread(Req r, String kind, String rootId) {
        // Lists every live comment whose root equals rootId. The top-level comment itself has root
        // "0", so it is not included.
        List<Comment> list = comments(c -> c.kind.equals(kind) && c.root.equals(rootId));
        return ok("获取成功", answerBean(list, r.f("type"), viewer(r)));
    }

    private Reply addComment(Req r, String kind, String target, String content) {
        User u = writer(r);
        Post p = null;
        // Cigar comments need an existing cigar; other kinds need a live post.
        if (kind.equals("cigar")) {
            if (!store.cigars.containsKey(target)) throw refuse("雪茄不存在");
        } else {
            p = post(target);
        }
        if (content.trim().isEmpty()) throw refuse("请输入内容");
        Comment c = new Comment();
        c.kind = kind;
        c.target = target;
        c.uid = u.id;
        c.content = content;
        c.date = Store.now();
        for (String url : r.f("photo").split(",")) if (!url.trim().isEmpty()) c.pics.add(url.trim());
        String parentId = r.f("parentid");
        Comment parent = null;
        // A parentid other than empty or 0 must name a live comment of the same kind on the same
        // target. Store.thread links the new comment to it before the id is assigned.
        if (!parentId.isEmpty() && !parentId.equals("0")) {
            parent = store.comments.get(parentId);
            if (parent == null || parent.deleted || !parent.kind.equals(kind) || !parent.target.equals(target)) {
                throw refuse("评论不存在或已删除");
            }
            store.thread(c, parent);
        }
        c.id = store.next("comment");
        store.comments.put(c.id, c);
        // Only post-based kinds notify. thread is the top-level id: the new comment's own id, or
        // its root when it has a parent. Answers pass it in the last argument and comments in the
        // one before. The post author is skipped when they wrote the parent, so they get one
        // notice, not two.
        if (p != null) {
            int thread = Integer.parseInt(parent == null ? c.id : c.root);
            boolean answer = kind.equals("answer");
            if (parent != null) {
                store.notify(parent.uid, u.id, answer ? 3 : 1, answer ? 11 : 3, p, content, answer ? 0 : thread, answer ? thread : 0);
            }
            if (parent == null || !parent.uid.equals(p.author)) {
                store.notify(p.author, u.id, answer ? 3 : 1, answer ? 9 : 2, p, content, answer ? 0 : thread, answer ? thread : 0);
            }
        }
        return ok(kind.equals("answer") ? (parent == null ? "回答成功" : "回复成功") : "评论成功", "");
    }

    /**
     * The comment's kind must match the route's. Removing a like sends nothing. A new like
     * notifies the comment's author only when its target is found in store.posts, so cigar-comment
     * likes never notify.
     */
    private Reply likeComment(Req r, String kind) {
        User u = me(r);
        Comment c = store.comments.get(r.f("id"));
        if (c == null || c.deleted || !c.kind.equals(kind)) throw refuse("评论不存在或已删除");
        if (c.likes.remove(u.id)) return ok("取消赞", "");
        c.likes.add(u.id);
        Post p = kind.equals("cigar") ? null : store.posts.get(c.target);
        if (p != null) {
            int thread = Integer.parseInt(c.root.equals("0") ? c.id : c.root);
            boolean answer = kind.equals("answer");
            store.notify(c.uid, u.id, 2, answer ? 8 : 7, p, c.content, answer ? 0 : thread, answer ? thread : 0);
        }
        return ok("赞好啦！", "");
    }

    /**
     * Returns the caller's live comments of one kind, newest first, on one page. With a postType,
     * only comments on posts of that type pass, so comments whose post is unknown are dropped.
     */
    private Reply myComments(Req r, String kind, String postType) {
        String uid = me(r).id;
        List<Comment> list = comments(c -> {
            if (!c.kind.equals(kind) || !c.uid.equals(uid)) return false;
            Post p = store.posts.get(c.target);
            return postType.isEmpty() || p != null && p.type.equals(postType);
        });
        return ok("获取成功", answerBean(list, "new", uid));
    }

    private Reply deleteComment(Req r) {
        User u = me(r);
        String type = r.f("type");
        // question maps to answer, cigargrade to cigar, and anything else to comment.
        String kind = type.equals("question") ? "answer" : type.equals("cigargrade") ? "cigar" : "comment";
        Comment c = store.comments.get(r.f("id"));
        if (c == null || c.deleted || !c.kind.equals(kind)) throw refuse("评论不存在或已删除");
        // The author or an admin may delete. The comment is soft-deleted, together with every
        // comment whose root is its id.
        if (!c.uid.equals(u.id) && !Store.admin(u)) throw refuse("没有权限");
        c.deleted = true;
        for (Comment x : store.comments.values()) if (x.root.equals(c.id)) x.deleted = true;
        return ok("删除成功", "");
    }

    private Reply bestAnswer(Req r) {
        User u = me(r);
        Comment c = store.comments.get(r.f("id"));
        // Only a top-level answer on a live post can be chosen, only by that post's author, and
        // only while no live answer there is already best. A best answer that was deleted does not
        // block a new choice.
        if (c == null || c.deleted || !c.kind.equals("answer") || !c.root.equals("0")) throw refuse("回答不存在或已删除");
        Post q = post(c.target);
        if (!q.author.equals(u.id)) throw refuse("只有提问者可以采纳");
        for (Comment x : store.comments.values()) {
            if (x.kind.equals("answer") && x.target.equals(q.id) && x.best && !x.deleted) throw refuse("已经采纳过答案了");
        }
        c.best = true;
        return ok("采纳成功", "");
    }

    // ---- my content, social, messages

    private Reply userPosts(Req r, String type) {
        // view_uid shows another user's list without a login. Without it, the caller's own posts
        // need one.
        boolean other = !r.f("view_uid").isEmpty();
        String uid = other ? r.f("view_uid") : me(r).id;
        List<Post> list = posts(p -> p.type.equals(type) && p.author.equals(uid), NEWEST);
        // the profile tabs and "my articles / pictures" send no page and show the whole list
        boolean paged = r.fields.containsKey("page") && !other;
        // Unpaged means page 1 sized to the whole list (at least 1). A request with view_uid is
        // always unpaged, even when it sends page.
        return ok("获取成功", pageBean(list, paged ? r.page() : 1, paged ? PAGE : Math.max(1, list.size()), viewer(r), false));
    }

    private List<Post> favouritePosts(String uid, Predicate<Post> which) {
        List<Post> out = new ArrayList<>();
        // Walks favs from the end, so the newest favourite comes first. Favourites of deleted or
        // missing posts are skipped, not removed.
        for (int i = store.favs.size() - 1; i >= 0; i--) {
            Rel f = store.favs.get(i);
            Post p = store.posts.get(f.other);
            if (f.uid.equals(uid) && p != null && !p.deleted && which.test(p)) out.add(p);
        }
        return out;
    }

    private Reply myFavorites(Req r) {
        String uid = me(r).id;
        List<Post> list = favouritePosts(uid, p -> true);
        JsonObject o = pageBean(list, r.page(), PAGE, uid, false);
        // After slicing, each row gets an article object. Its post is found again by the id field
        // that listData wrote.
        for (JsonElement row : o.getAsJsonArray("list")) {
            row.getAsJsonObject().add("article", store.article(store.posts.get(Store.s(row, "id")), uid));
        }
        return ok("获取成功", o);
    }

    private Reply myQuestionFavorites(Req r) {
        String uid = me(r).id;
        List<JsonObject> rows = new ArrayList<>();
        // Builds rows for every favourited question before paging. createtime is the time of the
        // favourite, not of the question.
        for (Post q : favouritePosts(uid, p -> p.type.equals("question"))) {
            // id is the question's id too, so posts/favorite with it toggles the same favourite
            rows.add(store.obj("article", store.article(q, uid), "comment_count", String.valueOf(store.commentCount(q)),
                    "createtime", Store.find(store.favs, uid, q.id).time, "description", store.excerpt(q), "id", q.id,
                    "is_del", "0", "object_id", q.id, "object_type", "question", "object_uid", q.author, "origin", "",
                    "title", q.title, "uid", uid));
        }
        return ok("获取成功", page(rows, r.page(), PAGE));
    }

    private Reply myFollows(Req r) {
        String uid = me(r).id;
        List<JsonObject> rows = new ArrayList<>();
        // Rows follow the order follows were stored, then are reversed so the newest follow comes
        // first. Only the list array is returned, without paging fields.
        for (Rel f : store.follows) {
            if (!f.uid.equals(uid)) continue;
            User u = store.user(f.other);
            JsonObject info = store.obj("attention_num", String.valueOf(store.followers(u.id)), "avatar", u.avatar,
                    "expert", u.expert, "id", u.id, "isV", u.isV, "like_num", String.valueOf(store.likesReceived(u.id)),
                    "posts_num", String.valueOf(store.postCount(u.id)), "sex", u.sex,
                    "sex_name", u.sex.equals("1") ? "男" : u.sex.equals("2") ? "女" : "保密", "user_nicename", u.nicename);
            rows.add(store.obj("ctime", f.time, "f_userinfo", info, "fid", u.id, "follow_id", f.id, "uid", uid));
        }
        Collections.reverse(rows);
        return ok("获取成功", page(rows, r.page(), PAGE).getAsJsonArray("list"));
    }

    private Reply myMessages(Req r) {
        String uid = me(r).id;
        // type picks the tab and defaults to 1. Notices are read newest first by walking from the
        // end. Listing marks nothing read; readMessages does that.
        int tab = r.num("type", 1);
        List<JsonObject> rows = new ArrayList<>();
        for (int i = store.notices.size() - 1; i >= 0; i--) {
            Notice n = store.notices.get(i);
            if (n.uid.equals(uid) && n.tab == tab) rows.add(store.message(n));
        }
        JsonObject o = page(rows, r.page(), PAGE);
        o.addProperty("unread", store.unread(uid, tab));
        return ok("获取成功", o);
    }

    private Reply readMessages(Req r) {
        String uid = me(r).id;
        int tab = r.num("type", 1);
        // Marks every notice in the tab read, across all pages.
        for (Notice n : store.notices) if (n.uid.equals(uid) && n.tab == tab) n.read = true;
        return ok("已读", "");
    }

    private Reply privateMessages(Req r) {
        String uid = me(r).id;
        List<JsonObject> rows = new ArrayList<>();
        int unread = 0;
        // Every private message to the caller is marked read on each call, whatever page is asked
        // for. unread counts those that were unread before this call. Sent messages are not
        // listed.
        for (int i = store.privates.size() - 1; i >= 0; i--) {
            Private m = store.privates.get(i);
            if (!m.to.equals(uid)) continue;
            rows.add(store.message(m));
            if (!m.read) unread++;
            m.read = true;
        }
        JsonObject o = page(rows, r.page(), PAGE);
        o.addProperty("unread", unread);
        return ok("获取成功", o);
    }

    private Reply sendPrivate(Req r) {
        User u = me(r);
        String to = r.f("memberId");
        if (!store.users.containsKey(to)) throw refuse("用户不存在");
        if (r.f("content").trim().isEmpty()) throw refuse("请输入内容");
        // blacks rows are keyed blocker first, so (to, u.id) asks whether the recipient has
        // blocked the sender.
        if (Store.find(store.blacks, to, u.id) != null) throw refuse("对方已将你屏蔽");
        Private m = new Private();
        m.id = store.next("private");
        m.from = u.id;
        m.to = to;
        m.content = r.f("content");
        m.time = Store.now();
        store.privates.add(m);
        return ok("发送成功", "");
    }

    private Reply block(Req r) {
        User u = me(r);
        String other = r.f("userId");
        if (!store.users.containsKey(other)) throw refuse("用户不存在");
        if (other.equals(u.id)) throw refuse("不能屏蔽自己");
        // Blocking an existing entry succeeds without adding a duplicate row.
        if (Store.find(store.blacks, u.id, other) != null) return ok("已在黑名单中", "");
        store.rel(store.blacks, u.id, other);
        return ok("已加入黑名单", "");
    }

    private Reply unblock(Req r) {
        Rel b = Store.find(store.blacks, me(r).id, r.f("userId"));
        // With no such entry the reply is a code-0 refusal.
        if (b == null) throw refuse("不在黑名单中");
        store.blacks.remove(b);
        return ok("已解除屏蔽", "");
    }

    private Reply blacklist(Req r) {
        String uid = me(r).id;
        JsonArray out = new JsonArray();
        // Returns the whole blacklist, unpaged, oldest first.
        for (Rel b : store.blacks) {
            if (!b.uid.equals(uid)) continue;
            User u = store.user(b.other);
            JsonObject info = store.obj("avatar", u.avatar, "follow_num", String.valueOf(store.following(u.id)), "id", u.id,
                    "like_num", String.valueOf(store.likesReceived(u.id)), "posts_num", String.valueOf(store.postCount(u.id)),
                    "user_nicename", u.nicename);
            out.add(store.obj("black_uid", u.id, "black_userinfo", info, "create_time", b.time, "id", b.id, "uid", uid));
        }
        return ok("获取成功", out);
    }

    /**
     * Admin only. deny flags the account and drops every token mapped to it, so the next request
     * with one of those tokens gets 400 and login refuses the account. keepsilence blocks
     * publishing through writer; the default branch, cancelsilence, lifts it.
     */
    private Reply moderateUser(Req r, String action) {
        if (!Store.admin(me(r))) throw refuse("没有权限");
        User u = store.users.get(r.f("touid"));
        if (u == null) throw refuse("用户不存在");
        switch (action) {
            case "deny":
                u.denied = true;
                store.tokens.values().removeIf(uid -> uid.equals(u.id));
                return ok("封停成功", "");
            case "keepsilence": u.silenced = true; return ok("禁言成功", "");
            default: u.silenced = false; return ok("解禁成功", "");
        }
    }

    // ---- events

    private Activity activity(String id) {
        // The first event with the id wins; an unknown id is a 404.
        for (Activity a : store.activities) if (a.id.equals(id)) return a;
        throw missing("活动不存在");
    }

    private Reply currentActivity() {
        // Returns the first event, in list order, whose status is 进行中.
        for (Activity a : store.activities) if (store.status(a).equals("进行中")) return ok("获取成功", store.activityBean(a));
        throw missing("当前没有活动");
    }

    /** Events in pages of 20; my events ask for no page and get the first. */
    private Reply activities(Predicate<Activity> which, int page) {
        List<JsonObject> rows = new ArrayList<>();
        // Rows keep the order of store.activities.
        for (Activity a : store.activities) if (which.test(a)) rows.add(store.activityBean(a));
        return ok("获取成功", page(rows, page, PAGE));
    }

    private Reply myActivities(Req r) {
        String uid = me(r).id;
        Set<String> mine = new LinkedHashSet<>();
        // Collects the activityId of each of the caller's live posts and lists matching events,
        // page 1 only.
        for (Post p : store.posts.values()) if (!p.deleted && p.author.equals(uid)) mine.add(p.activityId);
        return activities(a -> mine.contains(a.id), 1);
    }

    /**
     * The activity must exist. orderType 1 puts most likes first, with ties by lower entry number.
     * 2 is the exact reverse, ties included. 4 puts the highest entry number first. Any other
     * value puts the lowest first. These sorts replace the NEWEST order from posts.
     */
    private Reply entries(Req r, String uid) {
        String act = activity(r.f("activityId")).id;
        List<Post> list = posts(p -> p.activityId.equals(act) && (uid == null || p.author.equals(uid)), NEWEST);
        Comparator<Post> byNo = (x, y) -> Integer.parseInt(x.activityNo) - Integer.parseInt(y.activityNo);
        Comparator<Post> byLikes = (x, y) -> x.likes.size() != y.likes.size() ? y.likes.size() - x.likes.size() : byNo.compare(x, y);
        switch (r.f("orderType")) {
            case "1": list.sort(byLikes); break;
            case "2": list.sort(byLikes.reversed()); break;
            case "4": list.sort(byNo.reversed()); break;
            default: list.sort(byNo);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Post p : list) rows.add(store.activityEntry(p));
        return ok("获取成功", page(rows, r.page(), PAGE));
    }

    // ---- cigars and warehouse

    private Reply brands(Req r) {
        // Without pid, the top level (pid 0) is listed; otherwise the children of that brand. Rows
        // keep only the id and the names.
        String pid = r.f("pid").isEmpty() ? "0" : r.f("pid");
        JsonArray out = new JsonArray();
        for (JsonElement b : store.brands) {
            if (Store.s(b, "pid").equals(pid)) {
                out.add(store.obj("brand_id", Store.s(b, "brand_id"), "brand_name", Store.s(b, "brand_name"),
                        "english_name", Store.s(b, "english_name")));
            }
        }
        return ok("获取成功", out);
    }

    /**
     * Renders every match through Store.cigarBean, sorts when an order is given, and writes the
     * full match count into each row before paging.
     */
    private JsonObject cigarPage(Predicate<JsonObject> which, Comparator<JsonObject> order, int page) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : store.cigars.values()) if (which.test(c)) rows.add(store.cigarBean(c));
        if (order != null) rows.sort(order);
        for (JsonObject c : rows) c.addProperty("total_size", String.valueOf(rows.size()));
        return page(rows, page, PAGE);
    }

    private Reply cigarsOfBrand(Req r) {
        String id = r.f("brand_id");
        // A cigar matches when either brand or brand2 equals the id.
        return ok("获取成功", cigarPage(c -> Store.s(c, "brand").equals(id) || Store.s(c, "brand2").equals(id), null, r.page()));
    }

    private Reply cigarSearch(Req r) {
        // The keyword is matched against the title, brand name and English brand name joined by
        // spaces. A request that has a keyword field keeps the order of store.cigars; one without
        // it sorts by grade, highest first.
        String kw = r.f("keyword").trim().toLowerCase(Locale.ROOT);
        Comparator<JsonObject> byGrade = (x, y) -> Double.compare(grade(y), grade(x));
        JsonObject o = cigarPage(c -> (Store.s(c, "title") + " " + Store.s(c, "brand_name") + " "
                + Store.s(c, "brand_english_name")).toLowerCase(Locale.ROOT).contains(kw),
                r.fields.containsKey("keyword") ? null : byGrade, r.page());
        // page wrote total_size as a string, so zero hits compares against "0" and then sets
        // current_page to 0.
        if (o.get("total_size").getAsString().equals("0")) o.addProperty("current_page", 0);
        return ok("获取成功", o);
    }

    /**
     * An unparseable grade counts as 0, so in byGrade it sorts after every positive grade.
     */
    private static double grade(JsonObject c) {
        try {
            return Double.parseDouble(Store.s(c, "grade"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Reply gradeCigar(Req r) {
        User u = me(r);
        String id = r.f("id");
        if (!store.cigars.containsKey(id)) throw refuse("雪茄不存在");
        int stars;
        try {
            // Rounds to whole stars, so 4.5 gives 5. 0.4 gives 0 and is refused like text. The
            // accepted range is 1 to 5.
            stars = (int) Math.round(Double.parseDouble(r.f("grade")));
        } catch (NumberFormatException e) {
            stars = 0;
        }
        if (stars < 1 || stars > 5) throw refuse("请评分");
        Grade last = store.lastGrade(u.id, id);
        // Allows one grade per user and cigar per day: the time of the last grade must not start
        // with today's date string.
        if (last != null && last.time.startsWith(Store.today())) throw refuse("今天已经打过分了！");
        Grade g = new Grade();
        g.id = store.next("grade");
        g.uid = u.id;
        g.cigarId = id;
        g.grade = String.valueOf(stars);
        // Tags are deduplicated in first-seen order, so 3,1,3 gives 3,1.
        g.tags = String.join(",", new LinkedHashSet<>(splitCsv(r.f("tags"))));
        g.time = Store.now();
        store.grades.add(g);
        return ok("评分成功", "");
    }

    private Reply myGrade(Req r) {
        User u = me(r);
        // Shows the caller's latest grade for cigarId, or 404 when there is none. Tag ids become
        // names through Store.tagsList, joined by commas.
        Grade g = store.lastGrade(u.id, r.f("cigarId"));
        if (g == null) throw missing("还没有评分");
        JsonObject c = store.cigars.get(g.cigarId);
        StringBuilder names = new StringBuilder();
        for (JsonElement t : store.tagsList(g.tags)) names.append(names.length() > 0 ? "," : "").append(Store.s(t, "tags_name"));
        return ok("获取成功", store.obj("cigarInfo", store.obj("id", g.cigarId, "title", Store.s(c, "title"), "uid", Store.s(c, "uid")),
                "cigar_id", g.cigarId, "create_time", g.time, "grade", g.grade, "id", g.id, "tags", g.tags,
                "tags_name", names.toString(), "uid", u.id, "userInfo", store.authInfo(u.id)));
    }

    /**
     * Trims each part and drops blanks, so "a, ,b" gives [a, b].
     */
    private static List<String> splitCsv(String csv) {
        List<String> out = new ArrayList<>();
        for (String s : csv.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    private Reply warehouse(Req r) {
        String uid = me(r).id;
        List<JsonObject> rows = new ArrayList<>();
        // Returns the caller's records in reverse store order, paged.
        for (Ware w : store.wares.values()) if (w.uid.equals(uid)) rows.add(store.wareBean(w));
        Collections.reverse(rows);
        return ok("获取成功", page(rows, r.page(), PAGE));
    }

    private Ware myWare(Req r) {
        // A missing record and another user's record get the same code-0 refusal.
        Ware w = store.wares.get(r.f("id"));
        if (w == null || !w.uid.equals(me(r).id)) throw refuse("记录不存在");
        return w;
    }

    /**
     * Adding needs an existing cigar and fixes the cigar, package, norms and time. Editing sets
     * the title and takes norms from the norms field. Both then overwrite the shared fields from
     * the request, so a field left out is cleared; a missing amount, for example, becomes 0.
     */
    private Reply saveWare(Req r, Ware w) {
        User u = me(r);
        boolean add = w == null;
        if (add) {
            if (!store.cigars.containsKey(r.f("cigar_id"))) throw refuse("雪茄不存在");
            w = new Ware();
            w.uid = u.id;
            w.cigarId = r.f("cigar_id");
            w.packageId = r.f("package_id");
            w.normsId = r.f("norms_id");
            w.time = Store.now();
        } else {
            w.title = r.f("title");
            w.normsId = r.f("norms");
        }
        w.amount = r.num("amount", 0);
        w.brandId = r.f("brand_id");
        w.content = r.f("content");
        w.price = r.f("price");
        w.ringRadius = r.f("ring_radius");
        w.score = r.f("score").isEmpty() ? "0" : r.f("score");
        w.tags = String.join(",", new LinkedHashSet<>(splitCsv(r.f("tags"))));
        w.width = r.f("width");
        w.year = r.f("year");
        // photos change only when sent non-empty. They are read as a JSON array of strings, or
        // else as a comma list.
        if (!r.f("photos").trim().isEmpty()) {
            w.photos = new ArrayList<>();
            try {
                for (JsonElement e : JsonParser.parseString(r.f("photos")).getAsJsonArray()) w.photos.add(e.getAsString());
            } catch (RuntimeException e) {
                w.photos.addAll(splitCsv(r.f("photos")));
            }
        }
        // score must parse as a number, with empty taken as 0. An add reaches store.wares only
        // after this check passes.
        try {
            Double.parseDouble(w.score);
        } catch (NumberFormatException e) {
            throw refuse("请选择分数");
        }
        if (add) {
            w.id = store.next("ware");
            store.wares.put(w.id, w);
        }
        return ok(add ? "添加成功" : "修改成功", "");
    }

    private Reply deleteWare(Req r) {
        // Removes the record outright, after myWare has checked ownership.
        store.wares.remove(myWare(r).id);
        return ok("删除成功", "");
    }

    private Reply increaseWare(Req r) {
        Ware w = myWare(r);
        // A negative amount takes stock out, and a result below zero is refused with nothing
        // changed. With 5 in stock, -3 leaves 2, returned as "2"; -6 is refused.
        if (w.amount + r.num("amount", 0) < 0) throw refuse("库存不足");
        w.amount += r.num("amount", 0);
        return ok("修改成功", String.valueOf(w.amount));
    }
}
