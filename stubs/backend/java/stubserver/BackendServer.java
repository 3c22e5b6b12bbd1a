// Stand-in for the app's backend: a small in-memory HTTP server seeded from stubs/backend/resources/seed.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONObject;

/** In-memory replacement of the app's backend: every answer is computed from the store, the write endpoints change it. */
public class BackendServer {
    static final String SITE = "http://www.shotsite.example", API = "/_u/beautyapp/android/";
    static final int PAGE = 5;
    static final int PICTURE = 5;   // xs_column of a picture shot (a video is 3)
    static final Set<String> SIGNED_IN = new HashSet<>(Arrays.asList(
            "postcomment", "modprofile", "delshot", "postshot", "getallcomment", "newcommentcount"));
    static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    static class User { String uid, uname, headpic, ucolor, udesc, thirdtype, thirduid; Set<String> badges = new LinkedHashSet<>(); int lastRead; }
    static class Shot { String xsid, uid, text, time, vurl, topicid; int column, likenum; List<String> pics = new ArrayList<>(); }
    static class Comment { String id, xsid, uid, content, time, replyto; }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Shot> shots = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private final Map<String, JSONObject> badges = new LinkedHashMap<>(), topics = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();   // session -> uid
    private final Map<String, byte[]> uploads = new HashMap<>();    // picture name -> bytes
    private final Map<Map<String, ?>, Integer> lastIds = new IdentityHashMap<>();   // store -> highest id given
    private final Set<String> overTls = new HashSet<>();   // endpoints reached through the HTTPS tunnel
    private JSONObject frontTopic;
    private int version;
    private String downloadUrl;
    private HttpServer http;
    private TlsTunnel tunnel;
    private ExecutorService pool;

    // ---------------------------------------------------------------- lifecycle

    /** Loads a fresh store from seed.json, binds 127.0.0.1 on a free port and points http.proxyHost/Port at it (https: TlsTunnel). */
    public static BackendServer start() {
        try {
            BackendServer b = new BackendServer();
            b.load();
            b.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            b.pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; });
            b.http.setExecutor(b.pool);
            b.http.createContext("/", b::handle);
            b.http.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(b.port()));
            System.setProperty("http.nonProxyHosts", "");
            b.tunnel = new TlsTunnel(b.port());
            return b;
        } catch (Exception e) {
            throw new IllegalStateException("backend stub could not start", e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** Whether the app reached this API endpoint (e.g. "weibologin") over HTTPS. */
    public synchronized boolean reachedOverTls(String endpoint) { return overTls.contains(endpoint); }

    public void stop() {
        tunnel.stop();
        http.stop(0);
        pool.shutdownNow();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }

    private void load() throws Exception {
        JSONObject s = new JSONObject(new String(readAll(BackendServer.class.getResourceAsStream("/seed.json")), StandardCharsets.UTF_8));
        JSONArray a = s.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            User u = new User();
            u.uid = o.getString("uid"); u.uname = o.getString("uname"); u.headpic = pic(o.getString("headpic"));
            u.ucolor = o.getString("ucolor"); u.udesc = o.getString("udesc");
            u.thirdtype = o.getString("thirdtype"); u.thirduid = o.getString("thirduid");
            u.lastRead = o.optInt("lastReadCommentId");
            JSONArray b = o.getJSONArray("badges");
            for (int j = 0; j < b.length(); j++) u.badges.add(b.getString(j));
            users.put(u.uid, u);
        }
        a = s.getJSONArray("shots");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Shot t = new Shot();
            t.xsid = o.getString("xsid"); t.uid = o.getString("uid"); t.text = o.getString("text"); t.time = o.getString("time");
            t.column = o.getInt("column"); t.vurl = o.optString("vurl"); t.likenum = o.getInt("likenum"); t.topicid = o.optString("topicid");
            JSONArray p = o.getJSONArray("pics");
            for (int j = 0; j < p.length(); j++) t.pics.add(p.getString(j));
            shots.put(t.xsid, t);
        }
        a = s.getJSONArray("comments");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Comment c = new Comment();
            c.id = o.getString("id"); c.xsid = o.getString("xsid"); c.uid = o.getString("uid");
            c.content = o.getString("content"); c.time = o.getString("time"); c.replyto = o.optString("replyto");
            comments.put(c.id, c);
        }
        a = s.getJSONArray("badges");
        for (int i = 0; i < a.length(); i++) badges.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i));
        a = s.getJSONArray("topics");
        for (int i = 0; i < a.length(); i++) topics.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i));
        frontTopic = s.getJSONObject("fronttopic");
        version = s.getInt("version");
        downloadUrl = s.getString("downloadurl");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith(API)) {
                String ep = path.substring(API.length()).replaceAll("/+$", "");
                Object ans;
                synchronized (this) {
                    // through the tunnel a request comes in origin form; proxied plain HTTP has an absolute http:// URI
                    if (ex.getRequestURI().getScheme() == null) overTls.add(ep);
                    ans = api(ep, parseQuery(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders().getFirst("Content-Type"), body);
                }
                if (ans != null) { send(ex, 200, "application/json; charset=utf-8", ans.toString().getBytes(StandardCharsets.UTF_8)); return; }
            } else if (path.startsWith("/pic/")) {
                String name = path.substring(5);
                byte[] img;
                synchronized (this) { img = uploads.get(name); }
                if (img == null && name.matches("[\\w.-]+")) {
                    InputStream in = BackendServer.class.getResourceAsStream("/pic/" + name);
                    if (in != null) img = readAll(in);
                }
                if (img != null) { send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", img); return; }
            } else {
                String html;
                synchronized (this) { html = page(path); }
                if (html != null) { send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)); return; }
            }
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String page(String path) {
        Matcher v = Pattern.compile("/video/(\\d+)/?").matcher(path);
        if (v.matches() && shots.containsKey(v.group(1))) return html("视频", shots.get(v.group(1)).text);
        if (path.matches("/box/?")) return html("百宝箱", "化妆小工具与精选好物");
        if (path.matches("/contactus/?")) return html("联系我们", "hello@shotsite.example");
        if (path.matches("/download/?")) return html("下载", "最新版本 " + version);
        return null;
    }

    private static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>";
    }

    // ---------------------------------------------------------------- endpoints

    private Object api(String ep, Map<String, String> q, String ctype, byte[] body) throws Exception {
        switch (ep) {
            case "frontpage": {
                JSONObject t = new JSONObject(frontTopic.toString());
                if ("1".equals(t.getString("type"))) {
                    String id = t.getString("id");
                    t.put("title", topics.get(id).getString("title"));
                    t.put("xs", page(newestPictures(s -> id.equals(s.topicid)), 0, 3));
                }
                return new JSONObject().put("fs", page(newest(s -> true), 0, PAGE)).put("topic", t)
                        .put("version", version).put("downloadurl", downloadUrl);
            }
            case "frontpagepage": return page(newest(s -> true), num(q.get("page")), PAGE);
            case "getauthor":
            case "getauthorpage": {
                User u = users.get(q.get("authoruid"));
                if (u == null) return err("nouser");
                JSONObject r = new JSONObject().put("as", page(newestPictures(s -> s.uid.equals(u.uid)), ep.equals("getauthor") ? 0 : num(q.get("page")), PAGE));
                return ep.equals("getauthor") ? r.put("uinfo", uinfo(u)) : r;
            }
            case "getallbadge": {
                User u = users.get(q.get("authoruid"));
                JSONArray b = new JSONArray();
                for (String id : badges.keySet()) b.put(badge(id, u != null && u.badges.contains(id)));
                return new JSONObject().put("b", b);
            }
            case "getshotinfo": {
                Shot s = shots.get(q.get("xsid"));
                return s == null ? err("noshot") : new JSONObject().put("shotinfo", shot(s));
            }
            case "getcomment": {
                String xsid = q.get("xsid");
                if (!shots.containsKey(xsid)) return err("noshot");
                List<Comment> l = newestComments(c -> c.xsid.equals(xsid));
                return new JSONObject().put("c", comments(l)).put("count", String.valueOf(l.size()));
            }
            case "likeshot":
            case "likevideo": {
                Shot s = shots.get(q.get("xsid"));
                return s == null ? err("noshot") : err("ok").put("likenum", ++s.likenum);
            }
            case "gettopiclist": {
                JSONArray t = new JSONArray();
                for (JSONObject tp : topics.values())
                    t.put(new JSONObject().put("id", tp.getString("id")).put("title", tp.getString("title")).put("pic", pic(tp.getString("pic"))));
                return new JSONObject().put("t", t);
            }
            case "gettopicshot": {
                String id = q.getOrDefault("topicid", "");
                return new JSONObject().put("ts", page(newestPictures(s -> id.equals(s.topicid)), 0, Integer.MAX_VALUE));
            }
            case "weibologin": return login(q);
            default:
                if (!SIGNED_IN.contains(ep)) return null;
        }
        List<byte[]> files = new ArrayList<>();
        if (ep.equals("postshot") && ctype != null && ctype.contains("boundary=")) multipart(ctype, body, q, files);
        String uid = sessions.get(q.getOrDefault("session", ""));
        if (uid == null || !uid.equals(q.get("uid"))) return err("nologin");
        User me = users.get(uid);
        switch (ep) {
            case "postcomment": {
                if (!shots.containsKey(q.get("xsid"))) return err("noshot");
                Comment c = new Comment();
                c.id = nextId(comments); c.xsid = q.get("xsid"); c.uid = uid; c.time = now();
                c.content = q.getOrDefault("content", "");
                c.replyto = comments.containsKey(q.get("replyid")) ? q.get("replyid") : "";
                comments.put(c.id, c);
                return err("ok").put("id", c.id);
            }
            case "modprofile":
                if (q.containsKey("desc")) me.udesc = q.get("desc");
                if (q.containsKey("color")) me.ucolor = q.get("color");
                return err("ok");
            case "delshot": {
                Shot s = shots.get(q.get("xsid"));
                if (s == null) return err("noshot");
                if (!s.uid.equals(uid)) return err("notyours");
                shots.remove(s.xsid);
                comments.values().removeIf(c -> c.xsid.equals(s.xsid));
                return err("ok");
            }
            case "postshot": {
                Shot s = new Shot();
                s.xsid = nextId(shots); s.uid = uid; s.time = now(); s.column = PICTURE; s.vurl = ""; s.topicid = "";
                s.text = URLDecoder.decode(q.getOrDefault("xs_text", ""), "UTF-8");
                for (int i = 0; i < files.size(); i++) {
                    String name = "up" + s.xsid + "_" + i + ".jpg";
                    uploads.put(name, files.get(i));
                    s.pics.add(name);
                }
                shots.put(s.xsid, s);
                return err("ok").put("xsid", s.xsid);
            }
            case "getallcomment": {
                List<Comment> l = newestComments(c -> shots.containsKey(c.xsid) && shots.get(c.xsid).uid.equals(uid));
                int p = num(q.get("page"));
                if (p == 0 && !l.isEmpty()) me.lastRead = Math.max(me.lastRead, Integer.parseInt(l.get(0).id));
                return new JSONObject().put("c", comments(slice(l, p, PAGE)));
            }
            default: { // newcommentcount
                long n = comments.values().stream().filter(c -> Integer.parseInt(c.id) > me.lastRead && !c.uid.equals(uid)
                        && shots.containsKey(c.xsid) && shots.get(c.xsid).uid.equals(uid)).count();
                return err("ok").put("count", n);
            }
        }
    }

    private JSONObject login(Map<String, String> q) throws Exception {
        String type = q.getOrDefault("thirdtype", ""), tuid = q.getOrDefault("thirduid_", "");
        if (type.isEmpty() || tuid.isEmpty()) return err("badparam");
        User u = users.values().stream().filter(x -> x.thirdtype.equals(type) && x.thirduid.equals(tuid)).findFirst().orElse(null);
        if (u == null) {
            u = new User();
            u.uid = nextId(users); u.thirdtype = type; u.thirduid = tuid;
            u.uname = q.getOrDefault("uname", ""); u.headpic = q.getOrDefault("headpicurl", "");
            u.ucolor = "#60148A"; u.udesc = "";
            users.put(u.uid, u);
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, u.uid);
        return err("ok").put("uid", u.uid).put("uname", u.uname).put("headpic", u.headpic).put("session", session);
    }

    // ---------------------------------------------------------------- JSON views of the store

    private JSONObject shot(Shot s) throws Exception {
        JSONArray gp = new JSONArray();
        for (String p : s.pics) gp.put(new JSONObject().put("big", pic(p)));
        return new JSONObject().put("xsid", s.xsid).put("xs_text", s.text).put("uname", users.get(s.uid).uname).put("uid", s.uid)
                .put("xs_likenum", s.likenum).put("xs_middlepic", s.pics.isEmpty() ? "" : pic(s.pics.get(0)))
                .put("xs_column", s.column).put("xs_vurl", s.vurl).put("xs_gp", gp).put("xs_time", s.time);
    }

    private JSONObject comment(Comment c, boolean withReply) throws Exception {
        User u = users.get(c.uid);
        JSONObject o = new JSONObject().put("id", c.id).put("xsid", c.xsid).put("content", c.content).put("uid", c.uid)
                .put("uname", u.uname).put("headpic", u.headpic).put("time", c.time);
        if (withReply && comments.containsKey(c.replyto)) o.put("replyto", comment(comments.get(c.replyto), false));
        return o;
    }

    private JSONArray comments(List<Comment> l) throws Exception {
        JSONArray a = new JSONArray();
        for (Comment c : l) a.put(comment(c, true));
        return a;
    }

    private JSONObject badge(String id, boolean gotten) throws Exception {
        JSONObject b = badges.get(id);
        return new JSONObject().put("name", b.getString("name")).put("desc", b.getString("desc"))
                .put("pic", pic(b.getString("pic"))).put("picbig", pic(b.getString("picbig"))).put("gotten", gotten ? "yes" : "no");
    }

    private JSONObject uinfo(User u) throws Exception {
        List<Shot> mine = newestPictures(s -> s.uid.equals(u.uid));
        JSONArray b = new JSONArray();
        for (String id : u.badges) if (badges.containsKey(id)) b.put(badge(id, true));
        return new JSONObject().put("ucolor", u.ucolor).put("likenum", mine.stream().mapToInt(s -> s.likenum).sum())
                .put("shotnum", mine.size()).put("udesc", u.udesc).put("headpic", u.headpic).put("badges", b);
    }

    private JSONArray page(List<Shot> l, int page, int size) throws Exception {
        JSONArray a = new JSONArray();
        for (Shot s : slice(l, page, size)) a.put(shot(s));
        return a;
    }

    private List<Shot> newest(Predicate<Shot> p) {
        return shots.values().stream().filter(p).sorted(Comparator.comparingInt((Shot s) -> Integer.parseInt(s.xsid)).reversed()).collect(Collectors.toList());
    }

    /** Picture shots only: the app gives author pages and topics no video handlers; videos are front-page content. */
    private List<Shot> newestPictures(Predicate<Shot> p) {
        return newest(p.and(s -> s.column == PICTURE));
    }

    private List<Comment> newestComments(Predicate<Comment> p) {
        return comments.values().stream().filter(p).sorted(Comparator.comparingInt((Comment c) -> Integer.parseInt(c.id)).reversed()).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- small helpers

    private static <T> List<T> slice(List<T> l, int page, int size) {
        long from = (long) page * size;
        return from >= l.size() ? Collections.emptyList() : l.subList((int) from, (int) Math.min(l.size(), from + size));
    }

    private static JSONObject err(String e) throws Exception { return new JSONObject().put("err", e); }

    private static String pic(String name) { return name.startsWith("http") ? name : SITE + "/pic/" + name; }

    /** An id above every one the store holds or has ever given, so a deleted one's id is never given again. */
    private String nextId(Map<String, ?> store) {
        int id = Math.max(lastIds.getOrDefault(store, 0), store.keySet().stream().mapToInt(Integer::parseInt).max().orElse(0)) + 1;
        lastIds.put(store, id);
        return String.valueOf(id);
    }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

    private static int num(String s) {
        try { return Math.max(0, Integer.parseInt(s == null ? "" : s.trim())); } catch (NumberFormatException e) { return 0; }
    }

    private static Map<String, String> parseQuery(String raw) throws Exception {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    /** Splits a multipart/form-data body: text parts go into fields, "userfile[]" parts into files. */
    private static void multipart(String ctype, byte[] body, Map<String, String> fields, List<byte[]> files) {
        String boundary = ctype.substring(ctype.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + boundary;
        int at = s.indexOf(delim);
        while (at >= 0) {
            int start = at + delim.length();
            int next = s.indexOf("\r\n" + delim, start);
            if (s.startsWith("--", start) || next < 0) break;
            String part = s.substring(start, next);
            int split = part.indexOf("\r\n\r\n");
            Matcher m = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
            if (m.find()) {
                byte[] data = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
                if (m.group(1).equals("userfile[]")) files.add(data);
                else fields.put(m.group(1), new String(data, StandardCharsets.UTF_8).trim());
            }
            at = next + 2;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }
}
