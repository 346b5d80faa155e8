/*
 * Part of the stand-in backend (stubs/server): the Personal area's paths (the teacher's profile, its
 * avatar and the photos of its introduction sections). Profiles are seeded from data/personal.json
 * ("profiles", keyed by teacher id); name, phone, avatar and verify live on the teacher record
 * (users.json) and are shared with the user paths.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PersonalApi {
    private static final String[] SECTION_KEYS = {"experience", "success", "other"};
    private static final String[] SECTION_TITLES = {"教学经验", "成功经验", "其他经历"};
    private static final String[] TEXT_FIELDS = {"schedule", "location", "address", "video_title", "video_url",
            "video_cover", "lat", "lon", "traveltime", "introduce", "lecture_age"};

    private final StubServer server;
    /** teacher id → profile */
    private final Map<Integer, JSONObject> profiles = new HashMap<>();

    public PersonalApi(StubServer server) {
        this.server = server;
        JSONObject seed = server.seed("personal.json").getJSONObject("profiles");
        for (String id : seed.keySet()) {
            profiles.put(Integer.parseInt(id), seed.getJSONObject(id));
        }
    }

    public void register() {
        server.on("/personal/info", req -> {
            JSONObject t = server.users.requireTeacher(req);
            JSONObject p = profile(t);
            JSONObject d = new JSONObject(true);
            d.put("user_id", String.valueOf(t.getIntValue("id")));
            d.put("username", StubServer.str(t, "username"));
            d.put("sex", p.getIntValue("sex"));
            d.put("mobile", StubServer.str(t, "phone"));
            d.put("verify", t.getIntValue("verify"));
            d.put("avatar", StubServer.str(t, "avatar"));
            d.put("office", p.getIntValue("office"));
            for (String k : TEXT_FIELDS) {
                d.put(k, StubServer.str(p, k));
            }
            JSONArray desc = new JSONArray();
            for (int i = 0; i < SECTION_KEYS.length; i++) {
                JSONObject s = section(p, i);
                JSONObject o = new JSONObject(true);
                o.put("key", SECTION_KEYS[i]);
                o.put("title", StubServer.str(s, "title"));
                o.put("content", StubServer.str(s, "content"));
                o.put("upload_status", s.getIntValue("upload_status"));
                desc.add(o);
            }
            d.put("description", desc);
            return d;
        });
        server.on("/personal/update", req -> {
            JSONObject t = server.users.requireTeacher(req);
            JSONObject p = profile(t);
            // 先全部校验，再保存
            String name = req.params.get("username");
            if (name != null && (name.trim().isEmpty() || name.trim().length() > 20)) {
                throw bad("username");
            }
            int sex = req.optInt("sex", p.getIntValue("sex"));
            int office = req.optInt("office", p.getIntValue("office"));
            if (sex != 1 && sex != 2) {
                throw bad("sex");
            }
            if (office < 1 || office > 4) {
                throw bad("office");
            }
            String age = req.opt("lecture_age", StubServer.str(p, "lecture_age")).trim();
            if (!age.matches("\\d{1,2}") || Integer.parseInt(age) > 60) {
                throw bad("lecture_age");
            }
            String introduce = req.opt("introduce", StubServer.str(p, "introduce")).trim();
            if (introduce.length() > 28) {
                throw bad("introduce");
            }
            String schedule = req.opt("schedule", StubServer.str(p, "schedule")).trim();
            for (String slot : schedule.split(",")) {
                if (!slot.isEmpty() && (!slot.matches("\\d{1,2}") || Integer.parseInt(slot) > 20)) {
                    throw bad("schedule");
                }
            }
            String travel = req.opt("traveltime", StubServer.str(p, "traveltime")).trim();
            if (!travel.matches("0|60|90|120")) {
                throw bad("traveltime");
            }
            String lat = coordinate(req, p, "lat");
            String lon = coordinate(req, p, "lon");

            if (name != null) {
                t.put("username", name.trim());
            }
            p.put("sex", sex);
            p.put("office", office);
            p.put("lecture_age", age);
            p.put("introduce", introduce);
            p.put("schedule", schedule);
            p.put("traveltime", travel);
            p.put("lat", lat);
            p.put("lon", lon);
            p.put("location", req.opt("location", StubServer.str(p, "location")).trim());
            p.put("address", req.opt("address", StubServer.str(p, "address")).trim());
            for (int i = 0; i < SECTION_KEYS.length; i++) {
                String content = req.params.get(SECTION_KEYS[i]);
                if (content != null) {
                    section(p, i).put("content", content.trim());
                }
            }
            return StubServer.result(true);
        });
        server.on("/personal/avatar", req -> {
            JSONObject t = server.users.requireTeacher(req);
            String url = server.users.saveImage(req.image());
            t.put("avatar", url);
            JSONObject v = StubServer.result(true);
            v.put("avatar", url);
            return v;
        });
        server.on("/personal/resume_image", req -> {
            JSONObject p = profile(server.users.requireTeacher(req));
            String key = req.opt("key", "").trim();
            int i = Arrays.asList(SECTION_KEYS).indexOf(key);
            if (i < 0) {
                throw bad("key");
            }
            JSONObject s = section(p, i);
            if (!s.containsKey("images")) {
                s.put("images", new JSONArray());
            }
            s.getJSONArray("images").add(server.users.saveImage(req.image()));
            s.put("upload_status", 1);
            return StubServer.result(true);
        });
    }

    /** The stored profile of teacher id (null if it has none yet). */
    public JSONObject profileOf(int id) {
        return profiles.get(id);
    }

    /** The teacher's profile; a new teacher gets an empty one. */
    private JSONObject profile(JSONObject teacher) {
        int id = teacher.getIntValue("id");
        JSONObject p = profiles.get(id);
        if (p == null) {
            p = new JSONObject(true);
            p.put("sex", 1);
            p.put("office", 1);
            p.put("lecture_age", "0");
            p.put("traveltime", "0");
            profiles.put(id, p);
        }
        return p;
    }

    /** Section i of the profile ("description"), made when missing. */
    private static JSONObject section(JSONObject p, int i) {
        if (!p.containsKey("description")) {
            p.put("description", new JSONObject(true));
        }
        JSONObject all = p.getJSONObject("description");
        if (!all.containsKey(SECTION_KEYS[i])) {
            JSONObject s = new JSONObject(true);
            s.put("title", SECTION_TITLES[i]);
            s.put("content", "");
            s.put("upload_status", 0);
            all.put(SECTION_KEYS[i], s);
        }
        return all.getJSONObject(SECTION_KEYS[i]);
    }

    /** A coordinate as text; "" when unknown (the app sends -1, or 0 when it never had one). */
    private static String coordinate(Request req, JSONObject p, String key) throws StubServer.ApiException {
        String v = req.opt(key, StubServer.str(p, key)).trim();
        if (v.isEmpty()) {
            return "";
        }
        try {
            return Double.parseDouble(v) <= 0 ? "" : v;
        } catch (NumberFormatException e) {
            throw bad(key);
        }
    }

    private static StubServer.ApiException bad(String field) {
        return new StubServer.ApiException(StubServer.STATUS_BAD_FIELD, "参数错误：" + field);
    }
}
