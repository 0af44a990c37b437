/*
 * Signals whether a reply succeeded or failed, carrying no result data.
 */
package com.lanlevio.app.callback;

/**
 * 回复的接口回调
 */
public interface ReplyCallback {

    public void onSuccess();

    public void onFail();
}
