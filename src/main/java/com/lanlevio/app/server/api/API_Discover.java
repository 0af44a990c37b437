/*
 * Request builders for discover-module endpoints: album lists and details, special-topic lists and
 * data, the daily-listen list and the cache-update configuration. Each method joins a host prefix
 * with a fixed path, fills a parameter map and passes it to NetworkInterface as a GET whose result
 * goes to the callback. The prefix is chosen from RT.HOST when the singleton is first created.
 * Some calls let the caller pick the cache mode, and the rest use the default.
 */
package com.lanlevio.app.server.api;

import com.application.library.net.ResponseCallback;
import com.lzy.okhttputils.cache.CacheMode;
import com.lanlevio.app.RT;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.net.HttpMethod;
import com.lanlevio.app.server.net.NetworkInterface;

import java.util.HashMap;

public class API_Discover {

    /**
     * The field is volatile so that the double-checked locking in ins() sees a fully built
     * instance.
     */
    private static volatile API_Discover api = null;

    /**
     * This prefix is assigned only inside ins(). An instance exists only after ins() has created
     * it, so every instance method sees the assigned value.
     */
    private static String API_DISCOVER_SCHEME = "";

    private API_Discover() {
    }

    public static API_Discover ins() {
        if (api == null) {
            synchronized (API_Discover.class) {
                if (api == null) {
                    // This is evaluated only on the first ins() call; later changes to RT.HOST do
                    // not alter the prefix.
                    switch (RT.HOST) {
                        case DEVELOP:
                            API_DISCOVER_SCHEME = "http://192.168.1.28:8086";
                            break;
                        case DEBUG:
                            API_DISCOVER_SCHEME = "";
                            break;
                        case PUBLISH:
                            API_DISCOVER_SCHEME = "";
                            break;
                    }
                    api = new API_Discover();
                }
            }
        }
        return api;
    }

    /**
     *获取专辑 /album/v1.2.0/selectAllAlbum
     */
    private static final String GET_MUSIC_ALBUM_LIST = "/moli_discover_consumer/album/v1.2.0/selectAllAlbum";
    /**
     * The caller supplies the cache mode, and the request carries only paging values, with no user
     * id.
     */
    public void getMusicAlbumList(String tag, int pageNum, int pageSize,CacheMode mode, final ResponseCallback callback) {
        String url = API_DISCOVER_SCHEME + GET_MUSIC_ALBUM_LIST;
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, mode, false, callback);
    }


    /**
     * 获取专题数据列表/specialtopicinfo/v1/selectSpecialTopicInfo
     */
    private static final String GET_SPECIAL_DATA_LIST  = "/moli_discover_consumer/specialtopicinfo/v1/selectSpecialTopicInfo";
    /**
     * specialId selects the topic. uid is added only for a logged-in user, and paging is sent as
     * pageNum and pageSize.
     */
    public void  getSpecialDataList(String tag, String specialId,int pageNum, int pageSize,ResponseCallback callback){
       String url = API_DISCOVER_SCHEME + GET_SPECIAL_DATA_LIST;
        HashMap<String, Object> params = new HashMap<>();
        params.put("specialId", specialId);
        if(UserManager.ins().isLogin()){
            params.put("uid", UserManager.ins().getUserId());
        }
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);

    }

    /**
     * 获取每日一听列表每日一听列表 /everymusic
     */
    private  static final String GET_EVERYDAY_HEAD_LIST  = "/moli_discover_consumer/everymusic/v1.2.0/selectAllEveryMusic";
    /**
     * This uses the same endpoint and everyMusicSort=1 as getEveryDayHearList; only this variant
     * lets the caller choose the cache mode.
     */
    public void getHotEveryDayHearData(String tag, CacheMode mode, ResponseCallback callback){
        String url = API_DISCOVER_SCHEME + GET_EVERYDAY_HEAD_LIST;
        HashMap<String, Object> params = new HashMap<>();
        params.put("everyMusicSort",1);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, mode, false, callback);

    }
    /**
     * 每日一听列表
     * @param tag
     * @param callback
     */
    public void getEveryDayHearList(String tag,ResponseCallback callback){
       // This is the same request with the cache mode fixed to DEFAULT.
       String url = API_DISCOVER_SCHEME + GET_EVERYDAY_HEAD_LIST;
        HashMap<String, Object> params = new HashMap<>();
        params.put("everyMusicSort",1);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 获取专题分页列表 /specialtopic/v1/selectSpecialTopic
     */
    private  static  final String GET_SPECIAL_LIST = "/moli_discover_consumer/specialtopic/v1/selectSpecialTopic";
    public void getSpeciaList(String tag, int  pageNum,int pagesize, CacheMode mode,ResponseCallback callback){
        String url = API_DISCOVER_SCHEME + GET_SPECIAL_LIST;
        HashMap<String, Object> params = new HashMap<>();
        if(UserManager.ins().isLogin()){
            params.put("uid", UserManager.ins().getUserId());
        }
        params.put("pageNum",pageNum);
        // The parameter pagesize is sent under the key pageSize.
        params.put("pageSize",pagesize);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, mode, false, callback);
    }

    /**
     * 获取专辑详情按 /album/v1.2.0/selectAlbum
     */
    private static final String GET_MUSIC_ALBUM_DETAIl = "/moli_discover_consumer/album/v1.2.0/selectAlbum";
    public void getMusicAlbumDetailData(String tag, String id, ResponseCallback callback) {
        String url = API_DISCOVER_SCHEME + GET_MUSIC_ALBUM_DETAIl;
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        if (UserManager.ins().isLogin()) {
            // Album detail sends the user under the key userId, unlike the uid key that the list
            // calls in this class use.
            params.put("userId", UserManager.ins().getUserId());
        }
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 获取专辑数据列表 /album/v1.2.0/selectMusicAlbum
     */
    private static final String GET_MUSIC_ALBUM_DATA_LIST = "/moli_discover_consumer/album/v1.2.0/selectMusicAlbum";
    public void getMusicAlbumDataList(String tag, String id, int albumSort, int pageNum, int pageSize, ResponseCallback callback) {
        String url = API_DISCOVER_SCHEME + GET_MUSIC_ALBUM_DATA_LIST;
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        // albumSort is passed through unchanged, and no user id is sent for the album's tracks.
        params.put("albumSort", albumSort);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }

    /**
     * 获取发现模块根据时间戳对比配置信息  /v1/configure/selectConfigureInfo
     */
    private static final String GET_FOUND_CACHE_UPDATE_INFO = "/moli_discover_consumer/v1/configure/selectConfigureInfo";

    /**
     * 获取发现模块根据时间戳对比配置信息
     * @param tag
     */
    public void  getFoundCacheUpdateInfo(String tag,ResponseCallback callback){
        String url = API_DISCOVER_SCHEME + GET_FOUND_CACHE_UPDATE_INFO;
        // The map stays empty, so the endpoint is called with no parameters.
        HashMap<String, Object> params = new HashMap<>();
        NetworkInterface.ins().connected(HttpMethod.GET, url, tag, params, CacheMode.DEFAULT, false, callback);
    }
}
