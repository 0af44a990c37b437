/*
 * Lists collected answers, articles and stories as pages of a PersonTabActivity, giving the
 * layout, the pager view id and the fragments.
 */
package com.lanlevio.app.ui.activity.person_center;

import android.app.Activity;
import android.content.Intent;

import com.lanlevio.app.R;
import com.lanlevio.app.ui.adapter.TabAdapter;
import com.lanlevio.app.ui.fragment.person.MyCollectAnswerFragment;
import com.lanlevio.app.ui.fragment.person.MyCollectArticleFragment;
import com.lanlevio.app.ui.fragment.person.MyCollectStoryFragment;

/**
 * 我的收藏：回答、文章、故事三个标签页
 */
public class MyCollectionActivity extends PersonTabActivity {

    /**
     * No extras are added to the intent.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MyCollectionActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_collection;
    }

    @Override
    protected int getPagerId() {
        // Refers to a view in activity_my_collection, the layout returned above.
        return R.id.vpCollection;
    }

    @Override
    protected void addPages(TabAdapter pageAdapter) {
        // Added as answer, article, story, each a new fragment titled from string resources shared
        // with MyBrowseHistoryActivity.
        pageAdapter.addFragment(new MyCollectAnswerFragment(), getString(R.string.answer_label));
        pageAdapter.addFragment(new MyCollectArticleFragment(), getString(R.string.article));
        pageAdapter.addFragment(new MyCollectStoryFragment(), getString(R.string.story));
    }
}
