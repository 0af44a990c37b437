/*
 * Sends analytics events to one statistics endpoint by HTTP POST. A lazily created singleton picks
 * the server scheme from RT.HOST on first use. Each add method builds a string map with a
 * data_type label, its own event fields and, depending on the method, a user id. It merges in the
 * device map from getStatisticsData and hands everything to NetworkInterface with a callback that
 * ignores the reply. Every event type posts to the same path and is told apart only by data_type.
 */
package com.lanlevio.app.server.api;

import android.content.Context;
import android.text.TextUtils;

import com.application.library.net.ResponseCallback;
import com.application.library.util.NetUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lanlevio.app.RT;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.net.HttpMethod;
import com.lanlevio.app.server.net.NetworkInterface;
import com.lanlevio.app.util.PhoneInfoUtil;

import java.util.HashMap;

/**
 * 大数统计接口
 */
public class API_Statistics {
    /**
     * Volatile so the double-checked lock in ins() cannot publish a reference to another thread
     * before the constructor has finished.
     */
    private static volatile API_Statistics api = null;
    /**
     * Shared by every request URL. It is written only inside the first successful ins() call, so
     * it stays fixed for the life of the process even if RT.HOST changes later.
     */
    private static String API_STATICSTICS_SCHEME = "" ;

    private API_Statistics() {
    }

    /**
     * 单例
     *
     * @return
     */
    public static API_Statistics ins() {
        if (api == null) {
            synchronized (API_Statistics.class) {
                if (api == null) {
                    // There is no default case, so a host value outside these three leaves the
                    // scheme unchanged. The scheme is written before the volatile api is assigned,
                    // so any thread that sees a non-null api also sees the chosen scheme.
                    switch (RT.HOST) {
                        case DEVELOP:
                            API_STATICSTICS_SCHEME = "http://192.168.1.26:8082";
                            break;
                        case DEBUG:
                            API_STATICSTICS_SCHEME = "";
                            break;
                        case PUBLISH:
                            API_STATICSTICS_SCHEME = "";
                            break;
                    }
                    api = new API_Statistics();

                }
            }
        }
        return api;
    }

    /**
     * 添加数据日志
     */
    public static final String LOOK_AT_DETAIl = "/moli_quartz/v1/acquisition/addDataLogs";

    /**
     * 添加详情数据打点
     *
     * @param tag
     */
    public void addDetailData(String tag, Context context, String type, String typeId) {
        // The constructor is private, so these instance methods run only on the object ins()
        // returns, and the scheme has always been chosen by the time a URL is built here.
        String url = API_STATICSTICS_SCHEME + LOOK_AT_DETAIl;
        HashMap<String, String> params = new HashMap<>();
        // user_id is added only for a logged-in user; otherwise the key is left out, whereas
        // addLoginData sends "0" in that case.
        if (UserManager.ins().isLogin()) {
            params.put("user_id", UserManager.ins().getUserId());
        }
        params.put("data_type", "look");//数据类型
        params.put("type_id", typeId);//数据id
        params.put("type", type);//数据类型
        // Device fields are merged last here but first in the other methods. The order would
        // matter only if keys collided, and the keys set by getStatisticsData differ from
        // data_type, type_id, type and user_id.
        params.putAll(getStatisticsData(context));//设备相关信息
        // The call is fire-and-forget: the callback returns false without reading the status,
        // message or result.
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, new ResponseCallback() {
            @Override
            public boolean onResponse(Object resultValue, int status, String errmsg, int id, boolean fromcache) {
                return false;
            }
        });
    }

    /**
     * 添加注册相关信息
     *
     * @param tag
     * @param context
     * @param type
     */
    public void addRegistData(String tag, Context context, String type) {
        String url = API_STATICSTICS_SCHEME + LOOK_AT_DETAIl;
        HashMap<String, String> params = new HashMap<>();
        params.putAll(getStatisticsData(context));//设备相关信息
        params.put("data_type", "register");//数据类型
        params.put("type", type);
        if (UserManager.ins().isLogin()) {
            params.put("user_id", UserManager.ins().getUserId());
        }
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, new ResponseCallback() {
            @Override
            public boolean onResponse(Object resultValue, int status, String errmsg, int id, boolean fromcache) {
                return false;
            }
        });

    }


    /**
     * 添加激活相关信息
     *
     * @param tag
     * @param context//设备相关信息
     */
    public void addctivationData(String tag, Context context) {
        String url = API_STATICSTICS_SCHEME + LOOK_AT_DETAIl;
        HashMap<String, String> params = new HashMap<>();
        params.putAll(getStatisticsData(context));//设备相关信息
        params.put("data_type", "activation");//数据类型
        // Activation sends user_id "0" unconditionally, even when a user is logged in.
        params.put("user_id", "0");
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, new ResponseCallback() {
            @Override
            public boolean onResponse(Object resultValue, int status, String errmsg, int id, boolean fromcache) {
                return false;
            }
        });
    }


    /**
     * 添加登录信息
     *
     * @param tag
     * @param context
     * @param type
     * @param type_info
     */
    public void addLoginData(String tag, Context context, String type, String type_info) {
        String url = API_STATICSTICS_SCHEME + LOOK_AT_DETAIl;
        HashMap<String, String> params = new HashMap<>();
        params.putAll(getStatisticsData(context));//设备相关信息
        params.put("data_type", "login");//数据类型
        // Login events always carry user_id and fall back to "0" when no one is logged in.
        if (UserManager.ins().isLogin()) {
            params.put("user_id", UserManager.ins().getUserId());
        } else {
            params.put("user_id", "0");
        }

        params.put("type", type);
        params.put("type_info", type_info);
        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, new ResponseCallback() {
            @Override
            public boolean onResponse(Object resultValue, int status, String errmsg, int id, boolean fromcache) {
                return false;
            }
        });
    }

    /**
     * 添加分享相关信息
     *
     * @param tag
     * @param context
     * @param type
     */
    public void addShareData(String tag, Context context, String type) {
        String url = API_STATICSTICS_SCHEME + LOOK_AT_DETAIl;
        HashMap<String, String> params = new HashMap<>();
        params.putAll(getStatisticsData(context));//设备相关信息
        params.put("data_type", "share");//数据类型
        if (UserManager.ins().isLogin()) {
            params.put("user_id", UserManager.ins().getUserId());
        }
        params.put("type", type);

        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, new ResponseCallback() {
            @Override
            public boolean onResponse(Object resultValue, int status, String errmsg, int id, boolean fromcache) {
                return false;
            }
        });
    }

    /**
     * 用户行为打点接口
     *
     * @param tag
     * @param context
     * @param type
     */
    public void addActionData(String tag, Context context, String type) {
        String url = API_STATICSTICS_SCHEME + LOOK_AT_DETAIl;
        HashMap<String, String> params = new HashMap<>();
        params.putAll(getStatisticsData(context));//设备相关信息
        params.put("data_type", "action");//数据类型
        if (UserManager.ins().isLogin()) {
            params.put("user_id", UserManager.ins().getUserId());
        }
        params.put("type", type);

        NetworkInterface.ins().connected(HttpMethod.POST, url, tag, params, CacheMode.DEFAULT, false, new ResponseCallback() {
            @Override
            public boolean onResponse(Object resultValue, int status, String errmsg, int id, boolean fromcache) {
                return false;
            }
        });
    }


    //设备相关信息
    public HashMap getStatisticsData(Context context) {
        // Every value stored is a String, so callers can putAll the raw HashMap into a
        // HashMap<String, String> with only an unchecked warning.
        HashMap<String, String> params = new HashMap<>();
        // platform_id uses the user's platform mark only when the user is logged in, the user
        // object is non-null and the mark is non-empty. If any of these checks fails, it uses
        // RT.AppInfo.Channel.
        if (UserManager.ins().isLogin() && UserManager.ins().getLoginUser() != null && !TextUtils.isEmpty(UserManager.ins().getLoginUser().getPlatformMark())) {
            params.put("platform_id", UserManager.ins().getLoginUser().getPlatformMark());
        } else {
            params.put("platform_id", RT.AppInfo.Channel);
        }
        String location = PhoneInfoUtil.getLocation(context);
        // Location arrives as "latitude|longitude". For example, "30.5|114.3" gives latitude 30.5
        // and longitude 114.3. Without a '|' both keys are left out, and any parts after the
        // second are ignored.
        if (!TextUtils.isEmpty(location) && location.contains("|")) {// "纬度|经度"
            params.put("longitude", location.split("\\|")[1]);
            params.put("latitude", location.split("\\|")[0]);
        }

        // String concatenation turns the network type into text for the string map.
        params.put("network_type", "" + NetUtils.getNetWorkType(context));
        params.put("phone_type", PhoneInfoUtil.getDeviceModel());
        params.put("phone_id", PhoneInfoUtil.getUuid(context));
        params.put("edition", PhoneInfoUtil.getAppVersionName(context));
        // system and client_package_name are fixed constants, not read from the device or the
        // Context.
        params.put("system", "Android");
        params.put("client_package_name","com.moli.jasmine");
        return params;
    }


}
