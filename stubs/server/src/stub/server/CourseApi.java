/*
 * Part of the stand-in backend (stubs/server): the Course area's paths (stands in for the real backend's
 * course service). Keeps the course type tree, the teachers' course packages, the course plans of orders
 * (units and topics) and the classes in progress in memory, seeded from data/courses.json. Lessons use
 * the orders of OrderApi: starting a class moves an order from 1 to 2, ending one uses its hours.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static stub.server.StubServer.str;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseApi {
    /** Hours an ended class without a course-plan topic uses ("已完成两课时"). */
    static final int FREE_CLASS_HOURS = 2;

    private final StubServer server;
    /** Level 1 → subclass (level 2) → package (level 3 templates with hour). */
    private final JSONArray types;
    /** Teachers' packages: id, teacher_id, icon, package, hour, price, subject, desc. */
    private final JSONArray packages;
    /** order id → course plan: [{name, subclass:[{id, name, hour, end_time, label, status, is_confirm, desc}]}] */
    private final JSONObject plans;
    /** "teacherId_studentId" → class in progress {order_id, knowledge_id}. */
    private final Map<String, JSONObject> classes = new HashMap<>();
    private int nextPackageId;

    public CourseApi(StubServer server) {
        this.server = server;
        JSONObject seed = server.seed("courses.json");
        types = seed.getJSONArray("types");
        packages = seed.getJSONArray("packages");
        plans = seed.getJSONObject("plans");
        for (int i = 0; i < packages.size(); i++) {
            nextPackageId = Math.max(nextPackageId, packages.getJSONObject(i).getIntValue("id"));
        }
    }

    public void register() {
        server.on("/course/types", req -> types);
        server.on("/course/packages", req -> {
            int tid = server.users.requireTeacher(req).getIntValue("id");
            JSONArray out = new JSONArray();
            for (int i = 0; i < packages.size(); i++) {
                JSONObject p = packages.getJSONObject(i);
                if (p.getIntValue("teacher_id") == tid) {
                    JSONObject v = new JSONObject(true);
                    v.put("id", p.getIntValue("id"));
                    v.put("icon", str(p, "icon"));
                    v.put("package", str(p, "package"));
                    v.put("hour", p.getIntValue("hour"));
                    v.put("price", p.getIntValue("price"));
                    v.put("subject", str(p, "subject"));
                    out.add(v);
                }
            }
            return out;
        });
        server.on("/course/package_delete", req -> {
            int tid = server.users.requireTeacher(req).getIntValue("id");
            int id = req.optInt("id", -1);
            for (int i = 0; i < packages.size(); i++) {
                JSONObject p = packages.getJSONObject(i);
                if (p.getIntValue("id") == id && p.getIntValue("teacher_id") == tid) {
                    packages.remove(i);
                    return StubServer.result(true);
                }
            }
            throw new StubServer.ApiException(0, "套餐不存在");
        });
        server.on("/course/package_add", this::addPackage);
        server.on("/course/info", req -> {
            JSONObject o = server.orders.requireOrder(req);
            JSONObject v = new JSONObject(true);
            v.put("id", str(o, "id"));
            v.put("user_id", str(o, "student_id"));
            v.put("subject", str(o, "subject"));
            v.put("subject_id", str(o, "subject_id"));
            v.put("package", str(o, "package"));
            v.put("status", String.valueOf(o.getIntValue("status")));
            JSONArray knowledge = new JSONArray();
            JSONArray plan = plans.getJSONArray(o.getString("id"));
            if (plan != null) {
                for (int g = 0; g < plan.size(); g++) {
                    JSONObject group = plan.getJSONObject(g);
                    JSONObject gv = new JSONObject(true);
                    gv.put("name", str(group, "name"));
                    JSONArray items = new JSONArray();
                    for (int k = 0; k < group.getJSONArray("subclass").size(); k++) {
                        JSONObject item = (JSONObject) group.getJSONArray("subclass").getJSONObject(k).clone();
                        item.put("pid", o.getString("id"));
                        items.add(item);
                    }
                    gv.put("subclass", items);
                    knowledge.add(gv);
                }
            }
            v.put("knowledge", knowledge);
            return v;
        });
        server.on("/course/class_list", req -> {
            int tid = server.users.requireTeacher(req).getIntValue("id");
            JSONArray out = new JSONArray();
            for (JSONObject o : teachable(tid, req.opt("student_id", ""))) {
                JSONObject v = new JSONObject(true);
                v.put("id", str(o, "id"));
                v.put("username", str(server.orders.student(o.getString("student_id")), "username"));
                v.put("subject", str(o, "subject"));
                v.put("packages", str(o, "package"));
                v.put("is_recommend", str(o, "is_recommend"));
                v.put("hour", String.valueOf(o.getIntValue("hour")));
                v.put("used_hour", String.valueOf(o.getIntValue("used_hour")));
                v.put("last_hour", String.valueOf(OrderApi.lastHour(o)));
                v.put("status", String.valueOf(o.getIntValue("status")));
                out.add(v);
            }
            return out;
        });
        server.on("/course/begin", req -> {
            int tid = server.users.requireTeacher(req).getIntValue("id");
            String studentId = req.opt("student_id", "");
            String knowledgeId = req.opt("knowledge_id", "");
            JSONObject order = null;
            if (!knowledgeId.isEmpty()) {
                for (JSONObject o : teachable(tid, studentId)) {
                    JSONObject item = findItem(o.getString("id"), knowledgeId);
                    if (item != null) {
                        order = o;
                        break;
                    }
                }
            } else {
                // 未按课程计划上课：取该学生最新的一门非推荐课程
                for (JSONObject o : teachable(tid, studentId)) {
                    if (!"1".equals(o.getString("is_recommend"))) {
                        order = o;
                        break;
                    }
                }
            }
            if (order == null) {
                throw new StubServer.ApiException(0, "没有可上的课程");
            }
            if (order.getIntValue("status") == OrderApi.WAIT_LESSON) {
                order.put("status", OrderApi.DOING_LESSON);
            }
            JSONObject c = new JSONObject();
            c.put("order_id", order.getString("id"));
            c.put("knowledge_id", knowledgeId);
            classes.put(tid + "_" + studentId, c);
            return new JSONArray();
        });
        server.on("/course/end", req -> {
            int tid = server.users.requireTeacher(req).getIntValue("id");
            String studentId = req.opt("student_id", "");
            JSONObject c = classes.get(tid + "_" + studentId);
            if (c == null) {
                throw new StubServer.ApiException(0, "没有进行中的课程");
            }
            JSONObject order = server.orders.findOrder(tid, c.getString("order_id"));
            String knowledgeId = req.opt("knowledge_id", "");
            if (knowledgeId.isEmpty()) {
                knowledgeId = c.getString("knowledge_id");
            }
            JSONObject item = findItem(c.getString("order_id"), knowledgeId);
            if (item != null) {
                // 知识点完成，等待学生确认
                item.put("status", "2");
                item.put("is_confirm", "0");
                item.put("end_time", System.currentTimeMillis() / 1000);
                OrderApi.useHours(order, item.getIntValue("hour"));
            } else {
                OrderApi.useHours(order, FREE_CLASS_HOURS);
            }
            classes.remove(tid + "_" + studentId);
            return StubServer.result(true);
        });
    }

    private Object addPackage(Request req) throws StubServer.ApiException {
        int tid = server.users.requireTeacher(req).getIntValue("id");
        int templateId = req.optInt("id", 0);
        String name = req.opt("package", "").trim();
        int hour = req.optInt("hour", 0);
        int price = req.optInt("price", 0);
        String desc = req.opt("desc", "").trim();
        if (name.isEmpty() || hour <= 0 || price <= 0 || desc.isEmpty()) {
            throw new StubServer.ApiException(0, "套餐信息不完整");
        }
        JSONObject sub = subType(templateId, req.opt("parent_name", ""), req.opt("sub_name", ""));
        if (sub == null) {
            throw new StubServer.ApiException(0, "课程类型不存在");
        }
        JSONObject cp = new JSONObject(true);
        cp.put("id", ++nextPackageId);
        cp.put("teacher_id", tid);
        cp.put("icon", sub.getString("circular_icon"));
        cp.put("package", name);
        cp.put("hour", hour);
        cp.put("price", price);
        cp.put("subject", sub.getString("name"));
        cp.put("desc", desc);
        packages.add(cp);
        return StubServer.result(true);
    }

    /** The level-2 type that holds template package templateId, or (templateId <= 0) the one named so. */
    private JSONObject subType(int templateId, String parentName, String subName) {
        for (int i = 0; i < types.size(); i++) {
            JSONObject p = types.getJSONObject(i);
            JSONArray subs = p.getJSONArray("subclass");
            for (int j = 0; j < subs.size(); j++) {
                JSONObject s = subs.getJSONObject(j);
                if (templateId <= 0 && p.getString("name").equals(parentName) && s.getString("name").equals(subName)) {
                    return s;
                }
                JSONArray templates = s.getJSONArray("package");
                for (int k = 0; templateId > 0 && k < templates.size(); k++) {
                    if (templates.getJSONObject(k).getIntValue("id") == templateId) {
                        return s;
                    }
                }
            }
        }
        return null;
    }

    /** The teacher's courses with this student that can still have lessons (state 1 or 2, hours left). */
    private List<JSONObject> teachable(int teacherId, String studentId) {
        List<JSONObject> list = server.orders.teacherOrders(teacherId);
        list.removeIf(o -> !o.getString("student_id").equals(studentId)
                || (o.getIntValue("status") != OrderApi.WAIT_LESSON && o.getIntValue("status") != OrderApi.DOING_LESSON)
                || OrderApi.lastHour(o) <= 0);
        return list;
    }

    private JSONObject findItem(String orderId, String knowledgeId) {
        JSONArray plan = plans.getJSONArray(orderId);
        if (plan == null || knowledgeId == null || knowledgeId.isEmpty()) {
            return null;
        }
        for (int g = 0; g < plan.size(); g++) {
            JSONArray items = plan.getJSONObject(g).getJSONArray("subclass");
            for (int k = 0; k < items.size(); k++) {
                if (items.getJSONObject(k).getString("id").equals(knowledgeId)) {
                    return items.getJSONObject(k);
                }
            }
        }
        return null;
    }
}
