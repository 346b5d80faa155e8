/*
 * Part of the stand-in backend (stubs/server), not the real server: a small HTTP server on loopback that
 * keeps its state in memory, seeded from the JSON files in stubs/server/data, and answers every request in
 * the envelope {"status": int, "msg": string, "data": ...} the app parses (status 1 is success).
 * Each area registers its paths in its own *Api class; the helpers the areas share are here.
 * stubs/server/README.md lists the paths.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    /** A handler answers one path; what it returns becomes the envelope's data. */
    public interface Handler {
        Object handle(Request req) throws ApiException;
    }

    /** A refusal: becomes an envelope with this status and msg and no data. */
    public static class ApiException extends Exception {
        public final int status;

        public ApiException(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** What a handler returns to answer with a web page instead of an envelope. */
    public static class Html {
        public final String text;

        public Html(String text) {
            this.text = text;
        }
    }

    public static final int DEFAULT_PORT = 8866;
    /** Status for a token that names no logged-in teacher. */
    public static final int STATUS_TOKEN_INVALID = 100002;
    /** Status for a field with a value the backend does not accept. */
    public static final int STATUS_BAD_FIELD = 600001;

    private final Map<String, Handler> handlers = new HashMap<>();
    private final File dataDir;
    private HttpServer server;
    /** The teachers' store, shared by every area (token → teacher). */
    public final UserApi users;
    /** The teachers' profiles (tests read and set them). */
    public final PersonalApi personal;
    /** The students and orders, shared with the course paths. */
    final OrderApi orders;

    public StubServer(File dataDir) {
        this.dataDir = dataDir;
        users = new UserApi(this);
        users.register();
        CommonApi.register(this);
        personal = new PersonalApi(this);
        personal.register();
        orders = new OrderApi(this);
        orders.register();
        new CourseApi(this).register();
        new CapitalApi(this).register();
    }

    /** Reads one seed file of stubs/server/data. */
    public JSONObject seed(String name) {
        try {
            return JSON.parseObject(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("seed file " + name, e);
        }
    }

    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** Starts on loopback; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        Handler handler = handlers.get(ex.getRequestURI().getPath());
        JSONObject env = new JSONObject(true);
        if (handler == null) {
            env.put("status", 0);
            env.put("msg", "no such path");
            send(ex, 404, "application/json; charset=utf-8", JSON.toJSONString(env).getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            Request req = Request.read(ex);
            Object data;
            synchronized (this) {
                data = handler.handle(req);
            }
            if (data instanceof Html) { // a web page (/activity/invite): the HTML itself, no envelope
                send(ex, 200, "text/html; charset=utf-8", ((Html) data).text.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (data instanceof byte[]) { // a stored image (/image?id=N): the bytes themselves, no envelope
                send(ex, 200, "image/jpeg", (byte[]) data);
                return;
            }
            env.put("status", 1);
            env.put("msg", "ok");
            env.put("data", data == null ? new JSONObject() : data);
        } catch (ApiException e) {
            env.put("status", e.status);
            env.put("msg", e.getMessage());
        } catch (RuntimeException e) {
            env.put("status", 0);
            env.put("msg", String.valueOf(e));
        }
        send(ex, 200, "application/json; charset=utf-8",
                JSON.toJSONString(env, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The data {"result": ok} of a path that only reports whether it did its work. */
    static JSONObject result(boolean ok) {
        JSONObject v = new JSONObject();
        v.put("result", ok);
        return v;
    }

    /** A stored text field, "" when absent (the app reads such fields with getString). */
    static String str(JSONObject o, String key) {
        String v = o.getString(key);
        return v == null ? "" : v;
    }

    /** The request's page of a list: fields "page" (from 0) and "limit" (<= 0 gives everything). */
    static <T> List<T> page(List<T> all, Request req) {
        int limit = req.optInt("limit", 0);
        if (limit <= 0) {
            return all;
        }
        int from = Math.min(all.size(), Math.max(0, req.optInt("page", 0)) * limit);
        return all.subList(from, Math.min(all.size(), from + limit));
    }

    /** Starts the stand-in backend from the command line: [port] [data folder]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        StubServer s = new StubServer(data);
        System.out.println("stand-in backend on http://127.0.0.1:" + s.start(port));
    }
}
