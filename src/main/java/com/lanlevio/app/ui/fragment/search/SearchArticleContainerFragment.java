package com.lanlevio.app.ui.fragment.search;

import android.support.v4.app.Fragment;

/**
 * 搜索页“文章”标签
 */
public class SearchArticleContainerFragment extends SearchContainerFragment {

    @Override
    protected Fragment newResultFragment() {
        return new SearchResultArticleFragment();
    }
}
