package com.lanlevio.app.ui.fragment.search;

import android.support.v4.app.Fragment;

/**
 * 搜索页“话题”标签
 */
public class SearchTopicContainerFragment extends SearchContainerFragment {

    @Override
    protected Fragment newResultFragment() {
        return new SearchResultTopicFragment();
    }
}
