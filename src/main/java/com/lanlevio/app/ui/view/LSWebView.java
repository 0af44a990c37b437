/*
 * A WebView that runs JavaScript with the APIJSInterface bridge and reports loading, errors, title
 * and icon to two optional listeners. The WebViewClient first sends each navigation url to
 * OnOpenUrlListener. It then keeps same-host links in the view and hands other hosts to the system
 * through ACTION_VIEW. Page start and finish show and hide the listener's loading layout. The
 * WebChromeClient passes the title and icon to onReceiveInfoListener, and the back key walks the
 * page history while interceptBack is set.
 */
package com.lanlevio.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanlevio.app.server.api.APIJSInterface;

/**
 * 应用内的网页：开启JS，注册APIJSInterface，把页面的加载、标题、图标告诉监听者；别的站点的链接交给浏览器
 */
public class LSWebView extends WebView {

    /**
     * Receives every url the page navigates to, whether or not it then leaves the view, plus page
     * start, page finish and main-frame load failure.
     */
    public interface OnOpenUrlListener {
        void onOpenUrl(String url);

        void showLoadingLayout();

        void hideLoadingLayout();

        void onReceivedError();
    }

    public interface onReceiveInfoListener {
        void OnReceiveTitle(String title);

        void onReceiveIcon(Bitmap icon);

        void setShareInfo(String title, String desc, String image);
    }

    private OnOpenUrlListener onOpenUrlListener;
    private onReceiveInfoListener onReceiveInfoListener;
    /**
     * Starts true, so back steps through history unless a caller turns it off.
     */
    private boolean interceptBack = true;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public LSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new APIJSInterface(this), APIJSInterface.JS_FUNCTION_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (onOpenUrlListener != null) {
                    onOpenUrlListener.onOpenUrl(url);
                }
                // Only the page's own site stays here, with the bridge; other sites open in the browser.
                Uri target = Uri.parse(url);
                // getUrl() is null before the first page, so that load always stays in the view. A
                // url with no host, such as a tel: link, has a null host that differs from the
                // page's, so it goes to ACTION_VIEW. A sub-domain other than the page's own host
                // also counts as another site.
                if (view.getUrl() != null && !TextUtils.equals(target.getHost(), Uri.parse(view.getUrl()).getHost())) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, target));
                    // Returning true keeps the WebView from loading the url itself; the false
                    // below lets it load in place.
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (onOpenUrlListener != null) {
                    onOpenUrlListener.showLoadingLayout();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (onOpenUrlListener != null) {
                    onOpenUrlListener.hideLoadingLayout();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of images, scripts and other sub-resources are ignored; only the main
                // page reports an error.
                if (onOpenUrlListener != null && request.isForMainFrame()) {
                    onOpenUrlListener.onReceivedError();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (onReceiveInfoListener != null) {
                    onReceiveInfoListener.OnReceiveTitle(title);
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                if (onReceiveInfoListener != null) {
                    onReceiveInfoListener.onReceiveIcon(icon);
                }
            }
        });
    }

    /**
     * loadUrl does not pass through shouldOverrideUrlLoading, so a url opened here stays in the
     * view even when it is on another host.
     */
    public void openUrl(String url) {
        loadUrl(url);
    }

    /**
     * true: the back key steps back through the page history first
     */
    public void setInterceptBack(boolean interceptBack) {
        this.interceptBack = interceptBack;
    }

    public void setOnOpenUrlListener(OnOpenUrlListener listener) {
        this.onOpenUrlListener = listener;
    }

    public void setOnReceiveInfoListener(onReceiveInfoListener listener) {
        this.onReceiveInfoListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With interception off or no page to go back to, the key goes to the default handling.
        if (interceptBack && keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
