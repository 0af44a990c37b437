// Stand-in for the app's backend server (which can't be had): the in-memory store, its seed loader,
// the per-viewer JSON views of every entity, the envelope and paging helpers.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Store {
    static final int OK = 10000, ERR = 10001, DELETED = 155555, BLACKED = 140100, REPORTED = 129000,
            BOUND = 123500, SUSPENDED = 144444;

    final Map<String, LinkedHashMap<Integer, Row>> tables = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<Integer, List<String>> nim = new HashMap<>();
    final List<Map<String, String>> dataLogs = new ArrayList<>();
    String origin = "http://127.0.0.1";

    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class Row extends LinkedHashMap<String, Object> {
        String s(String k) {
            Object v = get(k);
            return v == null ? null : v.toString();
        }

        int i(String k) {
            Object v = get(k);
            return v instanceof Number ? ((Number) v).intValue() : toInt(v == null ? null : v.toString(), 0);
        }

        long l(String k) {
            Object v = get(k);
            return v instanceof Number ? ((Number) v).longValue() : 0L;
        }

        boolean live() {
            return i("deleted") != 1;
        }
    }

    static ApiError err(String msg) {
        return new ApiError(ERR, msg);
    }

    static int toInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    // ---- envelope and paging ----

    static Map<String, Object> ok(Object res) {
        return okTotal(0, res);
    }

    static Map<String, Object> okTotal(int total, Object res) {
        return obj("code", OK, "message", "成功", "total", total, "res", res);
    }

    static Map<String, Object> fail(int code, String msg) {
        return obj("code", code, "message", msg, "total", 0, "res", obj());
    }

    static Map<String, Object> array(List<?> list) {
        return okTotal(list.size(), obj("arraylist", list));
    }

    static Map<String, Object> pageData(Req r, List<?> all, boolean nullWhenEmpty) {
        int size = r.i("pageSize", 0);
        if (size <= 0) {
            size = Math.max(all.size(), 1);
        }
        int num = Math.max(1, r.i("pageNum", 1));
        int pages = Math.max(1, (all.size() + size - 1) / size);
        List<Object> slice = new ArrayList<>();
        if (num <= pages) {
            slice.addAll(all.subList((num - 1) * size, Math.min(all.size(), num * size)));
        }
        return obj("currentPageNo", Math.min(num, pages), "totalPageCount", pages,
                "result", slice.isEmpty() && nullWhenEmpty ? null : slice);
    }

    static Map<String, Object> page(Req r, List<?> all) {
        return okTotal(all.size(), obj("arraylist", pageData(r, all, false)));
    }

    // ---- tables ----

    LinkedHashMap<Integer, Row> t(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    Row get(String table, Integer id) {
        return id == null ? null : t(table).get(id);
    }

    Row live(String table, Integer id) {
        Row r = get(table, id);
        return r != null && r.live() ? r : null;
    }

    Row insert(String table, Object... kv) {
        LinkedHashMap<Integer, Row> t = t(table);
        int id = t.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        Row r = new Row();
        r.put("id", id);
        for (int i = 0; i < kv.length; i += 2) {
            r.put((String) kv[i], kv[i + 1]);
        }
        r.put("createTime", System.currentTimeMillis());
        r.put("deleted", 0);
        t.put(id, r);
        return r;
    }

    List<Row> rows(String table, Predicate<Row> p) {
        return t(table).values().stream().filter(Row::live).filter(p).collect(Collectors.toList());
    }

    List<Row> newest(String table, Predicate<Row> p) {
        List<Row> l = rows(table, p);
        l.sort(Comparator.comparingLong((Row x) -> x.l("createTime")).thenComparingInt(x -> x.i("id")).reversed());
        return l;
    }

    int count(String table, Predicate<Row> p) {
        return (int) t(table).values().stream().filter(Row::live).filter(p).count();
    }

    Row first(String table, Predicate<Row> p) {
        return t(table).values().stream().filter(Row::live).filter(p).findFirst().orElse(null);
    }

    Integer firstId(String table, Predicate<Row> p) {
        Row r = first(table, p);
        return r == null ? null : r.i("id");
    }

    static String tableOf(String type) {
        return "dynamic".equals(type) ? "publish" : type;
    }

    Row content(String type, Integer id) {
        return type == null ? null : live(tableOf(type), id);
    }

    static boolean is(Row r, String k, Object v) {
        return v != null && Objects.equals(r.s(k), v.toString());
    }

    // ---- relations seen by a viewer ----

    Integer actionId(Integer viewer, String type, int typeId, String actionType) {
        return viewer == null ? null : firstId("action", a -> is(a, "userId", viewer) && is(a, "type", type)
                && a.i("typeId") == typeId && is(a, "actionType", actionType));
    }

    Integer collentId(Integer viewer, String type, int typeId) {
        return viewer == null ? null : firstId("collent", c -> is(c, "userId", viewer) && is(c, "type", type) && c.i("typeId") == typeId);
    }

    Integer concernId(Integer viewer, String concernType, int concernId) {
        return viewer == null ? null : firstId("concern", c -> is(c, "userId", viewer) && is(c, "concernType", concernType)
                && c.i("concernId") == concernId);
    }

    int actions(String type, int typeId, String actionType) {
        return count("action", a -> is(a, "type", type) && a.i("typeId") == typeId && is(a, "actionType", actionType));
    }

    int comments(String type, int typeId) {
        return count("comment", c -> is(c, "type", type) && c.i("typeId") == typeId);
    }

    boolean follows(int a, int b) {
        return concernId(a, "user", b) != null;
    }

    boolean blacked(int owner, Integer target) {
        return target != null && first("black", b -> b.i("userId") == owner && is(b, "concernId", target)) != null;
    }

    void checkBlack(int owner, Integer actor) {
        if (owner != 0 && blacked(owner, actor)) {
            throw new ApiError(BLACKED, "由于对方的设置，你不能进行此操作");
        }
    }

    int friendType(Integer viewer, int target) {
        if (viewer == null) {
            return 2;
        }
        if (blacked(viewer, target)) {
            return 3;
        }
        if (follows(viewer, target)) {
            return follows(target, viewer) ? 1 : 0;
        }
        return 2;
    }

    Row follow(int actor, String type, int target) {
        Integer id = concernId(actor, type, target);
        if (id != null) {
            return get("concern", id);
        }
        Row c = insert("concern", "userId", actor, "concernId", target, "concernType", type);
        if ("user".equals(type)) {
            rows("black", b -> b.i("userId") == actor && b.i("concernId") == target).forEach(b -> b.put("deleted", 1));
            notify(target, actor, "operation", "concern", "type", "user", "typeId", String.valueOf(actor),
                    "operationId", String.valueOf(c.i("id")), "title", "", "content", "关注了你", "digest", "");
        }
        return c;
    }

    void unfollow(int actor, String type, int target) {
        rows("concern", c -> c.i("userId") == actor && is(c, "concernType", type) && c.i("concernId") == target)
                .forEach(c -> c.put("deleted", 1));
    }

    // ---- accounts ----

    Row userByPhone(String phone) {
        return first("user", u -> phone != null && phone.equals(u.s("phone")));
    }

    Row userByThird(int platformType, String uid) {
        return first("user", u -> uid != null && uid.equals(u.s("third" + platformType)));
    }

    boolean hasThird(Row u) {
        return u.s("third1") != null || u.s("third3") != null || u.s("third4") != null;
    }

    void checkCode(String phone, String code) {
        boolean ok = code != null && codes.entrySet().stream()
                .anyMatch(e -> e.getKey().startsWith(phone + "/") && e.getValue().equals(code));
        if (!ok) {
            throw err("验证码错误");
        }
    }

    Map<String, Object> session(Row u, int phoneState) {
        if (u.i("suspended") == 1) {
            throw new ApiError(SUSPENDED, "该账号已被封禁");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.i("id"));
        return obj("hashmap", obj("user", user(u, u.i("id")), "accessToken", token, "phoneState", phoneState));
    }

    static String birthday(String s) {
        if (s == null || s.matches("\\d{6,}")) {
            return s;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
            f.setLenient(false);
            return String.valueOf(f.parse(s).getTime());
        } catch (ParseException e) {
            return null;
        }
    }

    // ---- IM custom notifications ----

    void notify(int target, Integer actor, Object... kv) {
        Row u = get("user", actor);
        if (u == null || target == actor || get("user", target) == null) {
            return;
        }
        Map<String, Object> n = obj(kv);
        n.put("time", System.currentTimeMillis());
        n.put("user", obj("userId", String.valueOf(actor), "nick", u.s("name"), "img", abs(u.s("image"))));
        push(target, BackendServer.GSON.toJson(n));
    }

    void push(int userId, String content) {
        nim.computeIfAbsent(userId, k -> new ArrayList<>()).add(content);
    }

    // ---- views ----

    String abs(String url) {
        if (url == null || url.isEmpty()) {
            return url;
        }
        return Arrays.stream(url.split("#")).map(u -> u.startsWith("/") ? origin + u : u).collect(Collectors.joining("#"));
    }

    List<String> images(String image) {
        return image == null || image.isEmpty() ? null : Arrays.asList(abs(image).split("#"));
    }

    static String text(String html) {
        return html == null ? "" : html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim();
    }

    static String digest(String html) {
        String t = text(html);
        return t.length() > 60 ? t.substring(0, 60) + "…" : t;
    }

    String pageUrl(String type, int id) {
        return origin + "/page/" + type + "/" + id;
    }

    static Map<String, Object> state(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    Map<String, Object> user(Row u, Integer viewer) {
        int id = u.i("id");
        String b = u.s("birthday");
        return obj("id", id, "userId", id, "name", u.s("name"), "image", abs(u.s("image")), "sex", u.i("sex"),
                "age", u.i("age"), "birthday", b,
                "birthdayName", b == null ? null : new SimpleDateFormat("yyyy-M-d").format(Long.parseLong(b)),
                "constellation", u.s("constellation"), "introduce", u.s("introduce"), "job", u.s("job"),
                "address", u.s("address"), "phone", is(u, "id", viewer) ? u.s("phone") : null, "platformMark", u.s("platformMark"),
                "levelId", u.i("levelId"), "uuid", String.valueOf(100000 + id),
                "answerCount", count("answer", a -> a.i("userId") == id),
                "problemCount", count("problem", p -> p.i("userId") == id),
                "publishCount", count("publish", p -> p.i("userId") == id && is(p, "types", "publish")),
                "speakCount", count("publish", p -> p.i("userId") == id && is(p, "types", "dynamic")),
                "storyCount", count("story", s -> s.i("userId") == id),
                "userConsernCount", count("concern", c -> c.i("userId") == id && is(c, "concernType", "user")),
                "concernUserCount", count("concern", c -> c.i("concernId") == id && is(c, "concernType", "user")),
                "flowerCount", count("flower", f -> f.i("collectUserId") == id),
                "agreeCount", count("action", a -> a.i("authorId") == id && is(a, "actionType", "agree")),
                "actionStateMsg", state("userState", concernId(viewer, "user", id)));
    }

    Map<String, Object> userMsg(int id, Integer viewer) {
        Row u = get("user", id);
        return u != null ? user(u, viewer) : obj("id", id, "userId", id, "name", "", "actionStateMsg", obj());
    }

    boolean hidden(Row r, Integer viewer) {
        return r.i("isAnonymous") == 1 && !is(r, "userId", viewer);
    }

    Map<String, Object> author(Row r, Integer viewer) {
        return hidden(r, viewer) ? obj("id", 0, "userId", 0, "name", "匿名用户", "image", abs("/img/avatar/0.png"),
                "actionStateMsg", obj()) : userMsg(r.i("userId"), viewer);
    }

    List<Row> topicsOf(String ids) {
        List<Row> l = new ArrayList<>();
        for (String s : ids == null ? new String[0] : ids.split(",")) {
            Row t = get("topic", toInt(s, -1));
            if (t != null) {
                l.add(t);
            }
        }
        return l;
    }

    Map<String, Object> topic(Row t, Integer viewer) {
        int id = t.i("id");
        return obj("id", id, "discoverType", "topic", "title", t.s("topicName"), "topicName", t.s("topicName"),
                "topicDesc", t.s("topicDesc"), "image", abs(t.s("image")), "isHot", t.i("isHot"), "pIds", t.s("pIds"),
                "level", t.i("level"), "digest", t.s("digest"), "createTime", t.l("createTime"),
                "concernCount", count("concern", c -> c.i("concernId") == id && is(c, "concernType", "topic")),
                "problemCount", count("problem", p -> inTopic(p, id)),
                "actionStateMsg", state("contentState", concernId(viewer, "topic", id),
                        "adeptTopic", concernId(viewer, "adept_topic", id)));
    }

    static boolean inTopic(Row p, int topicId) {
        return p.s("topicIds") != null && Arrays.asList(p.s("topicIds").split(",")).contains(String.valueOf(topicId));
    }

    Map<String, Object> problem(Row p, Integer viewer, boolean full) {
        int id = p.i("id");
        List<Row> topics = topicsOf(p.s("topicIds"));
        return obj("id", id, "discoverType", "problem", "problemId", id, "userId", hidden(p, viewer) ? 0 : p.i("userId"),
                "userMsg", author(p, viewer), "title", p.s("title"), "problemTitle", p.s("title"),
                "content", full ? p.s("content") : text(p.s("content")), "digest", digest(p.s("content")),
                "image", abs(p.s("image")), "imageUrl", images(p.s("image")), "topicIds", p.s("topicIds"),
                "topicList", topics.stream().map(t -> topic(t, viewer)).collect(Collectors.toList()),
                "topicId", topics.isEmpty() ? null : String.valueOf(topics.get(0).i("id")),
                "topicTitle", topics.isEmpty() ? "" : topics.get(0).s("topicName"), "isAnonymous", p.i("isAnonymous"),
                "answerCount", count("answer", a -> a.i("problemId") == id),
                "concernCount", count("concern", c -> c.i("concernId") == id && is(c, "concernType", "problem")),
                "commentCount", 0, "agreeCount", 0, "createTime", p.l("createTime"),
                "contentUrl", pageUrl("problem", id), "shareUrl", pageUrl("problem", id),
                "actionStateMsg", state("answerState", viewer == null ? null
                                : firstId("answer", a -> a.i("problemId") == id && is(a, "userId", viewer)),
                        "contentState", concernId(viewer, "problem", id)));
    }

    Map<String, Object> answer(Row a, Integer viewer, boolean full) {
        int id = a.i("id");
        int pid = a.i("problemId");
        Row p = get("problem", pid);
        List<Row> topics = topicsOf(p == null ? null : p.s("topicIds"));
        boolean hide = hidden(a, viewer);
        int answers = count("answer", x -> x.i("problemId") == pid);
        return obj("id", id, "discoverType", "answer", "userId", hide ? 0 : a.i("userId"), "userMsg", author(a, viewer),
                "problemId", pid, "problemTitle", p == null ? "" : p.s("title"), "title", p == null ? "" : p.s("title"),
                "problemAnswerCount", answers, "answerCount", answers,
                "concernCount", count("concern", c -> c.i("concernId") == pid && is(c, "concernType", "problem")),
                "content", full ? a.s("content") : text(a.s("content")), "digest", digest(a.s("content")),
                "image", abs(a.s("image")), "imageUrl", images(a.s("image")), "isAnonymous", a.i("isAnonymous"),
                "topicId", topics.isEmpty() ? null : String.valueOf(topics.get(0).i("id")),
                "topicTitle", topics.isEmpty() ? "" : topics.get(0).s("topicName"),
                "agreeCount", actions("answer", id, "agree"), "opposeCount", actions("answer", id, "oppose"),
                "commentCount", comments("answer", id), "createTime", a.l("createTime"),
                "contentUrl", pageUrl("answer", id), "shareUrl", pageUrl("answer", id),
                "actionStateMsg", state("agreeState", actionId(viewer, "answer", id, "agree"),
                        "opposeState", actionId(viewer, "answer", id, "oppose"), "collentState", collentId(viewer, "answer", id),
                        "userState", hide ? null : concernId(viewer, "user", a.i("userId"))));
    }

    Map<String, Object> publish(Row p, Integer viewer, boolean full) {
        int id = p.i("id");
        String type = p.s("types");
        return obj("id", id, "discoverType", type, "types", type, "userId", p.i("userId"), "userMsg", userMsg(p.i("userId"), viewer),
                "title", p.s("title"), "content", full ? p.s("content") : text(p.s("content")), "digest", digest(p.s("content")),
                "image", abs(p.s("image")), "imageUrl", images(p.s("image")), "latitude", p.s("latitude"), "longitude", p.s("longitude"),
                "agreeCount", actions(type, id, "agree"), "commentCount", comments(type, id), "createTime", p.l("createTime"),
                "contentUrl", pageUrl(type, id), "shareUrl", pageUrl(type, id),
                "actionStateMsg", state("agreeState", actionId(viewer, type, id, "agree"), "collentState", collentId(viewer, type, id),
                        "userState", concernId(viewer, "user", p.i("userId"))));
    }

    Map<String, Object> story(Row s, Integer viewer) {
        int id = s.i("id");
        return obj("id", id, "discoverType", "story", "userId", s.i("userId"), "userMsg", userMsg(s.i("userId"), viewer),
                "albumId", s.i("albumId"), "title", s.s("title"), "content", s.s("content"), "digest", digest(s.s("content")),
                "image", abs(s.s("image")), "audioUrl", abs(s.s("audioUrl")), "time", s.s("time"), "pvCount", s.i("pvCount"),
                "agreeCount", actions("story", id, "agree"), "commentCount", comments("story", id), "createTime", s.l("createTime"),
                "contentUrl", pageUrl("story", id), "shareUrl", pageUrl("story", id),
                "actionStateMsg", state("agreeState", actionId(viewer, "story", id, "agree"), "collentState", collentId(viewer, "story", id),
                        "userState", concernId(viewer, "user", s.i("userId"))));
    }

    Map<String, Object> reply(Row r, Integer viewer) {
        int id = r.i("id");
        Row u = get("user", r.i("userId"));
        return obj("id", id, "commentId", r.i("commentId"), "userId", r.i("userId"), "userName", u == null ? "" : u.s("name"),
                "userImage", u == null ? "" : abs(u.s("image")), "userMsg", userMsg(r.i("userId"), viewer),
                "replyUserId", r.s("replyUserId"), "replyUserName", r.s("replyUserName"), "content", r.s("content"),
                "createTime", r.l("createTime"), "agreeCount", actions("reply", id, "agree"),
                "actionStateMsg", state("agreeState", actionId(viewer, "reply", id, "agree")));
    }

    Map<String, Object> comment(Row c, Integer viewer) {
        int id = c.i("id");
        List<Row> replies = rows("reply", r -> r.i("commentId") == id);
        return obj("id", id, "type", c.s("type"), "typeId", c.i("typeId"), "userId", c.i("userId"),
                "userMsg", userMsg(c.i("userId"), viewer), "content", c.s("content"), "createTime", c.l("createTime"),
                "agreeCount", actions("comment", id, "agree"), "replyCount", replies.size(),
                "replyList", replies.stream().limit(3).map(r -> reply(r, viewer)).collect(Collectors.toList()),
                "actionStateMsg", state("agreeState", actionId(viewer, "comment", id, "agree")));
    }

    Map<String, Object> album(Row a, Integer viewer) {
        int id = a.i("id");
        return obj("id", id, "name", a.s("name"), "image", abs(a.s("image")), "introduce", a.s("introduce"),
                "isOffice", a.i("isOffice"), "musicCount", count("story", s -> s.i("albumId") == id), "playCount", a.i("playCount"),
                "userId", a.i("userId"), "userMsg", userMsg(a.i("userId"), viewer), "createTime", a.l("createTime"),
                "actionStateMsg", state("userState", concernId(viewer, "user", a.i("userId"))));
    }

    Map<String, Object> plain(Row r) {
        Map<String, Object> m = new LinkedHashMap<>(r);
        m.remove("deleted");
        m.replaceAll((k, v) -> "image".equals(k) || "url".equals(k) ? abs((String) v) : v);
        return m;
    }

    /** The view of any content row by its type (skim, collections, timelines, specials). */
    Map<String, Object> item(String type, Row r, Integer viewer) {
        switch (type) {
            case "problem":
                return problem(r, viewer, false);
            case "answer":
                return answer(r, viewer, false);
            case "publish":
            case "dynamic":
                return publish(r, viewer, false);
            case "story":
                return story(r, viewer);
            case "topic":
                return topic(r, viewer);
            case "user":
                return user(r, viewer);
            case "comment":
                return comment(r, viewer);
            default:
                return plain(r);
        }
    }

    String titleOf(String type, Row r) {
        if ("answer".equals(type)) {
            Row p = get("problem", r.i("problemId"));
            return p == null ? "" : p.s("title");
        }
        return "comment".equals(type) || "reply".equals(type) || r.s("title") == null ? digest(r.s("content")) : r.s("title");
    }

    // ---- seed ----

    void seed(InputStream in) {
        JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (!e.getValue().isJsonArray()) {
                continue;
            }
            JsonArray list = e.getValue().getAsJsonArray();
            for (int i = 0; i < list.size(); i++) {
                Row r = new Row();
                for (Map.Entry<String, JsonElement> f : list.get(i).getAsJsonObject().entrySet()) {
                    JsonElement v = f.getValue();
                    r.put(f.getKey(), v.getAsJsonPrimitive().isNumber() ? (Object) v.getAsInt() : v.getAsString());
                }
                r.putIfAbsent("deleted", 0);
                r.putIfAbsent("createTime", now - (list.size() - i) * 3 * 3600_000L);
                if (r.containsKey("birthday")) {
                    r.put("birthday", birthday(r.s("birthday")));
                }
                t(e.getKey()).put(r.i("id"), r);
            }
        }
    }

    static <T> List<T> reversed(List<T> l) {
        List<T> c = new ArrayList<>(l);
        Collections.reverse(c);
        return c;
    }
}
