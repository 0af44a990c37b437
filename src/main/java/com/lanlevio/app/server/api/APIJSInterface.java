/*
 * Methods a web page can call through the WebView JavaScript bridge: open the dialer, open an
 * email composer, or pass text, a head image and content back to native code as an ON_GET_CONTENT
 * event. Activities are started from the application context.
 */
package com.lanlevio.app.server.api;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.application.library.runtime.event.EventManager;
import com.lanlevio.app.RT;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.entry.InputContent;
import com.lanlevio.app.ui.view.LSWebView;

/**
 * 此类用来存放H5（web）页面与java交互JS的方法
 */
public class APIJSInterface {

    public static final String JS_FUNCTION_NAME = "jasmine";

    private LSWebView webView;

    public APIJSInterface(LSWebView view) {
        this.webView = view;
    }

    /**
     * 拨打电话
     */
    @JavascriptInterface
    public void telephone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RT.application.startActivity(intent);
    }

    @JavascriptInterface
    public void ema(String email) {
        Intent data = new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:" + email));
        data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RT.application.startActivity(data);
    }

    @JavascriptInterface
    public void getTextHrefContext(String context,String headImage,String content) {
        InputContent inputContent = new InputContent();
        inputContent.setContent(content);
        inputContent.setText(context);
        inputContent.setHeadImage(headImage);
        EventManager.ins().sendEvent(EventTag.ON_GET_CONTENT,0,0,inputContent);
    }
}
