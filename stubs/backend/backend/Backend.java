/*
 * Replacement for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1
 * that answers each call the app makes, in the shape the app reads. Its data is kept in memory,
 * seeded from seed.json beside this file; banners are served from the same folder.
 * start() points the app at it through the setting pellatix.backend.url.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Backend {
    private static Backend running;

    private final HttpServer server;
    private final List<JSONObject> users = new ArrayList<JSONObject>();
    private final List<JSONObject> events = new ArrayList<JSONObject>();
    /** Bookings as "uid:ttid", visits as "uid:idevent", in the order they came. */
    private final List<String> bookings = new ArrayList<String>();
    private final List<String> visits = new ArrayList<String>();

    private Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the replacement once, or brings a running one back to the seed data. */
    public static synchronized Backend start() throws IOException, JSONException {
        if (running == null) {
            running = new Backend();
            System.setProperty("pellatix.backend.url", "http://127.0.0.1:" + running.server.getAddress().getPort());
        }
        running.seed();
        return running;
    }

    private synchronized void seed() throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(read("seed.json"), StandardCharsets.UTF_8));
        users.clear();
        events.clear();
        bookings.clear();
        visits.clear();
        JSONArray u = data.getJSONArray("users");
        for (int i = 0; i < u.length(); i++) users.add(u.getJSONObject(i));
        JSONArray e = data.getJSONArray("events");
        for (int i = 0; i < e.length(); i++) events.add(e.getJSONObject(i));
    }

    public synchronized JSONObject user(String mail) {
        for (JSONObject u : users) {
            if (u.optString("mail").equalsIgnoreCase(mail)) return u;
        }
        return null;
    }

    public synchronized List<String> bookings() {
        return new ArrayList<String>(bookings);
    }

    public synchronized List<String> visits() {
        return new ArrayList<String>(visits);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            synchronized (this) {
                if (path.startsWith("/sites/default/files/")) {
                    type = "image/png";
                    body = read(path.substring("/sites/default/files/".length()));
                    if (body == null) {
                        status = 404;
                        body = new byte[0];
                    }
                } else {
                    Object answer = answer(path, q);
                    if (answer instanceof Integer) {
                        status = (Integer) answer;
                        answer = "";
                    }
                    body = answer.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (JSONException e) {
            status = 500;
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The body of the answer, or an Integer HTTP status for an answer without one. */
    private Object answer(String path, Map<String, String> q) throws JSONException {
        JSONObject user = user(q.get("_mail"));
        switch (path) {
            case "/v2/gets/get_eventallnew.php": {
                JSONArray list = new JSONArray();
                for (JSONObject e : events) {
                    if (!"si".equals(q.get("_permiso")) || shares(e.getString("categorias"), q.get("_categorias"))) {
                        list.put(summary(e));
                    }
                }
                return new JSONObject().put("eventos", list);
            }
            case "/v2/gets/get_eventone.php": {
                JSONArray list = new JSONArray();
                JSONObject e = event(q.get("_idevent"));
                if (e != null) {
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    JSONObject one = summary(e);
                    one.put("datebegin", f.format(new java.util.Date(e.getLong("datebegin") * 1000L)));
                    one.put("datefinish", f.format(new java.util.Date(e.getLong("datefinish") * 1000L)));
                    one.put("ttid", e.getJSONArray("tickets").getJSONObject(0).getInt("ttid"));
                    one.put("urlalias", e.getString("urlalias"));
                    list.put(one);
                }
                return new JSONObject().put("eventone", list);
            }
            case "/v2/gets/get_eventticket.php": {
                JSONObject e = event(q.get("_idevent"));
                return new JSONObject().put("eventticket", e == null ? new JSONArray() : e.getJSONArray("tickets"));
            }
            case "/v2/gets/login_verify.php":
                if (user == null || !user.getString("pass").equals(q.get("_password"))) {
                    return new JSONObject().put("login", 0);
                }
                return new JSONObject().put("login", 1).put("user", new JSONArray().put(profile(user)));
            case "/v2/gets/get_usermailexist.php":
                return new JSONObject().put("exist", user != null);
            case "/v2/gets/get_userisfacebook.php":
                return new JSONObject().put("isfacebook", user == null ? 0 : user.getInt("facebook"));
            case "/v2/gets/get_userbymail.php":
                return user == null ? new JSONObject() : profile(user);
            case "/setuserbyappuntate":
            case "/setuserbyfacebook": {
                if (user != null || q.get("_mail") == null) return 409;
                int uid = 1;
                for (JSONObject u : users) uid = Math.max(uid, u.getInt("uid") + 1);
                users.add(new JSONObject().put("uid", uid).put("mail", q.get("_mail")).put("pass", q.get("_pass"))
                        .put("first", q.get("_first")).put("last", q.get("_last")).put("phone", "")
                        .put("gender", q.get("_gender")).put("facebook", path.equals("/setuserbyfacebook") ? 1 : 0));
                return String.valueOf(uid);
            }
            case "/setuserupdate": {
                JSONObject u = byUid(q.get("_uid"));
                if (u == null) return 404;
                u.put("first", q.get("_first")).put("last", q.get("_last")).put("phone", q.get("_phone"));
                return "ok";
            }
            case "/setticket":
                if (byUid(q.get("_uid")) == null || !ticketExists(q.get("_ttid"))) return 404;
                bookings.add(q.get("_uid") + ":" + q.get("_ttid"));
                return "ok";
            case "/v2/sets/set_usereventvisit.php":
                if (byUid(q.get("_uid")) == null || event(q.get("_nid")) == null) return 404;
                visits.add(q.get("_uid") + ":" + q.get("_nid"));
                return "ok";
            default:
                return 404;
        }
    }

    private JSONObject summary(JSONObject e) throws JSONException {
        JSONObject s = new JSONObject();
        for (String key : new String[] { "idevent", "name", "address", "bannerurl", "datebegin", "datefinish",
                "categorias", "description", "program", "exponent", "latitud", "longitud" }) {
            s.put(key, e.get(key));
        }
        return s;
    }

    private JSONObject profile(JSONObject u) throws JSONException {
        return new JSONObject().put("uid", u.getInt("uid")).put("mail", u.getString("mail"))
                .put("first", u.getString("first")).put("last", u.getString("last")).put("phone", u.getString("phone"));
    }

    /** True when the event's codes "|a|b|" hold one of the asked codes "|c|d|". */
    private static boolean shares(String eventCodes, String asked) {
        if (asked == null) return false;
        for (String code : asked.split("\\|")) {
            if (!code.isEmpty() && eventCodes.contains("|" + code + "|")) return true;
        }
        return false;
    }

    private JSONObject event(String id) throws JSONException {
        for (JSONObject e : events) {
            if (String.valueOf(e.getInt("idevent")).equals(id)) return e;
        }
        return null;
    }

    private JSONObject byUid(String uid) throws JSONException {
        for (JSONObject u : users) {
            if (String.valueOf(u.getInt("uid")).equals(uid)) return u;
        }
        return null;
    }

    private boolean ticketExists(String ttid) throws JSONException {
        for (JSONObject e : events) {
            JSONArray t = e.getJSONArray("tickets");
            for (int i = 0; i < t.length(); i++) {
                if (String.valueOf(t.getJSONObject(i).getInt("ttid")).equals(ttid)) return true;
            }
        }
        return false;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    /** A file of this folder, or null when there is none. */
    private static byte[] read(String name) throws IOException {
        if (name.contains("/") || name.contains("..")) return null;
        try (InputStream in = Backend.class.getResourceAsStream("/" + name)) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
