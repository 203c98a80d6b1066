package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store.Action;
import stubserver.Store.Clip;
import stubserver.Store.Inst;
import stubserver.Store.Msg;
import stubserver.Store.Review;
import stubserver.Store.Script;
import stubserver.Store.User;

/**
 * The /json/... endpoints of dao/UserDao, ManuscriptDao, ClipDao, MessageDao and BaseDao.getOssKey.
 * Each takes the posted JSON body and the JSESSIONID cookie and returns the reply object, with
 * errorCode 0 or one of the app's codes (constant/EJsonErrorCodes).
 */
class Api {
    static final String BUCKET = "mediaroot";
    static final String HEAD_FOLDER = "head";
    static final String CLIP_FOLDER = "clip"; // upload folder of users with no institution

    /** Endpoints answered without a session, so they never reply -2 (which makes the app log in again). */
    private static final List<String> PUBLIC = Arrays.asList("/json/user/login.json", "/json/user/getRegCode.json",
            "/json/user/reg.json", "/json/user/changePwdByCode.json", "/json/user/getRSAPublicKey.json");

    private static final Gson GSON = new Gson();
    private final Store st;
    private final XinwenServer srv;
    private final SecureRandom rnd = new SecureRandom();

    Api(Store st, XinwenServer srv) {
        this.st = st;
        this.srv = srv;
    }

    /** A request is the caller's when its JSESSIONID cookie or its body token maps to a user. */
    JsonObject handle(String path, JsonObject q, String seId) {
        synchronized (st) {
            String uid = seId == null ? null : st.sessions.get(seId);
            if (uid == null || uid.isEmpty()) uid = st.tokens.get(s(q, "token"));
            User me = uid == null ? null : st.user(uid);
            if (me == null && !PUBLIC.contains(path)) return err(-2, "登录已失效，请重新登录");
            JsonObject r = dispatch(path, q, me);
            st.save();
            return r;
        }
    }

    private JsonObject dispatch(String path, JsonObject q, User me) {
        switch (path) {
            case "/json/user/getRegCode.json": return getRegCode(q);
            case "/json/user/reg.json": return reg(q);
            case "/json/user/login.json": return login(q);
            case "/json/user/changePwdByCode.json": return changePwdByCode(q);
            case "/json/user/getRSAPublicKey.json": return ok();
            case "/json/user/getKey.json": return keyInfo(me);
            case "/json/user/changeUserInfo.json": return changeUserInfo(q, me);
            case "/json/user/changePwd.json": return changePwd(q, me);
            case "/json/user/getUserInfo.json": return getUserInfo(q, me);
            case "/json/userreview/add.json": return feedback(q, me);
            case "/json/instUserVerify/addVerify.json": return addVerify(q, me);
            case "/json/instUserVerify/getNameByInstCode.json": return instName(q);
            case "/json/instUserVerify/getVerifyInfo.json": return verifyInfo(me);
            case "/json/scriptclassify/getScriptclassifyAll.json": return ok("scriptclassifies", st.classifies);
            case "/json/clip/addClips.json": return addClips(q, me);
            case "/json/script/addScript.json": return addScript(q, me);
            case "/json/script/getScriptByUniqueid.json": return detail(q, me);
            case "/json/script/getAllScriptList.json": return authorList(q, me);
            case "/json/script/getScriptUnAdapt.json": return unadopted(q, me);
            case "/json/script/selectScriptUserAdopted.json": return adopted(q, me);
            case "/json/scriptaction/addScriptaction.json": return adopt(q, me);
            case "/json/script/getScriptByName.json": return search(q, me);
            case "/json/message/getMessageByUserid.json": return messages(q, me);
            case "/json/message/updateMessage.json": return readMessages(q, me);
            default: return err(-1, "未知接口 " + path);
        }
    }

    // ---- users ----

    private JsonObject getRegCode(JsonObject q) {
        String code = String.format("%06d", rnd.nextInt(1000000)), seId = newId();
        st.codes.put(s(q, "tel"), code);
        st.sessions.put(seId, "");
        return ok("seId", seId, "result", 2, "testVer", code); // no SMS is sent: the code goes back in testVer
    }

    private JsonObject reg(JsonObject q) {
        String tel = s(q, "tel");
        if (st.userByTel(tel) != null) return err(-100, "该手机号已注册");
        if (!s(q, "verCode").equals(st.codes.get(tel))) return err(-102, "验证码错误");
        st.codes.remove(tel);
        User u = new User();
        u.userId = String.valueOf(st.nextUser++);
        u.tel = tel;
        u.pwd = s(q, "pwd");
        u.regTime = now();
        st.users.add(u);
        JsonObject r = session(u);
        r.addProperty("isPwdChanged", 0);
        return r;
    }

    private JsonObject login(JsonObject q) {
        User u = st.userByTel(s(q, "tel"));
        if (u == null) return err(-4001, "该手机号未注册");
        if (!u.pwd.equals(s(q, "password"))) return err(-4000, "密码错误");
        JsonObject r = session(u);
        r.add("institution", institution(u));
        return r;
    }

    /** A new seId (sent back as the JSESSIONID cookie) and token, the OSS settings and the user. */
    private JsonObject session(User u) {
        String seId = newId(), token = newId();
        st.sessions.put(seId, u.userId);
        st.tokens.put(token, u.userId);
        JsonObject often = obj("userId", Integer.parseInt(u.userId), "name", u.name, "head", head(u),
                "headKey", u.headKey, "role", u.role);
        return ok("seId", seId, "token", token, "keyInfo", keyInfo(u), "detail", obj("userId", u.userId, "often", often));
    }

    /** The OSS settings and an STS-style credential (the store accepts any signature). */
    private JsonObject keyInfo(User u) {
        Inst i = u.instCode == null ? null : st.inst(u.instCode);
        // OSSFederationToken reads expiration as "yyyy-MM-dd'T'HH:mm:ss" UTC and refetches 5 minutes before it
        String exp = DateTimeFormatter.ISO_INSTANT.format(Instant.now().plus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS));
        return ok("key", "STS." + newId().substring(0, 16), "secret", newId(), "sercurityToken", newId(),
                "expiration", exp, "endPoint", srv.ossEndpoint(), "bucket", BUCKET,
                "folder", i == null ? CLIP_FOLDER : i.folder, "defaultFolder", HEAD_FOLDER);
    }

    /** The head image URL; from the uploaded head key, so it follows the server's address. */
    private String head(User u) {
        return u.headKey != null ? srv.objectUrl(u.headKey) : u.head;
    }

    private JsonObject changePwdByCode(JsonObject q) {
        String tel = s(q, "tel");
        User u = st.userByTel(tel);
        if (u == null) return err(-103, "该手机号未注册");
        if (!s(q, "verCode").equals(st.codes.get(tel))) return err(-102, "验证码错误");
        st.codes.remove(tel);
        u.pwd = s(q, "pwd");
        return ok();
    }

    private JsonObject changePwd(JsonObject q, User me) {
        if (!me.pwd.equals(s(q, "oldPwd"))) return err(-3, "原密码错误");
        me.pwd = s(q, "newPwd");
        return ok();
    }

    private JsonObject changeUserInfo(JsonObject q, User me) {
        String name = s(q, "name");
        if (name != null) {
            for (User u : st.users) if (u != me && name.equals(u.name)) return err(-4003, "昵称已存在");
            me.name = name;
        }
        if (q.has("sex")) me.sex = q.get("sex").getAsInt();
        if (q.has("headKey")) me.headKey = s(q, "headKey");
        if (q.has("region")) me.region = s(q, "region");
        if (q.has("signature")) me.signature = s(q, "signature");
        if (q.has("email")) me.email = s(q, "email");
        JsonObject often = obj("userId", me.userId, "name", me.name, "head", head(me), "signature", me.signature);
        JsonObject detail = obj("userId", me.userId, "sex", me.sex, "region", me.region,
                "state", "anonymous".equals(me.name) ? 3 : 1, "productCount", scriptsOf(me).size(),
                "regTime", me.regTime, "often", often);
        return ok("user", obj("userId", me.userId, "tel", me.tel, "email", me.email, "detail", detail), "isBlacked", 0);
    }

    /** The counts of the "mine" screen, from the stored scripts and adoptions. */
    private JsonObject getUserInfo(JsonObject q, User me) {
        User u = st.user(s(q, "userId"));
        if (u == null) u = me;
        int scripts = scriptsOf(u).size(), used = 0; // used: an editor's adoptions made, others' received
        for (Action a : st.actions) if ((u.role == 2 ? a.fromuid : st.script(a.scriptid).userid).equals(u.userId)) used++;
        int experience = scripts * 10 + used * 20;
        JsonObject detail = obj("sex", u.sex, "scriptCount", scripts, "scriptUsedCount", used, "experience", experience,
                "level", experience / 100 + 1, "institution", institution(u),
                "often", obj("name", u.name, "head", head(u), "role", u.role));
        return ok("user", obj("userId", u.userId, "detail", detail));
    }

    private JsonObject feedback(JsonObject q, User me) {
        Review v = new Review();
        v.userId = me.userId;
        v.text = s(q, "uReviewText");
        v.time = now();
        st.reviews.add(v);
        return ok();
    }

    // ---- institutions ----

    private JsonObject institution(User u) {
        Inst i = u.instCode == null ? null : st.inst(u.instCode);
        return i == null ? null : obj("instId", i.instId, "instName", i.name, "logoUrl", srv.objectUrl(i.logo),
                "verifyStatus", u.verifyStatus);
    }

    /** A verified user becomes a reporter (role 1) of the institution; an editor stays an editor. */
    private JsonObject addVerify(JsonObject q, User me) {
        Inst i = st.inst(s(q, "instCode"));
        if (i == null) return err(-1, "机构号不存在");
        me.instCode = i.code;
        me.trueName = s(q, "trueName");
        me.verifyStatus = 1;
        if (me.role < 1) me.role = 1;
        message(me.userId, 5, i.name, "您已通过" + i.name + "的认证", null, null);
        return ok("instId", i.instId, "instName", i.name, "instLogo", srv.objectUrl(i.logo), "status", 1, "folder", i.folder);
    }

    private JsonObject instName(JsonObject q) {
        Inst i = st.inst(s(q, "instCode"));
        return i == null ? err(-1, "机构号不存在") : ok("name", i.name);
    }

    private JsonObject verifyInfo(User me) {
        Inst i = me.instCode == null ? null : st.inst(me.instCode);
        return ok("verifyInfoModel", i == null ? null
                : obj("status", me.verifyStatus, "instCode", i.code, "name", i.name, "trueName", me.trueName));
    }

    // ---- clips and scripts ----

    /** C1: a clipId for each uploaded object; -104 when an object is not in the store. */
    private JsonObject addClips(JsonObject q, User me) {
        JsonArray in = q.getAsJsonArray("clips"), out = new JsonArray();
        for (JsonElement e : in) {
            String key = s(e.getAsJsonObject(), "aliKey"), thumb = s(e.getAsJsonObject(), "thumb");
            if (!srv.hasObject(key) || (thumb != null && !thumb.isEmpty() && !srv.hasObject(thumb))) {
                return err(-104, "素材文件不存在: " + key);
            }
        }
        for (JsonElement e : in) {
            Clip c = GSON.fromJson(e, Clip.class);
            c.clipId = st.nextClip++;
            c.userId = me.userId;
            st.clips.add(c);
            out.add(clip(c));
        }
        return ok("clips", out);
    }

    private JsonObject clip(Clip c) {
        String thumb = c.thumb == null || c.thumb.isEmpty() ? c.aliKey : c.thumb; // an image is its own thumb
        return obj("clipId", c.clipId, "aliKey", c.aliKey, "url", srv.objectUrl(c.aliKey), "thumb", srv.objectUrl(thumb),
                "dpi", c.dpi, "length", c.length, "types", c.types);
    }

    /** M1: a posted uniqueid that is already stored gets the script made the first time. */
    private JsonObject addScript(JsonObject q, User me) {
        Script s = GSON.fromJson(q.get("script"), Script.class), old = st.scriptByUid(s.uniqueid);
        if (old != null) return ok("script", script(old, me));
        s.clipIds = new ArrayList<>();
        for (JsonElement e : q.getAsJsonArray("clipIds")) {
            if (st.clip(e.getAsLong()) == null) return err(-30002, "素材ID无效: " + e);
            s.clipIds.add(e.getAsLong());
        }
        s.scriptid = st.nextScript++;
        s.userid = me.userId;
        s.createdtime = now();
        st.scripts.add(s);
        return ok("script", script(s, me));
    }

    /** A script as RemoteManuscriptBean, seen by the viewer (isAdapter and actionTime are the viewer's). */
    private JsonObject script(Script s, User viewer) {
        User author = st.user(s.userid);
        JsonArray clips = new JsonArray(), users = new JsonArray();
        int videos = 0, adapter = 0;
        long actionTime = 0;
        for (long id : s.clipIds) {
            Clip c = st.clip(id);
            clips.add(clip(c));
            if (c.types == 0) videos++;
        }
        List<Action> acts = st.actionsOf(s.scriptid);
        for (Action a : acts) {
            User ed = st.user(a.fromuid);
            users.add(obj("name", ed.name, "head", head(ed), "actionTime", a.createdtime));
            if (a.fromuid.equals(viewer.userId)) {
                adapter = 1;
                actionTime = a.createdtime;
            }
        }
        return obj("scriptid", s.scriptid, "uniqueid", s.uniqueid, "userid", s.userid, "userName", author.name,
                "userHead", head(author), "name", s.name, "description", s.description, "position", s.position,
                "lx", s.lx, "ly", s.ly, "types", s.types, "classifiName", s.classifiName, "status", s.status,
                "bgkey", s.bgkey, "bgurl", srv.objectUrl(s.bgkey), "createdtime", s.createdtime,
                "clipcount", s.clipIds.size(), "clipVideoCount", videos, "clips", clips, "useroftens", users,
                "isUsed", acts.isEmpty() ? 0 : 1, "isAdapter", adapter, "actionTime", actionTime);
    }

    private JsonObject detail(JsonObject q, User me) {
        Script s = st.scriptByUid(s(q, "uniqueid"));
        return s == null ? err(-1, "稿件不存在") : ok("script", script(s, me));
    }

    /** The user's scripts, newest first. */
    private List<Script> scriptsOf(User u) {
        List<Script> l = new ArrayList<>();
        for (int i = st.scripts.size() - 1; i >= 0; i--) if (st.scripts.get(i).userid.equals(u.userId)) l.add(st.scripts.get(i));
        return l;
    }

    private boolean adoptedBy(Script s, User u) {
        for (Action a : st.actions) if (a.scriptid == s.scriptid && a.fromuid.equals(u.userId)) return true;
        return false;
    }

    /** Scripts of the editor's institution (their authors verified with it), newest first. */
    private List<Script> institutionScripts(User ed) {
        List<Script> l = new ArrayList<>();
        for (int i = st.scripts.size() - 1; i >= 0; i--) {
            User a = st.user(st.scripts.get(i).userid);
            if (ed.instCode != null && ed.instCode.equals(a.instCode) && a != ed) l.add(st.scripts.get(i));
        }
        return l;
    }

    /** M3: the author's scripts. */
    private JsonObject authorList(JsonObject q, User me) {
        User u = q.has("userid") ? st.user(q.get("userid").getAsString()) : null;
        return page(scriptsOf(u == null ? me : u), q, me);
    }

    /** M6: the editor's institution's scripts the editor has not adopted. */
    private JsonObject unadopted(JsonObject q, User me) {
        List<Script> l = new ArrayList<>();
        for (Script s : institutionScripts(me)) if (!adoptedBy(s, me)) l.add(s);
        return page(l, q, me);
    }

    /** M5: the scripts the editor adopted, latest adoption first. */
    private JsonObject adopted(JsonObject q, User me) {
        List<Script> l = new ArrayList<>();
        for (int i = st.actions.size() - 1; i >= 0; i--) {
            if (st.actions.get(i).fromuid.equals(me.userId)) l.add(st.script(st.actions.get(i).scriptid));
        }
        return page(l, q, me);
    }

    /** M8: scripts whose name holds the text, among those the user sees (editor: institution's; others: own). */
    private JsonObject search(JsonObject q, User me) {
        List<Script> l = new ArrayList<>();
        for (Script s : me.role == 2 ? institutionScripts(me) : scriptsOf(me)) {
            if (s.name != null && s.name.contains(s(q, "name"))) l.add(s);
        }
        return page(l, q, me);
    }

    /**
     * One page of scripts: fromTime is -1 (or 0) for the first page, else the scriptid of the last
     * item the app holds; needCount (-1: all) items follow it.
     */
    private JsonObject page(List<Script> l, JsonObject q, User me) {
        long from = q.has("fromTime") ? q.get("fromTime").getAsLong() : -1;
        int need = q.has("needCount") ? q.get("needCount").getAsInt() : -1, start = 0;
        if (from > 0) {
            for (Script s : l) if (s.scriptid > from) start++; // if that item is gone: the lists are newest first
            for (int i = 0; i < l.size(); i++) if (l.get(i).scriptid == from) start = i + 1;
        }
        JsonArray a = new JsonArray();
        for (int i = start; i < l.size() && (need < 0 || a.size() < need); i++) a.add(script(l.get(i), me));
        return ok("scripts", a);
    }

    /** M7: an editor adopts (uses) a script and its author gets a message; adopting again returns the first adoption. */
    private JsonObject adopt(JsonObject q, User me) {
        if (me.role != 2) return err(-1, "只有编辑可以采用稿件");
        Script s = st.script(q.get("scriptid").getAsInt());
        if (s == null) return err(-1, "稿件不存在");
        Action act = null;
        for (Action a : st.actions) if (a.scriptid == s.scriptid && a.fromuid.equals(me.userId)) act = a;
        if (act == null) {
            act = new Action();
            act.actionid = st.nextAction++;
            act.scriptid = s.scriptid;
            act.fromuid = me.userId;
            act.createdtime = now();
            st.actions.add(act);
            message(s.userid, 8, s.name, me.name + "采用了您的稿件《" + s.name + "》", me, s);
        }
        // createdtime is an Integer in the app: seconds
        return ok("scriptaction", obj("actionid", act.actionid, "scriptid", act.scriptid, "fromuid",
                Integer.parseInt(act.fromuid), "content", "", "createdtime", (int) (act.createdtime / 1000), "actiontype", 1));
    }

    // ---- messages ----

    /** Stores a message for a user; its content is a jpush/MsgJson as a JSON string. */
    private void message(String to, int types, String title, String content, User from, Script s) {
        Msg m = new Msg();
        m.msgid = st.nextMsg++;
        m.userId = to;
        m.content = GSON.toJson(obj("types", types, "id", String.valueOf(m.msgid), "title", title, "content", content,
                "createdTime", now(), "fromUid", from == null ? null : from.userId,
                "fromUserName", from == null ? null : from.name, "fromUserHead", from == null ? null : head(from),
                "parentId", s == null ? null : s.uniqueid));
        st.msgs.add(m);
    }

    /** G1: the user's messages with msgid above fromMsgid, oldest first, at most needCount. */
    private JsonObject messages(JsonObject q, User me) {
        long from = q.has("fromMsgid") ? q.get("fromMsgid").getAsLong() : -1;
        int need = q.has("needCount") ? q.get("needCount").getAsInt() : -1;
        JsonArray a = new JsonArray();
        for (Msg m : st.msgs) {
            if (m.userId.equals(me.userId) && m.msgid > from && (need < 0 || a.size() < need)) {
                a.add(obj("msgid", m.msgid, "status", m.status, "content", m.content));
            }
        }
        return ok("messages", a);
    }

    /** G2: marks the user's messages read and returns the ids updated. */
    private JsonObject readMessages(JsonObject q, User me) {
        JsonArray done = new JsonArray();
        for (JsonElement e : q.getAsJsonArray("msgids")) {
            for (Msg m : st.msgs) {
                if (m.msgid == e.getAsLong() && m.userId.equals(me.userId)) {
                    m.status = 1;
                    done.add(m.msgid);
                }
            }
        }
        return ok("msgids", done);
    }

    // ---- helpers ----

    /** A JSON object from name, value pairs; null values are left out when written. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    static JsonObject ok(Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("errorCode", 0);
        o.addProperty("errorMessage", "");
        return o;
    }

    static JsonObject err(int code, String msg) {
        return obj("errorCode", code, "errorMessage", msg);
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private String newId() {
        return String.format("%016x%016x", rnd.nextLong(), rnd.nextLong());
    }

    /** Wall-clock milliseconds through the JDK (Robolectric rewrites calls to System.currentTimeMillis). */
    static long now() {
        return Instant.now().toEpochMilli();
    }
}
