/*
 * Shows the fixed empty-content layout with one back button that closes the screen; start launches
 * it with no extras, so it takes no input.
 */
package com.lanlevio.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanlevio.app.R;

/**
 * 内容已被删除时显示的页面
 */
public class EmptyActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, EmptyActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_empty;
    }

    @Override
    public void initView() {
        findViewById(R.id.ibBack).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        // ibBack is the only view given this listener, so any other id does nothing.
        if (v.getId() == R.id.ibBack) {
            finish();
        }
    }
}
