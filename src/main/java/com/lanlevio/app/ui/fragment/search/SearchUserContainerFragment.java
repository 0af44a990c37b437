package com.lanlevio.app.ui.fragment.search;

import android.support.v4.app.Fragment;

/**
 * 搜索页“用户”标签
 */
public class SearchUserContainerFragment extends SearchContainerFragment {

    @Override
    protected Fragment newResultFragment() {
        return new SearchResultUserFragment();
    }
}
