/*
 * Part of the stand-in backend (stubs/server): the Order area's paths (stands in for the real backend's
 * order service). Keeps the students and every teacher's orders in memory, seeded from data/orders.json,
 * and applies the state rules the app relies on. CourseApi reaches the same orders through server.orders.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static stub.server.StubServer.str;

import java.util.ArrayList;
import java.util.List;

public class OrderApi {
    public static final int WAIT_PAY = 0, WAIT_LESSON = 1, DOING_LESSON = 2, COMPLETED = 3, WAIT_CANCEL = 4, CANCELLED = 5;
    /** cancel_type: who asked to cancel (0 nobody). */
    public static final int CANCEL_TEACHER = 1, CANCEL_STUDENT = 2;

    private final StubServer server;
    /** Students: id (string, the number in a QR code), username, avatar. */
    final JSONArray students;
    /** All orders of all teachers; each carries teacher_id, student_id and an int used_hour. */
    final JSONArray orders;

    public OrderApi(StubServer server) {
        this.server = server;
        JSONObject seed = server.seed("orders.json");
        students = seed.getJSONArray("students");
        orders = seed.getJSONArray("orders");
    }

    public void register() {
        server.on("/order/list", req -> {
            JSONObject t = server.users.requireTeacher(req);
            JSONArray out = new JSONArray();
            for (JSONObject o : StubServer.page(teacherOrders(t.getIntValue("id")), req)) {
                out.add(view(o, false));
            }
            return out;
        });
        server.on("/order/detail", req -> view(requireOrder(req), true));
        server.on("/order/update", req -> {
            JSONObject o = requireOrder(req);
            int from = o.getIntValue("status");
            int to = req.optInt("status", -1);
            if (!(from == WAIT_LESSON && to == DOING_LESSON) && !(from == WAIT_PAY && to == CANCELLED)
                    && !(from == DOING_LESSON && to == COMPLETED)) {
                throw refused(from, to);
            }
            o.put("status", to);
            return StubServer.result(true);
        });
        server.on("/order/refund", req -> {
            JSONObject o = requireOrder(req);
            checkTradeNo(req, o);
            int from = o.getIntValue("status");
            int to = req.optInt("status", -1);
            if (from == WAIT_LESSON && to == CANCELLED) {
                // 已付款未上课：全额退款
                o.put("status", CANCELLED);
                o.put("cancel_type", CANCEL_TEACHER);
                String reason = req.opt("cancel_reason", "").trim();
                o.put("cancel_reason", reason.isEmpty() ? "老师取消" : reason);
                o.put("cancel_price", String.valueOf(o.getIntValue("total_fee")));
            } else if (from == DOING_LESSON && to == WAIT_CANCEL) {
                // 上课中：部分退款，等待学生确认
                String reason = req.opt("cancel_reason", "").trim();
                String price = req.opt("cancel_price", "").trim();
                int money;
                try {
                    money = Integer.parseInt(price);
                } catch (NumberFormatException e) {
                    throw new StubServer.ApiException(0, "退款金额不正确");
                }
                if (money <= 0 || money > o.getIntValue("total_fee")) {
                    throw new StubServer.ApiException(0, "退款金额不正确");
                }
                if (reason.isEmpty()) {
                    throw new StubServer.ApiException(0, "请填写取消原因");
                }
                o.put("status", WAIT_CANCEL);
                o.put("cancel_type", CANCEL_TEACHER);
                o.put("cancel_reason", reason);
                o.put("cancel_price", String.valueOf(money));
            } else {
                throw refused(from, to);
            }
            return StubServer.result(true);
        });
        server.on("/order/refund_confirm", req -> {
            JSONObject o = requireOrder(req);
            checkTradeNo(req, o);
            int from = o.getIntValue("status");
            int to = req.optInt("status", -1);
            if (from != WAIT_CANCEL || o.getIntValue("cancel_type") != CANCEL_STUDENT || to != CANCELLED) {
                throw refused(from, to);
            }
            o.put("status", CANCELLED);
            return StubServer.result(true);
        });
    }

    /** The teacher's orders, newest first. */
    List<JSONObject> teacherOrders(int teacherId) {
        List<JSONObject> mine = new ArrayList<>();
        for (int i = 0; i < orders.size(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (o.getIntValue("teacher_id") == teacherId) {
                mine.add(o);
            }
        }
        mine.sort((a, b) -> Long.compare(b.getLongValue("create_time"), a.getLongValue("create_time")));
        return mine;
    }

    /** The order named by field "id", if it belongs to the token's teacher. */
    JSONObject requireOrder(Request req) throws StubServer.ApiException {
        JSONObject t = server.users.requireTeacher(req);
        JSONObject o = findOrder(t.getIntValue("id"), req.opt("id", ""));
        if (o == null) {
            throw new StubServer.ApiException(0, "订单不存在");
        }
        return o;
    }

    JSONObject findOrder(int teacherId, String id) {
        for (int i = 0; i < orders.size(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (o.getIntValue("teacher_id") == teacherId && o.getString("id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    JSONObject student(String id) {
        for (int i = 0; i < students.size(); i++) {
            if (students.getJSONObject(i).getString("id").equals(id)) {
                return students.getJSONObject(i);
            }
        }
        return new JSONObject(); // unknown student: no name, no avatar
    }

    static int lastHour(JSONObject o) {
        return Math.max(0, o.getIntValue("hour") - o.getIntValue("used_hour"));
    }

    /** Adds lesson hours to an order; when none are left the order is completed. */
    static void useHours(JSONObject o, int hours) {
        o.put("used_hour", Math.min(o.getIntValue("hour"), o.getIntValue("used_hour") + Math.max(0, hours)));
        if (lastHour(o) == 0 && o.getIntValue("status") == DOING_LESSON) {
            o.put("status", COMPLETED);
        }
    }

    /** The order as the app's parsers read it (detail adds location and address). */
    private JSONObject view(JSONObject o, boolean detail) {
        JSONObject s = student(o.getString("student_id"));
        JSONObject v = new JSONObject(true);
        v.put("id", str(o, "id"));
        v.put("out_trade_no", str(o, "out_trade_no"));
        v.put("username", str(s, "username"));
        v.put("avatar", str(s, "avatar"));
        v.put("subject", str(o, "subject"));
        v.put("package", str(o, "package"));
        v.put("create_time", o.getLongValue("create_time"));
        v.put("hour", o.getIntValue("hour"));
        v.put("used_hour", String.valueOf(o.getIntValue("used_hour")));
        v.put("last_hour", String.valueOf(lastHour(o)));
        v.put("is_recommend", str(o, "is_recommend"));
        v.put("price", o.getIntValue("price"));
        v.put("total_fee", o.getIntValue("total_fee"));
        v.put("status", o.getIntValue("status"));
        v.put("cancel_type", o.getIntValue("cancel_type"));
        v.put("is_comments", o.getIntValue("is_comments"));
        v.put("cancel_reason", str(o, "cancel_reason"));
        v.put("cancel_price", str(o, "cancel_price"));
        if (detail) {
            v.put("location", str(o, "location"));
            v.put("address", str(o, "address"));
        }
        return v;
    }

    private static void checkTradeNo(Request req, JSONObject o) throws StubServer.ApiException {
        String no = req.opt("out_trade_no", "");
        if (!no.isEmpty() && !no.equals(o.getString("out_trade_no"))) {
            throw new StubServer.ApiException(0, "订单号不符");
        }
    }

    private static StubServer.ApiException refused(int from, int to) {
        return new StubServer.ApiException(0, "订单状态不允许此操作: " + from + " -> " + to);
    }
}
