package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend's state. It is written as one JSON file (state.json) in the data directory after each
 * change and read back at start. Institutions and manuscript classes are fixed and come from the seed
 * file every start; the seed's users are added when their tel is not yet known.
 */
class Store {
    static class User {
        String userId, tel, pwd, name = "anonymous", head = "", headKey, region, signature, email;
        String instCode, trueName; // the institution the user verified with
        Integer sex;
        int role, verifyStatus;
        long regTime;
    }

    static class Inst {
        int instId;
        String code, name, logo, folder; // logo: an object key
    }

    static class Classify {
        int classid;
        String name;
    }

    static class Clip {
        long clipId, length;
        String userId, aliKey, thumb, dpi, name, description;
        int types, trimIn, trimOut;
    }

    static class Script {
        int scriptid, types, status;
        String uniqueid, userid, name, description, position, tag, classifiName, bgkey;
        Double lx, ly;
        List<Long> clipIds = new ArrayList<>();
        long createdtime;
    }

    /** An editor's adoption of a script. */
    static class Action {
        int actionid, scriptid;
        String fromuid;
        long createdtime;
    }

    static class Msg {
        long msgid;
        String userId, content; // content: a MsgJson as a JSON string
        int status;
    }

    static class Review {
        String userId, text;
        long time;
    }

    static class Seed {
        List<Inst> institutions;
        List<Classify> classifies;
        List<User> users;
    }

    long nextUser = 10001, nextClip = 1, nextMsg = 1;
    int nextScript = 1, nextAction = 1;
    List<User> users = new ArrayList<>();
    List<Clip> clips = new ArrayList<>();
    List<Script> scripts = new ArrayList<>();
    List<Action> actions = new ArrayList<>();
    List<Msg> msgs = new ArrayList<>();
    List<Review> reviews = new ArrayList<>();
    Map<String, String> sessions = new HashMap<>(); // seId -> userId ("" for a verify-code session)
    Map<String, String> tokens = new HashMap<>();   // token -> userId
    Map<String, String> codes = new HashMap<>();    // tel -> verify code
    Map<String, String> uploads = new HashMap<>();  // OSS uploadId -> object key

    transient List<Inst> insts;
    transient List<Classify> classifies;
    transient File file;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    static Store load(File dir, File seedFile) throws IOException {
        File f = new File(dir, "state.json");
        Store st = f.isFile() ? read(f, Store.class) : new Store();
        Seed seed = read(seedFile, Seed.class);
        st.file = f;
        st.insts = seed.institutions;
        st.classifies = seed.classifies;
        for (User u : seed.users) {
            if (st.userByTel(u.tel) == null) {
                u.userId = String.valueOf(st.nextUser++);
                u.verifyStatus = u.instCode == null ? 0 : 1;
                st.users.add(u);
            }
        }
        st.save();
        return st;
    }

    private static <T> T read(File f, Class<T> c) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
            return GSON.fromJson(r, c);
        }
    }

    void save() {
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer w = Files.newBufferedWriter(tmp.toPath(), StandardCharsets.UTF_8)) {
            GSON.toJson(this, w);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        try {
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    User user(String id) {
        for (User u : users) if (u.userId.equals(id)) return u;
        return null;
    }

    User userByTel(String tel) {
        for (User u : users) if (u.tel.equals(tel)) return u;
        return null;
    }

    Inst inst(String code) {
        for (Inst i : insts) if (i.code.equals(code)) return i;
        return null;
    }

    Script script(long id) {
        for (Script s : scripts) if (s.scriptid == id) return s;
        return null;
    }

    Script scriptByUid(String uid) {
        for (Script s : scripts) if (s.uniqueid != null && s.uniqueid.equals(uid)) return s;
        return null;
    }

    Clip clip(long id) {
        for (Clip c : clips) if (c.clipId == id) return c;
        return null;
    }

    /** Adoptions of a script, newest first. */
    List<Action> actionsOf(int scriptid) {
        List<Action> l = new ArrayList<>();
        for (int i = actions.size() - 1; i >= 0; i--) if (actions.get(i).scriptid == scriptid) l.add(actions.get(i));
        return l;
    }
}
