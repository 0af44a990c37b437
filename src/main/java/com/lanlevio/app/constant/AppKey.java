/*
 * Collects the app's shared constants: integer type, request and result codes, and string keys
 * that are passed between screens or matched against type names. Nothing is computed here, and
 * many values repeat across groups. For example, "answer" appears under four names and the int 1
 * under many, so a constant should only be compared with others from its own group.
 */
package com.lanlevio.app.constant;

public class AppKey {
    /**
     * 注册时
     */
    public static final int TYPE_MOBILE_REGIST = 0x0;
    /**
     * The registration pair is 0 for mobile and 1 for third-party; TYPE_BING_MOBILE below reuses
     * the value 1.
     */
    public static final int TYPE_THIRD_REGIST = 0x1;
    public static final String STORY = "story";
    /**
     * 登录方式
     */
    public static final int LOGIN_TYPE_MOBILE = 0;
    /**
     * Login codes run 0, 1, 3, 4 with no 2, so code that maps them must not assume a dense range
     * or index an array by them.
     */
    public static final int LOGIN_TYPE_QQ = 1;
    public static final int LOGIN_TYPE_SINA = 3;
    public static final int LOGIN_TYPE_WX = 4;
    /**
     * 绑定手机
     */
    public static final int TYPE_BING_MOBILE = 0x1;
    /**
     * 动态类型
     */
    public static final int DYNAMIC_TYPE_ALL = 0;
    public static final int DYNAMIC_TYPE_FOLLOWER = 1;//关注
    public static final int DYNAMIC_TYPE_SOMEONE = 2;
    /**
     * 问题类型
     */
    public static final int PROBLEM_TYPE_RECOMMAND = 0;
    public static final int PROBLEM_TYPE_NEWEST = 1;
    public static final int PROBLEM_TYPE_HOT = 2;
    public static final int PROBLEM_TYPE_BE_INVIED = 3;
    /**
     * Login request codes 103 to 105 differ from the problem request codes 0x10 to 0x12 (16 to 18)
     * below, so one result handler can receive both kinds and tell them apart by value.
     */
    public static final int CODE_LOGIN_REGISTER = 103;
    public static final int CODE_LOGIN_FINDPWD = 104;
    public static final int CODE_LOGIN_BIND_MOBILE = 105;
    public static final int CODE_CANCEL = 1;
    /**
     * 动态图片九宫格
     */
    public static final int IMAGE_SIZE = 9;
    /**
     * 分页
     */
    public static final int PAGE_SIZE = 10;
    /**
     * TOPIC is "subjectInfo", not "topic" as in TYPE_TOPIC and SEARCH_TOPIC, so the two topic keys
     * cannot stand in for each other.
     */
    public static final String ARTICLE = "article";
    public static final String TOPIC = "subjectInfo";
    public static final String USER = "user";
    public static final String PROBLEM = "problem";
    public static final String NO_HELP = "nohelp";
    public static final String OPPOSE = "oppose";
    public static final String AGREE = "agree";
    /**
     * 消息类型
     */
    public static final String NOTICE_TYPE_AGREE = "agree";
    /**
     * NOTICE_TYPE_AGREE equals AGREE, and NOTICE_TYPE_ANSWER equals ANSWER, SEARCH_ANSWER and
     * TYPE_ANSWER, so matching the string alone does not reveal which group a value came from.
     */
    public static final String NOTICE_TYPE_ANSWER = "answer";
    public static final String NOTICE_TYPE_FANS = "concern";
    public static final String NOTICE_TYPE_COMMENT = "comment";
    public static final String NOTICE_TYPE_INVITIE = "invitation";
    /**
     * 文章排序
     */
    public static final int NO_SORT = 0;
    public static final int IS_SORT = 1;
    /**
     * 搜索
     */
    public static final String SEARCH_FROM = "search_from";
    /**
     * SEARCH_PUBLISH is "publish", the same string as TYPE_ARTICLE, while ARTICLE itself is
     * "article".
     */
    public static final String SEARCH_PUBLISH = "publish";
    public static final String SEARCH_PROBLEM = "problem";
    public static final String SEARCH_ANSWER = "answer";
    public static final String SEARCH_TOPIC = "topic";
    public static final String SEARCH_USER = "user";
    public static final String SEARCH_CONTENT = "search_content";
    /**
     * Search type codes are all 1, user 2 and subject 3, so the declaration order here does not
     * match numeric order.
     */
    public static final int SEARCH_TYPE_ALL = 1;
    public static final int SEARCH_TYPE_SUBJECT = 3;
    public static final int SEARCH_TYPE_USER = 2;
    public static final String SERACH_KEYWORD = "keyword";
    /**
     * web
     */
    public static final String WEB_URL = "web_url";
    public static final String WEB_TITLE = "title";
    public static final String PROBLEM_ID = "problemId";
    public static final String IS_ANONYMOUS = "isAnonymous";
    public static final String ANSWER = "answer";
    public static final String IS_FROM_PUSH = "is_from_push";
    public static final String IS_ANSWER = "is_answer";
    public static final int REQUEST_CODE_PROBLEM_TILTE = 0x10;
    public static final int REQUEST_CODE_PROBLEM_CONTENT = 0x11;
    public static final int REQUEST_CODE_PROBLEM_ANSWER = 0x12;
    public static final String TYPE_ANSWER = "answer";
    public static final String TYPE_FAVORITES = "favorites";
    public static final String TYPE_DYNAMIC = "dynamic";
    public static final String TYPE_ARTICLE = "publish";
    public static final String TYPE_TOPIC = "topic";
    public static final String TYPE_USER = "user";
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_PROBLEM = "problem";
    public static final String TYPE_GOOD_AT = "adept_topic";
    public static final String TYPE_REPLY = "reply";
    public static final String TYPE_STORY = "story";
    /**
     * Follow, friend and fans are 0, 1 and 2 here, but USER_TYPE_FOLLOW and USER_TYPE_FANS are 1
     * and 2, so the two schemes are offset by one and must not be mixed.
     */
    public static final int TYPE_FOLLOW = 0;
    public static final int TYPE_FRIEND = 1;
    public static final int TYPE_FANS = 2;
    /**
     * TYPE_FIND_WORD has the same value 2 as TYPE_FANS, so the two can only be told apart by where
     * they are used.
     */
    public static final int TYPE_FIND_WORD = 2;
    public static final int USER_TYPE_FOLLOW = 1;
    public static final int USER_TYPE_FANS = 2;
    public static final int INVITE_TYPE_RECOMMAND = 1;
    public static final int INVITE_TYPE_FRIEND = 2;
    public static final int AUTH_FIRST = 1;
    public static final int AUTH_FIRST_NO = 0;
    public static final int VERTIFY_REGISTER = 0x0;
    public static final int VERTIFY_RESETPASSWORD = 0x1;
    public static final int VERTIFY_BINDMOBILE = 0x2;
    public static final int AD_TYPE_SPLASH = 1;
    public static final int AD_TYPE_BANNER = 2;
    public static final int VERTIFY_SECONDS = 60;
    public static final int DETIAL_RADIUS = 18;
    /**
     * Relationship codes 0 to 3 share 0 and 1 with TYPE_FOLLOW and TYPE_FRIEND, but 2 here means
     * normal rather than fans.
     */
    public static final int RELATIONSHIP_TYPE_FOLLOW = 0;
    public static final int RELATIONSHIP_TYPE_FRIEND = 1;
    public static final int RELATIONSHIP_TYPE_NORMAL = 2;
    public static final int RELATIONSHIP_TYPE_BLACK = 3;
    public static final String SEPARATOR = "#";
    public static final int RADIUS = 5;
    public static final int SEX_MAN = 1;
    public static final int SEX_WOMAN = 2;
    public static final String QUESTION_HEAD_IMAGE = "question_head_image";
    public static final String QUESTION_TITLE = "question_title";
    public static final String QUESTION_CONTENT = "question_content";
    public static final String THIRD_PLATFORM = "third_platform";
    public static final String QUESTION_ID = "question_id";
    //默认收藏夹的Id
    public static final int FAVORITER_ID = 1;
    public static final String IMAGE_PICK_PATH = "image_pick_path";
    public static final String ADD_PIC = "moliAdd";
    public static final String HTTP_CACHE_TAG = "http_cache";
    public static final String HTTP_TAG = "http";
}
