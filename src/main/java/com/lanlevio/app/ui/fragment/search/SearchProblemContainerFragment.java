package com.lanlevio.app.ui.fragment.search;

import android.support.v4.app.Fragment;

/**
 * 搜索页“问题”标签：综合结果（相关用户、话题和回答）
 */
public class SearchProblemContainerFragment extends SearchContainerFragment {

    @Override
    protected Fragment newResultFragment() {
        return new SearchResultAllFragment();
    }
}
