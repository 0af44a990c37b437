/*
 * Builds and sends the app's user-related HTTP requests, one method per server action: login,
 * registration, verification codes, profile edits, albums, collections, likes and other actions,
 * follows, friends, fans, black list, reports and help messages. Every method joins the host
 * prefix API_USER_SCHEME to a path constant, fills a HashMap of parameters and hands it to
 * NetworkInterface.ins().connected, whose callback delivers the outcome. The prefix is fixed once,
 * inside ins(), from RT.HOST. Many methods add the current user's id from UserManager, some only
 * when isLogin() is true, so what the server receives can depend on login state.
 */
package com.lanlevio.app.server.api;

import android.text.TextUtils;

import com.application.library.net.ResponseCallback;
import com.lzy.okhttputils.cache.CacheMode;
import com.lanlevio.app.RT;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.net.HttpMethod;
import com.lanlevio.app.server.net.NetworkInterface;
import com.lanlevio.app.util.PhoneInfoUtil;

import java.util.HashMap;

/**
 * Stateless apart from the static prefix; callers share the one instance returned by ins(), and
 * each method only assembles parameters and makes a single connected call, or none at all in
 * addBrowserHistory.
 */
public class API_User {
    /**
     * volatile so that a thread seeing a non-null instance also sees the prefix written before it
     * was published in ins().
     */
    private volatile static API_User api = null;
    /**
     * Host prefix set once inside ins() before the instance exists; every instance method reads
     * it, and since the constructor is private, no method can run before it is assigned.
     */
    private static String API_USER_SCHEME = "";

    /**
     * Paths are appended to the prefix, so each begins with a slash; several constants below share
     * one path and differ only in the parameters their methods send.
     */
    private static final String LOGIN = "/moli_mine_consumer/v1/login/loginSelective";
    private static final String REGIST = "/moli_mine_consumer/v1/login/registerSelective";
    private static final String GET_PHONE_VERIFICATION_CODE = "/moli_mine_consumer/v1/login/getPhoneAuth";
    private static final String CHECK_PHONE_AUTH_COMMON = "/moli_mine_consumer/v1/login/checkPhoneAuthCommon";
    private static final String RESET_PASSWORD = "/moli_mine_consumer/v1/login/resetPasswordSelective";
    private static final String GET_USER_INFO = "/moli_mine_consumer/v1/user/selectByPrimaryKey";
    private static final String UPDATE_ALBUM = "/moli_mine_consumer/v1/photo/updateByPrimaryKeySelective";
    private static final String GET_GOOD_AT_TOPIC = "/moli_mine_consumer/v1/concern/selectAllUserAdeptTopic";
    private static final String GET_GOOD_AT_TOPIC_PROBLEM = "/moli_mine_consumer/v1/concern/selectUserAdeptTopicProblemList";

    private static final String GET_USER_COLLECT = "/moli_mine_consumer/v1/collent/selectAllCollentTypeInfo";
    private static final String GET_USER_ALBUM = "/moli_mine_consumer/v1/photo/selectAllPhotoByUserId";
    private static final String ADD_PIC = "/moli_mine_consumer/v1/photo/insertSelective";

    private static final String GET_BROWSER_HISTORY = "/moli_mine_consumer/v1/skim/selectAllSkim";

    private static final String GET_USER = "/moli_mine_consumer/v1/concern/selectFriendByUserId";
    private static final String REPORT = "/moli_mine_consumer/v1/report/insertSelective";

    private static final String ADD_BROWSER_HISTORY = "/moli_mine_consumer/v1/skim/insertSelective";

    /**
     * Same path as CANCEL_FOLLOW; cancelGoodAt and cancelFollow send the same parameter keys.
     */
    private static final String CANCLE_GOOD_AT = "/moli_mine_consumer/v1/concern/updateByPrimaryKeySelective";

    /**
     * Public, unlike most paths here, so other classes can reach this constant directly.
     */
    public static final String CANCEL_COLLECT = "/moli_mine_consumer/v1/collent/updateByPrimaryKeySelective";
    /**
     * ADD_PRISE, ACTION and INVITE_TO_ANSWER hold the same path, so addPrise, addAction and
     * inviteToAnswer hit one endpoint and differ only in their parameters.
     */
    private static final String ADD_PRISE = "/moli_mine_consumer/v1/action/insertSelective";
    private static final String ACTION = "/moli_mine_consumer/v1/action/insertSelective";
    /**
     * CANCEL_PRISE and CANCEL_CATION hold the same path, used by cancelPrise and cancelAction.
     */
    private static final String CANCEL_PRISE = "/moli_mine_consumer/v1/action/updateByPrimaryKeySelective";
    private static final String CANCEL_CATION = "/moli_mine_consumer/v1/action/updateByPrimaryKeySelective";
    public static final String ADD_COLLECT = "/moli_mine_consumer/v1/collent/insertSelective";

    private static final String INIT_ADD_ALBUM = "/moli_mine_consumer/v1/photo/insertSelective";

    /**
     * addFollow and cancelFollow use these v1 paths; followUser and cancelFollowUser use the v1.1
     * paths below with fewer parameters.
     */
    private static final String FOLLOW = "/moli_mine_consumer/v1/concern/insertSelective";
    private static final String CANCEL_FOLLOW = "/moli_mine_consumer/v1/concern/updateByPrimaryKeySelective";
    private static final String INVITE_TO_ANSWER = "/moli_mine_consumer/v1/action/insertSelective";
    private static final String GET_INVITE_USER_LIST = "/moli_mine_consumer/v1/concern/selectAdeptTopicAllUserByproblemId";
    private static final String GET_INVITE_FRIEND_LIST = "/moli_mine_consumer/v1/concern/selectFriendByInvitation";
    private static final String SEND_FLOWER = "/moli_mine_consumer/v1/flower/insertSelective";
    private static final String MODTIFY_USER_INFO = "/moli_mine_consumer/v1/user/updateByPrimaryKeySelective";

    /**
     * The only path under the explore service rather than the mine service; used by deleteComment.
     */
    private static final String DELETE_COMMENT = "/moli_explore_consumer/v1/comment/updateByPrimaryKeySelective";
    private static final String GET_FOLLOW_INFO = "/moli_mine_consumer/v1/concern/selectAllConcernByConcern";
    private static final String FOLLOWER_USER = "/moli_mine_consumer/concern/v1.1/insertSelectiveV1Dot1";
    private static final String CANCEL_FOLLOWER_USER = "/moli_mine_consumer/concern/v1.1/updateByPrimaryKeySelectiveV1Dot1";
    private static final String GET_USER_FOLLOW_STATE="/moli_mine_consumer/concern/v1.1/selectFriendByUserIdAndConcernId";
    private static final String ADD_TO_BLACK_LIST="/moli_mine_consumer/concern/v1.1/insertSelectiveBlack";
    private static final String REMOVE_BLACK_LIST="/moli_mine_consumer/concern/v1.1/updateSelectiveBlack";
    /**
     * Same path as GET_USER; getMyFriend, getFansUser and getBlackList tell their requests apart
     * only by the "type" value they send.
     */
    private static final String GET_BLACK_LIST="/moli_mine_consumer/v1/concern/selectFriendByUserId";
    private static final String GET_INVITI_PROBLEM_LIST="/moli_mine_consumer/v1/action/selectInvitationProblemListByUserId";
    private static final String GET_HELP_MESSAGE_LIST="/moli_mine_consumer/help/v1.3.0/selectAllHelp";
    private static final String GET_SERVICE="/moli_mine_consumer/v1/concern/selectOfficialConcern";

    private API_User() {}

    /**
     * Double-checked locking: the unsynchronized null test keeps later calls lock-free, and the
     * second test inside the lock stops two threads that both saw null from each building an
     * instance and setting the prefix twice.
     */
    public static API_User ins() {
        if (api == null) {
            synchronized (API_User.class) {
                if (api == null) {
                    // Read only on the first call, so changing RT.HOST afterwards does not move
                    // requests to another host; if RT.HOST were null this enum switch would throw
                    // NullPointerException and no instance would be created.
                    switch (RT.HOST) {
                        case DEVELOP:
                            API_USER_SCHEME = "http://192.168.1.28:8081";
                            break;
                        case DEBUG:
                            API_USER_SCHEME = "";
                            break;
                        case PUBLISH:
                            API_USER_SCHEME = "";
                            break;
                    }
                    // Assigned after the prefix, so the volatile write publishes both values
                    // together.
                    api = new API_User();
                }
            }
        }
        return api;
    }

    /**
     * 收藏
     */
    public void addCollect(String tag, String userId,String type,String typeId,int favoritesId, ResponseCallback callback) {
        // Each method builds a fresh HashMap per call, so concurrent calls never share parameter
        // maps; int arguments such as favoritesId are boxed into the Object values.
        String url = API_USER_SCHEME + ADD_COLLECT;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("type", type);
        params.put("typeId", typeId);
        params.put("favoritesId", favoritesId);
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params, CacheMode.DEFAULT, false,callback);
    }

    /**
     * 取消收藏
     */
    public void cancelCollect(String tag, String userId,String type,String typeId,int favoritesId,int id, ResponseCallback callback) {
        String url = API_USER_SCHEME + CANCEL_COLLECT;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("type", type);
        params.put("typeId", typeId);
        // Cancel requests post to an update path with deleted set to 1 together with the caller's
        // id, rather than calling a delete path; cancelAction, cancelPrise, cancelFollow,
        // cancelGoodAt and deleteComment follow the same pattern.
        params.put("deleted", 1);
        params.put("favoritesId", favoritesId);
        params.put("id", id);
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params, CacheMode.DEFAULT, false,callback);
    }

    public void addAction(String tag,String userId,String type,String typeId,String actionType, ResponseCallback callback){
        // Generic action insert: type, typeId and actionType come straight from the caller, so one
        // method covers any action kind the caller names.
        String url = API_USER_SCHEME + ACTION;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("type", type);
        params.put("typeId", typeId);
        params.put("actionType", actionType);
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params, CacheMode.DEFAULT, false,callback);
    }

    public void cancelAction(String tag,String userId,String type,String typeId,String actionType, int id, ResponseCallback callback) {
        // Same keys as addAction plus id and deleted=1, posted to the update path.
        String url = API_USER_SCHEME + CANCEL_CATION;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("type", type);
        params.put("deleted", 1);
        params.put("typeId", typeId);
        params.put("actionType", actionType);
        params.put("id", id);
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);
    }




    /**
     * 点赞
     */
    public void addPrise(String tag, String userId,String type,String typeId,String actionType,String invitationUserId, ResponseCallback callback) {
        // Identical to addAction except for the extra invitationUserId key, which is put even when
        // the argument is null.
        String url = API_USER_SCHEME + ADD_PRISE;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("type", type);
        params.put("typeId", typeId);
        params.put("actionType", actionType);
        params.put("invitationUserId",invitationUserId);
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params, CacheMode.DEFAULT, false,callback);
    }

    /**
     * 取消点赞
     */
    public void cancelPrise(String tag, String userId,String type,String typeId,String actionType,int id,String invitationUserId, ResponseCallback callback) {
        // Mirrors cancelAction, with invitationUserId added as in addPrise.
        String url = API_USER_SCHEME + CANCEL_PRISE;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("type", type);
        params.put("typeId", typeId);
        params.put("actionType", actionType);
        params.put("deleted", 1);
        params.put("id", id);
        params.put("invitationUserId",invitationUserId);
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params, CacheMode.DEFAULT, false,callback);
    }

    /**
     * 关注
     */
    public void addFollow(String tag,String userId,String concernId,String concernType, ResponseCallback callback){
        String url = API_USER_SCHEME + FOLLOW;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("concernId", concernId);
        params.put("concernType", concernType);
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params, CacheMode.DEFAULT, false,callback);
    }

    /**
     * 取消关注
     */
    public void cancelFollow(String tag,int id,String userId,String concernId,String concernType,ResponseCallback callback){
        String url = API_USER_SCHEME + CANCEL_FOLLOW;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("id", id);
        params.put("deleted", 1);
        params.put("concernId",concernId);
        params.put("concernType",concernType);
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params, CacheMode.DEFAULT, false,callback);
    }


    /**
     * The flower recipient arrives as concernId but is sent under the key collectUserId, and the
     * tpyeId argument is sent as typeId.
     */
    public void sendFlower(String tag,String concernId,String type,String tpyeId, ResponseCallback callback){
        String url = API_USER_SCHEME + SEND_FLOWER;
        HashMap<String, Object> params = new HashMap<String, Object>();
        // When nobody is logged in, the userId key is absent rather than null; the same guard
        // appears in every method below that calls isLogin().
        if(UserManager.ins().isLogin()){
            params.put("userId",UserManager.ins().getUserId());
        }
        params.put("collectUserId", concernId);
        params.put("type",type);
        params.put("typeId",tpyeId);
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params, CacheMode.DEFAULT, false,callback);
    }

    /**
     * Paged GET; pageNum and pageSize pass through unchanged, so the caller decides how pages are
     * counted.
     */
    public void getFriendList(String tag, String problemId, int pageNum, int pageSize, ResponseCallback callback){
        String url = API_USER_SCHEME + GET_INVITE_FRIEND_LIST;
        HashMap<String, Object> params = new HashMap<String, Object>();
        if(UserManager.ins().isLogin()){
            params.put("userId",UserManager.ins().getUserId());
        }
        params.put("problemId", problemId);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET,url,tag,params, CacheMode.DEFAULT, false,callback);
    }

    /**
     * GET with no paging parameters; the server's reply carries the whole result for the problem.
     */
    public void getRecommandInvitedList(String tag, String problemId, ResponseCallback callback){
        String url = API_USER_SCHEME + GET_INVITE_USER_LIST;
        HashMap<String, Object> params = new HashMap<String, Object>();
        if(UserManager.ins().isLogin()){
            params.put("userId",UserManager.ins().getUserId());
        }
        params.put("problemId", problemId);
        NetworkInterface.ins().connected(HttpMethod.GET,url,tag,params, CacheMode.DEFAULT, false,callback);
    }

    /**
     * Sends an invitation through the generic action insert path, fixing type "problem",
     * actionType "invitation" and using problemId as typeId; for example, problemId "p1" becomes
     * typeId "p1".
     */
    public void inviteToAnswer(String tag, String invitationUserId, String problemId, ResponseCallback callback){
        String url = API_USER_SCHEME + INVITE_TO_ANSWER;
        HashMap<String, Object> params = new HashMap<String, Object>();
        if(UserManager.ins().isLogin()){
            params.put("userId",UserManager.ins().getUserId());
        }
        params.put("invitationUserId", invitationUserId);
        params.put("type","problem");
        params.put("actionType","invitation");
        params.put("typeId",problemId);
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params, CacheMode.DEFAULT, false,callback);
    }

    /**
     * Takes no user argument: whose topics are listed depends only on the logged-in user, and
     * without a login no userId is sent at all.
     */
    public void getGoodAtTopics(String tag, int pageNum, int pageSize, ResponseCallback callback){
        String url = API_USER_SCHEME + GET_GOOD_AT_TOPIC;
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (UserManager.ins().isLogin()) {
            params.put("userId", UserManager.ins().getUserId());
        }
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET,url,tag,params, CacheMode.DEFAULT, false,callback);
    }

    /**
     * Same paging and login-dependent userId as getGoodAtTopics, on the topic-problem path.
     */
    public void getGoodAtTopicProblem(String tag, int pageNum, int pageSize, ResponseCallback callback){
        String url = API_USER_SCHEME + GET_GOOD_AT_TOPIC_PROBLEM;
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (UserManager.ins().isLogin()) {
            params.put("userId", UserManager.ins().getUserId());
        }
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET,url,tag,params, CacheMode.DEFAULT, false,callback);
    }

    /**
     * Same shape as getGoodAtTopicProblem, on the invited-problem path.
     */
    public void getInvitedProblemList(String tag, int pageNum, int pageSize, ResponseCallback callback){
        String url = API_USER_SCHEME + GET_INVITI_PROBLEM_LIST;
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (UserManager.ins().isLogin()) {
            params.put("userId", UserManager.ins().getUserId());
        }
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET,url,tag,params, CacheMode.DEFAULT, false,callback);
    }

    /**
     * 手机号登录
     */
    public void loginByMobile(String tag, String phone, String password, ResponseCallback callback) {
        // Phone login and third-party login below share the LOGIN path; this variant always sends
        // platformType 0 together with phone and password.
        String url = API_USER_SCHEME + LOGIN;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("platformType", 0);
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 第三方登录
     */
    public void loginByThird(String tag, int platformType, String platformUid, String accessToken, ResponseCallback callback) {
        // Sends the caller's platformType with platformUid and accessToken and no phone or
        // password keys, so the server can tell it apart from the phone variant.
        String url = API_USER_SCHEME + LOGIN;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("platformUid", platformUid);
        params.put("accessToken", accessToken);
        params.put("platformType", platformType);
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 手机号获取验证码
     */
    public void getPhoneVerificationCode(String tag, int functionType, String phone, ResponseCallback callback) {
        // functionType passes through unchanged; checkPhoneAuthCommon sends the same key with a
        // code, so callers pair the two with matching values.
        String url = API_USER_SCHEME + GET_PHONE_VERIFICATION_CODE;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("functionType", functionType);
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 校验验证码
     */
    public void checkPhoneAuthCommon(String tag, int functionType, String phone, String authNum, ResponseCallback callback) {
        // Posts phone, the code entered (authNum) and functionType.
        String url = API_USER_SCHEME + CHECK_PHONE_AUTH_COMMON;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("authNum", authNum);
        params.put("functionType", functionType);
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 重设密码
     */
    public void resetPassword(String tag, String phone, String authNum, String password,ResponseCallback callback) {
        // Sends the code with the new password in one request; no earlier check call is made here.
        String url = API_USER_SCHEME + RESET_PASSWORD;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("authNum", authNum);
        params.put("password", password);
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 注册
     */
    public void regist(String tag, int platformType, String phone, String password, String authNum, String platformUid, String accessToken
            , String name, String image, int sex, int age, String constellation, String introduce, String job, String address, String birthday, ResponseCallback callback){
        // Registration covering both phone and third-party sign-up: platformType and platformMark
        // are always sent, every other field only when it holds a value.
        String url = API_USER_SCHEME + REGIST;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("platformType",platformType);

        // platformMark comes from PhoneInfoUtil.getAppChannel on RT.application, so RT.application
        // must be set before registration.
        String channelId = PhoneInfoUtil.getAppChannel(RT.application);
        params.put("platformMark", channelId);
        // TextUtils.isEmpty is true for both null and "", so either omits the key instead of
        // sending an empty value.
        if(!TextUtils.isEmpty(phone)){
            params.put("phone",phone);
        }

        if(!TextUtils.isEmpty(password)){
            params.put("password",password);
        }

        if(!TextUtils.isEmpty(authNum)){
            params.put("authNum",authNum);
        }

        if(!TextUtils.isEmpty(platformUid)){
            params.put("platformUid",platformUid);
        }

        if(!TextUtils.isEmpty(accessToken)){
            params.put("accessToken",accessToken);
        }

        if(!TextUtils.isEmpty(name)){
            params.put("name",name);
        }

        if(!TextUtils.isEmpty(image)){
            params.put("image",image);
        }

        // Numeric fields count as unset at zero or below: with sex=0 and age=25, only "age" is
        // added.
        if(sex > 0){
            params.put("sex",sex);
        }

        if(age > 0){
            params.put("age",age);
        }

        if(!TextUtils.isEmpty(constellation)){
            params.put("constellation",constellation);
        }

        if(!TextUtils.isEmpty(introduce)){
            params.put("introduce",introduce);
        }

        if(!TextUtils.isEmpty(job)){
            params.put("job",job);
        }

        if(!TextUtils.isEmpty(address)){
            params.put("address",address);
        }

        if(!TextUtils.isEmpty(birthday)){
            params.put("birthday",birthday);
        }

        // The map holds only the keys that passed their checks, so a phone sign-up and a
        // third-party sign-up send different key sets to the same path.
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 获取用户信息
     */
    public void getUserInfoById(String tag, String id,ResponseCallback callback){
        // id names the profile to fetch; uid, added only when logged in, names the viewer, so one
        // profile may come back differently for different viewers.
        String url = API_USER_SCHEME + GET_USER_INFO;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id",id);
        if(UserManager.ins().isLogin()){
            params.put("uid",UserManager.ins().getUserId());
        }
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 编辑用户头像
     */
    public void modtifyUserAvatar(String tag,String avatarUrl,ResponseCallback callback){
        // The avatar update and modtifyUserInfo share the MODTIFY_USER_INFO path and key the
        // record by the current user's id.
        String url = API_USER_SCHEME + MODTIFY_USER_INFO;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId",UserManager.ins().getUserId());
        // The current user's id is sent as both userId and id, whatever getUserId returns, with no
        // login check.
        params.put("id",UserManager.ins().getUserId());
        params.put("image",avatarUrl);
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 编辑用户信息
     */
    public void modtifyUserInfo(String tag,String name,int age,String constellation,String introduce,String birthday,String longitude,String latitude,String job,String address,ResponseCallback callback){
        // Partial profile update: only non-empty strings and a positive age are added, so omitted
        // fields are left out of the request rather than cleared.
        String url = API_USER_SCHEME + MODTIFY_USER_INFO;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", UserManager.ins().getUserId());
        params.put("id", UserManager.ins().getUserId());
        if(!TextUtils.isEmpty(name)){
            params.put("name", name);
        }

        // age 0 or negative is never sent; with this method alone a profile age cannot be sent as
        // 0.
        if(age > 0){
            params.put("age", age);
        }

        if(!TextUtils.isEmpty(constellation)){
            params.put("constellation", constellation);
        }

        if(!TextUtils.isEmpty(introduce)){
            params.put("introduce", introduce);
        }

        if(!TextUtils.isEmpty(job)){
            params.put("job", job);
        }

        if(!TextUtils.isEmpty(address)){
            params.put("address", address);
        }

        if(!TextUtils.isEmpty(birthday)){
            params.put("birthday", birthday);
        }

        // Longitude and latitude travel as strings and are checked for emptiness like the text
        // fields.
        if(!TextUtils.isEmpty(longitude)){
            params.put("longitude", longitude);
        }

        if(!TextUtils.isEmpty(latitude)){
            params.put("latitude", latitude);
        }
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 获取用户相册
     */
    public void getUserAlbumByUserId(String tag, String userId, ResponseCallback callback) {
        // Reads the album of any userId the caller names, without a login check.
        String url = API_USER_SCHEME + GET_USER_ALBUM;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        NetworkInterface.ins().connected(HttpMethod.GET,url,tag,params, CacheMode.DEFAULT, false,callback);
    }

    /**
     * Adds one image per call; updateAlbum replaces the image of the album entry identified by id.
     */
    public void addAlbum(String tag,String userId, String image, ResponseCallback callback){
        String url = API_USER_SCHEME + ADD_PIC;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId",userId);
        params.put("image",image);
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params, CacheMode.DEFAULT, false,callback);
    }


    public void updateAlbum(String tag,String userId,int id,String image,ResponseCallback callback){
        String url = API_USER_SCHEME + UPDATE_ALBUM;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId",userId);
        params.put("id",id);
        params.put("image",image);
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params, CacheMode.DEFAULT, false,callback);
    }

    /**
     * Shares GET_FOLLOW_INFO with getFollowProblem and getFollowTopic; the concernType value
     * selects "user", "problem" or "topic".
     */
    public void getFollowUser(String tag,String userId,int pageNum,int pageSize,ResponseCallback callback){
        String url = API_USER_SCHEME + GET_FOLLOW_INFO;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId",userId);
        params.put("concernType","user");
        // Only this user variant adds the viewer's uid; the problem and topic variants never send
        // it.
        if(UserManager.ins().isLogin()){
            params.put("uid",UserManager.ins().getUserId());
        }
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET,url,tag,params,CacheMode.DEFAULT,false,callback);
    }


    /**
     * Uses the friend-list path with type 2; getMyFriend sends 1 and getBlackList sends 3 on the
     * same path.
     */
    public void getFansUser(String tag,String userId,int pageNum,int pageSize,ResponseCallback callback){
        String url = API_USER_SCHEME + GET_USER;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId",userId);
        if(UserManager.ins().isLogin()){
            params.put("uid",UserManager.ins().getUserId());
        }
        params.put("type",2);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET,url,tag,params,CacheMode.DEFAULT,false,callback);
    }

    /**
     * 是否关注指定用户
     * **/

    public void getUserFollowStated(String tag,String concernId,ResponseCallback callback){
        // Checks one concernId against the logged-in user; without a login the request goes out
        // with no userId.
        String url = API_USER_SCHEME + GET_USER_FOLLOW_STATE;
        HashMap<String, Object> params = new HashMap<String, Object>();
        if(UserManager.ins().isLogin()){
            params.put("userId",UserManager.ins().getUserId());
        }
        params.put("concernId",concernId);
        NetworkInterface.ins().connected(HttpMethod.GET,url,tag,params,CacheMode.DEFAULT,false,callback);
    }


    /**
     * concernType "problem" on the shared follow-info path, with no viewer uid.
     */
    public void getFollowProblem(String tag,String userId,int pageNum,int pageSize,ResponseCallback callback){
        String url = API_USER_SCHEME + GET_FOLLOW_INFO;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId",userId);
        params.put("concernType","problem");
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET,url,tag,params,CacheMode.DEFAULT,false,callback);
    }

    /**
     * concernType "topic" on the shared follow-info path, with no viewer uid.
     */
    public void getFollowTopic(String tag,String userId,int pageNum,int pageSize,ResponseCallback callback){
        String url = API_USER_SCHEME + GET_FOLLOW_INFO;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId",userId);
        params.put("concernType","topic");
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET,url,tag,params,CacheMode.DEFAULT,false,callback);
    }

    /**
     * 获取用户收藏
     */
    public void getUserCollection(String tag, String userId, String type, int pageNum, int pageSize, ResponseCallback callback) {
        // type filters the collection kind and passes through unchanged.
        String url = API_USER_SCHEME + GET_USER_COLLECT;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("type", type);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET,url,tag,params, CacheMode.DEFAULT, false,callback);
    }

    /**
     * Does nothing when nobody is logged in: no request is made, so the callback is never invoked
     * and callers must not wait on it.
     */
    public void addBrowserHistory(String tag,String type,String typeId,ResponseCallback callback){
        if(UserManager.ins().isLogin()){
            String url = API_USER_SCHEME + ADD_BROWSER_HISTORY;
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("userId",UserManager.ins().getUserId());
            params.put("type",type);
            params.put("typeId",typeId);
            NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params, CacheMode.DEFAULT, false,callback);
        }
    }

    /**
     * 获取用户浏览历史
     */
    public void getUserBrowserHistory(String tag, String type, int pageNum, int pageSize, ResponseCallback callback) {
        // Always reads the current user's history; userId comes from getUserId without a login
        // check.
        String url = API_USER_SCHEME + GET_BROWSER_HISTORY;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", UserManager.ins().getUserId());
        params.put("type", type);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET,url,tag,params, CacheMode.DEFAULT, false,callback);
    }

    /**
     * 获取我的好友
     */
    public void getMyFriend(String tag,int pageNum,int pageSize,ResponseCallback callback){
        // Lists the current user's friends with type 1; userId is sent unconditionally while uid
        // carries the same id only when logged in.
        String url = API_USER_SCHEME + GET_USER;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId",UserManager.ins().getUserId());
        params.put("type",1);
        if(UserManager.ins().isLogin()){
            params.put("uid",UserManager.ins().getUserId());
        }
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET,url,tag,params,CacheMode.DEFAULT,false,callback);
    }


    /**
     * Posts a report as the current user, sent without a login check.
     */
    public void report(String tag,String type,String reportTypeId,ResponseCallback callback){
        String url = API_USER_SCHEME + REPORT;
        HashMap<String,Object> params = new HashMap<String, Object>();
        params.put("userId", UserManager.ins().getUserId());
        params.put("type", type);
        params.put("reportTypeId", reportTypeId);
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params,CacheMode.DEFAULT,false,callback);
    }


    /**
     * The only request here that uses a cache mode other than DEFAULT, so the stored reply can be
     * served before the network request is made.
     */
    public void getService(String tag,ResponseCallback callback){
        String url = API_USER_SCHEME+ GET_SERVICE;
        HashMap<String,Object> params = new HashMap<String, Object>();
        params.put("userId",UserManager.ins().getUserId());
        NetworkInterface.ins().connected(HttpMethod.GET,url,tag,params,CacheMode.FIRST_CACHE_THEN_REQUEST,false,callback);
    }


    /**
     * Same shape as cancelFollow, but the user id comes from UserManager rather than from an
     * argument.
     */
    public void cancelGoodAt(String tag, int id, String concernId, String concernType, ResponseCallback callback) {
        String url = API_USER_SCHEME + CANCLE_GOOD_AT;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", UserManager.ins().getUserId());
        params.put("id", id);
        // deleted=1 marks the record as removed on the update path.
        params.put("deleted", 1);
        params.put("concernId", concernId);
        params.put("concernType", concernType);
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * Comment deletion reuses the update-with-deleted pattern on the explore service; unlike the
     * int ids elsewhere, id is a String here.
     */
    public void deleteComment(String tag, String id, String type, String typeId, ResponseCallback callback) {
        String url = API_USER_SCHEME + DELETE_COMMENT;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", UserManager.ins().getUserId());
        params.put("id", id);
        params.put("deleted", 1);
        params.put("typeId", typeId);
        params.put("type", type);
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, callback);
    }


    /**
     * v1.1 follow: only userId and concernId, with no concernType, unlike addFollow.
     */
    public void followUser(String tag,String userId,String concernId,ResponseCallback callback){
        String url = API_USER_SCHEME + FOLLOWER_USER;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId",userId);
        params.put("concernId",concernId);
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params,CacheMode.DEFAULT,false,callback);
    }

    /**
     * v1.1 unfollow: sends neither id nor deleted, unlike cancelFollow; the user pair alone is
     * sent.
     */
    public void cancelFollowUser(String tag,String userId,String concernId,ResponseCallback callback){
        String url = API_USER_SCHEME + CANCEL_FOLLOWER_USER;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId",userId);
        params.put("concernId",concernId);
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params,CacheMode.DEFAULT,false,callback);
    }


    /**
     * Blocks concernId for the logged-in user; without a login no userId is sent.
     */
    public void addToBackList(String tag,String concernId,ResponseCallback callback){
        String url = API_USER_SCHEME + ADD_TO_BLACK_LIST;
        HashMap<String, Object> params = new HashMap<String, Object>();
        if(UserManager.ins().isLogin()){
            params.put("userId",UserManager.ins().getUserId());
        }
        params.put("concernId",concernId);
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params,CacheMode.DEFAULT,false,callback);
    }

    /**
     * Mirror of addToBackList on the remove path, with the same parameters.
     */
    public void removeBackList(String tag,String concernId,ResponseCallback callback){
        String url = API_USER_SCHEME + REMOVE_BLACK_LIST;
        HashMap<String, Object> params = new HashMap<String, Object>();
        if(UserManager.ins().isLogin()){
            params.put("userId",UserManager.ins().getUserId());
        }
        params.put("concernId",concernId);
        NetworkInterface.ins().connected(HttpMethod.POST,url,tag,params,CacheMode.DEFAULT,false,callback);
    }


    /**
     * Both userId and uid are the current user and are added together only when logged in, so a
     * logged-out call sends just type and paging.
     */
    public void getBlackList(String tag,int pageNum,int pageSize,ResponseCallback callback){
        String url = API_USER_SCHEME + GET_BLACK_LIST;
        HashMap<String, Object> params = new HashMap<String, Object>();
        if(UserManager.ins().isLogin()){
            params.put("userId",UserManager.ins().getUserId());
            params.put("uid",UserManager.ins().getUserId());
        }
        // type 3 selects the black list on the shared friend-list path.
        params.put("type",3);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET,url,tag,params,CacheMode.DEFAULT,false,callback);
    }

    /**
     * Needs no user: the platform is sent as a fixed "Android" string with default cache mode.
     */
    public void getHelpMessage(String tag,ResponseCallback callback){
        String url=API_USER_SCHEME+GET_HELP_MESSAGE_LIST;
        HashMap<String,Object> params=new HashMap<String, Object>();
        params.put("platform","Android");
        NetworkInterface.ins().connected(HttpMethod.GET,url,tag,params,CacheMode.DEFAULT,false,callback);
    }
}
