// Stand-in for the app's backend server (which can't be had): the /moli_explore_consumer,
// /moli_discover_consumer and /moli_quartz paths (questions, answers, articles, dynamics, stories,
// comments, replies, topics, music, specials, banners, notices, search, uploads, statistics).
package backend;

import backend.Store.ApiError;
import backend.Store.Row;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static backend.Store.err;
import static backend.Store.is;
import static backend.Store.obj;
import static backend.Store.ok;
import static backend.Store.page;

/**
 * Maps request paths to handlers that serve questions, answers, articles, dynamics, stories,
 * comments, replies, topics, albums, specials, notices, search and uploads from the in-memory
 * Store. register fills the given path-to-function map; each handler reads its parameters from
 * Req, reads or changes Store rows, and wraps the view in ok, page or okTotal. Deleting a row here
 * only sets its deleted field to 1. Before most reads and updates, live rejects a missing or
 * deleted row with an ApiError. New answers, comments and replies first call checkBlack and then
 * notify the owner or the replied-to user.
 */
final class ContentApi {
    private final Store st;

    ContentApi(Store st) {
        this.st = st;
    }

    void register(Map<String, Function<Req, Object>> m) {
        String e = "/moli_explore_consumer/";
        String d = "/moli_discover_consumer/";
        m.put(e + "problem/v1.1/selectByPrimaryKeyProblemV1Dot1", r -> ok(obj("problem", st.problem(live(r, "problem"), r.id("uid"), true))));
        m.put(e + "answer/v1.1/selectByPrimaryKeyAnswer", r -> ok(obj("answer", st.answer(answer(r), r.id("uid"), true))));
        m.put(e + "publish/v1.1/selectByPrimaryPublishKeyV1Dot1", r -> ok(obj("publish", st.publish(live(r, "publish"), r.id("uid"), true))));
        m.put(e + "v1/publish/selectByPrimaryKey", r -> ok(obj("publish", st.publish(live(r, "publish"), r.id("uid"), true))));
        m.put(e + "v1/story/selectByPrimaryKey", this::storyDetail);
        m.put(e + "v1/topic/selectByPrimaryKey", r -> ok(obj("topic", st.topic(topic(r.needId("id")), r.id("uid")))));
        m.put(e + "v1/topic/selectAllByPidTopic", r -> Store.array(st.topicsOf(r.s("ids")).stream()
                .map(t -> st.topic(t, r.id("uid"))).collect(Collectors.toList())));
        m.put(e + "v1/topic/selectPageByTopic", r -> topics(r, t -> true));
        m.put(e + "v1/topic/selectAllTopicByPage", r -> topics(r, t -> r.s("topicName") == null || t.s("topicName").contains(r.s("topicName"))));
        m.put(e + "answer/v1.1/selectAnswerisHotListByTopicIdV1Dot1", this::topicHot);
        m.put(e + "problem/v1.1/selectProblemNewestListByTopicIdV1Dot1", r -> problems(r, p -> Store.inTopic(p, r.needId("topicId")), false));
        m.put(e + "v1/problem/selectPageByTopicId", r -> problems(r, p -> (r.s("title") == null || matches(r.s("title"), p.s("title"), p.s("content")))
                && (r.id("userId") == null || is(p, "userId", r.id("userId")))
                && (r.id("topicId") == null || Store.inTopic(p, r.id("topicId"))), r.flag("isHot")));
        m.put(e + "problem/v1.3.0/selectNewHotProblem", r -> problems(r, p -> true, r.flag("isHot")));
        m.put(e + "problem/v1.3.0/selectMyProblem", r -> problems(r, p -> is(p, "userId", r.id("userId"))
                && (r.s("isAnonymous") == null || p.i("isAnonymous") == 0), false));
        m.put(e + "v1/problem/insertSelective", this::addProblem);
        m.put(e + "v1/problem/updateByPrimaryKeySelective", this::updateProblem);
        m.put(e + "problem/v1.1/updateByKeyDeletedSelective", r -> {
            live(r, "problem").put("deleted", 1);
            return ok(obj("problem", obj("id", r.needId("id"))));
        });
        m.put(e + "v1/answer/selectPageByProblemId", this::answers);
        m.put(e + "v1/answer/insertSelective", this::addAnswer);
        m.put(e + "v1/answer/updateByPrimaryKeySelective", this::updateAnswer);
        m.put(e + "v1/publish/selectageBySortPublish", r -> publishes(r, r.s("types") == null ? "publish" : r.s("types"), r.flag("isSort") || r.flag("isHot")));
        m.put(e + "v1/publish/selectByUserIdPublish", r -> publishes(r, "publish", false));
        m.put(e + "v1/publish/selectDynamicByUserId", r -> publishes(r, "dynamic", false));
        m.put(e + "v1/publish/insertSelective", this::addPublish);
        m.put(e + "v1/publish/updateByPrimaryKeySelective", this::updatePublish);
        m.put(e + "v1/story/selectPageByTopicId", r -> page(r, st.newest("story", s -> r.id("userId") == null || is(s, "userId", r.id("userId")))
                .stream().map(s -> st.story(s, r.id("uid"))).collect(Collectors.toList())));
        m.put(e + "v1/story/updateByPrimaryKeySelective", r -> {
            Row s = live(r, "story");
            if (r.flag("deleted")) {
                s.put("deleted", 1);
            }
            return ok(obj("story", obj("id", s.i("id"))));
        });
        m.put(e + "v1/comment/selectPageByType", this::comments);
        m.put(e + "v1/comment/insertSelective", this::addComment);
        m.put(e + "v1/comment/selectByPrimaryKey", r -> ok(obj("comment", st.comment(live(r, "comment"), r.id("uid")))));
        m.put(e + "v1/comment/updateByPrimaryKeySelective", r -> {
            own(r, live(r, "comment")).put("deleted", 1);
            return ok(obj("comment", obj("id", r.needId("id"))));
        });
        m.put(e + "reply/v1/selectAllReplyByPage", r -> page(r, st.rows("reply", x -> is(x, "commentId", r.id("commentId")))
                .stream().map(x -> st.reply(x, r.id("uid"))).collect(Collectors.toList())));
        m.put(e + "reply/v1/insertSelective", this::addReply);
        m.put(e + "reply/v1/updateByPrimaryKeyDeleted", r -> {
            own(r, live(r, "reply")).put("deleted", 1);
            return ok(obj("reply", obj("id", r.needId("id"))));
        });

        m.put(d + "v1/clienturl/selectDataClienturl", r -> ok(obj("hashmap", obj("url", st.origin))));
        m.put(d + "discover/v1.1/selectDiscoverInfoV1Dot1", this::discover);
        m.put(d + "v1/search/appSearch", this::search);
        m.put(d + "v1/fileCommonUpload/uploadFile", this::upload);
        m.put(d + "v1/advertisement/selectAllAdvertisement", r -> Store.array(st.rows("ad", a -> r.id("type") == null
                || is(a, "adType", r.id("type"))).stream().map(st::plain).collect(Collectors.toList())));
        m.put(d + "v1/dynamic/selectDynamic", this::timeline);
        m.put(d + "v1/officialpush/selectAllPushInfoByPage", this::officialNotices);
        m.put(d + "album/v1.2.0/selectAllAlbum", r -> page(r, st.rows("album", a -> true).stream()
                .map(a -> st.album(a, r.id("uid"))).collect(Collectors.toList())));
        m.put(d + "album/v1.2.0/selectAlbum", r -> ok(obj("album", st.album(live(r, "album"), r.id("userId")))));
        m.put(d + "album/v1.2.0/selectMusicAlbum", this::albumStories);
        m.put(d + "everymusic/v1.2.0/selectAllEveryMusic", this::everyMusic);
        m.put(d + "specialtopic/v1/selectSpecialTopic", r -> page(r, st.rows("special", s -> true).stream()
                .map(this::special).collect(Collectors.toList())));
        m.put(d + "specialtopicinfo/v1/selectSpecialTopicInfo", this::specialInfo);
        m.put(d + "v1/configure/selectConfigureInfo", r -> ok(obj("hashmap", obj("exploreAlbum", st.count("album", a -> true),
                "exploreEveryMusic", st.count("everymusic", x -> true), "exploreSpecial", st.count("special", s -> true),
                "exploreBanner", st.count("ad", a -> true)))));
        m.put("/moli_quartz/v1/acquisition/addDataLogs", r -> {
            st.dataLogs.add(new HashMap<>(r.p));
            return ok(obj("hashmap", obj("count", st.dataLogs.size())));
        });
    }

    private Row live(Req r, String table) {
        Row x = st.get(table, r.needId("id"));
        if (x == null) {
            throw "album".equals(table) ? err("专辑不存在") : new ApiError(Store.DELETED, "内容不存在");
        }
        if (!x.live()) {
            throw new ApiError(Store.DELETED, "该内容已被删除");
        }
        return x;
    }

    private Row topic(int id) {
        Row t = st.get("topic", id);
        if (t == null) {
            throw err("话题不存在");
        }
        return t;
    }

    private Row answer(Req r) {
        Row a = live(r, "answer");
        if (st.live("problem", a.i("problemId")) == null) {
            throw new ApiError(Store.DELETED, "该问题已被删除");
        }
        return a;
    }

    private static boolean matches(String key, String... texts) {
        for (String t : texts) {
            if (t != null && Store.text(t).toLowerCase().contains(key.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private int agrees(String type, Row x) {
        return st.actions(type, x.i("id"), "agree");
    }

    // ---- topics and questions ----

    private Object topics(Req r, Predicate<Row> p) {
        List<Row> l = st.rows("topic", p);
        l.sort(Comparator.comparingInt((Row t) -> -t.i("isHot")).thenComparingInt(t -> t.i("id")));
        return page(r, l.stream().map(t -> st.topic(t, r.id("uid"))).collect(Collectors.toList()));
    }

    private Object problems(Req r, Predicate<Row> p, boolean hot) {
        List<Row> l = st.newest("problem", p);
        if (hot) {
            l.sort(Comparator.comparingInt((Row x) -> -st.count("answer", a -> a.i("problemId") == x.i("id"))));
        }
        Integer viewer = r.id("uid") != null ? r.id("uid") : r.id("userId");
        return page(r, l.stream().map(x -> st.problem(x, viewer, false)).collect(Collectors.toList()));
    }

    /** Hot items of a topic: each question as its most agreed answer, or as itself while unanswered. */
    private Object topicHot(Req r) {
        int topicId = r.needId("topicId");
        List<Map<String, Object>> out = new ArrayList<>();
        List<Integer> score = new ArrayList<>();
        for (Row p : st.newest("problem", x -> Store.inTopic(x, topicId))) {
            Row best = st.rows("answer", a -> a.i("problemId") == p.i("id")).stream()
                    .max(Comparator.comparingInt((Row a) -> agrees("answer", a))).orElse(null);
            out.add(best == null ? st.problem(p, r.id("uid"), false) : st.answer(best, r.id("uid"), false));
            score.add(best == null ? 0 : 1 + agrees("answer", best));
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < out.size(); i++) {
            order.add(i);
        }
        order.sort(Comparator.comparingInt(i -> -score.get(i)));
        return page(r, order.stream().map(out::get).collect(Collectors.toList()));
    }

    private Object addProblem(Req r) {
        int actor = r.needId("userId");
        Row p = st.insert("problem", "userId", actor, "title", r.need("title"), "content", r.s("content"), "image", r.s("image"),
                "topicIds", r.s("topicIds"), "isAnonymous", r.i("isAnonymous", 0), "platform", r.s("platform"));
        return ok(obj("problem", st.problem(p, actor, true)));
    }

    private Object updateProblem(Req r) {
        Row p = live(r, "problem");
        for (String k : new String[]{"title", "content", "image", "topicIds", "isAnonymous", "platform"}) {
            if (r.p.containsKey(k)) {
                p.put(k, "isAnonymous".equals(k) ? (Object) r.i(k, 0) : r.s(k));
            }
        }
        return ok(obj("problem", st.problem(p, r.id("userId"), true)));
    }

    // ---- answers ----

    private Object answers(Req r) {
        Integer pid = r.id("problemId");
        Integer viewer = r.id("uid") != null ? r.id("uid") : r.id("userId");
        Integer author = pid == null ? r.id("userId") : null;
        Integer skip = r.id("id");
        List<Row> l = st.newest("answer", a -> (pid == null ? is(a, "userId", author) && (a.i("isAnonymous") == 0 || author.equals(viewer))
                : a.i("problemId") == pid && st.live("problem", pid) != null) && !is(a, "id", skip));
        if (r.flag("isSort")) {
            l.sort(Comparator.comparingInt((Row a) -> -agrees("answer", a)));
        }
        List<Map<String, Object>> views = l.stream().map(a -> st.answer(a, viewer, false)).collect(Collectors.toList());
        if (skip != null) {
            return Store.okTotal(views.size(), obj("arraylist", Store.pageData(r, views, true)));
        }
        return page(r, views);
    }

    private Object addAnswer(Req r) {
        int actor = r.needId("userId");
        Row p = st.live("problem", r.needId("problemId"));
        if (p == null) {
            throw new ApiError(Store.DELETED, "该问题已被删除");
        }
        st.checkBlack(p.i("userId"), actor);
        Row a = st.insert("answer", "userId", actor, "problemId", p.i("id"), "content", r.s("content"), "image", r.s("image"),
                "isAnonymous", r.i("isAnonymous", 0));
        st.notify(p.i("userId"), actor, "operation", "answer", "type", "problem", "typeId", String.valueOf(p.i("id")),
                "operationId", String.valueOf(a.i("id")), "problemId", String.valueOf(p.i("id")), "title", p.s("title"),
                "content", "回答了你的问题", "digest", Store.digest(r.s("content")));
        return ok(obj("answer", st.answer(a, actor, true)));
    }

    private Object updateAnswer(Req r) {
        Row a = live(r, "answer");
        if (r.flag("deleted")) {
            a.put("deleted", 1);
            return ok(obj("answer", obj("id", a.i("id"))));
        }
        Row p = st.get("problem", a.i("problemId"));
        st.checkBlack(p == null ? 0 : p.i("userId"), r.id("userId"));
        if (r.p.containsKey("content")) {
            a.put("content", r.s("content"));
        }
        if (r.s("image") != null) {
            a.put("image", r.s("image"));
        }
        a.put("isAnonymous", r.i("isAnonymous", a.i("isAnonymous")));
        return ok(obj("answer", st.answer(a, r.id("userId"), true)));
    }

    // ---- articles, dynamics, stories ----

    private Object publishes(Req r, String types, boolean hot) {
        Integer userId = r.id("userId");
        List<Row> l = st.newest("publish", x -> is(x, "types", types) && (userId == null || is(x, "userId", userId)));
        if (hot) {
            l.sort(Comparator.comparingInt((Row x) -> -agrees(types, x)));
        }
        Integer viewer = r.id("uid") != null ? r.id("uid") : userId;
        return page(r, l.stream().map(x -> st.publish(x, viewer, false)).collect(Collectors.toList()));
    }

    /** A comment or reply is deleted only by its author. */
    private static Row own(Req r, Row x) {
        if (!is(x, "userId", r.id("userId"))) {
            throw err("只能删除自己的评论");
        }
        return x;
    }

        private Object addPublish(Req r) {
        int actor = r.needId("userId");
        if (r.s("content") == null && r.s("image") == null) {
            throw err("内容不能为空");
        }
        Row x = st.insert("publish", "userId", actor, "types", r.s("types") == null ? "dynamic" : r.s("types"),
                "title", r.s("title"), "content", r.s("content"), "image", r.s("image"),
                "latitude", r.s("latitude"), "longitude", r.s("longitude"));
        return ok(obj("publish", st.publish(x, actor, true)));
    }

    private Object updatePublish(Req r) {
        Row x = live(r, "publish");
        if (r.flag("deleted")) {
            x.put("deleted", 1);
            return ok(obj("publish", obj("id", x.i("id"))));
        }
        for (String k : new String[]{"title", "content", "image"}) {
            if (r.s(k) != null) {
                x.put(k, r.s(k));
            }
        }
        return ok(obj("publish", st.publish(x, r.id("userId"), true)));
    }

    private Object storyDetail(Req r) {
        Row s = live(r, "story");
        s.put("pvCount", s.i("pvCount") + 1);
        Row album = st.get("album", s.i("albumId"));
        if (album != null) {
            album.put("playCount", album.i("playCount") + 1);
        }
        return ok(obj("story", st.story(s, r.id("uid"))));
    }

    private Object albumStories(Req r) {
        int albumId = live(r, "album").i("id");
        List<Row> l = st.rows("story", s -> s.i("albumId") == albumId);
        return page(r, (r.i("albumSort", 3) == 2 ? Store.reversed(l) : l).stream()
                .map(s -> st.story(s, r.id("uid"))).collect(Collectors.toList()));
    }

    private Object everyMusic(Req r) {
        Row e = st.first("everymusic", x -> true);
        if (e == null) {
            throw err("暂无每日一听");
        }
        List<Map<String, Object>> stories = new ArrayList<>();
        for (String id : e.s("storyIds").split(",")) {
            Row s = st.live("story", Store.toInt(id, -1));
            if (s != null) {
                stories.add(st.story(s, r.id("uid")));
            }
        }
        return ok(obj("everymusic", obj("id", e.i("id"), "title", e.s("title"), "name", e.s("name"),
                "image", st.abs(e.s("image")), "storyList", stories)));
    }

    // ---- comments and replies ----

    private Object comments(Req r) {
        List<Row> l = st.newest("comment", c -> is(c, "type", r.need("type")) && is(c, "typeId", r.needId("typeId")));
        if (r.flag("isSort")) {
            l.sort(Comparator.comparingInt((Row c) -> -agrees("comment", c)));
        }
        return page(r, l.stream().map(c -> st.comment(c, r.id("uid"))).collect(Collectors.toList()));
    }

    private Object addComment(Req r) {
        int actor = r.needId("userId");
        String type = r.need("type");
        Row target = st.content(type, r.needId("typeId"));
        if (target == null) {
            throw new ApiError(Store.DELETED, "该内容已被删除");
        }
        st.checkBlack(target.i("userId"), actor);
        Row c = st.insert("comment", "userId", actor, "type", type, "typeId", target.i("id"), "content", r.need("content"));
        st.notify(target.i("userId"), actor, "operation", "comment", "type", type, "typeId", String.valueOf(target.i("id")),
                "operationId", String.valueOf(c.i("id")), "problemId", "answer".equals(type) ? target.s("problemId") : null,
                "title", st.titleOf(type, target), "content", c.s("content"), "digest", Store.digest(target.s("content")));
        return ok(obj("comment", st.comment(c, actor)));
    }

    private Object addReply(Req r) {
        int actor = r.needId("userId");
        Row c = st.live("comment", r.needId("commentId"));
        if (c == null) {
            throw new ApiError(Store.DELETED, "该评论已被删除");
        }
        int target = r.id("replyUserId") != null ? r.id("replyUserId") : c.i("userId");
        st.checkBlack(target, actor);
        Row u = st.get("user", target);
        Row x = st.insert("reply", "commentId", c.i("id"), "userId", actor, "replyUserId", target,
                "replyUserName", u != null ? u.s("name") : r.s("replyUserName"), "content", r.need("content"));
        st.notify(target, actor, "operation", "comment", "type", "comment", "typeId", String.valueOf(c.i("id")),
                "operationId", String.valueOf(x.i("id")), "title", Store.digest(c.s("content")), "content", x.s("content"), "digest", "");
        return ok(obj("reply", st.reply(x, actor)));
    }

    // ---- discovery ----

    private Object discover(Req r) {
        Integer viewer = r.id("uid");
        List<Row> topics = st.rows("topic", t -> true);
        topics.sort(Comparator.comparingInt((Row t) -> -t.i("isHot")).thenComparingInt(t -> t.i("id")));
        List<Map<String, Object>> feed = feed(viewer, x -> true, false);
        Map<String, Object> pageTopic = Store.pageData(params(1, 10), topics.stream().map(t -> st.topic(t, viewer)).collect(Collectors.toList()), false);
        int pageNum = Math.max(1, r.i("pageNum", 1));
        @SuppressWarnings("unchecked")
        List<Object> items = (List<Object>) Store.pageData(params(pageNum, 10), feed, false).get("result");
        if (pageNum == 1 && !topics.isEmpty()) {
            items.add(Math.min(2, items.size()), obj("id", 0, "discoverType", "topic", "title", "热门话题", "actionStateMsg", obj(),
                    "subjectList", topics.stream().limit(6).map(t -> st.topic(t, viewer)).collect(Collectors.toList())));
        }
        return Store.okTotal(feed.size(), obj("hashmap", obj("pageDiscover", items, "pageTopic", pageTopic, "pageNum", pageNum)));
    }

    private static Req params(int pageNum, int pageSize) {
        Req q = new Req();
        q.p.put("pageNum", String.valueOf(pageNum));
        q.p.put("pageSize", String.valueOf(pageSize));
        return q;
    }

    /** Questions, answers, articles (and with all, dynamics and stories) of the users passing the test, newest first. */
    private List<Map<String, Object>> feed(Integer viewer, Predicate<Integer> users, boolean all) {
        List<Row> l = new ArrayList<>();
        List<String> types = new ArrayList<>();
        for (String table : new String[]{"problem", "answer", "publish", "story"}) {
            for (Row x : st.rows(table, x -> users.test(x.i("userId")) && x.i("isAnonymous") == 0)) {
                String type = "publish".equals(table) ? x.s("types") : table;
                if (all || !"dynamic".equals(type) && !"story".equals(type)) {
                    l.add(x);
                    types.add(type);
                }
            }
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < l.size(); i++) {
            order.add(i);
        }
        order.sort(Comparator.comparingLong(i -> -l.get(i).l("createTime")));
        return order.stream().map(i -> st.item(types.get(i), l.get(i), viewer)).collect(Collectors.toList());
    }

    private Object timeline(Req r) {
        Integer viewer = r.id("uid");
        Integer userId = r.id("userId");
        int type = r.i("type", 0);
        Predicate<Integer> users = type == 2 ? u -> u.equals(userId)
                : type == 1 ? u -> viewer != null && (u.equals(viewer) || st.follows(viewer, u)) : u -> true;
        return page(r, feed(viewer, users, true));
    }

    private Map<String, Object> special(Row s) {
        return obj("id", s.i("id"), "name", s.s("name"), "image", st.abs(s.s("image")), "introduce", s.s("introduce"),
                "onlookersSum", s.i("onlookersSum"), "sysOnlookersSum", s.i("sysOnlookersSum"));
    }

    private Object specialInfo(Req r) {
        Row s = st.get("special", r.needId("specialId"));
        if (s == null) {
            throw err("专题不存在");
        }
        s.put("onlookersSum", s.i("onlookersSum") + 1);
        List<Map<String, Object>> items = new ArrayList<>();
        for (String ref : s.s("items").split(",")) {
            String[] kv = ref.split(":");
            Row x = st.content(kv[0], Store.toInt(kv[1], -1));
            if (x != null) {
                Map<String, Object> item = st.item(kv[0], x, r.id("uid"));
                if ("topic".equals(kv[0])) {
                    // the list shows a topic as a strip of its subjectList
                    item.put("subjectList", java.util.Collections.singletonList(st.topic(x, r.id("uid"))));
                }
                items.add(item);
            }
        }
        return Store.okTotal(items.size(), obj("hashmap", obj("specialTopic", special(s), "infoPage", Store.pageData(r, items, false))));
    }

    /** Official notices: pages count from the newest, each page is listed oldest first; past the end the result is null. */
    private Object officialNotices(Req r) {
        List<Map<String, Object>> all = st.newest("notice", n -> true).stream().map(st::plain).collect(Collectors.toList());
        Map<String, Object> data = Store.pageData(r, all, true);
        @SuppressWarnings("unchecked")
        List<Object> result = (List<Object>) data.get("result");
        if (result != null) {
            data.put("result", Store.reversed(result));
        }
        return Store.okTotal(all.size(), obj("arraylist", data));
    }

    private Object search(Req r) {
        String key = r.s("title") == null ? "" : r.s("title");
        Integer viewer = r.id("uid");
        String type = r.need("type");
        List<Map<String, Object>> out;
        switch (type) {
            case "answer":
                out = st.newest("answer", a -> a.i("isAnonymous") == 0 && st.live("problem", a.i("problemId")) != null
                        && matches(key, a.s("content"), st.get("problem", a.i("problemId")).s("title")))
                        .stream().map(a -> st.answer(a, viewer, false)).collect(Collectors.toList());
                break;
            case "problem":
                out = st.newest("problem", p -> matches(key, p.s("title"), p.s("content")))
                        .stream().map(p -> st.problem(p, viewer, false)).collect(Collectors.toList());
                break;
            case "topic":
                out = st.rows("topic", t -> matches(key, t.s("topicName"), t.s("topicDesc")))
                        .stream().map(t -> st.topic(t, viewer)).collect(Collectors.toList());
                break;
            case "user":
                out = st.rows("user", u -> matches(key, u.s("name"), u.s("introduce")))
                        .stream().map(u -> st.user(u, viewer)).collect(Collectors.toList());
                break;
            default:
                out = st.newest("publish", x -> is(x, "types", type) && matches(key, x.s("title"), x.s("content")))
                        .stream().map(x -> st.publish(x, viewer, false)).collect(Collectors.toList());
        }
        return page(r, out);
    }

    private Object upload(Req r) {
        String field = r.files.containsKey("Filedata") ? "Filedata" : r.files.keySet().stream().findFirst().orElse(null);
        if (field == null) {
            throw err("上传失败：没有文件");
        }
        String file = r.fileNames.get(field);
        String ext = file != null && file.lastIndexOf('.') >= 0 ? file.substring(file.lastIndexOf('.')).toLowerCase() : ".jpg";
        String name = (st.uploads.size() + 1) + "_" + Long.toString(System.currentTimeMillis(), 36) + ext;
        st.uploads.put(name, r.files.get(field));
        return ok(obj("hashmap", obj("imgurl", st.origin + "/upload/" + name)));
    }
}
