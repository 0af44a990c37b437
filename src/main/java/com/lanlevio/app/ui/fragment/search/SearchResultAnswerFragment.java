/*
 * Lists answers that match a keyword taken from the fragment arguments, one page at a time.
 * doSearch requests page pageNum through refreshCallback, which replaces the list. onLoadMore goes
 * through loadMoreData to request pageNum + 1 through moreCallback, which appends to the list.
 * Both callbacks set pageNum from the server's currentPageNo and keep paging open while it differs
 * from totalPageCount. An empty layout around the load-more container shows loading until the
 * first response, then either the list or the empty view.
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
import com.lanlevio.app.server.entry.Answer;
import com.lanlevio.app.server.result.AnswerListResult;
import com.lanlevio.app.ui.activity.selected.AnswerDetailActivity;
import com.lanlevio.app.ui.adapter.search.SearchAnswerAdapter;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAnswerFragment extends BaseFragment implements View.OnClickListener, LoadMoreHandler,
        BaseRecyclerAdapter.OnItemClickListener {
    private static final String TAG = "SearchResultAnswerFragment";
    private View rootView;
    private SearchAnswerAdapter adapter;
    private List<Answer> dataList;

    private EmptyLayout emptyLayout;



    private String keyWord;

    private WrapRecyclerView rvSearchResult;
    /**
     * Changed only from server responses. doSearch sends it as it is, so it asks for page 1 only
     * until a response has moved it.
     */
    private int pageNum = 1;

    private LoadMoreRecycleViewContainer load_more;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is cached across view recreation; onDestroyView detaches it from its parent so
        // it can be attached again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_result_item, container, false);

            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            rvSearchResult = (WrapRecyclerView) rootView.findViewById(R.id.rvSearchResult);
            rvSearchResult.setOverScrollMode(View.OVER_SCROLL_NEVER);
            load_more.useDefaultFooter(View.GONE);
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);
            // Wraps the load-more container and shows loading immediately; only refreshCallback
            // switches it to content or empty.
            emptyLayout = new EmptyLayout(getActivity(), load_more);
            emptyLayout.showLoading();
            emptyLayout.setEmptyDrawable(R.drawable.ic_empty_search);
            emptyLayout.setEmptyText("未找到相关内容", "");

            if (dataList == null)
                dataList = new ArrayList<Answer>();

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvSearchResult.setLayoutManager(layoutManager);

            adapter = new SearchAnswerAdapter(getActivity(), dataList);
            adapter.setOnItemClickListener(this);
            rvSearchResult.setAdapter(adapter);
            // Without arguments no search is sent and the loading state stays.
            if (getArguments() != null) {
                keyWord = getArguments().getString("keyword");
                adapter.setKeyWord(keyWord);
                doSearch();
            }
        }
        return rootView;
    }

    public void doSearch() {
        API_App.ins().search(TAG, "answer", keyWord, pageNum, AppKey.PAGE_SIZE, refreshCallback);
    }

    public void loadMoreData() {
        // Asks for the page after the last one the server reported, for example page 4 after page
        // 3 has loaded.
        API_App.ins().search(TAG, "answer", keyWord, pageNum + 1, AppKey.PAGE_SIZE, moreCallback);
    }

    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String result, int errorCode, String message, int id, boolean fromCache) {
            // The old list is cleared only on a successful response; on failure the previous items
            // remain in dataList while the empty view is shown.
            if (errorCode == 10000 && result != null) {
                if (dataList != null)
                    dataList.clear();
                AnswerListResult qResult = new Gson().fromJson(result, AnswerListResult.class);
                if (qResult != null && qResult.getRes() != null && qResult.getRes().getArraylist() != null
                        && qResult.getRes() != null && qResult.getRes().getArraylist() != null) {
                    // A null result list leaves the cleared list empty, but the page number and
                    // paging state are still updated.
                    if (qResult.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(qResult.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    pageNum = qResult.getRes().getArraylist().getCurrentPageNo();
                    // Paging stays open while the current page differs from the total; for
                    // example, page 2 of 5 leaves it open, and page 5 of 5 closes it.
                    if (pageNum != qResult.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                }
                if (dataList == null || dataList.size() == 0) {
                    emptyLayout.showEmpty();
                } else {
                    emptyLayout.showContent();
                }
            } else {
                // A failed first page shows the empty view together with the server's message.
                emptyLayout.showEmpty();
                ToastUtil.showToast(message);
            }
            return false;
        }
    };

    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String result, int errorCode, String message, int id, boolean fromCache) {
            if (errorCode == 10000 && result != null) {
                AnswerListResult qResult = new Gson().fromJson(result, AnswerListResult.class);
                if (qResult != null && qResult.getRes() != null && qResult.getRes().getArraylist() != null
                        && qResult.getRes() != null && qResult.getRes().getArraylist() != null) {
                    if (qResult.getRes().getArraylist().getResult() != null) {
                        // Appends to the existing answers; unlike refreshCallback, nothing is
                        // cleared.
                        dataList.addAll(qResult.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    pageNum = qResult.getRes().getArraylist().getCurrentPageNo();
                    if (pageNum != qResult.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }

                }
            } else {
                // pageNum is unchanged here, so leaving paging open lets the next load-more
                // request the same page again.
                load_more.loadMoreFinish(false, true);
                ToastUtil.showToast(message);
            }
            return false;
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An Android view that still has a parent cannot be added to another one, so the cached
        // root is removed from its parent before the next onCreateView returns it.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ViewGroup vp = (ViewGroup) rootView.getParent();
                vp.removeView(rootView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the search requests this fragment sent, all tagged with TAG.
        OkHttpUtils.getInstance().cancelTag(TAG);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // No header view is added to this list, and the clicked position is used directly as an
        // index into dataList.
        AnswerDetailActivity.start(getActivity(), dataList.get(position),false);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        loadMoreData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
