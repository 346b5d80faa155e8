/*
 * Part of the stand-in backend (stubs/server): the Capital area's paths (stands in for the real backend's
 * money service). Keeps each teacher's free money, revenue figures, trade records, cash accounts and cash
 * password in memory, seeded from data/capital.json (a teacher missing there starts with nothing). Its SMS
 * codes are sent by UserApi.sendSms.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CapitalApi {
    static final int TYPE_ALIPAY = 1, TYPE_BANK = 2;
    static final int RECENT_RECORDS = 5;
    static final int MIN_PWD = 6;

    private final StubServer server;
    /** teacher id (string) → {free_money, recent_money, accumulative_money, paypassword, accounts[], trades[]} */
    private final JSONObject teachers;
    private int nextAccountId;

    public CapitalApi(StubServer server) {
        this.server = server;
        teachers = server.seed("capital.json").getJSONObject("teachers");
        for (String k : teachers.keySet()) {
            JSONArray accounts = teachers.getJSONObject(k).getJSONArray("accounts");
            for (int i = 0; i < accounts.size(); i++) {
                nextAccountId = Math.max(nextAccountId, accounts.getJSONObject(i).getIntValue("id"));
            }
        }
    }

    /** The token's teacher's money state, made empty on first use when not seeded. */
    private JSONObject state(Request req) throws StubServer.ApiException {
        String id = String.valueOf(server.users.requireTeacher(req).getIntValue("id"));
        JSONObject s = teachers.getJSONObject(id);
        if (s == null) {
            s = new JSONObject();
            s.put("free_money", 0);
            s.put("recent_money", "0");
            s.put("accumulative_money", "0");
            s.put("paypassword", "");
            s.put("accounts", new JSONArray());
            s.put("trades", new JSONArray());
            teachers.put(id, s);
        }
        return s;
    }

    public void register() {
        server.on("/capital/profile", req -> {
            JSONObject s = state(req);
            JSONObject v = new JSONObject(true);
            v.put("free_money", s.getIntValue("free_money"));
            v.put("recent_money", StubServer.str(s, "recent_money"));
            v.put("accumulative_money", StubServer.str(s, "accumulative_money"));
            v.put("is_paypassword", hasPwd(s));
            List<Object> trades = trades(s);
            v.put("record", trades.subList(0, Math.min(RECENT_RECORDS, trades.size())));
            return v;
        });
        server.on("/capital/trades", req -> StubServer.page(trades(state(req)), req));
        server.on("/capital/accounts", req -> state(req).getJSONArray("accounts"));
        server.on("/capital/account_add", req -> {
            JSONObject s = state(req);
            String pwd = req.params.get("paypassword");
            if (pwd == null && !hasPwd(s)) {
                throw new StubServer.ApiException(0, "请先设置提现密码");
            }
            if (pwd != null && pwd.length() < MIN_PWD) {
                throw new StubServer.ApiException(0, "提现密码至少6位");
            }
            JSONObject a = new JSONObject(true);
            int type = req.optInt("type", 0);
            a.put("type", type);
            a.put("username", req.opt("username", "").trim());
            a.put("account", req.opt("account", "").trim());
            a.put("bank", type == TYPE_BANK ? req.opt("bank", "").trim() : "");
            a.put("branch", type == TYPE_BANK ? req.opt("branch", "").trim() : "");
            a.put("area", type == TYPE_BANK ? req.opt("area", "").trim() : "");
            boolean complete = !a.getString("username").isEmpty() && !a.getString("account").isEmpty();
            if (type == TYPE_BANK) {
                complete &= !a.getString("bank").isEmpty() && !a.getString("branch").isEmpty() && !a.getString("area").isEmpty();
            } else if (type != TYPE_ALIPAY) {
                complete = false;
            }
            if (!complete) {
                throw new StubServer.ApiException(0, "账户信息不完整");
            }
            if (findAccount(s, type, a.getString("account")) != null) {
                throw new StubServer.ApiException(0, "账户已存在");
            }
            if (pwd != null) {
                useSms(req);
            }
            a.put("id", ++nextAccountId);
            s.getJSONArray("accounts").add(a);
            if (pwd != null) {
                s.put("paypassword", pwd);
            }
            return StubServer.result(true);
        });
        server.on("/capital/sms_code", req -> {
            String mobile = req.opt("mobile", "").trim();
            if (server.users.teacherByPhone(mobile) == null) {
                throw new StubServer.ApiException(UserApi.STATUS_PHONE_UNKNOWN, "手机号未注册");
            }
            return server.users.sendSms("cash:" + mobile);
        });
        server.on("/capital/pwd_check", req -> {
            JSONObject s = state(req);
            return StubServer.result(hasPwd(s) && s.getString("paypassword").equals(req.opt("paypassword", "")));
        });
        server.on("/capital/pwd_reset", req -> {
            JSONObject s = state(req);
            String pwd = req.opt("paypassword", "");
            if (pwd.length() < MIN_PWD) {
                throw new StubServer.ApiException(0, "提现密码至少6位");
            }
            useSms(req);
            s.put("paypassword", pwd);
            return StubServer.result(true);
        });
        server.on("/capital/withdraw", req -> {
            JSONObject s = state(req);
            int money;
            try {
                money = Integer.parseInt(req.opt("money", "").trim());
            } catch (NumberFormatException e) {
                throw new StubServer.ApiException(0, "提现金额不正确");
            }
            if (money <= 0 || money > s.getIntValue("free_money")) {
                throw new StubServer.ApiException(0, "提现金额不正确");
            }
            // 客户端保存的默认账户 id 可能为 0：按类型 + 账号查找
            JSONObject a = findAccount(s, req.optInt("type", 0), req.opt("account", "").trim());
            if (a == null) {
                throw new StubServer.ApiException(0, "提现账户不存在");
            }
            useSms(req);
            s.put("free_money", s.getIntValue("free_money") - money);
            JSONObject t = new JSONObject(true);
            t.put("create_time", System.currentTimeMillis() / 1000);
            t.put("messages", "提现 " + money + " 元到" + (a.getIntValue("type") == TYPE_ALIPAY ? "支付宝 " : a.getString("bank") + " ")
                    + a.getString("account"));
            s.getJSONArray("trades").add(t);
            return StubServer.result(true);
        });
    }

    /** Setting the cash password and withdrawing need the code texted to the teacher's phone (sms_code). */
    private void useSms(Request req) throws StubServer.ApiException {
        server.users.useSms("cash:" + server.users.requireTeacher(req).getString("phone"), req);
    }

    private static boolean hasPwd(JSONObject s) {
        String p = s.getString("paypassword");
        return p != null && !p.isEmpty();
    }

    private static JSONObject findAccount(JSONObject s, int type, String account) {
        JSONArray accounts = s.getJSONArray("accounts");
        for (int i = 0; i < accounts.size(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (a.getIntValue("type") == type && a.getString("account").equals(account)) {
                return a;
            }
        }
        return null;
    }

    /** The teacher's trade records, newest first. */
    private static List<Object> trades(JSONObject s) {
        List<Object> sorted = new ArrayList<>(s.getJSONArray("trades"));
        sorted.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("create_time"), ((JSONObject) a).getLongValue("create_time")));
        return sorted;
    }
}
