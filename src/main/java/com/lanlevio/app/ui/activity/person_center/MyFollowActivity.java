/*
 * Lists followed questions and topics as two pages of a PersonTabActivity, giving the layout, the
 * pager view id and the fragments.
 */
package com.lanlevio.app.ui.activity.person_center;

import android.app.Activity;
import android.content.Intent;

import com.lanlevio.app.R;
import com.lanlevio.app.ui.adapter.TabAdapter;
import com.lanlevio.app.ui.fragment.person.MyFollowProblemFragment;
import com.lanlevio.app.ui.fragment.person.MyFollowTopicFragment;

/**
 * 我的关注：问题、话题两个标签页
 */
public class MyFollowActivity extends PersonTabActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MyFollowActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_follow;
    }

    @Override
    protected int getPagerId() {
        // Refers to a view in activity_my_follow, the layout returned above.
        return R.id.vpFollow;
    }

    @Override
    protected void addPages(TabAdapter pageAdapter) {
        // The question page comes first and the topic page second; the question title uses
        // title_question, as in MyBrowseHistoryActivity.
        pageAdapter.addFragment(new MyFollowProblemFragment(), getString(R.string.title_question));
        pageAdapter.addFragment(new MyFollowTopicFragment(), getString(R.string.title_topic));
    }
}
