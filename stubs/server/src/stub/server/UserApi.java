/*
 * Part of the stand-in backend (stubs/server): teachers, tokens and SMS codes, and the user paths.
 * The teachers are shared by every area: requireTeacher(req) finds the one the request's token names,
 * and sendSms sends the SMS codes of every area. It also keeps the uploaded images (saveImage) and
 * serves them back at /image?id=N.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class UserApi {
    /** Status codes the app tells apart. */
    public static final int STATUS_WRONG_PASSWORD = 100001;
    public static final int STATUS_NOT_TEACHER = 100005;
    public static final int STATUS_PHONE_EXISTS = 700004;
    public static final int STATUS_TOO_FREQUENT = 800003;
    /** Other refusals (the app shows its generic failure for them). */
    public static final int STATUS_BAD_PHONE = 700001;
    public static final int STATUS_PHONE_UNKNOWN = 700003;
    public static final int STATUS_BAD_INVITATION = 700006;
    public static final int STATUS_NO_SMS_CODE = 800001;
    public static final int STATUS_WRONG_SMS_CODE = 800002;

    private final StubServer server;
    /** Teacher records from data/users.json (each has at least id, phone, password). */
    public final JSONArray teachers;
    /** token → teacher id */
    public final Map<String, Integer> tokens = new HashMap<>();
    /** Accounts that are not teachers (students): they can not log in here. */
    private final JSONArray others;
    private final JSONArray comments;
    /** "register:phone" / "reset:phone" / "cash:phone" → {code, time} */
    private final Map<String, JSONObject> smsCodes = new HashMap<>();
    /** Shortest time between two SMS codes for one phone and purpose. */
    public long smsIntervalMillis = 50_000; // shorter than the app's 59 s countdown
    /** Uploaded images, served at /image?id=N. */
    public final List<byte[]> images = new ArrayList<>();
    private final Random random = new Random();

    public UserApi(StubServer server) {
        this.server = server;
        JSONObject seed = server.seed("users.json");
        teachers = seed.getJSONArray("teachers");
        others = seed.getJSONArray("others");
        comments = seed.getJSONArray("comments");
    }

    public void register() {
        server.on("/user/login", req -> {
            String phone = req.opt("phone", "");
            String pwd = req.opt("password", "");
            JSONObject t = teacherByPhone(phone);
            if (t != null && pwd.equals(t.getString("password"))) {
                return loginData(t);
            }
            JSONObject other = byPhone(others, phone);
            if (other != null && pwd.equals(other.getString("password"))) {
                throw new StubServer.ApiException(STATUS_NOT_TEACHER, "该账号不是老师账号");
            }
            throw new StubServer.ApiException(STATUS_WRONG_PASSWORD, "手机号或密码错误");
        });
        server.on("/user/register_sms", req -> sendSms("register:" + newPhone(req)));
        server.on("/user/register", req -> {
            String phone = newPhone(req);
            String pwd = password(req);
            String invitation = req.opt("invitation_code", "").trim();
            if (!invitation.isEmpty() && byInvitation(invitation) == null) {
                throw new StubServer.ApiException(STATUS_BAD_INVITATION, "邀请码无效");
            }
            useSms("register:" + phone, req);
            int id = 0;
            for (int i = 0; i < teachers.size(); i++) {
                id = Math.max(id, teachers.getJSONObject(i).getIntValue("id"));
            }
            JSONObject t = new JSONObject(true);
            t.put("id", id + 1);
            t.put("phone", phone);
            t.put("password", pwd);
            t.put("username", "");
            t.put("avatar", "");
            t.put("verify", 0);
            t.put("invited_by", invitation);
            teachers.add(t);
            return loginData(t);
        });
        server.on("/user/reset_pwd_sms", req -> {
            String phone = phone(req);
            if (teacherByPhone(phone) == null) {
                throw new StubServer.ApiException(STATUS_PHONE_UNKNOWN, "手机号未注册");
            }
            return sendSms("reset:" + phone);
        });
        // 下一步之前先问一下验证码对不对（真正生效的请求仍带 sms_code，由服务器再校验）
        server.on("/user/sms_check", req -> {
            JSONObject sms = smsCodes.get(req.opt("purpose", "") + ":" + req.opt("phone", "").trim());
            return StubServer.result(sms != null && sms.getString("code").equals(req.opt("sms_code", "").trim()));
        });
        server.on("/user/reset_pwd", req -> {
            String phone = phone(req);
            JSONObject t = teacherByPhone(phone);
            if (t == null) {
                throw new StubServer.ApiException(STATUS_PHONE_UNKNOWN, "手机号未注册");
            }
            String pwd = password(req);
            useSms("reset:" + phone, req);
            t.put("password", pwd);
            // 旧的登录全部失效，需重新登录
            tokens.values().removeIf(id -> id == t.getIntValue("id"));
            return StubServer.result(true);
        });
        // 老师的邀请活动页（登录数据里 activity.url 指向这里）：一张小网页，写着老师和邀请码
        server.on("/activity/invite", req -> {
            JSONObject t = byInvitation(req.opt("code", "").trim());
            if (t == null) {
                throw new StubServer.ApiException(STATUS_BAD_INVITATION, "邀请码无效");
            }
            JSONObject a = t.getJSONObject("activity");
            return new StubServer.Html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + esc(a, "title") + "</title></head><body><h1>" + esc(a, "title") + "</h1><p>"
                    + esc(t, "username") + "邀请你成为老师。注册时填写邀请码：<b>" + esc(a, "regcode")
                    + "</b></p><p>" + esc(a, "share_html") + "</p></body></html>");
        });
        server.on("/user/auth_status", req -> {
            JSONObject v = new JSONObject();
            v.put("verify", requireTeacher(req).getIntValue("verify"));
            return v;
        });
        server.on("/user/auth_upload", req -> {
            JSONObject t = requireTeacher(req);
            byte[] image = req.image();
            if (t.getIntValue("verify") == 1) {
                throw new StubServer.ApiException(0, "已通过认证");
            }
            t.put("auth_image", saveImage(image));
            t.put("verify", 2);
            return StubServer.result(true);
        });
        server.on("/image", req -> {
            int id = req.optInt("id", 0);
            if (id < 1 || id > images.size()) {
                throw new StubServer.ApiException(0, "no such image");
            }
            return images.get(id - 1);
        });
        server.on("/user/comments", req -> {
            int id = requireTeacher(req).getIntValue("id");
            List<JSONObject> mine = new ArrayList<>();
            for (int i = 0; i < comments.size(); i++) {
                if (comments.getJSONObject(i).getIntValue("teacher_id") == id) {
                    mine.add(comments.getJSONObject(i));
                }
            }
            mine.sort((a, b) -> Long.compare(b.getLongValue("create_time"), a.getLongValue("create_time")));
            JSONArray out = new JSONArray();
            for (JSONObject c : StubServer.page(mine, req)) {
                JSONObject o = new JSONObject(true);
                o.put("id", c.getIntValue("id"));
                o.put("user_id", StubServer.str(c, "user_id"));
                o.put("mobile", StubServer.str(c, "mobile"));
                o.put("level", c.getIntValue("level"));
                o.put("comment", StubServer.str(c, "comment"));
                o.put("create_time", c.getLongValue("create_time"));
                o.put("subject", StubServer.str(c, "subject"));
                out.add(o);
            }
            return out;
        });
    }

    /** The teacher the request's "token" field names; refused with STATUS_TOKEN_INVALID otherwise. */
    public JSONObject requireTeacher(Request req) throws StubServer.ApiException {
        Integer id = tokens.get(req.opt("token", ""));
        if (id == null) {
            throw new StubServer.ApiException(StubServer.STATUS_TOKEN_INVALID, "请重新登录");
        }
        return byId(id);
    }

    public JSONObject byId(int id) {
        for (int i = 0; i < teachers.size(); i++) {
            if (teachers.getJSONObject(i).getIntValue("id") == id) {
                return teachers.getJSONObject(i);
            }
        }
        return null;
    }

    /** Keeps an uploaded image and returns the URL that serves it. */
    public String saveImage(byte[] bytes) {
        images.add(bytes);
        return server.baseUrl() + "/image?id=" + images.size();
    }

    private JSONObject loginData(JSONObject t) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, t.getIntValue("id"));
        JSONObject d = new JSONObject(true);
        d.put("user_id", String.valueOf(t.getIntValue("id")));
        d.put("username", StubServer.str(t, "username"));
        d.put("avatar", StubServer.str(t, "avatar"));
        d.put("access_token", token);
        d.put("mobile", StubServer.str(t, "phone"));
        JSONObject a = t.getJSONObject("activity");
        if (a != null) {
            JSONObject act = new JSONObject(true);
            for (String k : new String[] {"title", "url", "regcode", "share_title", "share_html", "share_link"}) {
                String v = StubServer.str(a, k);
                // 种子里的站内地址（以 / 开头）补上本服务器的地址
                act.put(k, v.startsWith("/") ? server.baseUrl() + v : v);
            }
            d.put("activity", act);
        }
        return d;
    }

    /**
     * Sends a new 6-digit code for key ("purpose:phone"), at most one per smsIntervalMillis; data {result}.
     * The code goes only to the phone: here it is printed and kept for sentCode.
     */
    JSONObject sendSms(String key) throws StubServer.ApiException {
        long now = System.currentTimeMillis();
        JSONObject last = smsCodes.get(key);
        if (last != null && now - last.getLongValue("time") < smsIntervalMillis) {
            throw new StubServer.ApiException(STATUS_TOO_FREQUENT, "操作频率太高");
        }
        JSONObject sms = new JSONObject();
        sms.put("code", String.valueOf(100000 + random.nextInt(900000)));
        sms.put("time", now);
        smsCodes.put(key, sms);
        System.out.println("短信 " + key + " 验证码 " + sms.getString("code"));
        return StubServer.result(true);
    }

    /** The code last texted for key ("purpose:phone"), as the phone shows it; null if none. */
    public String sentCode(String key) {
        JSONObject sms = smsCodes.get(key);
        return sms == null ? null : sms.getString("code");
    }

    /** Checks the request's sms_code against the code texted for key and uses it up (800001 none sent, 800002 wrong). */
    void useSms(String key, Request req) throws StubServer.ApiException {
        JSONObject sms = smsCodes.get(key);
        if (sms == null) {
            throw new StubServer.ApiException(STATUS_NO_SMS_CODE, "请先获取验证码");
        }
        if (!sms.getString("code").equals(req.opt("sms_code", "").trim())) {
            throw new StubServer.ApiException(STATUS_WRONG_SMS_CODE, "验证码错误");
        }
        smsCodes.remove(key);
    }

    private JSONObject byInvitation(String code) {
        for (int i = 0; i < teachers.size(); i++) {
            JSONObject a = teachers.getJSONObject(i).getJSONObject("activity");
            if (a != null && code.equalsIgnoreCase(a.getString("regcode"))) {
                return teachers.getJSONObject(i);
            }
        }
        return null;
    }

    JSONObject teacherByPhone(String phone) {
        return byPhone(teachers, phone);
    }

    private static JSONObject byPhone(JSONArray accounts, String phone) {
        for (int i = 0; i < accounts.size(); i++) {
            if (phone.equals(accounts.getJSONObject(i).getString("phone"))) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    private static String phone(Request req) throws StubServer.ApiException {
        String phone = req.opt("phone", "").trim();
        if (!phone.matches("1\\d{10}")) {
            throw new StubServer.ApiException(STATUS_BAD_PHONE, "手机号格式错误");
        }
        return phone;
    }

    /** A valid phone that has no account yet. */
    private String newPhone(Request req) throws StubServer.ApiException {
        String phone = phone(req);
        if (byPhone(teachers, phone) != null || byPhone(others, phone) != null) {
            throw new StubServer.ApiException(STATUS_PHONE_EXISTS, "手机号已注册");
        }
        return phone;
    }

    private static String password(Request req) throws StubServer.ApiException {
        String pwd = req.opt("password", "");
        if (pwd.length() < 6) {
            throw new StubServer.ApiException(StubServer.STATUS_BAD_FIELD, "密码至少6位");
        }
        return pwd;
    }

    /** A stored text as HTML text. */
    private static String esc(JSONObject o, String key) {
        return StubServer.str(o, key).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
