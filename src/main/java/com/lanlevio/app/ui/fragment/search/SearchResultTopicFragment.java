/*
 * Presents paginated topic search results for a keyword from the fragment arguments, in a vertical
 * list whose items are separated by transparent gaps. On the first onCreateView the views are set
 * up and doSearch fetches the first page into refreshCallback, which replaces the list. Further
 * pages come from auto load-more: onLoadMore calls loadMoreData, and moreCallback appends the
 * results. Each callback stores the server's current page in pageNum, so the next request is for
 * the page after it. Each also tells the container whether more pages exist.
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
import com.application.library.widget.recycle.HorizontalDividerItemDecoration;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.server.api.API_App;
import com.lanlevio.app.server.entry.Topic;
import com.lanlevio.app.server.result.TopicListResult;
import com.lanlevio.app.ui.activity.selected.TopicDetailActivity;
import com.lanlevio.app.ui.adapter.search.SearchTopicAdapter;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchResultTopicFragment extends BaseFragment implements View.OnClickListener, LoadMoreHandler,
        BaseRecyclerAdapter.OnItemClickListener{

    /**
     * Shared tag for this fragment's search calls, used again in onDestroy to cancel them.
     */
    private static final String TAG = "SearchResultTopicFragment";
    /**
     * Held across view recreation; while set, onCreateView skips all setup and returns it.
     */
    private View rootView;

    private LoadMoreRecycleViewContainer load_more;
    private WrapRecyclerView rvSearchResult;
    private EmptyLayout emptyLayout;
    private SearchTopicAdapter adapter;

    /**
     * Same list the adapter is built with; updates happen in place followed by
     * notifyDataSetChanged.
     */
    private List<Topic> dataList;
    /**
     * Page number last reported by the server, starting at 1.
     */
    private int pageNum = 1;

    private String keyWord;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // First call only: inflate, wire up and search; later calls reuse the cached views and
        // loaded topics without a new request.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_result_item, container, false);

            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            rvSearchResult = (WrapRecyclerView) rootView.findViewById(R.id.rvSearchResult);

            rvSearchResult.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // The footer is hidden and auto load-more is enabled, so hitting the list end calls
            // onLoadMore on this fragment.
            load_more.useDefaultFooter(View.GONE);
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);
            emptyLayout = new EmptyLayout(getActivity(), load_more);
            // Loading is shown until refreshCallback picks content, empty or error.
            emptyLayout.showLoading();
            emptyLayout.setEmptyDrawable(R.drawable.ic_empty_search);
            emptyLayout.setEmptyText("未找到相关内容", "");

            if (dataList == null) dataList = new ArrayList<>();

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvSearchResult.setLayoutManager(layoutManager);
            // Adds a transparent divider as tall as dimen_10 between items, giving spacing without
            // a visible line.
            rvSearchResult.addItemDecoration(
                    new HorizontalDividerItemDecoration.Builder(getActivity())
                            .color(getResources().getColor(R.color.transparent))
                            .size((int)getResources().getDimension(R.dimen.dimen_10))
                            .build());

            adapter = new SearchTopicAdapter(getActivity(), dataList);
            adapter.setOnItemClickListener(this);
            rvSearchResult.setAdapter(adapter);

            // With no arguments, keyWord stays null, no search runs and loading stays on screen.
            if(getArguments() != null){
                keyWord = getArguments().getString("keyword");
                adapter.setKeyWord(keyWord);

                doSearch();
            }
        }

        return rootView;
    }


    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean fromcache) {
            // Success is errCode 10000 plus a non-null body. Otherwise dataList is left as it was,
            // showEmptyOrError picks the state from errCode and errMsg is toasted.
            if(errCode == 10000 && resultValue != null) {
                // Clearing first makes any successful reply start from an empty list, so one with
                // no results ends in the empty state.
                if (dataList != null) dataList.clear();
                TopicListResult result = new Gson().fromJson(resultValue, TopicListResult.class);
                if(result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if(result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                        if (result.getRes().getArraylist().getResult() != null) {
                            dataList.addAll(result.getRes().getArraylist().getResult());
                            adapter.notifyDataSetChanged();
                        }

                        // Example: page 2 of 5 gives pageNum 2 and passes true; page 5 of 5 passes
                        // false and auto load-more stops.
                        pageNum = result.getRes().getArraylist().getCurrentPageNo();
                        if(pageNum != result.getRes().getArraylist().getTotalPageCount()){
                            load_more.loadMoreFinish(false, true);
                        }else{
                            load_more.loadMoreFinish(false, false);
                        }
                    }
                }

                // Checked after any add, so the state follows what is actually in dataList.
                if(dataList == null || dataList.size() == 0){
                    emptyLayout.showEmpty();
                }else{
                    emptyLayout.showContent();
                }

            }else{
                emptyLayout.showEmptyOrError(errCode);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean fromcache) {
            // On success this callback only adds to dataList, keeping earlier pages.
            if(errCode == 10000 && resultValue != null) {

                TopicListResult result = new Gson().fromJson(resultValue, TopicListResult.class);
                if(result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if(result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                        if (result.getRes().getArraylist().getResult() != null) {
                            dataList.addAll(result.getRes().getArraylist().getResult());
                            adapter.notifyDataSetChanged();
                        }

                        // e.g. a reply for page 2 sets pageNum to 2, so the next loadMoreData asks
                        // for page 3.
                        pageNum = result.getRes().getArraylist().getCurrentPageNo();
                        if(pageNum != result.getRes().getArraylist().getTotalPageCount()){
                            load_more.loadMoreFinish(false, true);
                        }else{
                            load_more.loadMoreFinish(false, false);
                        }
                    }
                } else {
                    // A reply missing res or arraylist adds nothing and keeps pageNum, and
                    // load-more stays armed to ask for that same page again.
                    load_more.loadMoreFinish(false, true);
                }

            }else{
                // A failed page load shows a toast and re-arms load-more. Loaded items and pageNum
                // stay unchanged.
                ToastUtil.showToast(errMsg);
                load_more.loadMoreFinish(false, true);
            }
            return false;
        }
    };

    public void doSearch(){
        // Queries the "topic" search at page pageNum, page 1 on the call from onCreateView; the
        // reply goes to refreshCallback.
        API_App.ins().search(TAG, "topic", keyWord, pageNum, AppKey.PAGE_SIZE, refreshCallback);
    }

    public void loadMoreData(){
        // Requests page pageNum+1; pageNum is updated only when moreCallback gets a usable reply.
        API_App.ins().search(TAG, "topic", keyWord, pageNum+1, AppKey.PAGE_SIZE, moreCallback);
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
        // Removes the kept rootView from its previous parent so a later onCreateView can return it
        // into a new container.
        if (rootView != null && rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests that were issued with TAG.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // The clicked position maps straight into dataList; the topic and false are passed to the
        // topic detail screen.
        TopicDetailActivity.start(getActivity(), dataList.get(position), false);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Invoked by load_more, which was given this fragment as its handler in onCreateView.
        loadMoreData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
