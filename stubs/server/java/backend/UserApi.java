// Stand-in for the app's backend server (which can't be had): the /moli_mine_consumer paths
// (accounts, profiles, photo albums, collections, actions, follows, black list, reports, history, help).
package backend;

import backend.Store.ApiError;
import backend.Store.Row;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import static backend.Store.err;
import static backend.Store.is;
import static backend.Store.obj;
import static backend.Store.ok;
import static backend.Store.page;

final class UserApi {
    private final Store st;
    private final SecureRandom random = new SecureRandom();

    UserApi(Store st) {
        this.st = st;
    }

    void register(Map<String, Function<Req, Object>> m) {
        String p = "/moli_mine_consumer/";
        m.put(p + "v1/login/loginSelective", this::login);
        m.put(p + "v1/login/registerSelective", this::regist);
        m.put(p + "v1/login/getPhoneAuth", this::phoneAuth);
        m.put(p + "v1/login/checkPhoneAuthCommon", this::checkPhoneAuth);
        m.put(p + "v1/login/resetPasswordSelective", this::resetPassword);
        m.put(p + "v1/user/selectByPrimaryKey", r -> ok(obj("user", st.user(user(r.needId("id")), r.id("uid")))));
        m.put(p + "v1/user/updateByPrimaryKeySelective", this::updateUser);
        m.put(p + "v1/photo/selectAllPhotoByUserId", r -> Store.array(st.rows("photo", x -> is(x, "userId", r.id("userId")))
                .stream().map(this::photo).collect(Collectors.toList())));
        m.put(p + "v1/photo/insertSelective", r -> ok(obj("photo", photo(st.insert("photo", "userId", r.needId("userId"), "image", r.s("image"))))));
        m.put(p + "v1/photo/updateByPrimaryKeySelective", this::updatePhoto);
        m.put(p + "v1/collent/insertSelective", this::collect);
        m.put(p + "v1/collent/updateByPrimaryKeySelective", r -> ok(obj("collent", obj("id", delete(r, "collent", "type", "typeId")))));
        m.put(p + "v1/collent/selectAllCollentTypeInfo", r -> page(r, items(r, "collent")));
        m.put(p + "v1/action/insertSelective", this::action);
        m.put(p + "v1/action/updateByPrimaryKeySelective", r -> ok(obj("action", obj("id", delete(r, "action", "type", "typeId", "actionType")))));
        m.put(p + "v1/action/selectInvitationProblemListByUserId", this::invitedProblems);
        m.put(p + "v1/concern/insertSelective", this::concern);
        m.put(p + "v1/concern/updateByPrimaryKeySelective", r -> ok(obj("concern", obj("id", delete(r, "concern", "concernType", "concernId")))));
        m.put(p + "v1/concern/selectAllConcernByConcern", this::concerns);
        m.put(p + "v1/concern/selectFriendByUserId", this::friends);
        m.put(p + "v1/concern/selectAllUserAdeptTopic", r -> page(r, adeptTopics(r.id("userId")).stream()
                .map(t -> st.topic(t, r.id("userId"))).collect(Collectors.toList())));
        m.put(p + "v1/concern/selectUserAdeptTopicProblemList", this::adeptProblems);
        m.put(p + "v1/concern/selectAdeptTopicAllUserByproblemId", this::inviteCandidates);
        m.put(p + "v1/concern/selectFriendByInvitation", this::inviteFriends);
        m.put(p + "v1/concern/selectOfficialConcern", r -> Store.array(st.rows("service", x -> true).stream().map(st::plain).collect(Collectors.toList())));
        m.put(p + "concern/v1.1/insertSelectiveV1Dot1", this::followUser);
        m.put(p + "concern/v1.1/updateByPrimaryKeySelectiveV1Dot1", r -> {
            st.unfollow(r.needId("userId"), "user", r.needId("concernId"));
            return friend(r);
        });
        m.put(p + "concern/v1.1/selectFriendByUserIdAndConcernId", this::friend);
        m.put(p + "concern/v1.1/insertSelectiveBlack", this::black);
        m.put(p + "concern/v1.1/updateSelectiveBlack", r -> {
            st.rows("black", b -> b.i("userId") == r.needId("userId") && is(b, "concernId", r.needId("concernId")))
                    .forEach(b -> b.put("deleted", 1));
            return friend(r);
        });
        m.put(p + "v1/flower/insertSelective", r -> ok(obj("flower", obj("id", st.insert("flower", "userId", r.needId("userId"),
                "collectUserId", r.needId("collectUserId"), "type", r.s("type"), "typeId", r.id("typeId")).i("id")))));
        m.put(p + "v1/report/insertSelective", this::report);
        m.put(p + "v1/skim/insertSelective", this::skim);
        m.put(p + "v1/skim/selectAllSkim", r -> page(r, items(r, "skim")));
        m.put(p + "help/v1.3.0/selectAllHelp", r -> Store.array(st.rows("help", x -> true).stream().map(st::plain).collect(Collectors.toList())));
    }

    private Row user(int id) {
        Row u = st.get("user", id);
        if (u == null) {
            throw err("用户不存在");
        }
        return u;
    }

    // ---- accounts ----

    private Object login(Req r) {
        int platformType = r.i("platformType", 0);
        if (platformType == 0) {
            Row u = st.userByPhone(r.need("phone"));
            if (u == null) {
                throw err("该手机号尚未注册");
            }
            if (u.s("password") == null || !u.s("password").equalsIgnoreCase(r.need("password"))) {
                throw err("密码错误");
            }
            return ok(st.session(u, 1));
        }
        Row u = st.userByThird(platformType, r.need("platformUid"));
        if (u == null || u.s("phone") == null) {
            return ok(obj("hashmap", obj("phoneState", 0)));
        }
        return ok(st.session(u, 1));
    }

    private Object regist(Req r) {
        int platformType = r.i("platformType", 0);
        String phone = r.s("phone");
        String platformUid = r.s("platformUid");
        if (platformType == 0) {
            r.need("password");
            st.checkCode(r.need("phone"), r.s("authNum"));
            if (st.userByPhone(phone) != null) {
                throw new ApiError(Store.BOUND, "该手机号已注册");
            }
        } else {
            Row bound = st.userByThird(platformType, r.need("platformUid"));
            if (bound != null) {
                return ok(st.session(bound, 1));
            }
            if (phone != null) {
                st.checkCode(phone, r.s("authNum"));
            }
        }
        Row u = st.userByPhone(phone);
        if (u == null) {
            u = st.insert("user", "phone", phone, "password", r.s("password"), "platformMark", r.s("platformMark"),
                    "image", r.s("image"), "sex", r.i("sex", 0), "age", r.i("age", 0), "constellation", r.s("constellation"),
                    "introduce", r.s("introduce"), "job", r.s("job"), "address", r.s("address"),
                    "birthday", Store.birthday(r.s("birthday")), "levelId", 1);
            u.put("name", r.s("name") != null ? r.s("name") : "茉莉用户" + u.i("id"));
        }
        if (platformType != 0) {
            u.put("third" + platformType, platformUid);
        }
        return ok(st.session(u, 1));
    }

    private Object phoneAuth(Req r) {
        String phone = r.need("phone");
        int functionType = r.i("functionType", 0);
        Row u = st.userByPhone(phone);
        if (functionType == 0 && u != null) {
            throw new ApiError(Store.BOUND, "该手机号已注册");
        }
        if (functionType == 1 && u == null) {
            throw err("该手机号尚未注册");
        }
        if (functionType == 2 && u != null && st.hasThird(u)) {
            throw new ApiError(Store.BOUND, "该手机已经被绑定");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        st.codes.put(phone + "/" + functionType, code);
        return ok(obj("hashmap", obj("phoneauth", code)));
    }

    private Object checkPhoneAuth(Req r) {
        String phone = r.need("phone");
        st.checkCode(phone, r.s("authNum"));
        Row u = st.userByPhone(phone);
        if (u == null || r.i("functionType", 0) != 2) {
            return ok(obj("hashmap", obj("phoneState", u == null ? 0 : 1)));
        }
        return st.hasThird(u) ? ok(obj("hashmap", obj("phoneState", 2))) : ok(st.session(u, 1));
    }

    private Object resetPassword(Req r) {
        String phone = r.need("phone");
        st.checkCode(phone, r.s("authNum"));
        Row u = st.userByPhone(phone);
        if (u == null) {
            throw err("该手机号尚未注册");
        }
        u.put("password", r.need("password"));
        return ok(obj("hashmap", obj("phone", phone)));
    }

    private Object updateUser(Req r) {
        Row u = user(r.id("id") != null ? r.id("id") : r.needId("userId"));
        for (String k : new String[]{"name", "image", "constellation", "introduce", "job", "address"}) {
            if (r.s(k) != null) {
                u.put(k, r.s(k));
            }
        }
        if (r.i("age", 0) > 0) {
            u.put("age", r.i("age", 0));
        }
        if (r.s("birthday") != null) {
            u.put("birthday", Store.birthday(r.s("birthday")));
        }
        return ok(obj("user", st.user(u, u.i("id"))));
    }

    // ---- photo album ----

    private Map<String, Object> photo(Row x) {
        return obj("id", x.i("id"), "userId", x.i("userId"), "image", st.abs(x.s("image")), "imageUrl", st.images(x.s("image")),
                "createTime", x.l("createTime"));
    }

    private Object updatePhoto(Req r) {
        Row x = st.live("photo", r.needId("id"));
        if (x == null) {
            throw err("相册不存在");
        }
        x.put("image", r.s("image"));
        return ok(obj("photo", photo(x)));
    }

    // ---- collections, actions, history ----

    /** Soft-deletes the record with the given id, or else the caller's record matching the given keys. */
    private int delete(Req r, String table, String... keys) {
        Row x = st.live(table, r.id("id"));
        if (x == null) {
            x = st.first(table, c -> {
                boolean all = is(c, "userId", r.id("userId"));
                for (String k : keys) {
                    all &= is(c, k, r.s(k));
                }
                return all;
            });
        }
        if (x == null) {
            throw err("记录不存在");
        }
        x.put("deleted", 1);
        return x.i("id");
    }

    private Object collect(Req r) {
        int userId = r.needId("userId");
        String type = r.need("type");
        int typeId = r.needId("typeId");
        if (st.content(type, typeId) == null) {
            throw new ApiError(Store.DELETED, "内容已被删除");
        }
        Integer id = st.collentId(userId, type, typeId);
        if (id == null) {
            id = st.insert("collent", "userId", userId, "type", type, "typeId", typeId, "favoritesId", r.i("favoritesId", 1)).i("id");
        }
        return ok(obj("collent", obj("id", id)));
    }

    /** Collections or browse history of userId, newest first, as the views of the items they point to. */
    private List<Map<String, Object>> items(Req r, String table) {
        Integer userId = r.id("userId");
        String type = r.s("type");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Row x : Store.reversed(st.rows(table, c -> is(c, "userId", userId) && (type == null || is(c, "type", type))))) {
            Row c = st.content(x.s("type"), x.i("typeId"));
            if (c != null) {
                out.add(st.item(x.s("type"), c, userId));
            }
        }
        return out;
    }

    private Object skim(Req r) {
        int userId = r.needId("userId");
        String type = r.need("type");
        int typeId = r.needId("typeId");
        st.t("skim").values().removeIf(x -> x.i("userId") == userId && is(x, "type", type) && x.i("typeId") == typeId);
        return ok(obj("skim", obj("id", st.insert("skim", "userId", userId, "type", type, "typeId", typeId).i("id"))));
    }

    private Object report(Req r) {
        int userId = r.needId("userId");
        String type = r.need("type");
        String target = r.need("reportTypeId");
        if (st.first("report", x -> x.i("userId") == userId && is(x, "type", type) && is(x, "reportTypeId", target)) != null) {
            throw new ApiError(Store.REPORTED, "你已经举报过了");
        }
        return ok(obj("report", obj("id", st.insert("report", "userId", userId, "type", type, "reportTypeId", target).i("id"))));
    }

    private Object action(Req r) {
        int actor = r.needId("userId");
        String type = r.need("type");
        String actionType = r.need("actionType");
        int typeId = r.needId("typeId");
        Row target = st.content(type, typeId);
        if (target == null) {
            throw new ApiError(Store.DELETED, "内容已被删除");
        }
        int owner = target.i("userId");
        boolean invite = "invitation".equals(actionType);
        Integer invitee = invite ? (Integer) r.needId("invitationUserId") : null;
        if (invite) {
            st.checkBlack(invitee, actor);
        }
        Row a = st.first("action", x -> x.i("userId") == actor && is(x, "type", type) && x.i("typeId") == typeId
                && is(x, "actionType", actionType) && (!invite || is(x, "invitationUserId", invitee)));
        if (a == null) {
            a = st.insert("action", "userId", actor, "type", type, "typeId", typeId, "actionType", actionType,
                    "invitationUserId", invite ? invitee : owner, "authorId", owner);
            String opId = String.valueOf(a.i("id"));
            if ("agree".equals(actionType)) {
                String what = "answer".equals(type) ? "回答" : "publish".equals(type) ? "文章" : "dynamic".equals(type) ? "动态"
                        : "story".equals(type) ? "故事" : "评论";
                st.notify(owner, actor, "operation", "action", "actionType", "agree", "type", type, "typeId", String.valueOf(typeId),
                        "operationId", opId, "problemId", "answer".equals(type) ? target.s("problemId") : null,
                        "title", st.titleOf(type, target), "content", "赞了你的" + what, "digest", Store.digest(target.s("content")));
            } else if (invite) {
                st.notify(invitee, actor, "operation", "action", "actionType", "invitation", "type", type, "typeId", String.valueOf(typeId),
                        "operationId", opId, "problemId", String.valueOf(typeId), "title", st.titleOf(type, target),
                        "content", "邀请你回答问题", "digest", Store.digest(target.s("content")));
            }
        }
        return ok(obj("action", obj("id", a.i("id"))));
    }

    /** The questions the user was invited to, newest invitation first, each with its inviter as userMsg. */
    private Object invitedProblems(Req r) {
        Integer userId = r.id("userId");
        Map<Integer, Row> invitations = new LinkedHashMap<>();
        Store.reversed(st.rows("action", a -> is(a, "actionType", "invitation") && is(a, "invitationUserId", userId)))
                .forEach(a -> invitations.putIfAbsent(a.i("typeId"), a));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Row a : invitations.values()) {
            Row p = st.live("problem", a.i("typeId"));
            if (p != null) {
                Map<String, Object> problem = st.problem(p, userId, false);
                problem.put("userMsg", st.user(st.get("user", a.i("userId")), userId));
                out.add(problem);
            }
        }
        return page(r, out);
    }

    // ---- follows ----

    private Object concern(Req r) {
        int actor = r.needId("userId");
        String type = r.need("concernType");
        int target = r.needId("concernId");
        if ("user".equals(type)) {
            user(target);
            st.checkBlack(target, actor);
        } else if (st.get("problem".equals(type) ? "problem" : "topic", target) == null) {
            throw err("关注的内容不存在");
        }
        return ok(obj("concern", obj("id", st.follow(actor, type, target).i("id"))));
    }

    private Map<String, Object> followUser(Integer viewer, Row u) {
        return obj("userMsg", st.user(u, viewer), "friendType", st.friendType(viewer, u.i("id")));
    }

    private Object concerns(Req r) {
        Integer userId = r.id("userId");
        Integer viewer = r.id("uid");
        String type = r.need("concernType");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Row c : st.newest("concern", c -> is(c, "userId", userId) && is(c, "concernType", type))) {
            Row x = st.live("user".equals(type) ? "user" : "problem".equals(type) ? "problem" : "topic", c.i("concernId"));
            if (x != null) {
                out.add("user".equals(type) ? followUser(viewer, x)
                        : "problem".equals(type) ? obj("problem", st.problem(x, viewer, false)) : obj("topic", st.topic(x, viewer)));
            }
        }
        return page(r, out);
    }

    private List<Row> friendsOf(int userId) {
        return st.newest("user", u -> st.follows(userId, u.i("id")) && st.follows(u.i("id"), userId));
    }

    private Object friends(Req r) {
        Integer userId = r.id("userId");
        Integer viewer = r.id("uid");
        int type = r.i("type", 1);
        List<Row> users = new ArrayList<>();
        if (userId != null && type == 1) {
            users = friendsOf(userId);
        } else if (userId != null) {
            for (Row c : st.newest(type == 2 ? "concern" : "black", c -> type == 2
                    ? c.i("concernId") == userId && is(c, "concernType", "user") : c.i("userId") == userId)) {
                Row u = st.get("user", type == 2 ? c.i("userId") : c.i("concernId"));
                if (u != null) {
                    users.add(u);
                }
            }
        }
        return page(r, users.stream().map(u -> followUser(viewer, u)).collect(Collectors.toList()));
    }

    private Map<String, Object> friend(Req r) {
        return ok(obj("friend", obj("friendType", st.friendType(r.needId("userId"), r.needId("concernId")),
                "concernId", r.needId("concernId"))));
    }

    private Object followUser(Req r) {
        int actor = r.needId("userId");
        int target = r.needId("concernId");
        user(target);
        st.checkBlack(target, actor);
        st.follow(actor, "user", target);
        return friend(r);
    }

    private Object black(Req r) {
        int actor = r.needId("userId");
        int target = r.needId("concernId");
        user(target);
        if (!st.blacked(actor, target)) {
            st.insert("black", "userId", actor, "concernId", target);
        }
        st.unfollow(actor, "user", target);
        st.unfollow(target, "user", actor);
        return friend(r);
    }

    // ---- good-at topics and invitations ----

    private List<Row> adeptTopics(Integer userId) {
        List<Row> out = new ArrayList<>();
        st.rows("concern", c -> is(c, "userId", userId) && is(c, "concernType", "adept_topic")).forEach(c -> {
            Row t = st.get("topic", c.i("concernId"));
            if (t != null) {
                out.add(t);
            }
        });
        return out;
    }

    private Object adeptProblems(Req r) {
        Integer userId = r.id("userId");
        List<Row> topics = adeptTopics(userId);
        List<Map<String, Object>> list = st.newest("problem", p -> topics.stream().anyMatch(t -> Store.inTopic(p, t.i("id"))))
                .stream().map(p -> st.problem(p, userId, false)).collect(Collectors.toList());
        Map<String, Object> env = page(r, list);
        @SuppressWarnings("unchecked")
        Map<String, Object> arraylist = (Map<String, Object>) ((Map<String, Object>) env.get("res")).get("arraylist");
        arraylist.put("map", obj("adeptTopicCount", topics.size()));
        return env;
    }

    private Map<String, Object> inviteRow(Row u, Integer viewer, int problemId) {
        Map<String, Object> m = st.user(u, viewer);
        m.put("userMsg", st.user(u, viewer));
        m.put("invitationStart", viewer == null ? null : st.firstId("action", a -> is(a, "userId", viewer)
                && is(a, "actionType", "invitation") && a.i("typeId") == problemId && is(a, "invitationUserId", u.i("id"))));
        return m;
    }

    private Row problem(Req r) {
        Row p = st.live("problem", r.needId("problemId"));
        if (p == null) {
            throw new ApiError(Store.DELETED, "该问题已被删除");
        }
        return p;
    }

    private Object inviteCandidates(Req r) {
        Integer viewer = r.id("userId");
        Row p = problem(r);
        List<Row> topics = st.topicsOf(p.s("topicIds"));
        List<Row> users = st.rows("user", u -> !is(u, "id", viewer) && u.i("id") != p.i("userId")
                && topics.stream().anyMatch(t -> st.concernId(u.i("id"), "adept_topic", t.i("id")) != null));
        return page(r, users.stream().map(u -> inviteRow(u, viewer, p.i("id"))).collect(Collectors.toList()));
    }

    private Object inviteFriends(Req r) {
        Integer viewer = r.id("userId");
        Row p = problem(r);
        List<Row> users = viewer == null ? new ArrayList<>() : friendsOf(viewer);
        return page(r, users.stream().map(u -> inviteRow(u, viewer, p.i("id"))).collect(Collectors.toList()));
    }
}
