/*
 * Keeps the signed-in user and a set of per-device settings, storing each in shared preferences
 * through PreferenceHelper and committing after every write. A single lazily created instance
 * holds the current User in memory: loadUserInfo fills it from the saved JSON, saveUserInfo
 * replaces and persists it, and isLogin/getUserId read it. logout clears the stored login type and
 * user, local databases and caches, signs out of the chat, customer-service and push services,
 * then restarts MainActivity. The class also stores a '#'-joined search history capped at 30
 * entries, tokens and a server domain, and integer versions and boolean update flags for four
 * content lists.
 */
package com.lanlevio.app.server.logic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.application.library.log.DLOG;
import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.ActivityManager;
import com.application.library.runtime.event.EventManager;
import com.application.library.util.FileUtils;
import com.google.gson.Gson;
import com.netease.nim.DemoCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.qiyukf.unicorn.api.Unicorn;
import com.lanlevio.app.RT;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.db.dao.DaoFactory;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.ui.activity.MainActivity;
import com.lanlevio.app.util.PreferenceHelper;
import com.lanlevio.app.util.ToastUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UserManager {
    private static final String TAG = "UserManager";
    private static final String KEY_USER_INFO = "key_user_info";
    private static final String KEY_LOGIN_TOKEN = "key_login_token";
    private static final String HTTP_SERVER_DOMAIN = "http_domain";
    private static final String OFFICIAL_UNREAD_COUNT = "unreadOfficialMessageCount";
    private static final String KEY_SEARCH_HISTORY = "searchHistory";

    private static final String BANNER_VERSION = "bannerVersion";
    private static final String HOT_SPECIAL_VERSION = "specialVersion";
    private static final String EVERY_MUSIC_VERSION = "everyMusicVersion";
    private static final String ALBUM_VERSION = "albumVersion";
    private static final String BANNER_UPDATE_FLAG = "bannerUpdateFlag";
    private static final String HOT_SPECIAL_UPDATE_FLAG = "hotSpecialUpdateFlag";
    private static final String EVERY_MUSIC_UPDATE_FLAG = "evertMusicUpdateFlag";
    private static final String ALBUM_UPDATE_FLAG = "albumUpdateFlag";
    private static final String ACCESS_TOKEN = "accessToken";

    /**
     * Created on the first ins() call and reused afterwards; all state reads go through this one
     * instance.
     */
    private static UserManager mUserManager;

    private  UserManager() {

    }

    public static UserManager ins() {
        if (mUserManager == null) {
            mUserManager = new UserManager();
        }
        return mUserManager;
    }
    private static final String KEY_LOGIN_TYPE = "loginType";
    /**
     * Starts as a fresh User; isLogin reports true only once it holds a non-empty id, so a missing
     * or unreadable saved profile leaves the app logged out.
     */
    User currentUser = new User();

    public boolean isLogin() {
        return currentUser != null && !TextUtils.isEmpty(currentUser.getId());
    }

    /**
     * Adds the "moli" prefix when the id lacks it, so calling this on an id that is already
     * prefixed returns it unchanged; e.g. "42" becomes "moli42", and "moli42" stays "moli42".
     */
    public String getChatId(String userDi) {
        if (!userDi.contains("moli")) {
            return "moli" + userDi;
        }
        return userDi;
    }
    public User getLoginUser() {
        return currentUser;
    }

    /**
     * Returns the empty string rather than null when no user is logged in, so callers can
     * concatenate or compare without a null check.
     */
    public String getUserId() {
        String uid = "";
        if (isLogin()) {
            uid = currentUser.getId();
        }
        return uid;
    }

    /**
     * 获得登陆类型
     */
    public String getLoginType() {
        // Yields the empty string when no type was saved or after logout cleared it.
        return PreferenceHelper.ins().getStringShareData(KEY_LOGIN_TYPE, "");
    }

    public void saveLoginType(String type) {
        PreferenceHelper.ins().storeShareStringData(KEY_LOGIN_TYPE, type);
        PreferenceHelper.ins().commit();
    }

    public interface LoadCallBack {
        void onComlpete();
    }

    /**
     * 登出操作
     */
    public void logout(final Context context) {
        // 清空登陆类型
        saveLoginType("");

        // 清出用户信息
        saveUserInfo(null);

        // 清空用户数据库内容
        DaoFactory.clearDataAll(context);

        // 清空文件缓存和客服缓存
        new Thread(new Runnable() {

            // Runs off the calling thread; it deletes the cache directory, creates it again and
            // clears the customer-service cache.
            @Override
            public void run() {
                FileUtils.deleteFile(RT.defaultCache);
                new File(RT.defaultCache).mkdirs();
                Unicorn.clearCache();
            }
        }).start();

        EventManager.ins().sendEvent(EventTag.ACCOUNT_LOGOUT, 0, 0, null);

        // Ensures the cache directory exists on the calling thread as well; any exception here is
        // printed and logout carries on.
        try {

            File file = new File(RT.defaultCache);
            if (!file.exists()) {
                file.mkdirs();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Unicorn.logout();
        NIMClient.getService(AuthService.class).logout();
        NIMClient.getService(MsgService.class).clearMsgDatabase(true);

        // An empty alias removes this device's push alias; the result callback ignores the
        // outcome.
        JPushInterface.setAlias(context, "", new TagAliasCallback() {

            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
            }
        });


        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context, after every open
        // activity has been finished; the extra tells MainActivity to head to login.
        ActivityManager.ins().finishAllActivity();
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isGogoToLogin", true);
        context.startActivity(intent);
    }

    /**
     * Logs into the chat service using the prefixed chat id as both account and token; only on
     * success is that id cached as the current chat account, while failures are just logged.
     */
    public void loginYX(String user) {
        final String value = getChatId(user);
        LoginInfo info = new LoginInfo(value, value);
        RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo liInfo) {
                DemoCache.setAccount(value);
                DLOG.e("===", "onSccess");
            }

            @Override
            public void onFailed(int code) {
                DLOG.e("===", "onFailed" + code);
            }

            @Override
            public void onException(Throwable exception) {
                exception.printStackTrace();
            }
        };
        NIMClient.getService(AuthService.class).login(info).setCallback(callback);
    }

    /**
     * A non-null user is copied into userId, serialised with Gson and stored as UTF-8 bytes; null
     * clears both the in-memory user and the stored entry, which is how logout forgets the
     * profile.
     */
    public void saveUserInfo(User user) {
        try {
            currentUser = user;
            if (currentUser != null) {
                currentUser.setUserId(currentUser.getId());
                String content = new Gson().toJson(currentUser);
                PreferenceHelper.ins().storeShareData(KEY_USER_INFO, content.getBytes("UTF-8"), true);
                PreferenceHelper.ins().commit();
            } else {
                PreferenceHelper.ins().storeShareStringData(KEY_USER_INFO, "");
                PreferenceHelper.ins().commit();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty stored string leaves currentUser untouched, and any parsing exception is printed;
     * the finally block invokes the callback in every case, so callers always resume.
     */
    public void loadUserInfo(LoadCallBack callBack) {
        try {
            String content = PreferenceHelper.ins().getStringShareData(KEY_USER_INFO, "");
            if (!TextUtils.isEmpty(content)) {
                currentUser = new Gson().fromJson(content, User.class);
                currentUser.setUserId(currentUser.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (callBack != null) {
                callBack.onComlpete();
            }
        }

    }

    /**
     * Both directories are deleted and then re-created when absent, so later writes into them
     * still find them.
     */
    public void cleanCache() {
        // 清空缓存(文件缓存、图片缓存)
        FileUtils.deleteFile(RT.defaultCache);
        FileUtils.deleteFile(RT.defaultImage);

        try {
            File file = new File(RT.defaultCache);
            if (!file.exists()) {
                file.mkdirs();
            }
            File image = new File(RT.defaultImage);
            if (!image.exists()) {
                image.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void saveToken(String token){
        PreferenceHelper.ins().storeShareStringData(KEY_LOGIN_TOKEN,token);
        PreferenceHelper.ins().commit();
    }

    public String getToken(){
        // Returns the empty string when no login token has been saved.
        return PreferenceHelper.ins().getStringShareData(KEY_LOGIN_TOKEN,"");
    }

    public String getHttpServerDomain(){
        return PreferenceHelper.ins().getStringShareData(HTTP_SERVER_DOMAIN,"");
    }

    public  String getAccessToken() {
        return PreferenceHelper.ins().getStringShareData(ACCESS_TOKEN,"");
    }

    public void saveHttpServerDomain(String httpServerDomain) {
        PreferenceHelper.ins().storeShareStringData(HTTP_SERVER_DOMAIN,httpServerDomain);
        PreferenceHelper.ins().commit();
    }

    public int getUnreadOfficialMessageCount() {
       // Defaults to 0 when no count has been stored.
       return PreferenceHelper.ins().getIntShareData(OFFICIAL_UNREAD_COUNT,0);
    }

    public void updateUnreadOfficialMessageCount(int unreadCount) {
        PreferenceHelper.ins().storeIntShareData(OFFICIAL_UNREAD_COUNT,unreadCount);
        PreferenceHelper.ins().commit();
    }

    public void saveAccessToken(String token){
        PreferenceHelper.ins().storeShareStringData(ACCESS_TOKEN,token);
        PreferenceHelper.ins().commit();
    }

    /**
     * Joins entries with '#' after escaping each one, with no trailing separator; e.g. ["a#b",
     * "c"] becomes "a" + U+E000 + "b#c". A null list writes nothing, and an empty list stores the
     * empty string.
     */
    public void saveSearchHistory(List<String> histoy){
        if (histoy != null){
            StringBuffer buffer = new StringBuffer();
            if(histoy.size() != 0){
                for (int i=0;i<histoy.size();i++){
                    if (i != histoy.size()-1){
                        buffer.append(escapeHistory(histoy.get(i)) + "#");
                    }else{
                        buffer.append(escapeHistory(histoy.get(i)));
                    }
                }
            }
            PreferenceHelper.ins().storeShareStringData(KEY_SEARCH_HISTORY,buffer.toString());
            PreferenceHelper.ins().commit();
        }
    }


    /**
     * Moves a repeated keyword to the front instead of duplicating it: with [x, y, z] stored,
     * adding y gives [y, x, z]. Only the first equal entry is removed, and the list is cut to its
     * 30 newest entries before saving.
     */
    public List<String> addSearchHistory(String keyWord){
        List<String> list = getSearchHistory();
        if(list.size() >0){
            for (int i=0;i<list.size();i++){
                if(list.get(i).equals(keyWord)){
                    list.remove(i);
                    break;
                }
            }
        }
        list.add(0,keyWord);
        if (list.size() > 30){
            list = list.subList(0,30);
        }
        UserManager.ins().saveSearchHistory(list);
        return list;
    }


    /**
     * Always returns a new mutable list, empty when nothing is stored, so addSearchHistory can
     * insert into it.
     */
    public List<String> getSearchHistory(){
        List<String> list = new ArrayList<>();
        String historyStr = PreferenceHelper.ins().getStringShareData(KEY_SEARCH_HISTORY,"");
        if(!TextUtils.isEmpty(historyStr)){
            list.addAll(splitHistory(historyStr));
        }
        return list;
    }

    /**
     * '#' separates the stored entries, so a '#' inside a keyword is stored as U+E000 (private
     * use, valid in the preferences XML, not typed). Entries without '#' are stored as before.
     */
    private static final char HASH_IN_KEYWORD = '\uE000';

    /**
     * Only the separator character is replaced; every other character is stored as typed.
     */
    private static String escapeHistory(String s) {
        return s.replace('#', HASH_IN_KEYWORD);
    }

    /**
     * Reverses escapeHistory: each '#' marks an entry boundary and every U+E000 turns back into
     * '#'.
     */
    private static List<String> splitHistory(String str) {
        List<String> list = new ArrayList<>();
        for (String part : str.split("#")) {
            // No empty keyword is ever saved; empty parts only come from histories written before
            // '#' was encoded.
            if (!part.isEmpty()) {
                list.add(part.replace(HASH_IN_KEYWORD, '#'));
            }
        }
        return list;
    }

    public void addBrowserHistory(String TAG,String type, String typeId) {
        // The response is ignored; the call only reports the view to the server.
        API_User.ins().addBrowserHistory(TAG, type, typeId, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                return false;
            }
        });
    }

    /**
     * Delegates to loginYX, so the same "moli" prefixing applies to the given account id.
     */
    public void loginChat(String accid) {
        loginYX(accid);
    }

    public void report(String TAG,String type, String typeId) {
        // Shows one of three toasts by result code: 10000 gives the success message, 129000 says
        // the item was already reported, and any other code reports failure.
        API_User.ins().report(TAG, type, typeId, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                if (errCode == 10000) {
                    ToastUtil.showToast("举报成功");
                } else if (errCode == 129000) {
                    ToastUtil.showToast("你已经举报过了");
                } else {
                    ToastUtil.showToast("举报失败");
                }
                return false;
            }
        });
    }

    public  int getBannerVersion(){
        // Each version getter returns 0 until its matching update method has stored a value.
        return PreferenceHelper.ins().getIntShareData(BANNER_VERSION,0);
    }

    /**
     * Each update method overwrites the stored version and commits at once.
     */
    public void updateBannerVersion(int newVersion){
        PreferenceHelper.ins().storeIntShareData(BANNER_VERSION,newVersion);
        PreferenceHelper.ins().commit();
    }

    public int getHotSpecialVersion(){
        return PreferenceHelper.ins().getIntShareData(HOT_SPECIAL_VERSION,0);

    }
    public  void updateHotSpecialVersion(int newVersion){
        PreferenceHelper.ins().storeIntShareData(HOT_SPECIAL_VERSION,newVersion);
        PreferenceHelper.ins().commit();
    }

    public int getEveryMusicVersion(){
        return PreferenceHelper.ins().getIntShareData(EVERY_MUSIC_VERSION,0);
    }

    public void updateEveryMusicVersion(int newVersion){
        PreferenceHelper.ins().storeIntShareData(EVERY_MUSIC_VERSION,newVersion);
        PreferenceHelper.ins().commit();
    }

    public int getAlbumVersion(){
        return PreferenceHelper.ins().getIntShareData(ALBUM_VERSION,0);
    }


    public void updateAlbumVersion(int newVersion){
        PreferenceHelper.ins().storeIntShareData(ALBUM_VERSION,newVersion);
        PreferenceHelper.ins().commit();
    }

    public boolean getBannerUpdateState(){
        // Each update-state getter returns false until its flag has been stored as true.
        return PreferenceHelper.ins().getBooleanShareData(BANNER_UPDATE_FLAG,false);
    }

    /**
     * The flag setters write through immediately, like the version setters, so the value survives
     * a restart.
     */
    public void updateBannerUpdateState(boolean update){
        PreferenceHelper.ins().storeBooleanShareData(BANNER_UPDATE_FLAG,update);
        PreferenceHelper.ins().commit();
    }

    public boolean getHotSpecialUpdateState(){
        return PreferenceHelper.ins().getBooleanShareData(HOT_SPECIAL_UPDATE_FLAG,false);
    }

    public void updateHotSpecialUpdateState(boolean update){
        PreferenceHelper.ins().storeBooleanShareData(HOT_SPECIAL_UPDATE_FLAG,update);
        PreferenceHelper.ins().commit();
    }

    public boolean getEveryMusicUpdateState(){
        return PreferenceHelper.ins().getBooleanShareData(EVERY_MUSIC_UPDATE_FLAG,false);
    }

    public void updateEveryMusicUpdateState(boolean update){
        PreferenceHelper.ins().storeBooleanShareData(EVERY_MUSIC_UPDATE_FLAG,update);
        PreferenceHelper.ins().commit();
    }

    public boolean getAlbumUpdateState(){
        return PreferenceHelper.ins().getBooleanShareData(ALBUM_UPDATE_FLAG,false);
    }

    public void updateAlbumUpdateState(boolean update){
        PreferenceHelper.ins().storeBooleanShareData(ALBUM_UPDATE_FLAG,update);
        PreferenceHelper.ins().commit();
    }
}
