/*
 * Gives every screen one creation order and a lazily built loading dialog; onCreate registers the
 * activity with ActivityManager before any subclass hook runs, and onDestroy dismisses the dialog
 * and removes the activity again.
 */
package com.lanlevio.app.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.application.library.dialog.LoadingDialog;
import com.application.library.runtime.ActivityManager;

/**
 * 所有界面的基类：onBeforeSetContentLayout -> setContentView(getLayoutId()) -> init -> initView -> initData
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.ins().addActivity(this);
        onBeforeSetContentLayout();
        // With the default 0 no content view is set here, so the subclass must set one itself.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        init(savedInstanceState);
        initView();
        initData();
    }

    protected void onBeforeSetContentLayout() {
    }

    protected int getLayoutId() {
        return 0;
    }

    protected void init(Bundle savedInstanceState) {
    }

    public abstract void initView();

    public abstract void initData();

    @Override
    public void onClick(View v) {
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // The dialog is created even while finishing, but it is shown only on an activity that is
        // not finishing.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so no loading dialog stays attached to the destroyed
        // window.
        hideLoadingDialog();
        ActivityManager.ins().removeActivity(this);
        super.onDestroy();
    }
}
