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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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

    /** Endpoints answered without a session, so they never reply -2. */
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("/json/user/login.json",
            "/json/user/getRegCode.json", "/json/user/reg.json", "/json/user/changePwdByCode.json",
            "/json/user/getRSAPublicKey.json"));
    /** Endpoints that change nothing, so the state is not written after them. */
    private static final Set<String> READ_ONLY = new HashSet<>(Arrays.asList("/json/user/getKey.json",
            "/json/user/getUserInfo.json", "/json/user/getRSAPublicKey.json",
            "/json/instUserVerify/getNameByInstCode.json", "/json/instUserVerify/getVerifyInfo.json",
            "/json/scriptclassify/getScriptclassifyAll.json", "/json/script/getScriptByUniqueid.json",
            "/json/script/getAllScriptList.json", "/json/script/selectScriptUserAdopted.json",
            "/json/script/getScriptUnAdapt.json", "/json/script/getScriptByName.json",
            "/json/message/getMessageByUserid.json"));

    private final Store st;
    private final XinwenServer srv;
    private final Gson gson = new Gson();
    private final SecureRandom rnd = new SecureRandom();

    Api(Store st, XinwenServer srv) {
        this.st = st;
        this.srv = srv;
    }

    JsonObject handle(String path, JsonObject q, String seId) {
        synchronized (st) {
            String uid = seId == null ? null : st.sessions.get(seId);
            if (uid == null || uid.isEmpty()) uid = st.tokens.get(s(q, "token"));
            User me = uid == null ? null : st.user(uid);
            if (me == null && !PUBLIC.contains(path)) return err(-2, "登录已失效，请重新登录");
            JsonObject r = dispatch(path, q, me);
            if (!READ_ONLY.contains(path)) st.save();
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
            case "/json/scriptclassify/getScriptclassifyAll.json": return classes();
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
        String code = String.format("%06d", rnd.nextInt(1000000));
        st.codes.put(s(q, "tel"), code);
        String seId = newId();
        st.sessions.put(seId, "");
        JsonObject r = ok();
        r.addProperty("seId", seId);
        r.addProperty("result", 2);
        r.addProperty("testVer", code); // no SMS is sent: the code goes back to the app
        return r;
    }

    private JsonObject reg(JsonObject q) {
        String tel = s(q, "tel");
        if (st.userByTel(tel) != null) return err(-100, "该手机号已注册");
        String code = st.codes.get(tel);
        if (code == null || !code.equals(s(q, "verCode"))) return err(-102, "验证码错误");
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

    /** A new seId (cookie) and token for the user, with the OSS settings and the user's detail. */
    private JsonObject session(User u) {
        String seId = newId(), token = newId();
        st.sessions.put(seId, u.userId);
        st.tokens.put(token, u.userId);
        JsonObject often = new JsonObject();
        often.addProperty("userId", Integer.parseInt(u.userId));
        often.addProperty("name", u.name);
        often.addProperty("head", head(u));
        often.addProperty("headKey", u.headKey);
        often.addProperty("role", u.role);
        JsonObject detail = new JsonObject();
        detail.addProperty("userId", u.userId);
        detail.add("often", often);
        JsonObject r = ok();
        r.addProperty("seId", seId);
        r.addProperty("token", token);
        r.add("keyInfo", keyInfo(u));
        r.add("detail", detail);
        return r;
    }

    /** The OSS settings and an STS-style credential (any signature is accepted by the store). */
    private JsonObject keyInfo(User u) {
        JsonObject r = ok();
        r.addProperty("key", "STS." + newId().substring(0, 16));
        r.addProperty("secret", newId());
        r.addProperty("sercurityToken", newId());
        // read by OSSFederationToken as "yyyy-MM-dd'T'HH:mm:ss" UTC; it refetches 5 minutes before this
        r.addProperty("expiration", DateTimeFormatter.ISO_INSTANT.format(
                Instant.now().plus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS)));
        r.addProperty("endPoint", srv.ossEndpoint());
        r.addProperty("bucket", BUCKET);
        r.addProperty("folder", folder(u));
        r.addProperty("defaultFolder", HEAD_FOLDER);
        return r;
    }

    /** The head image URL: from the uploaded head key, so it follows the server's address. */
    private String head(User u) {
        return u.headKey != null ? srv.objectUrl(u.headKey) : u.head;
    }

    private String folder(User u) {
        Inst i = u.instCode == null ? null : st.inst(u.instCode);
        return i == null ? CLIP_FOLDER : i.folder;
    }

    private JsonObject changePwdByCode(JsonObject q) {
        String tel = s(q, "tel");
        User u = st.userByTel(tel);
        if (u == null) return err(-103, "该手机号未注册");
        String code = st.codes.get(tel);
        if (code == null || !code.equals(s(q, "verCode"))) return err(-102, "验证码错误");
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
        if (s(q, "headKey") != null) {
            me.headKey = s(q, "headKey");
        } else if (s(q, "head") != null) {
            me.head = s(q, "head");
            me.headKey = null;
        }
        if (s(q, "region") != null) me.region = s(q, "region");
        if (s(q, "signature") != null) me.signature = s(q, "signature");
        if (s(q, "email") != null) me.email = s(q, "email");

        JsonObject often = new JsonObject();
        often.addProperty("userId", me.userId);
        often.addProperty("name", me.name);
        often.addProperty("head", head(me));
        often.addProperty("signature", me.signature);
        JsonObject detail = new JsonObject();
        detail.addProperty("userId", me.userId);
        detail.addProperty("sex", me.sex);
        detail.addProperty("region", me.region);
        detail.addProperty("state", "anonymous".equals(me.name) ? 3 : 1); // 3: profile incomplete
        detail.addProperty("productCount", scriptsOf(me).size());
        int clips = 0;
        for (Clip c : st.clips) if (c.userId.equals(me.userId)) clips++;
        detail.addProperty("albumClipCount", clips);
        detail.addProperty("regTime", me.regTime);
        detail.add("often", often);
        JsonObject user = new JsonObject();
        user.addProperty("userId", me.userId);
        user.addProperty("tel", me.tel);
        user.addProperty("email", me.email);
        user.add("detail", detail);
        JsonObject r = ok();
        r.add("user", user);
        r.addProperty("isBlacked", 0);
        return r;
    }

    private JsonObject getUserInfo(JsonObject q, User me) {
        User u = st.user(s(q, "userId"));
        if (u == null) u = me;
        int scripts = scriptsOf(u).size(), used = 0;
        for (Action a : st.actions) {
            if (u.role == 2 ? a.fromuid.equals(u.userId) : st.script(a.scriptid).userid.equals(u.userId)) used++;
        }
        int experience = scripts * 10 + used * 20;
        JsonObject often = new JsonObject();
        often.addProperty("name", u.name);
        often.addProperty("head", head(u));
        often.addProperty("role", u.role);
        JsonObject detail = new JsonObject();
        detail.addProperty("sex", u.sex);
        detail.addProperty("scriptCount", scripts);
        detail.addProperty("scriptUsedCount", used); // editor: adoptions made; others: adoptions received
        detail.addProperty("experience", experience);
        detail.addProperty("level", experience / 100 + 1);
        detail.add("institution", institution(u));
        detail.add("often", often);
        JsonObject user = new JsonObject();
        user.addProperty("userId", u.userId);
        user.add("detail", detail);
        JsonObject r = ok();
        r.add("user", user);
        return r;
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

    private JsonElement institution(User u) {
        Inst i = u.instCode == null ? null : st.inst(u.instCode);
        if (i == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("instId", i.instId);
        o.addProperty("instName", i.name);
        o.addProperty("logoUrl", srv.objectUrl(i.logo));
        o.addProperty("verifyStatus", u.verifyStatus);
        return o;
    }

    private JsonObject addVerify(JsonObject q, User me) {
        Inst i = st.inst(s(q, "instCode"));
        if (i == null) return err(-1, "机构号不存在");
        me.instCode = i.code;
        me.trueName = s(q, "trueName");
        me.verifyStatus = 1;
        if (me.role < 1) me.role = 1; // an editor stays an editor
        message(me.userId, 5, i.name, "您已通过" + i.name + "的认证", null, null);
        JsonObject r = ok();
        r.addProperty("instId", i.instId);
        r.addProperty("instName", i.name);
        r.addProperty("instLogo", srv.objectUrl(i.logo));
        r.addProperty("status", 1);
        r.addProperty("folder", i.folder);
        return r;
    }

    private JsonObject instName(JsonObject q) {
        Inst i = st.inst(s(q, "instCode"));
        if (i == null) return err(-1, "机构号不存在");
        JsonObject r = ok();
        r.addProperty("name", i.name);
        return r;
    }

    private JsonObject verifyInfo(User me) {
        JsonObject r = ok();
        Inst i = me.instCode == null ? null : st.inst(me.instCode);
        if (i != null) {
            JsonObject m = new JsonObject();
            m.addProperty("status", me.verifyStatus);
            m.addProperty("instCode", i.code);
            m.addProperty("name", i.name);
            m.addProperty("trueName", me.trueName);
            r.add("verifyInfoModel", m);
        }
        return r;
    }

    // ---- clips and scripts ----

    private JsonObject classes() {
        JsonObject r = ok();
        r.add("scriptclassifies", gson.toJsonTree(st.classifies));
        return r;
    }

    private JsonObject addClips(JsonObject q, User me) {
        JsonArray in = q.getAsJsonArray("clips"), out = new JsonArray();
        for (JsonElement e : in) {
            String key = s(e.getAsJsonObject(), "aliKey"), thumb = s(e.getAsJsonObject(), "thumb");
            if (!srv.hasObject(key) || (thumb != null && !thumb.isEmpty() && !srv.hasObject(thumb))) {
                return err(-104, "素材文件不存在: " + key);
            }
        }
        for (JsonElement e : in) {
            JsonObject o = e.getAsJsonObject();
            Clip c = new Clip();
            c.clipId = st.nextClip++;
            c.userId = me.userId;
            c.aliKey = s(o, "aliKey");
            c.thumb = s(o, "thumb");
            c.dpi = s(o, "dpi");
            c.name = s(o, "name");
            c.description = s(o, "description");
            c.length = o.has("length") ? o.get("length").getAsLong() : 0;
            c.types = o.has("types") ? o.get("types").getAsInt() : 0;
            c.trimIn = o.has("trimIn") ? o.get("trimIn").getAsInt() : 0;
            c.trimOut = o.has("trimOut") ? o.get("trimOut").getAsInt() : 0;
            st.clips.add(c);
            out.add(clip(c));
        }
        JsonObject r = ok();
        r.add("clips", out);
        return r;
    }

    private JsonObject clip(Clip c) {
        JsonObject o = new JsonObject();
        o.addProperty("clipId", c.clipId);
        o.addProperty("aliKey", c.aliKey);
        o.addProperty("url", srv.objectUrl(c.aliKey));
        o.addProperty("thumb", srv.objectUrl(c.thumb == null || c.thumb.isEmpty() ? c.aliKey : c.thumb));
        o.addProperty("dpi", c.dpi);
        o.addProperty("length", c.length);
        o.addProperty("types", c.types);
        o.addProperty("name", c.name);
        o.addProperty("description", c.description);
        o.addProperty("trimIn", c.trimIn);
        o.addProperty("trimOut", c.trimOut);
        return o;
    }

    private JsonObject addScript(JsonObject q, User me) {
        JsonObject in = q.getAsJsonObject("script");
        Script s = st.scriptByUid(s(in, "uniqueid"));
        if (s == null) { // the same uniqueid may be posted again: it gets the script made the first time
            s = new Script();
            for (JsonElement e : q.getAsJsonArray("clipIds")) {
                if (st.clip(e.getAsLong()) == null) return err(-30002, "素材ID无效: " + e);
                s.clipIds.add(e.getAsLong());
            }
            s.scriptid = st.nextScript++;
            s.userid = me.userId;
            s.uniqueid = s(in, "uniqueid");
            s.name = s(in, "name");
            s.description = s(in, "description");
            s.position = s(in, "position");
            s.tag = s(in, "tag");
            s.classifiName = s(in, "classifiName");
            s.bgkey = s(in, "bgkey");
            s.lx = in.has("lx") ? in.get("lx").getAsDouble() : null;
            s.ly = in.has("ly") ? in.get("ly").getAsDouble() : null;
            s.types = in.has("types") ? in.get("types").getAsInt() : 0;
            s.status = in.has("status") ? in.get("status").getAsInt() : 0;
            s.createdtime = now();
            st.scripts.add(s);
        }
        JsonObject r = ok();
        r.add("script", script(s, me));
        return r;
    }

    /** A script as RemoteManuscriptBean, seen by the viewer (isAdapter, actionTime are the viewer's). */
    private JsonObject script(Script s, User viewer) {
        User author = st.user(s.userid);
        JsonObject o = new JsonObject();
        o.addProperty("scriptid", s.scriptid);
        o.addProperty("uniqueid", s.uniqueid);
        o.addProperty("userid", s.userid);
        o.addProperty("userName", author.name);
        o.addProperty("userHead", head(author));
        o.addProperty("name", s.name);
        o.addProperty("description", s.description);
        o.addProperty("position", s.position);
        o.addProperty("tag", s.tag);
        o.addProperty("lx", s.lx);
        o.addProperty("ly", s.ly);
        o.addProperty("types", s.types);
        o.addProperty("classifiName", s.classifiName);
        o.addProperty("status", s.status);
        o.addProperty("bgkey", s.bgkey);
        o.addProperty("bgurl", srv.objectUrl(s.bgkey));
        o.addProperty("createdtime", s.createdtime);
        o.addProperty("updatetime", s.createdtime);
        o.addProperty("publishtime", s.createdtime);
        JsonArray clips = new JsonArray();
        int videos = 0;
        for (long id : s.clipIds) {
            Clip c = st.clip(id);
            clips.add(clip(c));
            if (c.types == 0) videos++;
        }
        o.addProperty("clipcount", s.clipIds.size());
        o.addProperty("clipVideoCount", videos);
        o.add("clips", clips);
        List<Action> acts = st.actionsOf(s.scriptid);
        JsonArray users = new JsonArray();
        int adapter = 0;
        for (Action a : acts) {
            User ed = st.user(a.fromuid);
            JsonObject u = new JsonObject();
            u.addProperty("name", ed.name);
            u.addProperty("head", head(ed));
            u.addProperty("actionTime", a.createdtime);
            users.add(u);
            if (a.fromuid.equals(viewer.userId)) {
                adapter = 1;
                o.addProperty("actionTime", a.createdtime);
            }
        }
        o.add("useroftens", users);
        o.addProperty("isUsed", acts.isEmpty() ? 0 : 1);
        o.addProperty("isAdapter", adapter);
        return o;
    }

    private JsonObject detail(JsonObject q, User me) {
        Script s = st.scriptByUid(s(q, "uniqueid"));
        if (s == null) return err(-1, "稿件不存在");
        JsonObject r = ok();
        r.add("script", script(s, me));
        return r;
    }

    private List<Script> scriptsOf(User u) {
        List<Script> l = new ArrayList<>();
        for (int i = st.scripts.size() - 1; i >= 0; i--) if (st.scripts.get(i).userid.equals(u.userId)) l.add(st.scripts.get(i));
        return l;
    }

    private boolean adoptedBy(Script s, User u) {
        for (Action a : st.actions) if (a.scriptid == s.scriptid && a.fromuid.equals(u.userId)) return true;
        return false;
    }

    /** Scripts of the editor's institution (by their authors' verification), newest first. */
    private List<Script> institutionScripts(User ed) {
        List<Script> l = new ArrayList<>();
        for (int i = st.scripts.size() - 1; i >= 0; i--) {
            Script s = st.scripts.get(i);
            User a = st.user(s.userid);
            if (ed.instCode != null && ed.instCode.equals(a.instCode) && a != ed) l.add(s);
        }
        return l;
    }

    /** M3: the author's scripts, newest first. */
    private JsonObject authorList(JsonObject q, User me) {
        User u = q.has("userid") ? st.user(q.get("userid").getAsString()) : me;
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

    /**
     * One page of scripts: fromTime is -1 for the first page, else the scriptid of the last item
     * the app holds; needCount items follow it.
     */
    private JsonObject page(List<Script> l, JsonObject q, User me) {
        long from = q.has("fromTime") ? q.get("fromTime").getAsLong() : -1;
        int need = q.has("needCount") ? q.get("needCount").getAsInt() : -1, start = 0;
        if (from > 0) {
            for (Script s : l) if (s.scriptid > from) start++; // when the item is gone: lists are newest first
            for (int i = 0; i < l.size(); i++) if (l.get(i).scriptid == from) start = i + 1;
        }
        JsonArray a = new JsonArray();
        for (int i = start; i < l.size() && (need < 0 || a.size() < need); i++) a.add(script(l.get(i), me));
        JsonObject r = ok();
        r.add("scripts", a);
        return r;
    }

    /** M7: an editor adopts (uses) a script; adopting it again returns the first adoption. */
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
        JsonObject a = new JsonObject();
        a.addProperty("actionid", act.actionid);
        a.addProperty("scriptid", act.scriptid);
        a.addProperty("fromuid", Integer.parseInt(act.fromuid));
        a.addProperty("content", "");
        a.addProperty("createdtime", (int) (act.createdtime / 1000)); // an Integer in the app: seconds
        a.addProperty("actiontype", 1);
        JsonObject r = ok();
        r.add("scriptaction", a);
        return r;
    }

    /** M8: scripts whose name contains the text, among those the user sees (editor: institution; else own). */
    private JsonObject search(JsonObject q, User me) {
        String name = s(q, "name");
        List<Script> l = new ArrayList<>();
        for (Script s : me.role == 2 ? institutionScripts(me) : scriptsOf(me)) {
            if (s.name != null && s.name.contains(name == null ? "" : name)) l.add(s);
        }
        return page(l, q, me);
    }

    // ---- messages ----

    /** Stores a message for a user; its content is a MsgJson as a JSON string. */
    private void message(String to, int types, String title, String content, User from, Script s) {
        Msg m = new Msg();
        m.msgid = st.nextMsg++;
        m.userId = to;
        JsonObject c = new JsonObject();
        c.addProperty("types", types);
        c.addProperty("id", String.valueOf(m.msgid));
        c.addProperty("title", title);
        c.addProperty("content", content);
        c.addProperty("createdTime", now());
        if (from != null) {
            c.addProperty("fromUid", from.userId);
            c.addProperty("fromUserName", from.name);
            c.addProperty("fromUserHead", head(from));
        }
        if (s != null) c.addProperty("parentId", s.uniqueid);
        m.content = gson.toJson(c);
        st.msgs.add(m);
    }

    /** G1: the user's messages with msgid above fromMsgid, oldest first, at most needCount. */
    private JsonObject messages(JsonObject q, User me) {
        long from = q.has("fromMsgid") ? q.get("fromMsgid").getAsLong() : -1;
        int need = q.has("needCount") ? q.get("needCount").getAsInt() : -1;
        JsonArray a = new JsonArray();
        for (Msg m : st.msgs) {
            if (m.userId.equals(me.userId) && m.msgid > from && (need < 0 || a.size() < need)) {
                JsonObject o = new JsonObject();
                o.addProperty("msgid", m.msgid);
                o.addProperty("status", m.status);
                o.addProperty("content", m.content);
                a.add(o);
            }
        }
        JsonObject r = ok();
        r.add("messages", a);
        return r;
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
        JsonObject r = ok();
        r.add("msgids", done);
        return r;
    }

    // ---- helpers ----

    static JsonObject ok() {
        return err(0, "");
    }

    static JsonObject err(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", code);
        o.addProperty("errorMessage", msg);
        return o;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private String newId() {
        return String.format("%016x%016x", rnd.nextLong(), rnd.nextLong());
    }

    /** Wall-clock milliseconds through the JDK (Robolectric rewrites System.currentTimeMillis). */
    static long now() {
        return Instant.now().toEpochMilli();
    }
}
