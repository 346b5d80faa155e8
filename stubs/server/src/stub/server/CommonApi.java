/*
 * Part of the stand-in backend (stubs/server): common paths (feedback). Feedback is kept on the
 * sending teacher's record, in its "feedback" list.
 */
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class CommonApi {
    public static void register(StubServer server) {
        server.on("/common/feedback", req -> {
            JSONObject t = server.users.requireTeacher(req);
            String content = req.opt("content", "").trim();
            String contact = req.opt("contact", "").trim();
            if (content.isEmpty() || contact.isEmpty()) {
                throw new StubServer.ApiException(StubServer.STATUS_BAD_FIELD, "请填写反馈内容和联系方式");
            }
            if (!t.containsKey("feedback")) {
                t.put("feedback", new JSONArray());
            }
            JSONObject f = new JSONObject(true);
            f.put("content", content);
            f.put("contact", contact);
            f.put("create_time", System.currentTimeMillis() / 1000);
            t.getJSONArray("feedback").add(f);
            return StubServer.result(true);
        });
    }
}
