/*
 * Lists five kinds of browse history as pages of a PersonTabActivity, supplying the layout, the
 * pager view id and the titled fragments that the parent asks for.
 */
package com.lanlevio.app.ui.activity.person_center;

import android.app.Activity;
import android.content.Intent;

import com.lanlevio.app.R;
import com.lanlevio.app.ui.adapter.TabAdapter;
import com.lanlevio.app.ui.fragment.person.MyAnswerBrowseHistoryFragment;
import com.lanlevio.app.ui.fragment.person.MyArticleBrowseHistoryFragment;
import com.lanlevio.app.ui.fragment.person.MyProblemBrowseHistoryFragment;
import com.lanlevio.app.ui.fragment.person.MyStoryBrowseHistoryFragment;
import com.lanlevio.app.ui.fragment.person.MyUserHomePageBrowseHistoryFragment;

/**
 * 浏览历史：问题、回答、文章、故事、用户五个标签页
 */
public class MyBrowseHistoryActivity extends PersonTabActivity {

    /**
     * Starts the screen with no extras, so no data reaches the pages from the intent.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MyBrowseHistoryActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_browse_history;
    }

    @Override
    protected int getPagerId() {
        // Refers to a view in activity_my_browse_history, the layout returned above.
        return R.id.vpBrowseHistory;
    }

    @Override
    protected void addPages(TabAdapter pageAdapter) {
        // Fragments are added in the order question, answer, article, story, user, each one new
        // and titled from string resources; the answer, article and story titles use the same
        // resources as MyCollectionActivity.
        pageAdapter.addFragment(new MyProblemBrowseHistoryFragment(), getString(R.string.title_question));
        pageAdapter.addFragment(new MyAnswerBrowseHistoryFragment(), getString(R.string.answer_label));
        pageAdapter.addFragment(new MyArticleBrowseHistoryFragment(), getString(R.string.article));
        pageAdapter.addFragment(new MyStoryBrowseHistoryFragment(), getString(R.string.story));
        pageAdapter.addFragment(new MyUserHomePageBrowseHistoryFragment(), getString(R.string.tab_user));
    }
}
