package com.lanlevio.app.ui.fragment.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.library.base.BaseFragment;
import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.constant.EventTag;

/**
 * 搜索页一个标签的容器：未搜索时显示搜索历史，搜索后显示本标签的搜索结果
 */
public abstract class SearchContainerFragment extends BaseFragment {
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_container, container, false);
            showFragment(new SearchRecommandFragment());
            EventManager.ins().registListener(EventTag.DO_SEARCH, eventListener);
            EventManager.ins().registListener(EventTag.DO_SHOW_SEARCH_RECOMMAND, eventListener);
        }
        return rootView;
    }

    private EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            if (what == EventTag.DO_SEARCH) {
                // 结果页只在首次onCreateView读取关键字，每次搜索换一个新的结果页
                Fragment fragment = newResultFragment();
                Bundle bundle = new Bundle();
                bundle.putString(AppKey.SERACH_KEYWORD, String.valueOf(dataobj));
                fragment.setArguments(bundle);
                showFragment(fragment);
            } else if (what == EventTag.DO_SHOW_SEARCH_RECOMMAND) {
                showFragment(new SearchRecommandFragment());
            }
        }
    };

    protected abstract Fragment newResultFragment();

    private void showFragment(Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.ins().removeListener(EventTag.DO_SEARCH, eventListener);
        EventManager.ins().removeListener(EventTag.DO_SHOW_SEARCH_RECOMMAND, eventListener);
    }
}
