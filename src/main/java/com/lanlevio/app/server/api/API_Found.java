/*
 * Sends the app's explore and discover requests (questions, answers, comments, replies, topics,
 * stories, articles and dynamics) through NetworkInterface. Each public method builds one URL by
 * putting API_FOUND_SCHEME in front of a fixed path, fills a HashMap of query or form parameters,
 * and hands it to NetworkInterface.ins().connected together with the caller's tag and
 * ResponseCallback. Whatever the server returns goes to that callback, not to a return value.
 * API_FOUND_SCHEME is the one piece of shared state; ins() sets it once from RT.HOST before the
 * single instance exists, so callers must go through ins() before any request method.
 */
package com.lanlevio.app.server.api;

import android.text.TextUtils;

import com.application.library.net.ResponseCallback;
import com.lzy.okhttputils.cache.CacheMode;
import com.lanlevio.app.RT;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.net.HttpMethod;
import com.lanlevio.app.server.net.NetworkInterface;

import java.util.HashMap;

public class API_Found {
    /**
     * The single instance, created lazily by ins(). It is volatile so the double-checked locking
     * in ins() is sound: a thread that sees a non-null value also sees the fully built object and
     * the scheme written before it.
     */
    private volatile static API_Found api = null;
    /**
     * Base address put in front of every path. It is written only inside the locked branch of
     * ins(), just before the volatile write of api. Any thread that later reads a non-null api
     * therefore sees the scheme that matches RT.HOST.
     */
    private static String API_FOUND_SCHEME = "";
    /**
     * Path for paged comment lists, used by getCommentList. Unlike most paths below it is public,
     * so other classes can refer to it as well.
     */
    public static final String GET_COMMENT_LIST = "/moli_explore_consumer/v1/comment/selectPageByType";

    /**
     * Returns the shared instance, building it on the first call. The second null check inside the
     * synchronized block stops two threads that both passed the first check from each creating an
     * instance or choosing the scheme twice.
     */
    public static API_Found ins() {
        if (api == null) {
            synchronized (API_Found.class) {
                if (api == null) {
                    // RT.HOST is read only here, once per process, so changing it after the first
                    // ins() call does not change the scheme. A value outside the three listed
                    // cases leaves API_FOUND_SCHEME at its initial value.
                    switch (RT.HOST) {
                        case DEVELOP:
                            API_FOUND_SCHEME = "http://192.168.1.28:8084";
                            break;
                        case DEBUG:
                            API_FOUND_SCHEME = "";
                            break;
                        case PUBLISH:
                            API_FOUND_SCHEME = "";
                            break;
                        default:
                            break;
                    }
                    // The instance is assigned only after the scheme is set. Reordering these two
                    // steps would let another thread take the fast path and send requests before
                    // the scheme is in place.
                    api = new API_Found();
                }
            }
        }
        // Later calls return here straight after the unsynchronized first check and take no lock.
        return api;
    }

    /**
     * The constructor is private, so ins() is the only way to get an object and always sets the
     * scheme first.
     */
    private API_Found() {

    }

    /**
     * 话题基本信息接口
     */
    public static final String GET_TOPIC_DEITAL = "/moli_explore_consumer/v1/topic/selectByPrimaryKey";

    /**
     * 故事基本信息接口
     */
    public static final String GET_STORY_DEITAL = "/moli_explore_consumer/v1/story/selectByPrimaryKey";

    /**
     * 动态基本信息接口
     */
    public static final String GET_DYNAMIC_DETAIL_INFO = "/moli_explore_consumer/v1/publish/selectByPrimaryKey";

    /**
     * ai文详情基本信息接口
     */
    public static final String GET_ARTICLE_DETAIL_INFO = "/moli_explore_consumer/publish/v1.1/selectByPrimaryPublishKeyV1Dot1";


    /**
     * 问题基本信息接口
     */
    public static final String GET_PROBLEM_DETAIL = "/moli_explore_consumer//problem/v1.1/selectByPrimaryKeyProblemV1Dot1";

    /**
     * 问题对应答案的数据
     */
    public static final String GET_ANSWER_LIST = "/moli_explore_consumer/v1/answer/selectPageByProblemId";

    /**
     * 答案查看详情
     */
    public static final String GET_ANSWER_DETAIL = "/moli_explore_consumer/answer/v1.1/selectByPrimaryKeyAnswer";

    /**
     * 发表评论
     */
    public static final String ADD_COMMENT = "/moli_explore_consumer/v1/comment/insertSelective";



    /**
     * 话题下的相关话题
     */
    public static final String GET_RELATE_TOPIC = "/moli_explore_consumer/v1/topic/selectAllByPidTopic";


    /**
     * Paths from here to the end of the block are private. Several are reached through more than
     * one method, each sending a different parameter set to the same endpoint.
     */
    private static final String GET_NEW_PROBLEM_LIST = "/moli_explore_consumer/problem/v1.1/selectProblemNewestListByTopicIdV1Dot1";
    private static final String GET_HOT_PROBLEM_LIST = "/moli_explore_consumer/answer/v1.1/selectAnswerisHotListByTopicIdV1Dot1";
    /**
     * Shared by getProblemList (optional isHot), getProblemListBySearch (title plus viewer uid)
     * and getMyProblem (userId). The server tells these apart only by which keys are present.
     */
    private static final String GET_PROBLEM_LIST = "/moli_explore_consumer/v1/problem/selectPageByTopicId";
    private static final String GET_PROBLEM_DATA_LIST = "/moli_explore_consumer/problem/v1.3.0/selectNewHotProblem";
    private static final String PUBLISH_PROBLEM = "/moli_explore_consumer/v1/problem/insertSelective";
    private static final String PUBLISH_ANSWER = "/moli_explore_consumer/v1/answer/insertSelective";
    /**
     * Shared by getArticleList and getSomeOneArticleList. The second one always sends types as
     * "publish" and a fixed userId.
     */
    private static final String GET_ARTICLE_LIST = "/moli_explore_consumer/v1/publish/selectageBySortPublish";
    private static final String GET_ADVERTISEMENT_LIST = "/moli_discover_consumer/v1/advertisement/selectAllAdvertisement";
    /**
     * Used by both getStoryList and getSomeonStoryList. Only the second adds userId.
     */
    private static final String GET_STORY_LIST = "/moli_explore_consumer/v1/story/selectPageByTopicId";
    private static final String GET_SOMEONE_PROBLEM_LIST = "/moli_explore_consumer/problem/v1.3.0/selectMyProblem";
    private static final String GET_SPEAK_LIST = "/moli_explore_consumer/v1/publish/selectDynamicByUserId";
    /**
     * Used by getDynamicList, where the caller picks type, and by getSomeoneDynamicList, which
     * always sends type 2.
     */
    private static final String GET_DYNAMIC_LIST = "/moli_discover_consumer/v1/dynamic/selectDynamic";
    private static final String POST_DYNAMIC = "/moli_explore_consumer/v1/publish/insertSelective";
    private static final String GET_MY_ARTICLE = "/moli_explore_consumer/v1/publish/selectByUserIdPublish";
    private static final String DELETE_PUBLISH = "/moli_explore_consumer/v1/publish/updateByPrimaryKeySelective";
    private static final String GET_RECOMMAND_TOPIC = "/moli_explore_consumer/v1/topic/selectPageByTopic";
    private static final String GET_RECOMMAND_TOPIC_FOR_ASK_QUESTION = "/moli_explore_consumer/v1/topic/selectAllTopicByPage";
    /**
     * MODTIFY_ANSWER and DELETE_ANSWER hold the same path string. The requests differ only in
     * their parameters: deleteMyAnswer sends deleted=1, while modtifyAnswer sends content and the
     * anonymity flag.
     */
    private static final String MODTIFY_ANSWER = "/moli_explore_consumer/v1/answer/updateByPrimaryKeySelective";
    private static final String DELETE_ANSWER = "/moli_explore_consumer/v1/answer/updateByPrimaryKeySelective";
    private static final String DELETE_STORY = "/moli_explore_consumer/v1/story/updateByPrimaryKeySelective";
    private static final String GET_COMMENT_DETAIL = "/moli_explore_consumer/v1/comment/selectByPrimaryKey";
    private static final String GET_OFFIAIA_PUSH = "/moli_discover_consumer/v1/officialpush/selectAllPushInfoByPage";
    /**
     * Same path string as GET_ANSWER_LIST. getSomeOneAnswerList uses this constant and filters by
     * userId rather than problemId.
     */
    private static final String GET_NEXT_ANSWER = "/moli_explore_consumer/v1/answer/selectPageByProblemId";
    private static final String GET_REPLY_COMMENT = "/moli_explore_consumer/reply/v1/selectAllReplyByPage";
    private static final String ADD_REPLY = "/moli_explore_consumer/reply/v1/insertSelective";
    private static final String DELETE_REPLY = "/moli_explore_consumer/reply/v1/updateByPrimaryKeyDeleted";
    private static final String DELETE_PROBLEM = "/moli_explore_consumer/problem/v1.1/updateByKeyDeletedSelective";
    private static final String MODTIFY_PROBLEM = "/moli_explore_consumer/v1/problem/updateByPrimaryKeySelective";


    /**
     * AI文详情
     */
    public void getArticleDetailInfo(String tag, String aiArticleId, ResponseCallback callback) {
        // Detail lookups in this class share one pattern. The viewer's id goes in as "uid" only
        // when someone is logged in, and the target item's id always goes in as "id".
        String url = API_FOUND_SCHEME + GET_ARTICLE_DETAIL_INFO;
        HashMap<String, Object> params = new HashMap<>();
        // isLogin() is checked before getUserId(), so a logged-out viewer sends no uid key at all
        // rather than an empty or null one.
        if (UserManager.ins().isLogin()) {
            params.put("uid", UserManager.ins().getUserId());
        }
        params.put("id", aiArticleId);
        // Detail reads always use CacheMode.DEFAULT. Only the list methods that take a cacheMode
        // argument let the caller change caching.
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 动态详情
     */
    public void getDynamicDetailInfo(String tag, String dynamicId, ResponseCallback callback) {
        // Same request shape as getArticleDetailInfo, pointed at the dynamic detail path: optional
        // viewer uid plus the item id.
        String url = API_FOUND_SCHEME + GET_DYNAMIC_DETAIL_INFO;
        HashMap<String, Object> params = new HashMap<>();
        if (UserManager.ins().isLogin()) {
            params.put("uid", UserManager.ins().getUserId());
        }
        params.put("id", dynamicId);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 问题详情
     */
    public void getProblemDetailInfo(String tag, String problemId, ResponseCallback callback) {
        // Same request shape as the other detail lookups, with the problem id sent as "id".
        String url = API_FOUND_SCHEME + GET_PROBLEM_DETAIL;
        HashMap<String, Object> params = new HashMap<>();
        if (UserManager.ins().isLogin()) {
            params.put("uid", UserManager.ins().getUserId());
        }
        params.put("id", problemId);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }




    /**
     * 问题下已经回复的答案
     */
    public void getProblemAnswerInfo(String tag, String problemId, int currentPage, int pageSize, boolean isSort, ResponseCallback callback) {
        // Sends no viewer uid, unlike most read requests in this class. Paging goes in as pageNum
        // and pageSize exactly as given, with no range check.
        String url = API_FOUND_SCHEME + GET_ANSWER_LIST;
        HashMap<String, Object> params = new HashMap<>();
        params.put("problemId", problemId);
        params.put("pageNum", currentPage);
        params.put("pageSize", pageSize);
        // A boolean flag becomes the integer 1 when true and is left out entirely when false. The
        // server never sees isSort=0 from this method.
        if (isSort) {
            params.put("isSort", 1);
        }
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 答案的详细信息
     */
    public void getAnswerDetailInfo(String tag, String answerId, ResponseCallback callback) {
        // Same request shape as the other detail lookups, with the answer id sent as "id".
        String url = API_FOUND_SCHEME + GET_ANSWER_DETAIL;
        HashMap<String, Object> params = new HashMap<>();
        if (UserManager.ins().isLogin()) {
            params.put("uid", UserManager.ins().getUserId());
        }
        params.put("id", answerId);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 获取每一种评论列表
     */
    public void getCommentList(String tag, int isSort, String type, String typeId, int currentPage, int pageSize, ResponseCallback callback) {
        // Which kind of item the comments belong to is chosen by type plus typeId. isSort is an
        // int here and is always sent, unlike the boolean isSort flags elsewhere that are left out
        // when false.
        String url = API_FOUND_SCHEME + GET_COMMENT_LIST;
        HashMap<String, Object> params = new HashMap<>();
        if (UserManager.ins().isLogin()) {
            params.put("uid", UserManager.ins().getUserId());
        }
        params.put("type", type);
        params.put("isSort", isSort);
        params.put("typeId", typeId);
        params.put("pageNum", currentPage);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }


    /**
     * 发表评论
     */
    public void publishComment(String tag, String userId, String type, String typeId, String content, ResponseCallback callback) {
        // The author is passed in as userId by the caller instead of being read from UserManager.
        // The request goes out as a POST even if no one is logged in.
        String url = API_FOUND_SCHEME + ADD_COMMENT;
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("type", type);
        params.put("typeId", typeId);
        params.put("content", content);

        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 话题基本信息接口
     */
    public void getTopicDetail(String tag, String pid, ResponseCallback callback) {
        // Same request shape as the other detail lookups; the topic id passed as pid is sent as
        // "id".
        String url = API_FOUND_SCHEME + GET_TOPIC_DEITAL;
        HashMap<String, Object> params = new HashMap<>();
        if (UserManager.ins().isLogin()) {
            params.put("uid", UserManager.ins().getUserId());
        }
        params.put("id", pid);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 故事基本信息接口
     */
    public void getStoryDetail(String tag, String pid, ResponseCallback callback) {
        // Same request shape as getTopicDetail, pointed at the story detail path.
        String url = API_FOUND_SCHEME + GET_STORY_DEITAL;
        HashMap<String, Object> params = new HashMap<>();
        if (UserManager.ins().isLogin()) {
            params.put("uid", UserManager.ins().getUserId());
        }
        params.put("id", pid);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 描述：最新的问题的数据
     */
    public void getTopicLastProblemList(String tag, String topicId, int currentPage, int pageSize, ResponseCallback callback) {
        // Newest questions under one topic. There is no sort flag here; the endpoint path alone
        // selects the ordering.
        String url = API_FOUND_SCHEME + GET_NEW_PROBLEM_LIST;
        HashMap<String, Object> params = new HashMap<>();
        params.put("topicId", topicId);
        params.put("pageNum", currentPage);
        params.put("pageSize", pageSize);

        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 描述：热门问题的数据
     */
    public void getTopicHotProblemList(String tag, String topicId, int currentPage, int pageSize, ResponseCallback callback) {
        String url = API_FOUND_SCHEME + GET_HOT_PROBLEM_LIST;
        HashMap<String, Object> params = new HashMap<>();
        // isSort is always 1 for this hot list, whatever the caller wants. The hot/new choice is
        // made by picking this method over getTopicLastProblemList.
        params.put("isSort", 1);
        params.put("topicId", topicId);
        params.put("pageNum", currentPage);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 获取话题下的相关话题
     */
    public void getRelateTopics(String tag, String relateTheme, ResponseCallback callback) {
        String url = API_FOUND_SCHEME + GET_RELATE_TOPIC;
        HashMap<String, Object> params = new HashMap<>();
        // relateTheme is sent unchanged under the plural key "ids". Any joining of several ids is
        // left to the caller.
        params.put("ids", relateTheme);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 描述：获取问题列表
     */
    public void getProblemList(String tag, boolean isHot, int currentPage, int pageSize, ResponseCallback callback) {
        String url = API_FOUND_SCHEME + GET_PROBLEM_LIST;
        HashMap<String, Object> params = new HashMap<>();
        // isHot=1 is sent only for true. False sends no isHot key, so the server's default
        // ordering applies.
        if (isHot) {
            params.put("isHot", 1);
        }
        params.put("pageNum", currentPage);
        params.put("pageSize", pageSize);

        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 描述：获取最新或热门问题列表
     */
    public void getNewProblemList(String tag, boolean isHot, int currentPage, int pageSize, ResponseCallback callback) {
        // Same parameters as getProblemList but a different endpoint. The caller picks between
        // them by method, not by flag.
        String url = API_FOUND_SCHEME + GET_PROBLEM_DATA_LIST;
        HashMap<String, Object> params = new HashMap<>();
        if (isHot) {
            params.put("isHot", 1);
        }
        params.put("pageNum", currentPage);
        params.put("pageSize", pageSize);

        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * Keyword search over the shared problem list path. The keywords go in as "title", and the
     * viewer uid is added when logged in.
     */
    public void getProblemListBySearch(String tag, String keyWords, int pageNum, int pageSize, ResponseCallback callback) {
        String url = API_FOUND_SCHEME + GET_PROBLEM_LIST;
        HashMap<String, Object> params = new HashMap<>();
        if (UserManager.ins().isLogin()) {
            params.put("uid", UserManager.ins().getUserId());
        }
        params.put("title", keyWords);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 发布问题
     */
    public void publishProblem(String tag, String topicIds, String title, String content, String image
            , boolean isAnonymous, ResponseCallback callback) {
        // Both publish methods send the author as userId only when logged in. Without login the
        // POST still goes out, just with no userId.
        String url = API_FOUND_SCHEME + PUBLISH_PROBLEM;
        HashMap<String, Object> params = new HashMap<>();
        if (UserManager.ins().isLogin()) {
            params.put("userId", UserManager.ins().getUserId());
        }
        params.put("topicIds", topicIds);
        // TextUtils.isEmpty is true for null and for a zero-length string. In either case the
        // title and image keys are left out.
        if (!TextUtils.isEmpty(title)) {
            params.put("title", title);
        }
        // content is always present in the body. An empty or null value becomes "", so the key
        // exists even when the user typed nothing.
        if (!TextUtils.isEmpty(content)) {
            params.put("content", content);
        } else {
            params.put("content", "");
        }
        if (!TextUtils.isEmpty(image)) {
            params.put("image", image);
        }
        // platform is fixed to "Android" for every question posted from here.
        params.put("platform", "Android");

        // Anonymity is always sent as 1 or 0, never left out, so the server gets an explicit
        // choice on every post.
        if (isAnonymous) {
            params.put("isAnonymous", 1);
        } else {
            params.put("isAnonymous", 0);

        }
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);
    }



    /**
     * 回答问题
     */
    public void publishAnswer(String tag, String problemId, String content, String headImage
            , boolean isAnonymous, ResponseCallback callback) {
        // Posts an answer to problemId. Only the logged-in user's id and the two optional fields
        // depend on runtime state.
        String url = API_FOUND_SCHEME + PUBLISH_ANSWER;
        HashMap<String, Object> params = new HashMap<>();
        if (UserManager.ins().isLogin()) {
            params.put("userId", UserManager.ins().getUserId());
        }
        params.put("problemId", problemId);
        // Both content and image are left out when null or empty. Unlike publishProblem, no empty
        // content string is put in their place.
        if(content!=null&&!TextUtils.isEmpty(content)){
            params.put("content", content);
        }
        if( headImage!=null&&!TextUtils.isEmpty(headImage)){
            params.put("image", headImage);
        }

        // Same mapping as publishProblem: true sends 1 and false sends 0.
        if (isAnonymous) {
            params.put("isAnonymous", 1);
        } else {
            params.put("isAnonymous", 0);

        }
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);
    }


    /**
     * 获取文章列表
     */
    public void getArticleList(String tag, String excludeType, boolean otherProblem, boolean isHot, boolean isSort, int currentPage, int pageSize, CacheMode cacheMode, ResponseCallback callback) {
        // The caller passes cacheMode, so list screens can choose caching per call instead of
        // using CacheMode.DEFAULT.
        String url = API_FOUND_SCHEME + GET_ARTICLE_LIST;
        HashMap<String, Object> params = new HashMap<>();
        // userId is added only when both conditions hold. For example, a logged-in user with
        // otherProblem=false sends no userId, and so does a logged-out user with
        // otherProblem=true.
        if (UserManager.ins().isLogin() && otherProblem) {
            params.put("userId", UserManager.ins().getUserId());
        }
        // excludeType is sent under the key "types" exactly as given.
        params.put("types", excludeType);
        params.put("pageNum", currentPage);
        params.put("pageSize", pageSize);
        // isHot and isSort are separate flags. Each becomes 1 only when true, so both can be sent
        // together.
        if (isHot) {
            params.put("isHot", 1);
        }
        if (isSort) {
            params.put("isSort", 1);
        }
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, cacheMode, false, callback);
    }

    /**
     * 获取广告列表
     */
    public void getAdvertisementList(String tag, final int type, CacheMode cacheMode, ResponseCallback callback) {
        // platform is fixed to "Android". type is the caller's int, always sent.
        String url = API_FOUND_SCHEME + GET_ADVERTISEMENT_LIST;
        HashMap<String, Object> params = new HashMap<>();
        params.put("platform", "Android");
        params.put("type", type);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, cacheMode, false, callback);

    }

    /**
     * 获取故事列表
     */
    public void getStoryList(String tag, int currentPage, int pageSize, CacheMode cacheMode, ResponseCallback callback) {
        // The plain story list takes no filter beyond paging, and its caching follows the caller's
        // cacheMode.
        String url = API_FOUND_SCHEME + GET_STORY_LIST;
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageNum", currentPage);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, cacheMode, false, callback);
    }

    /**
     * 获取其他人的故事列表
     */
    public void getSomeonStoryList(String tag, String userId, int currentPage, int pageSize, ResponseCallback callback) {
        // Same path as getStoryList with a userId filter added. It always uses CacheMode.DEFAULT
        // and has no cacheMode argument.
        String url = API_FOUND_SCHEME + GET_STORY_LIST;
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("pageNum", currentPage);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);

    }

    /**
     * 获取其他人的说说列表
     */
    public void getSomeoneSpeakList(String tag, String userId, int currentPage, int pageSize, CacheMode cacheMode, ResponseCallback callback) {
        // Both ids can appear here: "uid" is the viewer, added only when logged in, and "userId"
        // is the person whose posts are listed. type is always 2 for this request.
        String url = API_FOUND_SCHEME + GET_SPEAK_LIST;
        HashMap<String, Object> params = new HashMap<>();
        if (UserManager.ins().isLogin()) {
            params.put("uid", UserManager.ins().getUserId());
        }
        params.put("userId", userId);
        params.put("type", 2);
        params.put("pageNum", currentPage);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, cacheMode, false, callback);
    }

    /**
     * 获取动态列表
     */
    public void getDynamicList(String tag, final int type, int currentPage, int pageSize, CacheMode cacheMode, ResponseCallback callback) {
        // Caller-chosen type and cacheMode. The viewer uid is added only when logged in.
        String url = API_FOUND_SCHEME + GET_DYNAMIC_LIST;
        HashMap<String, Object> params = new HashMap<>();
        if (UserManager.ins().isLogin()) {
            params.put("uid", UserManager.ins().getUserId());
        }
        params.put("type", type);
        params.put("pageNum", currentPage);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, cacheMode, false, callback);
    }


    /**
     * 获取其他人的动态列表
     */
    public void getSomeoneDynamicList(String tag, String userId, int currentPage, int pageSize, CacheMode cacheMode, ResponseCallback callback) {
        // Same path as getDynamicList, with the owner's userId added and type always 2 instead of
        // a caller value.
        String url = API_FOUND_SCHEME + GET_DYNAMIC_LIST;
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        if (UserManager.ins().isLogin()) {
            params.put("uid", UserManager.ins().getUserId());
        }
        params.put("type", 2);
        params.put("pageNum", currentPage);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, cacheMode, false, callback);
    }

    /**
     * 发布动态
     */
    public void postDynamic(String tag, String title, String content, String image, String types, String latitude, String longitude, ResponseCallback callback) {
        // Only userId (when logged in) and types are unconditional. Each of the other fields is
        // left out when null or empty.
        String url = API_FOUND_SCHEME + POST_DYNAMIC;
        HashMap<String, Object> params = new HashMap<>();
        if (UserManager.ins().isLogin()) {
            params.put("userId", UserManager.ins().getUserId());
        }
        if (!TextUtils.isEmpty(title)) {
            params.put("title", title);
        }
        if (!TextUtils.isEmpty(content)) {
            params.put("content", content);
        }
        if (!TextUtils.isEmpty(image)) {
            params.put("image", image);
        }
        // types is put even when null. HashMap accepts a null value, and what happens to it on
        // send is up to NetworkInterface.
        params.put("types", types);
        // Coordinates arrive as strings and are sent only when non-empty, so a post without a
        // location has neither key.
        if (!TextUtils.isEmpty(latitude)) {
            params.put("latitude", latitude);
        }
        if (!TextUtils.isEmpty(longitude)) {
            params.put("longitude", longitude);
        }
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);

    }


    /**
     * 获取其他人的问题列表
     */
    public void getSomeOneProblemList(String tag, String userId, int currentPage, int pageSize, ResponseCallback callback) {
        // The owner's userId is always sent. Whether anonymous questions are filtered depends on
        // who is viewing.
        String url = API_FOUND_SCHEME + GET_SOMEONE_PROBLEM_LIST;
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        // The && short-circuits, so getUserId() is called only when logged in. Example: logged in
        // as "7" and viewing "7" sends no isAnonymous key; logged out, or viewing "9", goes to the
        // else branch.
        if ((UserManager.ins().isLogin() && UserManager.ins().getUserId().equals(userId))) {

        } else {
            // 查看他人的问题时只取非匿名问题
            params.put("isAnonymous", 0);
        }

        // Paging is added after the filter decision. Because HashMap iteration order is not
        // defined, the order of puts does not fix the order of parameters on the wire.
        params.put("pageNum", currentPage);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 获取其他人的文章列表
     */

    public void getSomeOneArticleList(String tag, boolean isHot, String userId, int currentPage, int pageSize, ResponseCallback callback) {
        // Articles by a given user. types is always "publish" and no viewer uid is sent.
        String url = API_FOUND_SCHEME + GET_ARTICLE_LIST;
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        // Here the caller's isHot becomes the server's isSort key, not isHot. Passing true sends
        // isSort=1.
        if (isHot) {
            params.put("isSort", 1);
        }
        params.put("pageNum", currentPage);
        params.put("types", "publish");
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 获取其他人的答案列表
     */
    public void getSomeOneAnswerList(String tag, boolean isHot, String userId, int currentPage, int pageSize, ResponseCallback callback) {
        // Lists answers by one user through the answer-list path. The viewer uid is added when
        // logged in, and isHot becomes isSort=1.
        String url = API_FOUND_SCHEME + GET_NEXT_ANSWER;
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        if (UserManager.ins().isLogin()) {
            params.put("uid", UserManager.ins().getUserId());
        }
        if (isHot) {
            params.put("isSort", 1);
        }
        params.put("pageNum", currentPage);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 描述:获取我的答案的列表
     */
    public void getMyAnswerInfo(String tag, int currentPage, int pageSize, ResponseCallback callback){
        // The logged-in user's answers, on the same endpoint that getProblemAnswerInfo calls with
        // a problemId. When logged out no userId is sent, leaving only paging.
        String url = API_FOUND_SCHEME + GET_ANSWER_LIST;
        HashMap<String, Object> params = new HashMap<>();
        if (UserManager.ins().isLogin()) {
            params.put("userId", UserManager.ins().getUserId());
        }
        params.put("pageNum",currentPage);
        params.put("pageSize",pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 描述：我的文章
     */
    public void getMyArticle(String tag, int currentPage, int pageSize, ResponseCallback callback) {
        // Unlike most methods here, no isLogin() check guards getUserId(). The userId sent is
        // whatever UserManager returns at call time.
        String url = API_FOUND_SCHEME + GET_MY_ARTICLE;
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", UserManager.ins().getUserId());
        params.put("pageNum", currentPage);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 描述：我的提问
     */
    public void getMyProblem(String tag, int currentPage, int pageSize, ResponseCallback callback) {
        // Uses the shared problem list path, filtered by the current user's id, read without a
        // login check just as in getMyArticle.
        String url = API_FOUND_SCHEME + GET_PROBLEM_LIST;
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", UserManager.ins().getUserId());
        params.put("pageNum", currentPage);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 描述：话题的列表
     */
    public void getRecommandTopic(String tag, int currentPage, int pageSize, ResponseCallback callback) {
        // Paged topic list with an optional viewer uid; no search or filter keys are sent.
        String url = API_FOUND_SCHEME + GET_RECOMMAND_TOPIC;
        HashMap<String, Object> params = new HashMap<>();
        if (UserManager.ins().isLogin()) {
            params.put("uid", UserManager.ins().getUserId());
        }
        params.put("pageNum", currentPage);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 描述：话题的列表，提问的匹配
     */
    public void getRecommandTopicForAskQuestion(String tag,String searchKey, int currentPage, int pageSize, ResponseCallback callback) {
        // Topic matching while asking a question. topicName is sent only for a non-empty key, so
        // an empty search asks for the unfiltered page.
        String url = API_FOUND_SCHEME + GET_RECOMMAND_TOPIC_FOR_ASK_QUESTION;
        HashMap<String, Object> params = new HashMap<>();
        if(searchKey!=null&&!TextUtils.isEmpty(searchKey)){
            params.put("topicName", searchKey);
        }
        params.put("pageNum", currentPage);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 描述：删除我的答案
     */
    public void deleteMyAnswer(String tag, String answerId, String problemId, ResponseCallback callback) {
        // Deletion is an update POST with deleted=1. problemId travels along with the answer id.
        String url = API_FOUND_SCHEME + DELETE_ANSWER;
        HashMap<String, Object> params = new HashMap<>();
        if (UserManager.ins().isLogin()) {
            params.put("userId", UserManager.ins().getUserId());
        }
        params.put("id", answerId);
        params.put("problemId", problemId);
        // This deleted flag is what tells the server to remove rather than edit, because
        // DELETE_ANSWER and MODTIFY_ANSWER share the same path.
        params.put("deleted", 1);
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 修改答案
     */
    public void modtifyAnswer(String tag, String answerId, String problemId, String content, String headImage
            , boolean isAnonymous, ResponseCallback callback) {
        // Edits an existing answer by id. Unlike publishAnswer, content is always put, even when
        // null or empty.
        String url = API_FOUND_SCHEME + MODTIFY_ANSWER;
        HashMap<String, Object> params = new HashMap<>();
        if (UserManager.ins().isLogin()) {
            params.put("userId", UserManager.ins().getUserId());
        }
        params.put("id", answerId);

        params.put("problemId", problemId);
        params.put("content", content);
        if(headImage!=null&&!TextUtils.isEmpty(headImage)){
            params.put("image", headImage);
        }

        // Same anonymity mapping as publishAnswer: true becomes 1 and false becomes 0.
        if (isAnonymous) {
            params.put("isAnonymous", 1);
        } else {
            params.put("isAnonymous", 0);

        }
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 删除我的发布
     */
    public void deleteMyPublish(String tag, String id, String type, ResponseCallback callback) {
        // Marks a publish record deleted with deleted=1. The caller's type goes under "types" with
        // the record id.
        String url = API_FOUND_SCHEME + DELETE_PUBLISH;
        HashMap<String, Object> params = new HashMap<>();
        if (UserManager.ins().isLogin()) {
            params.put("userId", UserManager.ins().getUserId());
        }
        params.put("id", id);
        params.put("types", type);
        params.put("deleted", 1);
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);

    }

    /**
     * 删除我的故事
     */
    public void deleteMyStory(String tag, String storyId, ResponseCallback callback) {
        // Stories are removed the same way, by an update POST that sets deleted=1 on the given id.
        String url = API_FOUND_SCHEME + DELETE_STORY;
        HashMap<String, Object> params = new HashMap<>();
        if (UserManager.ins().isLogin()) {
            params.put("userId", UserManager.ins().getUserId());
        }
        params.put("id", storyId);
        params.put("deleted", 1);
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);

    }

    /**
     * 获取评论详情
     */
    public void getCommentDetail(String tag, String commentId, ResponseCallback callback) {
        // Single comment lookup, following the same uid/id pattern as the other detail requests.
        String url = API_FOUND_SCHEME + GET_COMMENT_DETAIL;
        HashMap<String, Object> params = new HashMap<>();
        if (UserManager.ins().isLogin()) {
            params.put("uid", UserManager.ins().getUserId());
        }
        params.put("id", commentId);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 描述：获取官方推荐的列表
     */
    public void getOffiaiaPush(String tag, int currentPage, int pageSize, ResponseCallback callback) {
        // Paged list of official pushes with the viewer uid added when logged in. Order of puts
        // has no effect on the request.
        String url = API_FOUND_SCHEME + GET_OFFIAIA_PUSH;
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageNum", currentPage);
        params.put("pageSize", pageSize);
        if(UserManager.ins().isLogin()){
            params.put("uid", UserManager.ins().getUserId());

        }
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }


    /**
     * 获取下一个答案
     */
    public void getNextAnswer(String tag, String id, String problemId, boolean isSort, int currentPage, int pageSize, ResponseCallback callback) {
        // Uses GET_ANSWER_LIST, not GET_NEXT_ANSWER, although both hold the same path. It adds the
        // current answer id alongside problemId and paging.
        String url = API_FOUND_SCHEME + GET_ANSWER_LIST;
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageNum", currentPage);
        params.put("id", id);
        params.put("pageSize", pageSize);
        params.put("problemId", problemId);
        // isSort=1 only when true, as in getProblemAnswerInfo, so paging between answers can keep
        // the same ordering.
        if (isSort) {
            params.put("isSort", 1);
        }
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 获取回复评论
     */
    public void getReplyCommentList(String tag, String commentId, int currentPage, int pageSize, ResponseCallback callback) {
        // Paged replies under one comment, with the viewer uid added when logged in.
        String url = API_FOUND_SCHEME + GET_REPLY_COMMENT;
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        params.put("pageNum", currentPage);
        params.put("pageSize", pageSize);
        if(UserManager.ins().isLogin()){
            params.put("uid", UserManager.ins().getUserId());
        }
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 增加回复
     */
    public void addCommentReply(String tag, String commentId, String replyUserId, String replyUserName, String content, ResponseCallback callback) {
        // The reply target's id and name come from the caller. The author's id, name and image
        // come from UserManager.
        String url = API_FOUND_SCHEME + ADD_REPLY;
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        params.put("replyUserId", replyUserId);
        params.put("replyUserName", replyUserName);
        params.put("content", content);
        // The author's fields are read only when logged in. A logged-out call still POSTs the
        // reply without any author keys.
        if (UserManager.ins().isLogin()) {
            params.put("userId", UserManager.ins().getUserId());
            // getLoginUser() is called twice, once for the name and once for the image. Both reads
            // rely on it returning a user while isLogin() is true.
            params.put("userName", UserManager.ins().getLoginUser().getName());
            params.put("userImage", UserManager.ins().getLoginUser().getImage());
        }
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 删除回复
     */
    public void deleteCommentReply(String tag, String commentId, ResponseCallback callback) {
        // The parameter is named commentId, but it is sent as "id" of the reply to delete.
        String url = API_FOUND_SCHEME + DELETE_REPLY;
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", commentId);
        if (UserManager.ins().isLogin()) {
            params.put("userId", UserManager.ins().getUserId());
        }
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);

    }

    /**
     * 描述 删除问题
     */
    public void deleteProblem(String tag, String problemId, ResponseCallback callback) {
        // Deletes a problem by id through its own delete path. No deleted flag is sent, unlike the
        // answer and story deletions.
        String url = API_FOUND_SCHEME + DELETE_PROBLEM;
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", problemId);
        if (UserManager.ins().isLogin()) {
            params.put("userId", UserManager.ins().getUserId());
        }
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 描述：修改问题
     */
    public void modtifyProblem(String tag, String problemId, String topicId, String title, String content, String images, int isAnymous, ResponseCallback callback) {
        // Updates an existing problem. Unlike publishProblem, title is always put, even when null
        // or empty.
        String url = API_FOUND_SCHEME + MODTIFY_PROBLEM;
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", problemId);
        if (UserManager.ins().isLogin()) {
            params.put("userId", UserManager.ins().getUserId());
        }
        params.put("topicIds", topicId);
        params.put("title", title);
        // content follows publishProblem's rule: an empty or null value is sent as "" so the key
        // is always present.
        if (!TextUtils.isEmpty(content)) {
            params.put("content", content);
        } else {
            params.put("content", "");
        }
        if (!TextUtils.isEmpty(images)) {
            params.put("image", images);
        }
        params.put("platform", "Android");
        // Anonymity arrives here as an int and is sent as given. Callers must pass the same 1 or 0
        // values that the boolean-based methods produce.
        params.put("isAnonymous", isAnymous);

        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);
    }
}
