/*
 * Shows paged user search results for a keyword passed in the fragment arguments. onCreateView
 * builds the view once and starts the first request through doSearch. When the list scrolls to its
 * end, the load-more container calls onLoadMore, which asks for the page after pageNum. Both
 * callbacks parse the response with Gson into UserListResult and add the rows to dataList, the
 * same list the adapter displays. Each also stores the server's current page in pageNum and tells
 * the container whether more pages remain. refreshCallback replaces the rows and updates the empty
 * layout, while moreCallback only appends.
 */
package com.lanlevio.app.ui.fragment.search;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.library.base.BaseFragment;
import com.application.library.net.StringResponseCallback;
import com.application.library.widget.EmptyLayout;
import com.application.library.widget.loadmore.LoadMoreContainer;
import com.application.library.widget.loadmore.LoadMoreHandler;
import com.application.library.widget.loadmore.LoadMoreRecycleViewContainer;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.server.api.API_App;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.result.UserListResult;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.ui.adapter.search.SearchUserAdapter;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchResultUserFragment extends BaseFragment implements View.OnClickListener
        , LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener
{
    /**
     * Used as the request tag for every search call, so onDestroy can cancel whatever is still
     * pending.
     */
    private static final String TAG = "SearchResultUserFragment";
    private View rootView;
    private EmptyLayout emptyLayout;
    private LoadMoreRecycleViewContainer load_more;
    private WrapRecyclerView rvSearchResult;
    private SearchUserAdapter adapter;
    private List<User> dataList;
    private String keyWord;
    /**
     * Page last loaded, as reported by the server. Starting at 1 makes the first search ask for
     * page 1, and each load-more asks for pageNum + 1.
     */
    private int pageNum = 1;

    /**
     * Handles the first page. It replaces the shown rows and switches the empty layout between
     * empty, content and error.
     */
    StringResponseCallback refreshCallback = new StringResponseCallback()
    {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean frombcache)
        {
            // Only errCode 10000 with a non-null body counts as success. Anything else shows the
            // empty or error state chosen by the code and toasts the server message.
            if (errCode == 10000 && resultValue != null)
            {
                if (dataList != null)
                {
                    // The list is cleared before parsing. A successful body without res or
                    // arraylist therefore leaves the list empty and falls through to the empty
                    // state.
                    dataList.clear();
                }
                UserListResult result = new Gson().fromJson(resultValue, UserListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null)
                {
                    if (result.getRes().getArraylist().getResult() != null)
                    {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    // The page reported by the server replaces the counter. For example,
                    // currentPageNo 2 with totalPageCount 5 passes true as the second argument,
                    // and 5 of 5 passes false.
                    pageNum = result.getRes().getArraylist().getCurrentPageNo();
                    if (pageNum != result.getRes().getArraylist().getTotalPageCount())
                    {
                        load_more.loadMoreFinish(false, true);
                    }
                    else
                    {
                        load_more.loadMoreFinish(false, false);
                    }
                }
                // Checked after parsing, so an empty result page and a body without a result both
                // show the empty state.
                if (dataList == null || dataList.size() == 0)
                {
                    emptyLayout.showEmpty();
                }
                else
                {
                    emptyLayout.showContent();
                }
            }
            else
            {
                emptyLayout.showEmptyOrError(errCode);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };
    /**
     * Handles the next page by appending to the shown rows. The empty layout is left as it is.
     */
    StringResponseCallback moreCallback = new StringResponseCallback()
    {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean frombcache)
        {
            if (errCode == 10000 && resultValue != null)
            {
                UserListResult result = new Gson().fromJson(resultValue, UserListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null)
                {
                    if (result.getRes().getArraylist().getResult() != null)
                    {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    pageNum = result.getRes().getArraylist().getCurrentPageNo();
                    if (pageNum != result.getRes().getArraylist().getTotalPageCount())
                    {
                        load_more.loadMoreFinish(false, true);
                    }
                    else
                    {
                        load_more.loadMoreFinish(false, false);
                    }
                }
            }
            else
            {
                // A failed next page keeps the rows already shown and toasts the message. It
                // passes true as the second argument, the same as when more pages remain.
                load_more.loadMoreFinish(false, true);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState)
    {
        // The inflated view is cached in rootView. A later onCreateView returns it as it is, with
        // no new adapter and no new search.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_search_result_item, container, false);
            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            rvSearchResult = (WrapRecyclerView) rootView.findViewById(R.id.rvSearchResult);
            rvSearchResult.setOverScrollMode(View.OVER_SCROLL_NEVER);
            load_more.useDefaultFooter(View.GONE);
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);
            // The empty layout wraps the load-more container and starts in the loading state until
            // the first response arrives.
            emptyLayout = new EmptyLayout(getActivity(), load_more);
            emptyLayout.showLoading();
            emptyLayout.setEmptyDrawable(R.drawable.ic_empty_search);
            emptyLayout.setEmptyText("未找到相关内容", "");
            // dataList survives view recreation and is the list the adapter reads. The callbacks
            // change it in place and then notify the adapter.
            if (dataList == null)
            {
                dataList = new ArrayList<User>();
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvSearchResult.setLayoutManager(layoutManager);

            adapter = new SearchUserAdapter(getActivity(), dataList);
            adapter.setOnItemClickListener(this);
            rvSearchResult.setAdapter(adapter);

            // Without arguments, no keyword is set and no request is sent, so the loading state
            // stays.
            if (getArguments() != null)
            {
                keyWord = getArguments().getString("keyword");
                adapter.setKeyWord(keyWord);
                doSearch();
            }
        }
        return rootView;
    }

    public void doSearch()
    {
        // Requests the page held in pageNum through refreshCallback. On the first call that is
        // page 1. After three pages have loaded, pageNum is 3, so only page 3 would be fetched and
        // shown.
        API_App.ins().search(TAG, "user", keyWord, pageNum, AppKey.PAGE_SIZE, refreshCallback);
    }

    public void loadMoreData()
    {
        // Asks for the page after the last one the server reported, using moreCallback so the rows
        // are appended.
        API_App.ins().search(TAG, "user", keyWord, pageNum + 1, AppKey.PAGE_SIZE, moreCallback);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Detaches the cached rootView from its old parent so the next onCreateView can return it
        // into a new container.
        if (rootView != null && rootView.getParent() != null)
        {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        }
    }

    @Override
    public void onItemClick(View view, int position, long id)
    {
        // The position indexes dataList directly. The user's id is copied into userId before the
        // user is handed to the homepage activity.
        User user = dataList.get(position);
        user.setUserId(user.getId());
        SomeoneHomepageActivity.start(getActivity(), user, false);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer)
    {
        loadMoreData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
}
