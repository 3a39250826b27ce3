/*
 * Stand-in for the portal server of the H5 game portal (not the real server).
 * A small working replacement on the JDK's HTTP server and Gson: it loads /portal/seed.json from the
 * class path, keeps every change in memory and answers the app's index.php/<Controller>/<action>
 * calls with the {"ret","data"} envelope that util/JsonMapper reads; any other path is a file from
 * /portal/files/ (or an uploaded avatar). The app reaches it through http.proxyHost/http.proxyPort,
 * so requests arrive with absolute URIs such as http://api.example//index.php/Game/content.
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PortalServer {

    /** Host of absolute URLs in the data (play pages, play addresses, the update file). */
    static final String HOST = "http://h5portal.example//";
    static final String DEFAULT_ICON = "images/avatar_default.png";

    // ---- state, as loaded from the seed and changed by requests ----
    static class Player { String id, name, icon, phone, pwd, gender, sign, age, openId, third; }
    static class Category { String id, name, icon; }
    static class Game {
        String id, name, icon, categoryId, intro, description, url, type, date;
        int playCount; boolean recommend; List<String> previews;
    }
    static class Play { String playerId, gameId, time; long seq; }
    static class Collect { String playerId, gameId, time; long seq; }
    static class Search { int id; String playerId, search; }
    static class Picture { String resUrl, targetUrl, type, topicId, topicType; }
    static class Praise { String playerId, time; }
    static class Comment { String playerId, parentId, time, reply; long seq; }
    static class Floor {
        String id, playerId, time, reply; List<String> preview; List<Praise> praise; List<Comment> comments;
        String topicId, floor; long seq;
    }
    static class Topic { String id, type, topicName, content, time, playerId; List<String> preview; List<Floor> floors; }
    static class Notice { String id, kind, toPlayerId, fromPlayerId, topicId, floor, time, reply; boolean read; long seq; }
    static class Update { String version, description, apkUrl, important; }
    static class Feedback { String playerId, content, time; }
    static class Seed {
        List<Player> players; List<Category> categories; List<Game> games; List<Play> plays;
        List<Collect> collects; List<Search> searches; List<String> hotSearch;
        List<Picture> homePictures, banners; List<Topic> topics; Update update;
    }

    /** A refusal: answered with ret "1" and the message as data. */
    static class Refusal extends Exception {
        Refusal(String message) { super(message); }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Seed s;
    private final List<Notice> notices = new ArrayList<>();
    private final List<Feedback> feedbacks = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private long seq;
    private int hotSearchTurn, guessLikeTurn, hotGameTurn;
    private HttpServer http;
    private ExecutorService executor;

    private PortalServer() throws IOException {
        InputStream in = PortalServer.class.getResourceAsStream("/portal/seed.json");
        if (in == null) {
            throw new IOException("/portal/seed.json is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            s = gson.fromJson(reader, Seed.class);
        }
        for (Play p : s.plays) p.seq = ++seq;
        for (Collect c : s.collects) c.seq = ++seq;
        int searchId = 0;
        for (Search h : s.searches) h.id = ++searchId;
        for (Topic t : s.topics) {
            for (int i = 0; i < t.floors.size(); i++) {
                Floor f = t.floors.get(i);
                f.topicId = t.id;
                f.floor = String.valueOf(i + 1);
                f.seq = ++seq;
                for (Praise p : f.praise) notify("praise", f.playerId, p.playerId, f, p.time, null);
                for (Comment c : f.comments) {
                    c.seq = ++seq;
                    notify("comment", commentTarget(f, c.parentId), c.playerId, f, c.time, c.reply);
                }
            }
        }
    }

    public static PortalServer start(int port) throws IOException {
        PortalServer server = new PortalServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.executor = Executors.newFixedThreadPool(4);
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        PortalServer server = start(Integer.parseInt(System.getProperty("portal.port", "8765")));
        System.out.println("Portal server stand-in listening on 127.0.0.1:" + server.getPort()
                + " (use it as the HTTP proxy)");
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath() == null ? "" : uri.getRawPath();
            path = URLDecoder.decode(path.replaceAll("/+", "/"), "UTF-8");
            if (path.startsWith("/")) path = path.substring(1);
            if (path.startsWith("index.php/")) {
                Map<String, String> params = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                parseUrlEncoded(uri.getRawQuery(), params);
                readBody(ex, params, files);
                String data;
                String ret = "0";
                try {
                    synchronized (this) {
                        data = call(path.substring("index.php/".length()), params, files);
                    }
                } catch (Refusal r) {
                    ret = "1";
                    data = r.getMessage();
                }
                if (data == null) {
                    send(ex, 404, "text/plain; charset=UTF-8", ("unknown path " + path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonObject envelope = new JsonObject();
                envelope.addProperty("ret", ret);
                envelope.addProperty("data", data);
                send(ex, 200, "application/json; charset=UTF-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] body = readFile(path);
                if (body == null) {
                    send(ex, 404, "text/plain; charset=UTF-8", ("no file " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, contentType(path), body);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] readFile(String path) throws IOException {
        if (path.isEmpty() || path.contains("..")) return null;
        synchronized (this) {
            if (uploads.containsKey(path)) return uploads.get(path);
        }
        InputStream in = PortalServer.class.getResourceAsStream("/portal/files/" + path);
        if (in == null) return null;
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".html")) return "text/html; charset=UTF-8";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseUrlEncoded(String raw, Map<String, String> params) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(name, value);
        }
    }

    private static void readBody(HttpExchange ex, Map<String, String> params, Map<String, byte[]> files)
            throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) return;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            String boundary = null;
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
            }
            if (boundary != null) parseMultipart(body, boundary, params, files);
        } else {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), params);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
                                       Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = next - 2; // the CRLF before the delimiter
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = headerParam(headers, "name");
            if (name != null) {
                if (headerParam(headers, "filename") != null) {
                    files.put(name, content);
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        String marker = "; " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) return null;
        int from = i + marker.length();
        int to = headers.indexOf('"', from);
        return to < 0 ? null : headers.substring(from, to);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- the API ----

    /** Answers one call; null means an unknown path. */
    private String call(String action, Map<String, String> p, Map<String, byte[]> files) throws Refusal {
        switch (action) {
            // Personal
            case "Personal/entry": {
                Player player = findPlayerByPhone(p.get("phone"));
                if (player == null || player.pwd == null || !player.pwd.equalsIgnoreCase(str(p.get("password")))) {
                    throw new Refusal("账号或密码不正确");
                }
                return json(playerJson(player));
            }
            case "Personal/register": {
                String phone = str(p.get("phone")).trim();
                String password = str(p.get("password"));
                if (phone.isEmpty() || password.isEmpty()) throw new Refusal("手机号和密码不能为空");
                if (findPlayerByPhone(phone) != null) throw new Refusal("该手机号已注册");
                Player player = newPlayer("玩家" + phone.substring(Math.max(0, phone.length() - 4)), DEFAULT_ICON);
                player.phone = phone;
                player.pwd = password.toLowerCase();
                return json(playerJson(player));
            }
            case "Personal/third": {
                String openId = str(p.get("openId"));
                if (openId.isEmpty()) throw new Refusal("缺少 openId");
                Player player = null;
                for (Player each : s.players) if (openId.equals(each.openId)) player = each;
                if (player == null) {
                    String nickname = str(p.get("nickname"));
                    String icon = str(p.get("headimgurl"));
                    player = newPlayer(nickname.isEmpty() ? "玩家" : nickname, icon.length() < 4 ? DEFAULT_ICON : icon);
                    player.openId = openId;
                    player.third = p.get("third");
                    player.gender = str(p.get("sex"));
                }
                return json(playerJson(player));
            }
            case "Personal/username": {
                Player player = player(p);
                String name = str(p.get("username")).trim();
                if (name.isEmpty()) throw new Refusal("昵称不能为空");
                player.name = name;
                return "修改成功";
            }
            case "Personal/userGender": {
                Player player = player(p);
                String gender = str(p.get("gender"));
                if (!"1".equals(gender) && !"2".equals(gender)) throw new Refusal("性别不正确");
                player.gender = gender;
                return "修改成功";
            }
            case "Personal/sign": {
                Player player = player(p);
                if (!p.containsKey("sign") && !p.containsKey("age")) throw new Refusal("没有要修改的内容");
                if (p.containsKey("sign")) player.sign = p.get("sign");
                if (p.containsKey("age")) player.age = p.get("age");
                return "修改成功";
            }
            case "Personal/userIcon": {
                Player player = player(p);
                byte[] file = files.get("userIcon");
                if (file == null || file.length == 0) throw new Refusal("没有收到头像");
                String path = "uploads/avatar/" + player.id + "_" + (++seq) + ".jpg";
                uploads.put(path, file);
                player.icon = path;
                return path;
            }
            case "Personal/myTopic": {
                Player player = player(p);
                List<Object[]> own = new ArrayList<>();
                for (Topic t : s.topics) for (Floor f : t.floors) if (player.id.equals(f.playerId)) own.add(new Object[]{t, f});
                Collections.sort(own, new Comparator<Object[]>() {
                    public int compare(Object[] a, Object[] b) {
                        return latestFirst(((Floor) a[1]).time, ((Floor) a[1]).seq, ((Floor) b[1]).time, ((Floor) b[1]).seq);
                    }
                });
                List<Object> out = new ArrayList<>();
                for (Object[] tf : own) out.add(floorJson((Topic) tf[0], (Floor) tf[1], player.id));
                return list(page(out, p));
            }
            // Game
            case "Game/homePicture":
                return list(new ArrayList<Object>(s.homePictures));
            case "Game/banner":
                return list(new ArrayList<Object>(s.banners));
            case "Game/fourGame": {
                List<Game> games = new ArrayList<>(s.games);
                String top = str(p.get("top"));
                if ("1".equals(top)) {            // hot: the most played, the next four on each call
                    Collections.sort(games, new Comparator<Game>() {
                        public int compare(Game a, Game b) { return plays(b) - plays(a); }
                    });
                    List<Game> turn = turn(games, hotGameTurn, 4);
                    hotGameTurn = (hotGameTurn + 4) % Math.max(1, games.size());
                    return gameList(turn);
                } else if ("2".equals(top)) {     // new: the latest added
                    sortNewestFirst(games);
                } else if ("3".equals(top)) {     // list: the most collected, then the most played
                    Collections.sort(games, new Comparator<Game>() {
                        public int compare(Game a, Game b) {
                            int c = collects(b) - collects(a);
                            return c != 0 ? c : plays(b) - plays(a);
                        }
                    });
                } else {
                    throw new Refusal("top 参数不正确");
                }
                return gameList(games.subList(0, Math.min(4, games.size())));
            }
            case "Game/recommend": {
                List<Game> games = new ArrayList<>();
                for (Game g : s.games) if (g.recommend) games.add(g);
                return gameList(games);
            }
            case "Game/guessLike": {  // five games, a different five on each call
                List<Game> games = turn(s.games, guessLikeTurn, 5);
                guessLikeTurn = (guessLikeTurn + 5) % Math.max(1, s.games.size());
                return gameList(games);
            }
            case "Game/allGame": {
                List<Game> games = new ArrayList<>(s.games);
                sortNewestFirst(games);
                return gameList(page(games, p));
            }
            case "Game/myPlay": {
                Player player = player(p);
                List<Play> plays = new ArrayList<>();
                for (Play each : s.plays) if (player.id.equals(each.playerId)) plays.add(each);
                sortPlaysLatestFirst(plays);
                Set<String> ids = new LinkedHashSet<>();
                for (Play each : plays) ids.add(each.gameId);
                List<Game> games = new ArrayList<>();
                for (String id : ids) if (game(id) != null) games.add(game(id));
                return gameList(page(games, p));
            }
            case "Game/classification": {
                List<Object> out = new ArrayList<>();
                for (Category c : s.categories) out.add(c);
                return list(out);
            }
            case "Game/subCategories": {
                String sub = str(p.get("sub"));
                List<Game> games = new ArrayList<>();
                for (Game g : s.games) if (sub.equals(g.categoryId)) games.add(g);
                return gameList(page(games, p));
            }
            case "Game/content": {
                Game g = game(str(p.get("gameId")));
                if (g == null) throw new Refusal("游戏不存在");
                String playerId = p.get("playerId");
                Map<String, Object> bean = gameJson(g);
                bean.put("collect", playerId != null && collected(playerId, g.id) ? "1" : "0");
                List<Play> plays = new ArrayList<>();
                for (Play each : s.plays) if (g.id.equals(each.gameId)) plays.add(each);
                sortPlaysLatestFirst(plays);
                Set<String> ids = new LinkedHashSet<>();
                for (Play each : plays) ids.add(each.playerId);
                List<Object> players = new ArrayList<>();
                for (String id : ids) if (findPlayer(id) != null) players.add(playerJson(findPlayer(id)));
                bean.put("player", players);
                bean.put("preview", images(g.previews));
                return json(bean);
            }
            case "Game/collectStatus": {
                Player player = player(p);
                Game g = game(str(p.get("gameId")));
                if (g == null) throw new Refusal("游戏不存在");
                boolean on = "1".equals(p.get("collect"));
                for (int i = s.collects.size() - 1; i >= 0; i--) {
                    Collect c = s.collects.get(i);
                    if (c.playerId.equals(player.id) && c.gameId.equals(g.id)) s.collects.remove(i);
                }
                if (on) {
                    Collect c = new Collect();
                    c.playerId = player.id;
                    c.gameId = g.id;
                    c.time = now();
                    c.seq = ++seq;
                    s.collects.add(c);
                }
                return on ? "收藏成功" : "取消收藏成功";
            }
            case "Game/myCollect": {
                Player player = player(p);
                List<Collect> mine = new ArrayList<>();
                for (Collect c : s.collects) if (c.playerId.equals(player.id)) mine.add(c);
                Collections.sort(mine, new Comparator<Collect>() {
                    public int compare(Collect a, Collect b) { return latestFirst(a.time, a.seq, b.time, b.seq); }
                });
                List<Game> games = new ArrayList<>();
                for (Collect c : mine) if (game(c.gameId) != null) games.add(game(c.gameId));
                return gameList(games);
            }
            case "Game/gameCount": {
                Player player = player(p);
                Game g = game(str(p.get("gameId")));
                if (g == null) throw new Refusal("游戏不存在");
                Play play = new Play();
                play.playerId = player.id;
                play.gameId = g.id;
                play.time = now();
                play.seq = ++seq;
                s.plays.add(play);
                return "记录成功";
            }
            case "Game/search": {
                String word = str(p.get("search")).trim();
                String playerId = p.get("playerId");
                if (!word.isEmpty() && playerId != null && findPlayer(playerId) != null) {
                    for (int i = s.searches.size() - 1; i >= 0; i--) {
                        Search h = s.searches.get(i);
                        if (h.playerId.equals(playerId) && h.search.equals(word)) s.searches.remove(i);
                    }
                    Search h = new Search();
                    h.playerId = playerId;
                    h.search = word;
                    int max = 0;
                    for (Search each : s.searches) max = Math.max(max, each.id);
                    h.id = max + 1;
                    s.searches.add(h);
                }
                List<Game> games = new ArrayList<>();
                for (Game g : s.games) {
                    if (!word.isEmpty() && g.name.toLowerCase().contains(word.toLowerCase())) games.add(g);
                }
                return gson.toJson(gameMaps(page(games, p)));
            }
            case "Game/searchHot": {  // six of the hot list, the next six on each call
                List<Game> games = new ArrayList<>();
                for (String id : turn(s.hotSearch, hotSearchTurn, 6)) {
                    Game g = game(id);
                    if (g != null) games.add(g);
                }
                hotSearchTurn = (hotSearchTurn + 6) % Math.max(1, s.hotSearch.size());
                return gameList(games.subList(0, games.size() - games.size() % 3));
            }
            case "Game/mySearch":
                return gson.toJson(history(player(p).id));
            case "Game/dealSearch": {
                Player player = player(p);
                for (int i = s.searches.size() - 1; i >= 0; i--) {
                    if (s.searches.get(i).playerId.equals(player.id)) s.searches.remove(i);
                }
                return gson.toJson(history(player.id));
            }
            case "OnlineGame/chengdu": {
                Player player = player(p);
                String name = p.containsKey("name") ? p.get("name") : player.name;
                try {
                    return HOST + "games/chengdu/index.html?playerId=" + URLEncoder.encode(player.id, "UTF-8")
                            + "&name=" + URLEncoder.encode(str(name), "UTF-8");
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Topic
            case "Topic/homepage": {
                List<Topic> topics = new ArrayList<>(s.topics);
                Collections.sort(topics, new Comparator<Topic>() {
                    public int compare(Topic a, Topic b) { return b.time.compareTo(a.time); }
                });
                List<Object> out = new ArrayList<>();
                for (Topic t : topics) out.add(topicJson(t));
                return list(page(out, p));
            }
            case "Topic/topicDetail":
                return json(topicJson(topic(p)));
            case "Topic/content": {
                Topic t = topic(p);
                String viewer = p.get("playerId");
                List<Object> out = new ArrayList<>();
                for (Floor f : t.floors) out.add(floorJson(t, f, viewer));
                return list(page(out, p));
            }
            case "Topic/replyTopic": {
                Player player = player(p);
                Topic t = topic(p);
                String reply = str(p.get("reply"));
                if (reply.trim().isEmpty()) throw new Refusal("回复内容不能为空");
                Floor f = new Floor();
                int maxId = 0;
                for (Topic each : s.topics) for (Floor ef : each.floors) maxId = Math.max(maxId, Integer.parseInt(ef.id));
                f.id = String.valueOf(maxId + 1);
                f.playerId = player.id;
                f.time = now();
                f.reply = reply;
                f.preview = new ArrayList<>();
                f.praise = new ArrayList<>();
                f.comments = new ArrayList<>();
                f.topicId = t.id;
                f.floor = String.valueOf(t.floors.size() + 1);
                f.seq = ++seq;
                t.floors.add(f);
                return "回复成功";
            }
            case "Topic/reply": {
                Topic t = topic(p);
                Floor f = floorOf(t, str(p.get("floor")));
                List<Object> out = new ArrayList<>();
                Map<String, Object> head = new LinkedHashMap<>();
                head.put("player", playerJson(findPlayer(f.playerId)));
                head.put("time", f.time);
                head.put("reply", f.reply);
                head.put("preview", images(f.preview));
                out.add(head);
                for (Comment c : f.comments) {
                    Map<String, Object> bean = new LinkedHashMap<>();
                    bean.put("player", playerJson(findPlayer(c.playerId)));
                    bean.put("time", c.time);
                    bean.put("reply", c.reply);
                    bean.put("preview", new ArrayList<Object>());
                    out.add(bean);
                }
                // the floor stays first on every page
                List<Object> comments = page(out.subList(1, out.size()), p);
                List<Object> answer = new ArrayList<>();
                answer.add(head);
                answer.addAll(comments);
                return gson.toJson(answer);
            }
            case "Topic/review": {
                Player player = player(p);
                Topic t = topic(p);
                Floor f = floorOf(t, str(p.get("floor")));
                String reply = str(p.get("reply"));
                if (reply.trim().isEmpty()) throw new Refusal("评论内容不能为空");
                Comment c = new Comment();
                c.playerId = player.id;
                c.parentId = p.get("parentId");
                c.time = now();
                c.reply = reply;
                c.seq = ++seq;
                f.comments.add(c);
                notify("comment", commentTarget(f, c.parentId), player.id, f, c.time, reply);
                return "评论成功";
            }
            case "Topic/approve": {
                Player player = player(p);
                Floor f = null;
                String replyId = str(p.get("replyId"));
                for (Topic t : s.topics) for (Floor each : t.floors) if (each.id.equals(replyId)) f = each;
                if (f == null) throw new Refusal("回复不存在");
                boolean on = "1".equals(p.get("approveStatus"));
                Praise mine = null;
                for (Praise each : f.praise) if (each.playerId.equals(player.id)) mine = each;
                if (on && mine == null) {
                    mine = new Praise();
                    mine.playerId = player.id;
                    mine.time = now();
                    f.praise.add(mine);
                    notify("praise", f.playerId, player.id, f, mine.time, null);
                } else if (!on && mine != null) {
                    f.praise.remove(mine);
                    for (int i = notices.size() - 1; i >= 0; i--) {
                        Notice n = notices.get(i);
                        if ("praise".equals(n.kind) && n.fromPlayerId.equals(player.id)
                                && n.topicId.equals(f.topicId) && n.floor.equals(f.floor)) notices.remove(i);
                    }
                }
                return on ? "点赞成功" : "取消点赞成功";
            }
            // News
            case "News/checkUpdate":
                return json(s.update);
            case "News/approveMe":
                return list(page(noticeList("praise", player(p).id), p));
            case "News/commentMe":
                return list(page(noticeList("comment", player(p).id), p));
            case "News/click": {
                Player player = player(p);
                boolean comments = "2".equals(p.get("reviewStatus"));
                boolean praises = "2".equals(p.get("approveStatus"));
                for (Notice n : notices) {
                    if (n.toPlayerId.equals(player.id)
                            && ((comments && "comment".equals(n.kind)) || (praises && "praise".equals(n.kind)))) n.read = true;
                }
                return "已读";
            }
            case "News/feedback": {
                String content = str(p.get("content")).trim();
                if (content.isEmpty()) throw new Refusal("反馈内容不能为空");
                Feedback f = new Feedback();
                f.playerId = p.get("playerId");
                f.content = content;
                f.time = now();
                feedbacks.add(f);
                return "感谢您的反馈";
            }
            default:
                return null;
        }
    }

    // ---- helpers ----

    private static String str(String value) {
        return value == null ? "" : value;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static int latestFirst(String timeA, long seqA, String timeB, long seqB) {
        int c = str(timeB).compareTo(str(timeA));
        return c != 0 ? c : Long.compare(seqB, seqA);
    }

    private String json(Object o) {
        return gson.toJson(o);
    }

    /** A list as JSON text; an empty list is "" (the app reads "" as nothing). */
    private String list(List<?> items) {
        return items.isEmpty() ? "" : gson.toJson(items);
    }

    private String gameList(List<Game> games) {
        return list(gameMaps(games));
    }

    private List<Object> gameMaps(List<Game> games) {
        List<Object> out = new ArrayList<>();
        for (Game g : games) out.add(gameJson(g));
        return out;
    }

    /** Up to count items from the list, starting at from and going round past its end. */
    private static <T> List<T> turn(List<T> items, int from, int count) {
        List<T> out = new ArrayList<>();
        for (int i = 0; i < Math.min(count, items.size()); i++) out.add(items.get((from + i) % items.size()));
        return out;
    }

    /** One page; page is 1-based, and without page or count the whole list. */
    private static <T> List<T> page(List<T> items, Map<String, String> p) {
        int page, count;
        try {
            page = Integer.parseInt(str(p.get("page")).trim());
            count = Integer.parseInt(str(p.get("count")).trim());
        } catch (NumberFormatException e) {
            return new ArrayList<>(items);
        }
        if (page < 1 || count < 1) return new ArrayList<>(items);
        long from = (long) (page - 1) * count;
        if (from >= items.size()) return new ArrayList<>();
        return new ArrayList<>(items.subList((int) from, (int) Math.min(items.size(), from + count)));
    }

    private Player findPlayer(String id) {
        for (Player each : s.players) if (each.id.equals(id)) return each;
        return null;
    }

    private Player findPlayerByPhone(String phone) {
        if (phone == null || phone.trim().isEmpty()) return null;
        for (Player each : s.players) if (phone.trim().equals(each.phone)) return each;
        return null;
    }

    /** The player named by the playerId parameter; refused when unknown. */
    private Player player(Map<String, String> p) throws Refusal {
        Player player = findPlayer(str(p.get("playerId")));
        if (player == null) throw new Refusal("用户不存在，请重新登录");
        return player;
    }

    private Player newPlayer(String name, String icon) {
        int max = 0;
        for (Player each : s.players) max = Math.max(max, Integer.parseInt(each.id));
        Player player = new Player();
        player.id = String.valueOf(max + 1);
        player.name = name;
        player.icon = icon;
        player.gender = "";
        player.sign = "";
        player.age = "";
        s.players.add(player);
        return player;
    }

    private Game game(String id) {
        for (Game g : s.games) if (g.id.equals(id)) return g;
        return null;
    }

    private Topic topic(Map<String, String> p) throws Refusal {
        String id = str(p.get("topicId"));
        for (Topic t : s.topics) if (t.id.equals(id)) return t;
        throw new Refusal("话题不存在");
    }

    private static Floor floorOf(Topic t, String floor) throws Refusal {
        for (Floor f : t.floors) if (f.floor.equals(floor)) return f;
        throw new Refusal("楼层不存在");
    }

    private int plays(Game g) {
        int n = g.playCount;
        for (Play each : s.plays) if (each.gameId.equals(g.id)) n++;
        return n;
    }

    private int collects(Game g) {
        int n = 0;
        for (Collect c : s.collects) if (c.gameId.equals(g.id)) n++;
        return n;
    }

    private boolean collected(String playerId, String gameId) {
        for (Collect c : s.collects) if (c.playerId.equals(playerId) && c.gameId.equals(gameId)) return true;
        return false;
    }

    private static void sortNewestFirst(List<Game> games) {
        Collections.sort(games, new Comparator<Game>() {
            public int compare(Game a, Game b) { return str(b.date).compareTo(str(a.date)); }
        });
    }

    private static void sortPlaysLatestFirst(List<Play> plays) {
        Collections.sort(plays, new Comparator<Play>() {
            public int compare(Play a, Play b) { return latestFirst(a.time, a.seq, b.time, b.seq); }
        });
    }

    private List<Object> history(String playerId) {
        List<Object> out = new ArrayList<>();
        for (int i = s.searches.size() - 1; i >= 0; i--) {
            Search h = s.searches.get(i);
            if (!h.playerId.equals(playerId)) continue;
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("id", h.id);
            bean.put("search", h.search);
            out.add(bean);
        }
        return out;
    }

    /** Who a comment notifies: the player it answers (parentId) when known, else the floor's author. */
    private String commentTarget(Floor f, String parentId) {
        return parentId != null && findPlayer(parentId) != null ? parentId : f.playerId;
    }

    private void notify(String kind, String to, String from, Floor f, String time, String reply) {
        Notice n = new Notice();
        n.kind = kind;
        n.toPlayerId = to;
        n.fromPlayerId = from;
        n.topicId = f.topicId;
        n.floor = f.floor;
        n.time = time;
        n.reply = reply;
        n.seq = ++seq;
        n.id = String.valueOf(n.seq);
        notices.add(n);
    }

    private List<Object> noticeList(String kind, String playerId) {
        List<Notice> mine = new ArrayList<>();
        for (Notice n : notices) if (n.kind.equals(kind) && n.toPlayerId.equals(playerId)) mine.add(n);
        Collections.sort(mine, new Comparator<Notice>() {
            public int compare(Notice a, Notice b) { return latestFirst(a.time, a.seq, b.time, b.seq); }
        });
        List<Object> out = new ArrayList<>();
        for (Notice n : mine) {
            Topic t = null;
            for (Topic each : s.topics) if (each.id.equals(n.topicId)) t = each;
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("id", n.id);
            bean.put("player", playerJson(findPlayer(n.fromPlayerId)));
            bean.put("topicName", t == null ? "" : t.topicName);
            bean.put("time", n.time);
            bean.put("reply", n.reply);
            bean.put("topicId", n.topicId);
            bean.put("floor", n.floor);
            out.add(bean);
        }
        return out;
    }

    // ---- JSON shapes: the app's entity field names ----

    private Map<String, Object> playerJson(Player player) {
        Map<String, Object> bean = new LinkedHashMap<>();
        if (player == null) return bean;
        bean.put("id", player.id);
        bean.put("name", player.name);
        bean.put("icon", player.icon);
        bean.put("phone", player.phone);
        bean.put("gender", player.gender);
        bean.put("sign", player.sign);
        bean.put("age", player.age);
        return bean;
    }

    private Map<String, Object> gameJson(Game g) {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("id", g.id);
        bean.put("name", g.name);
        bean.put("icon", g.icon);
        String category = "";
        for (Category c : s.categories) if (c.id.equals(g.categoryId)) category = c.name;
        bean.put("category", category);
        bean.put("intro", g.intro);
        bean.put("description", g.description);
        bean.put("url", g.url);
        bean.put("type", g.type);
        return bean;
    }

    private static List<Object> images(List<String> paths) {
        List<Object> out = new ArrayList<>();
        if (paths == null) return out;
        for (String path : paths) {
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("resUrl", path); // a preview picture leads nowhere: no targetUrl
            out.add(bean);
        }
        return out;
    }

    private Map<String, Object> topicJson(Topic t) {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("id", t.id);
        bean.put("type", t.type);
        bean.put("topicName", t.topicName);
        bean.put("content", t.content);
        bean.put("time", t.time);
        bean.put("player", playerJson(findPlayer(t.playerId)));
        bean.put("preview", images(t.preview));
        bean.put("reviewCount", String.valueOf(t.floors.size()));
        return bean;
    }

    private Map<String, Object> floorJson(Topic t, Floor f, String viewerId) {
        boolean mine = false;
        for (Praise each : f.praise) if (each.playerId.equals(viewerId)) mine = true;
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("id", f.id);
        bean.put("topicName", t.topicName);
        bean.put("time", f.time);
        bean.put("player", playerJson(findPlayer(f.playerId)));
        bean.put("reply", f.reply);
        bean.put("preview", images(f.preview));
        bean.put("approve", String.valueOf(f.praise.size()));
        bean.put("approveStatus", mine ? "1" : "0");
        bean.put("reviewCount", String.valueOf(f.comments.size()));
        bean.put("topicId", t.id);
        bean.put("floor", f.floor);
        return bean;
    }
}
