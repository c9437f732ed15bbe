// Stands in for the app's backend (api.app.example, pr.service.example, pr.things.example, images.example): in-memory state, reached through the JVM HTTP proxy setting.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    // Tests read the state while the handlers change it, so what the handlers change is held in
    // concurrent collections. Ids only grow, so the sorted maps keep the order of adding.
    public final Map<Integer, JSONObject> users = new ConcurrentSkipListMap<>(), schools = new LinkedHashMap<>(), things = new ConcurrentSkipListMap<>(),
            comments = new ConcurrentSkipListMap<>(), dynamics = new ConcurrentSkipListMap<>(), dyComments = new ConcurrentSkipListMap<>(), messages = new ConcurrentSkipListMap<>();
    public final List<JSONObject> categories = new ArrayList<>(), completions = new CopyOnWriteArrayList<>(), follows = new CopyOnWriteArrayList<>(),
            reports = new CopyOnWriteArrayList<>(), shares = new CopyOnWriteArrayList<>();
    // "userid:projectid", "commentid:userid", "dynamicid:userid"
    public final Set<String> wantDo = new CopyOnWriteArraySet<>(), commentLikes = ConcurrentHashMap.newKeySet(), dynamicLikes = ConcurrentHashMap.newKeySet();
    public final Map<String, Integer> codes = new HashMap<>();
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    public int promoteAt = 3;
    // What a test makes answer with HTTP 500: an api's name, e.g. "usercollect.api", or "PUT" for image uploads.
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    private int nextId = 1000;
    private HttpServer server;
    private ExecutorService pool;

    public StubServer() {
        JSONObject seed;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JSONObject s : seed.getJSONArray("schools").toJavaList(JSONObject.class)) {
            schools.put(s.getIntValue("id"), s);
            String logo = s.getString("logo");
            if (logo != null && logo.startsWith("http://images.example/")) uploads.put(logo.substring(21), jpeg(s.getString("name").hashCode()));
        }
        categories.addAll(seed.getJSONArray("categories").toJavaList(JSONObject.class));
        for (JSONObject t : seed.getJSONArray("things").toJavaList(JSONObject.class)) {
            t.putIfAbsent("top", false);
            t.putIfAbsent("hidden", false);
            things.put(t.getIntValue("id"), t);
        }
        seed.getJSONObject("codes").forEach((k, v) -> codes.put(k, (Integer) v));
    }

    public static StubServer start() {
        return start(0);
    }

    public static StubServer start(int port) {
        StubServer s = new StubServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.server.createContext("/", s::exchange);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.pool);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public StubServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer on 127.0.0.1:" + s.port());
    }

    public JSONObject addUser(String unionid, String name, int schoolId) {
        JSONObject r = call("/login.api", new HashMap<>(Map.of("unionid", unionid, "name", name,
                "schoolid", String.valueOf(schoolId), "time", String.valueOf(now() - 365 * 86400L))));
        if (r.getIntValue("errorcode") != 0) throw new IllegalStateException(r.getString("errormsg"));
        return users.get(r.getJSONObject("data").getIntValue("id"));
    }

    private void exchange(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            byte[] body = x.getRequestBody().readAllBytes();
            x.getResponseHeaders().set("Cache-Control", "no-store");
            if (failing.contains(path.endsWith(".api") ? path.substring(path.lastIndexOf('/') + 1) : x.getRequestMethod())) {
                send(x, 500, "text/plain", new byte[0]);
            } else if (path.endsWith(".api")) {
                Map<String, String> p = form(new String(body, UTF_8));
                send(x, 200, "application/json; charset=utf-8",
                        JSON.toJSONString(call(path, p), SerializerFeature.DisableCircularReferenceDetect).getBytes(UTF_8));
            } else if (!x.getRequestMethod().equals("GET")) {
                uploads.put(path, body);
                send(x, 200, "application/json; charset=utf-8", JSON.toJSONString(ok(new JSONObject())).getBytes(UTF_8));
            } else {
                byte[] b = uploads.get(path);
                send(x, b == null ? 404 : 200, "image/jpeg", b == null ? new byte[0] : b);
            }
        } finally {
            x.close();
        }
    }

    private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) x.getResponseBody().write(b);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    public synchronized JSONObject call(String path, Map<String, String> p) {
        try {
            return route(path.substring(path.lastIndexOf('/') + 1), p);
        } catch (Fail f) {
            return o("errorcode", f.code, "errormsg", f.getMessage());
        } catch (RuntimeException e) {
            return o("errorcode", 500, "errormsg", "服务器错误: " + e);
        }
    }

    private JSONObject route(String api, Map<String, String> p) {
        int uid = i(p, "userid"), pid = i(p, "projectid");
        long now = now();
        switch (api) {
            case "login.api": return login(p);
            case "checkcode.api": {
                Integer sid = codeSchool(p.get("code"));
                if (sid == null) throw new Fail(1, "邀请码不存在");
                return ok(schoolView(need(schools, sid, "学校")));
            }
            case "userinfo.api": return ok(userView(need(users, uid, "用户"), i(p, "ownid")));
            case "setuser.api": {
                JSONObject u = need(users, uid, "用户");
                for (String k : new String[]{"img", "bgimg", "pushid", "isone"}) if (p.containsKey(k)) u.put(k, p.get(k));
                return ok(new JSONObject());
            }
            case "deluser.api": {
                need(users, uid, "用户");
                if (!md5(uid + "_things").equals(p.get("code"))) throw new Fail(1, "校验码错误");
                deleteUser(uid);
                return ok(new JSONObject());
            }
            case "schoollist.api": {
                if (!p.containsKey("schoollist")) return ok(list(schools.values(), s -> true).stream().map(this::schoolView).collect(Collectors.toList()));
                List<JSONObject> r = new ArrayList<>();
                for (Object o : JSON.parseArray(p.get("schoollist"))) {
                    String id = ((JSONObject) o).getString("id");
                    for (JSONObject s : schools.values()) if (s.getString("placeId").equals(id) && !r.contains(schoolView(s))) r.add(schoolView(s));
                }
                return ok(r);
            }
            case "schoolpr.api": {
                int sid = i(p, "schoolid");
                List<JSONObject> l = list(things.values(), t -> t.getIntValue("schoolid") == sid).stream().map(this::thingView).collect(Collectors.toList());
                l.sort(Comparator.comparing((JSONObject t) -> !t.getBooleanValue("top"))
                        .thenComparing(t -> t.getBooleanValue("top") ? 0 : -t.getIntValue("count")).thenComparing(t -> t.getIntValue("id")));
                return ok(o("info", schoolView(need(schools, sid, "学校")), "list", l));
            }
            case "thingstype.api": return ok(categories);
            case "addpr.api": {
                int sid = i(p, "schoolid");
                need(schools, sid, "学校");
                need(users, uid, "用户");
                String name = p.getOrDefault("name", "").trim();
                if (name.isEmpty()) throw new Fail(1, "事情内容不能为空");
                int id = ++nextId;
                things.put(id, o("id", id, "schoolid", sid, "projectname", name, "thingstype", i(p, "thingstype"), "top", false, "hidden", false, "userid", uid, "time", now));
                return ok(o("projectid", id));
            }
            case "complete.api": return complete(uid, pid, p);
            case "usercollect.api":
                return ok(wantDo.stream().filter(s -> s.startsWith(uid + ":")).map(s -> Integer.valueOf(s.substring(s.indexOf(':') + 1))).collect(Collectors.toList()));
            case "prinfo.api": {
                JSONObject t = thingView(need(things, pid, "事情"));
                List<JSONObject> ul = new ArrayList<>();
                for (JSONObject c : list(completions, c -> c.getIntValue("projectid") == pid)) {
                    JSONObject u = users.get(c.getIntValue("userid"));
                    if (u == null || u.getIntValue("schoolid") != t.getIntValue("schoolid")) continue;
                    JSONObject v = userView(u, uid);
                    boolean first = c.getBooleanValue("isone");
                    v.put("fristDo", first);
                    v.put("isone", first ? "1" : "2");
                    v.put("thingDoTime", first ? date(c.getLongValue("time"), "yyyy-MM-dd") : ago(c.getLongValue("time")));
                    ul.add(0, v);
                }
                t.put("userlist", ul);
                return ok(t);
            }
            case "pr.api":
                return ok(list(comments.values(), c -> c.getIntValue("projectid") == pid).stream().map(c -> commentView(c, uid)).collect(Collectors.toList()));
            case "addcomment.api": {
                need(things, pid, "事情");
                JSONObject u = need(users, uid, "用户");
                int parent = i(p, "commentid");
                JSONObject pc = parent > 0 ? need(comments, parent, "评论") : null;
                String content = p.getOrDefault("content", "").trim();
                if (content.isEmpty()) throw new Fail(1, "评论内容不能为空");
                int id = ++nextId;
                comments.put(id, o("id", id, "projectid", pid, "commentid", parent, "userid", uid, "content", content, "time", now));
                if (pc != null) push(pc.getIntValue("userid"), uid, u.getString("name") + "回复了你的评论", 2, pid, id, content);
                return ok(o("commentid", id));
            }
            case "addlike.api": {
                need(users, uid, "用户");
                JSONObject c = need(comments, i(p, "commentid"), "评论");
                String key = c.getIntValue("id") + ":" + uid;
                if ("1".equals(p.get("cancel"))) commentLikes.remove(key);
                else if (commentLikes.add(key))
                    push(c.getIntValue("userid"), uid, name(uid) + "赞了你的评论", 1, c.getIntValue("projectid"), c.getIntValue("id"), c.getString("content"));
                return ok(new JSONObject());
            }
            case "addtip.api": {
                need(users, uid, "用户");
                reports.add(o("userid", uid, "type", i(p, "type"), "projectid", pid, "commentid", i(p, "commentid"), "time", now));
                return ok(new JSONObject());
            }
            case "addusergz.api": {
                int gz = i(p, "gzid");
                need(users, uid, "用户");
                need(users, gz, "用户");
                if ("1".equals(p.get("cancel"))) follows.removeIf(f -> f.getIntValue("userid") == uid && f.getIntValue("gzid") == gz);
                else if (gz == uid) throw new Fail(1, "不能关注自己");
                else if (!isFollowing(uid, gz)) follows.add(o("userid", uid, "gzid", gz, "time", now));
                return ok(new JSONObject());
            }
            case "gzlist.api":
            case "fslist.api": {
                boolean gz = api.startsWith("gz");
                int viewer = i(p, "ownid") > 0 ? i(p, "ownid") : uid;
                need(users, uid, "用户");
                List<JSONObject> r = new ArrayList<>();
                for (JSONObject f : list(follows, f -> f.getIntValue(gz ? "userid" : "gzid") == uid)) {
                    JSONObject u = users.get(f.getIntValue(gz ? "gzid" : "userid"));
                    int id = u.getIntValue("id");
                    r.add(0, o("userid", id, "id", id, "name", u.getString("name"), "img", u.getString("img"),
                            "time", date(f.getLongValue("time"), "yyyy-MM-dd"), "isgz", isFollowing(viewer, id)));
                }
                return ok(r);
            }
            case "userrank.api": {
                int days = i(p, "days"), start = Math.max(0, i(p, "start")), count = i(p, "count") > 0 ? i(p, "count") : 20, sid = i(p, "schoolid");
                long since = days > 0 ? now - days * 86400L : 0;
                List<JSONObject> r = list(users.values(), u -> u.getIntValue("schoolid") == sid).stream()
                        .map(u -> rankView(u, 0, points(u.getIntValue("id"), since))).filter(v -> days <= 0 || v.getIntValue("points") > 0)
                        .sorted(Comparator.comparing((JSONObject v) -> -v.getIntValue("points")).thenComparing(v -> v.getIntValue("userid")))
                        .collect(Collectors.toList());
                int end = Math.min(r.size(), start + count);
                JSONObject res = ok(start < end ? r.subList(start, end) : new ArrayList<>());
                res.put("lastid", Math.max(start, end));
                res.put("lastdata", end < r.size() ? 1 : 0);
                return res;
            }
            case "search.api": {
                int own = i(p, "ownid");
                String k = p.getOrDefault("keyword", "");
                return ok(list(users.values(), u -> u.getString("name").contains(k)).stream().map(u -> rankView(u, own, points(u.getIntValue("id"), 0))).collect(Collectors.toList()));
            }
            case "dyownlist.api": {
                int viewer = i(p, "ownid") > 0 ? i(p, "ownid") : uid;
                need(users, uid, "用户");
                List<JSONObject> r = list(dynamics.values(), d -> d.getIntValue("userid") == uid).stream().map(d -> dynamicView(d, viewer)).collect(Collectors.toList());
                Collections.reverse(r);
                return ok(r);
            }
            case "dylist.api": {
                int start = i(p, "start"), count = i(p, "count") > 0 ? i(p, "count") : 10;
                need(users, uid, "用户");
                List<JSONObject> all = list(dynamics.values(), d -> isFollowing(uid, d.getIntValue("userid"))
                        && (start <= 0 || d.getIntValue("id") < start));
                Collections.reverse(all);
                List<JSONObject> page = all.subList(0, Math.min(count, all.size())).stream().map(d -> dynamicView(d, uid)).collect(Collectors.toList());
                JSONObject res = ok(page);
                res.put("lastid", page.isEmpty() ? start : page.get(page.size() - 1).getIntValue("id"));
                res.put("lastdata", all.size() > page.size() ? 1 : 0);
                return res;
            }
            case "dydetail.api": return ok(dynamicView(need(dynamics, i(p, "dynamicid"), "动态"), uid));
            case "dycomment.api": {
                JSONObject d = need(dynamics, i(p, "dynamicid"), "动态");
                need(users, uid, "用户");
                int parent = i(p, "commentid");
                JSONObject pc = parent > 0 ? need(dyComments, parent, "评论") : null;
                String content = p.getOrDefault("content", "").trim();
                if (content.isEmpty()) throw new Fail(1, "评论内容不能为空");
                int id = ++nextId;
                dyComments.put(id, o("id", id, "dynamicid", d.getIntValue("id"), "userid", uid, "content", content,
                        "replyto", pc == null ? 0 : pc.getIntValue("userid"), "time", now));
                return ok(o("commentid", id));
            }
            case "dycommentlike.api": {
                JSONObject d = need(dynamics, i(p, "dynamicid"), "动态");
                need(users, uid, "用户");
                String key = d.getIntValue("id") + ":" + uid;
                if ("1".equals(p.get("cancel"))) dynamicLikes.remove(key);
                else dynamicLikes.add(key);
                return ok(new JSONObject());
            }
            case "dynamicinfo.api": return ok(dynamicView(record(uid, pid), uid));
            case "setdynamic.api": {
                JSONObject d = record(uid, pid);
                for (String k : new String[]{"content", "img"}) if (p.containsKey(k)) d.put(k, p.get(k));
                if (!d.getString("content").isEmpty() && !d.getString("img").isEmpty()) d.put("status", "1");
                return ok(new JSONObject());
            }
            case "addshare.api": {
                need(users, uid, "用户");
                shares.add(o("userid", uid, "projectid", pid, "img", p.get("img"), "time", now));
                for (JSONObject d : list(dynamics.values(), d -> d.getIntValue("userid") == uid && d.getIntValue("projectid") == pid)) d.put("status", "1");
                return ok(new JSONObject());
            }
            case "addshareurl.api": return ok(o("url", "http://api.app.example/share/list.html?userid=" + need(users, uid, "用户").getIntValue("id")));
            case "addcodeurl.api": return ok(o("url", "http://api.app.example/share/invite.html?code=" + need(users, uid, "用户").getString("code")));
            case "pushlist.api": {
                List<JSONObject> r = new ArrayList<>();
                for (JSONObject m : list(messages.values(), m -> m.getIntValue("userid") == uid)) {
                    JSONObject v = new JSONObject(m);
                    v.put("viewed", m.getIntValue("status") != 0);
                    r.add(0, v);
                }
                return ok(r);
            }
            case "setpush.api":
                need(messages, i(p, "id"), "消息").put("status", 1);
                return ok(new JSONObject());
            default:
                throw new Fail(1, "未知接口: " + api);
        }
    }

    private JSONObject login(Map<String, String> p) {
        String union = p.get("unionid");
        if (union == null || union.isEmpty()) throw new Fail(1, "缺少unionid");
        for (JSONObject u : users.values()) {
            if (union.equals(u.getString("unionid"))) {
                if (p.containsKey("pushid")) u.put("pushid", p.get("pushid"));
                return ok(userView(u, 0));
            }
        }
        if (!p.containsKey("schoolid") && !p.containsKey("code")) throw new Fail(404, "用户不存在");
        int sid = i(p, "schoolid");
        need(schools, sid, "学校");
        int id = ++nextId;
        String code;
        do {
            StringBuilder b = new StringBuilder();
            for (int k = 0; k < 4; k++) b.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(62)));
            code = b.toString();
        } while (codeSchool(code) != null);
        long time = p.containsKey("time") ? Long.parseLong(p.get("time").trim()) : now();
        JSONObject u = o("id", id, "unionid", union, "name", p.getOrDefault("name", ""), "img", p.getOrDefault("img", ""), "bgimg", null,
                "schoolid", sid, "time", time, "isone", "1", "code", code, "pushid", p.get("pushid"), "systype", p.get("systype"),
                "syscode", p.get("syscode"), "created", now());
        users.put(id, u);
        return ok(userView(u, 0));
    }

    private final Random random = new Random();

    private JSONObject complete(int uid, int pid, Map<String, String> p) {
        JSONObject t = need(things, pid, "事情");
        need(users, uid, "用户");
        if (i(p, "iscollect") > 0) {
            if (!done(uid, pid)) wantDo.add(uid + ":" + pid);
            return ok(o("complete", false, "projectid", pid));
        }
        boolean promote = false;
        if (!done(uid, pid)) {
            long now = now();
            boolean first = "1".equals(p.get("isone"));
            completions.add(o("userid", uid, "projectid", pid, "schoolid", t.getIntValue("schoolid"), "time", now, "isone", first));
            wantDo.remove(uid + ":" + pid);
            int id = ++nextId;
            dynamics.put(id, o("id", id, "userid", uid, "projectid", pid, "content", "", "img", "", "time", now, "status", "0", "isone", first));
            if (!t.getBooleanValue("top") && list(completions, c -> c.getIntValue("projectid") == pid).size() >= promoteAt) {
                t.put("top", true);
                promote = true;
                for (JSONObject c : list(completions, c -> c.getIntValue("projectid") == pid))
                    push(c.getIntValue("userid"), 0, "你完成的「" + t.getString("projectname") + "」进入了必做榜，积分+1", 3, pid, 0, t.getString("projectname"));
            }
        }
        return ok(o("complete", promote, "projectid", pid));
    }

    private void deleteUser(int uid) {
        String mine = ":" + uid;
        users.remove(uid);
        completions.removeIf(c -> c.getIntValue("userid") == uid);
        follows.removeIf(f -> f.getIntValue("userid") == uid || f.getIntValue("gzid") == uid);
        wantDo.removeIf(s -> s.startsWith(uid + ":"));
        commentLikes.removeIf(s -> s.endsWith(mine));
        dynamicLikes.removeIf(s -> s.endsWith(mine));
        Set<Integer> dy = list(dynamics.values(), d -> d.getIntValue("userid") == uid).stream().map(d -> d.getIntValue("id")).collect(Collectors.toSet());
        dynamics.keySet().removeAll(dy);
        dyComments.values().removeIf(c -> c.getIntValue("userid") == uid || dy.contains(c.getIntValue("dynamicid")));
        comments.values().removeIf(c -> c.getIntValue("userid") == uid);
        messages.values().removeIf(m -> m.getIntValue("userid") == uid);
    }

    private JSONObject record(int uid, int pid) {
        for (JSONObject d : dynamics.values()) if (d.getIntValue("userid") == uid && d.getIntValue("projectid") == pid) return d;
        throw new Fail(1, "没有找到这件事情的记录");
    }

    private Integer codeSchool(String code) {
        if (code == null) return null;
        if (codes.containsKey(code)) return codes.get(code);
        for (JSONObject u : users.values()) if (code.equals(u.getString("code"))) return u.getInteger("schoolid");
        return null;
    }

    private boolean done(int uid, int pid) {
        return completions.stream().anyMatch(c -> c.getIntValue("userid") == uid && c.getIntValue("projectid") == pid);
    }

    private int points(int uid, long since) {
        return (int) completions.stream().filter(c -> c.getIntValue("userid") == uid && c.getLongValue("time") >= since).filter(c -> {
            JSONObject t = things.get(c.getIntValue("projectid"));
            return t != null && t.getBooleanValue("top") && !t.getBooleanValue("hidden");
        }).count();
    }

    public boolean isFollowing(int a, int b) {
        return follows.stream().anyMatch(f -> f.getIntValue("userid") == a && f.getIntValue("gzid") == b);
    }

    private void push(int to, int from, String desc, int type, int pid, int cid, String content) {
        if (to == from || !users.containsKey(to)) return;
        int id = ++nextId;
        messages.put(id, o("id", id, "userid", to, "status", 0, "time", now(),
                "msg", o("description", desc, "custom_content", o("type", type, "projectid", pid, "commentid", cid, "content", content))));
    }

    private String name(int uid) {
        JSONObject u = users.get(uid);
        return u == null ? "" : u.getString("name");
    }

    public JSONObject userView(JSONObject u, int viewer) {
        int id = u.getIntValue("id");
        JSONObject s = schools.get(u.getIntValue("schoolid"));
        String bg = u.getString("bgimg");
        return o("id", id, "userid", id, "name", u.getString("name"), "img", u.getString("img"), "bgimg", bg,
                "validBgURL", bg != null && bg.trim().toLowerCase().startsWith("http") ? bg.trim() : null,
                "schoolid", u.getIntValue("schoolid"), "schoolname", s == null ? "" : s.getString("name"), "schoolLogo", s == null ? "" : s.getString("logo"),
                "credit", points(id, 0), "daysInSchool", Math.max(0, (now() - u.getLongValue("time")) / 86400),
                "projectSet", list(completions, c -> c.getIntValue("userid") == id).stream().map(c -> c.getIntValue("projectid")).collect(Collectors.toCollection(LinkedHashSet::new)),
                "fscount", list(follows, f -> f.getIntValue("gzid") == id).size(), "gzcount", list(follows, f -> f.getIntValue("userid") == id).size(),
                "followed", viewer > 0 && isFollowing(viewer, id), "isone", u.getString("isone"), "fristDo", "1".equals(u.getString("isone")),
                "code", u.getString("code"), "time", u.getLongValue("time"));
    }

    private JSONObject rankView(JSONObject u, int viewer, int points) {
        int id = u.getIntValue("id");
        return o("userid", id, "id", id, "username", u.getString("name"), "userlogo", u.getString("img"), "time", u.getLongValue("time"),
                "points", points, "isgz", viewer > 0 && isFollowing(viewer, id));
    }

    public JSONObject schoolView(JSONObject s) {
        int id = s.getIntValue("id");
        return o("id", id, "schoolid", id, "schoolname", s.getString("name"), "baiduid", s.getString("placeId"), "logo", s.getString("logo"),
                "address", s.getString("address"), "latitude", s.getDoubleValue("latitude"), "longitude", s.getDoubleValue("longitude"));
    }

    public JSONObject thingView(JSONObject t) {
        int id = t.getIntValue("id");
        List<JSONObject> done = list(completions, c -> c.getIntValue("projectid") == id);
        JSONObject last = done.isEmpty() ? null : done.get(done.size() - 1), u = last == null ? null : users.get(last.getIntValue("userid"));
        return o("id", id, "projectid", id, "projectname", t.getString("projectname"), "schoolid", t.getIntValue("schoolid"),
                "thingstype", t.getIntValue("thingstype"), "top", t.getBooleanValue("top"), "hidden", t.getBooleanValue("hidden"),
                "count", done.size(), "commentcount", list(comments.values(), c -> c.getIntValue("projectid") == id).size(),
                "action", u == null ? null : o("username", u.getString("name"), "userlogo", u.getString("img"), "time", last.getLongValue("time")));
    }

    private JSONObject commentView(JSONObject c, int viewer) {
        int id = c.getIntValue("id"), uid = c.getIntValue("userid");
        JSONObject u = users.get(uid);
        return o("id", id, "projectid", c.getIntValue("projectid"), "commentid", c.getIntValue("commentid"), "content", c.getString("content"),
                "time", c.getLongValue("time"), "likecount", commentLikes.stream().filter(s -> s.startsWith(id + ":")).count(),
                "like", commentLikes.contains(id + ":" + viewer),
                "user", o("id", uid, "userid", uid, "name", name(uid), "img", u == null ? "" : u.getString("img")));
    }

    public JSONObject dynamicView(JSONObject d, int viewer) {
        int id = d.getIntValue("id"), uid = d.getIntValue("userid");
        JSONObject u = users.get(uid), t = things.get(d.getIntValue("projectid"));
        List<JSONObject> cl = new ArrayList<>();
        for (JSONObject c : list(dyComments.values(), c -> c.getIntValue("dynamicid") == id)) {
            int reply = c.getIntValue("replyto");
            cl.add(o("id", c.getIntValue("id"), "userid", String.valueOf(c.getIntValue("userid")), "username", name(c.getIntValue("userid")),
                    "commentuserid", String.valueOf(reply), "commentusername", reply > 0 ? name(reply) : "", "content", c.getString("content"),
                    "time", c.getLongValue("time")));
        }
        return o("id", id, "dynamicid", id, "userid", String.valueOf(uid), "username", name(uid), "userlogo", u == null ? "" : u.getString("img"),
                "projectid", String.valueOf(d.getIntValue("projectid")), "projectname", t == null ? "" : t.getString("projectname"),
                "content", d.getString("content"), "img", d.getString("img"), "time", d.getLongValue("time"), "status", d.getString("status"),
                "islike", dynamicLikes.contains(id + ":" + viewer) ? "1" : "0", "likecount", dynamicLikes.stream().filter(s -> s.startsWith(id + ":")).count(),
                "commentcount", cl.size(), "commentlist", cl, "isone", d.getBooleanValue("isone"), "oneTime", date(d.getLongValue("time"), "yyyy年M月d日"));
    }

    private static <T> List<T> list(Collection<T> c, Predicate<T> f) {
        return c.stream().filter(f).collect(Collectors.toList());
    }

    private static JSONObject need(Map<Integer, JSONObject> m, int id, String what) {
        JSONObject j = m.get(id);
        if (j == null) throw new Fail(1, what + "不存在");
        return j;
    }

    private static int i(Map<String, String> p, String k) {
        try {
            return Integer.parseInt(p.get(k).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String date(long t, String f) {
        return new SimpleDateFormat(f, Locale.CHINA).format(new Date(t * 1000));
    }

    private static String ago(long t) {
        long d = Math.max(60, now() - t);
        return d < 3600 ? d / 60 + "分钟" : d < 86400 ? d / 3600 + "小时" : d / 86400 + "天";
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int k = 0; k < kv.length; k += 2) j.put((String) kv[k], kv[k + 1]);
        return j;
    }

    private static JSONObject ok(Object data) {
        return o("errorcode", 0, "errormsg", "ok", "data", data);
    }

    private static byte[] jpeg(int rgb) {
        BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(rgb & 0xFFFFFF));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "jpg", b);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b.toByteArray();
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
