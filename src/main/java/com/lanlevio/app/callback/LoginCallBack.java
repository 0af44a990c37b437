/*
 * Reports a login result: platform, token and ids on success, or a message on failure.
 */
package com.lanlevio.app.callback;

public interface LoginCallBack {
    void onSuccess(String thirdPlatform, String token, String openId,String unionId);

    void onFailed(String msg);
}
