package com.lanlevio.app.ui.activity.person_center;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.application.library.widget.smarttab.SmartTabLayout;
import com.lanlevio.app.R;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.adapter.TabAdapter;
import com.lanlevio.app.ui.fragment.person.MyAnswerBrowseHistoryFragment;
import com.lanlevio.app.ui.fragment.person.MyArticleBrowseHistoryFragment;
import com.lanlevio.app.ui.fragment.person.MyProblemBrowseHistoryFragment;
import com.lanlevio.app.ui.fragment.person.MyStoryBrowseHistoryFragment;
import com.lanlevio.app.ui.fragment.person.MyUserHomePageBrowseHistoryFragment;

/**
 * 浏览历史：问题、回答、文章、故事、用户五个标签页
 */
public class MyBrowseHistoryActivity extends BaseActivity {

    private SmartTabLayout tab_layout;
    private ViewPager vpBrowseHistory;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MyBrowseHistoryActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_browse_history;
    }

    @Override
    public void initView() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        tab_layout = (SmartTabLayout) findViewById(R.id.tab_layout);
        vpBrowseHistory = (ViewPager) findViewById(R.id.vpBrowseHistory);

        TabAdapter pageAdapter = new TabAdapter(getSupportFragmentManager());
        pageAdapter.addFragment(new MyProblemBrowseHistoryFragment(), getString(R.string.title_question));
        pageAdapter.addFragment(new MyAnswerBrowseHistoryFragment(), getString(R.string.answer_label));
        pageAdapter.addFragment(new MyArticleBrowseHistoryFragment(), getString(R.string.article));
        pageAdapter.addFragment(new MyStoryBrowseHistoryFragment(), getString(R.string.story));
        pageAdapter.addFragment(new MyUserHomePageBrowseHistoryFragment(), getString(R.string.tab_user));
        vpBrowseHistory.setAdapter(pageAdapter);
        tab_layout.setViewPager(vpBrowseHistory);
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
