/*
 * Shows the about layout with a version line formatted from about_version and
 * BuildConfig.VERSION_NAME, and finishes on back.
 */
package com.lanlevio.app.ui.activity.person_center;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanlevio.app.BuildConfig;
import com.lanlevio.app.R;
import com.lanlevio.app.ui.activity.BaseActivity;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutActivity extends BaseActivity {

    /**
     * Accepts any Context and adds no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initView() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvVersion)).setText(getString(R.string.about_version, BuildConfig.VERSION_NAME));
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        // ivBack is the only view given this listener.
        if (v.getId() == R.id.ivBack) {
            finish();
        }
    }
}
