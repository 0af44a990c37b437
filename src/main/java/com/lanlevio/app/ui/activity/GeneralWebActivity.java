/*
 * Loads the URL passed in the "web_url" extra into an LSWebView. It shows a loading dialog that
 * cannot be dismissed while pages load, and puts the page title into the title bar. The activity
 * registers itself as the web view's info and open-url listener, so the view's callbacks drive the
 * dialog and the title. The back button, the hardware Back key and the system back action all end
 * in onBackPressed. That method steps back through the web history before closing, unless the
 * screen was opened from a push, in which case it goes to the main activity.
 */
package com.lanlevio.app.ui.activity;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.application.library.dialog.LoadingDialog;
import com.lanlevio.app.R;
import com.lanlevio.app.ui.view.LSWebView;
import com.lanlevio.app.util.ViewGT;

public class GeneralWebActivity extends BaseActivity implements LSWebView.onReceiveInfoListener, LSWebView.OnOpenUrlListener {
    private final static String TAG = "GeneralWebView";
    private LoadingDialog loadingDialog;

    private LSWebView mWebView;
    private TextView mTitleView;
    private ImageButton ib_back;
    private View title_bar;
    private boolean isFromPush;
    private String web_url = "";//通用的web页面，url都是以这个字段传递

    @Override
    protected int getLayoutId() {
        return R.layout.activity_general_web;
    }

    @Override
    public void initView() {
        title_bar = findViewById(R.id.title_bar);
        mTitleView = (TextView) findViewById(R.id.title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        mWebView = (LSWebView) findViewById(R.id.webview);
        mWebView.setInterceptBack(true);
        mWebView.setOnReceiveInfoListener(this);
        mWebView.setOnOpenUrlListener(this);
        ib_back.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        // Tapping outside cannot close the dialog, so it stays up until hideLoadingLayout
        // dismisses it.
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void initData() {
        web_url = getIntent().getStringExtra("web_url");
        mWebView.openUrl(web_url);
        // Read after openUrl has started loading; a missing flag counts as false.
        isFromPush = getIntent().getExtras().getBoolean("is_from_push", false);
    }

    @Override
    public void onOpenUrl(String url) {

    }

    @Override
    public void showLoadingLayout() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoadingLayout() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onReceivedError() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back: {
                onBackPressed();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void OnReceiveTitle(String title) {
        mTitleView.setText(title);
        // The title bar only becomes visible once the page has supplied a title.
        title_bar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceiveIcon(Bitmap icon) {

    }

    @Override
    public void setShareInfo(String title, String desc, String image) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling and nulling the dialog means any later show or hide callback from the web
        // view finds null and does nothing.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any other key is ignored here and false is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // For a push launch the web history is not consulted and super.onBackPressed is not
        // called.
        if (isFromPush) {
            ViewGT.gotoMainActivity(this);
        } else {
            if (mWebView != null) {
                // With history such as A then B, Back returns to A; only when no earlier page
                // exists does the activity close.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    return;
                }
            }
            super.onBackPressed();
        }

    }
}
