package com.lanlevio.app.ui.activity.person_center;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.application.library.widget.smarttab.SmartTabLayout;
import com.lanlevio.app.R;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.adapter.TabAdapter;
import com.lanlevio.app.ui.fragment.person.MyFollowProblemFragment;
import com.lanlevio.app.ui.fragment.person.MyFollowTopicFragment;

/**
 * 我的关注：问题、话题两个标签页
 */
public class MyFollowActivity extends BaseActivity {

    private SmartTabLayout tab_layout;
    private ViewPager vpFollow;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MyFollowActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_follow;
    }

    @Override
    public void initView() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        tab_layout = (SmartTabLayout) findViewById(R.id.tab_layout);
        vpFollow = (ViewPager) findViewById(R.id.vpFollow);

        TabAdapter pageAdapter = new TabAdapter(getSupportFragmentManager());
        pageAdapter.addFragment(new MyFollowProblemFragment(), getString(R.string.title_question));
        pageAdapter.addFragment(new MyFollowTopicFragment(), getString(R.string.title_topic));
        vpFollow.setAdapter(pageAdapter);
        tab_layout.setViewPager(vpFollow);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            finish();
        }
    }
}
