package com.lanlevio.app.ui.activity.person_center;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.application.library.widget.smarttab.SmartTabLayout;
import com.lanlevio.app.R;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.adapter.TabAdapter;
import com.lanlevio.app.ui.fragment.person.MyCollectAnswerFragment;
import com.lanlevio.app.ui.fragment.person.MyCollectArticleFragment;
import com.lanlevio.app.ui.fragment.person.MyCollectStoryFragment;

/**
 * 我的收藏：回答、文章、故事三个标签页
 */
public class MyCollectionActivity extends BaseActivity {

    private SmartTabLayout tab_layout;
    private ViewPager vpCollection;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MyCollectionActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_collection;
    }

    @Override
    public void initView() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        tab_layout = (SmartTabLayout) findViewById(R.id.tab_layout);
        vpCollection = (ViewPager) findViewById(R.id.vpCollection);

        TabAdapter pageAdapter = new TabAdapter(getSupportFragmentManager());
        pageAdapter.addFragment(new MyCollectAnswerFragment(), getString(R.string.answer_label));
        pageAdapter.addFragment(new MyCollectArticleFragment(), getString(R.string.article));
        pageAdapter.addFragment(new MyCollectStoryFragment(), getString(R.string.story));
        vpCollection.setAdapter(pageAdapter);
        tab_layout.setViewPager(vpCollection);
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
