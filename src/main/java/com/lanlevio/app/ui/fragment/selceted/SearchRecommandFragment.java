/*
 * Shows the problems that match a search keyword, fetched a page at a time from API_Found's search
 * call and listed through SearchProblemAdapter. Nothing loads when the view is created: a caller
 * passes the keyword to doSearch, which stores it and requests page 1 through refreshCallback,
 * replacing the list. Reaching the end of the list calls onLoadMore, which reuses the stored
 * keyword to request page pageNum + 1 through moreCallback, which appends. Tapping a row opens
 * QuestionAndAnswerDetailActivity for that problem, and onDestroy cancels outstanding requests by
 * TAG.
 */
package com.lanlevio.app.ui.fragment.selceted;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.library.base.BaseFragment;
import com.application.library.log.DLOG;
import com.application.library.net.StringResponseCallback;
import com.application.library.widget.loadmore.LoadMoreContainer;
import com.application.library.widget.loadmore.LoadMoreHandler;
import com.application.library.widget.loadmore.LoadMoreRecycleViewContainer;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.HorizontalDividerItemDecoration;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.server.api.API_Found;
import com.lanlevio.app.server.entry.Problem;
import com.lanlevio.app.server.result.ProblemListResult;
import com.lanlevio.app.ui.activity.selected.QuestionAndAnswerDetailActivity;
import com.lanlevio.app.ui.adapter.selceted.SearchProblemAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchRecommandFragment extends BaseFragment implements BaseRecyclerAdapter.OnItemClickListener, LoadMoreHandler {
    private final static String TAG = "SearchRecommandFragment";
    /**
     * Built once and returned as-is on later onCreateView calls.
     */
    private View rootView;

    private WrapRecyclerView wrvSearch;
    private LoadMoreRecycleViewContainer load_more;

    /**
     * Shared with the adapter: refreshCallback clears it, moreCallback appends to it, and
     * onItemClick reads from it.
     */
    private List<Problem> dataList;
    private SearchProblemAdapter adapter;
    /**
     * A local page counter that each new search resets to 1 and each parsed load-more reply raises
     * by one; it is not taken from the server.
     */
    private int pageNum = 1;
    /**
     * The keyword from the last doSearch; onLoadMore reuses it so that later pages match the same
     * search.
     */
    private String keyWord;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_recommand, container, false);
            wrvSearch = (WrapRecyclerView) rootView.findViewById(R.id.wrvSearch);
            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            // Load-more requests from the container come back to onLoadMore.
            load_more.setLoadMoreHandler(this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            wrvSearch.setLayoutManager(linearLayoutManager);
            wrvSearch.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                    .color(getResources().getColor(R.color.transparent))
                    .size((int) getResources().getDimension(R.dimen.dimen_1)).build());
            wrvSearch.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // On first inflation a new list and adapter are always created, replacing any that
            // loadData made earlier.
            dataList = new ArrayList<>();
            adapter = new SearchProblemAdapter(getContext(), dataList);
            wrvSearch.setAdapter(adapter);
            adapter.setOnItemClickListener(this);
        }
        return rootView;
    }

    /**
     * The public entry point for a new search; it always restarts from page 1.
     */
    public void doSearch(String keyWord) {
        this.keyWord = keyWord;
        loadData(keyWord, false);
    }

    private void loadData(String keyWord, boolean isLoadMore) {
        // Covers a search started before onCreateView, so the callbacks then have a list and
        // adapter to fill even though no view shows them yet.
        if (dataList == null) {
            dataList = new ArrayList<>();
            adapter = new SearchProblemAdapter(getActivity(), dataList);
        }
        // A new search resets pageNum to 1, while load more asks for pageNum + 1 without changing
        // pageNum; moreCallback advances it only once a reply parses.
        if (!isLoadMore) {
            pageNum = 1;
            API_Found.ins().getProblemListBySearch(TAG, keyWord, pageNum, AppKey.PAGE_SIZE, refreshCallback);
        } else {
            API_Found.ins().getProblemListBySearch(TAG, keyWord, pageNum + 1, AppKey.PAGE_SIZE, moreCallback);
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        loadData(keyWord, true);
    }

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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            if (errCode == 10000) {
                // The list is cleared and redrawn as soon as code 10000 arrives, before parsing,
                // so the old results are gone even if the body yields no rows.
                if (dataList != null) dataList.clear();
                adapter.notifyDataSetChanged();
                ProblemListResult result = new Gson().fromJson(resultValue, ProblemListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes() != null && result.getRes().getArraylist() != null && result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // load_more is null-checked because doSearch may run before onCreateView. For
                    // example, current page 1 of 4 passes true as the second argument, and 1 of 1
                    // passes false.
                    if (load_more != null && result.getRes().getArraylist().getCurrentPageNo() != result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else if (load_more != null) {
                        load_more.loadMoreFinish(false, false);
                    }
                }
            } else {
                // A failure is only logged: the list, pageNum and footer are left as they were.
                DLOG.e(TAG, errMsg);
            }
            return false;
        }
    };

    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            if (errCode == 10000 && resultValue != null) {
                // This callback appends the page just received to the list.
                ProblemListResult result = new Gson().fromJson(resultValue, ProblemListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    // pageNum advances once for each parsed reply, even one with no rows; for
                    // example, pageNum 1 requests page 2, and this reply sets it to 2.
                    pageNum++;
                    if (result.getRes() != null && result.getRes().getArraylist() != null && result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    if (result.getRes().getArraylist().getCurrentPageNo() != result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                }
            } else {
                DLOG.e(TAG, errMsg);
                // On failure the footer is finished with true as its second argument, the same as
                // when pages remain. pageNum is not advanced, so the next load more asks for the
                // same page again.
                load_more.loadMoreFinish(false, true);
            }
            return false;
        }
    };

    @Override
    public void onItemClick(View view, int position, long id) {
        // Ignores positions outside dataList.
        if (dataList == null || position >= dataList.size()) return;
        Problem data = dataList.get(position);
        // The third argument is false for every row opened from the search results.
        QuestionAndAnswerDetailActivity.start(getContext(), data, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
