/*
 * Shows the user's history of viewed problems as a paged vertical list that loads further pages on
 * scroll and opens the question detail screen on tap. onCreateView builds the view only once, but
 * each call reloads page 1 through initData, and refreshCallback replaces the list. onLoadMore
 * requests pageNum+1, and moreCallback appends the result. Both callbacks take pageNum from the
 * server's current page and compare it with the total page count to keep or stop load-more.
 * dataList is the adapter's own list, so each change is followed by notifyDataSetChanged.
 */
package com.lanlevio.app.ui.fragment.person;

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
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.Problem;
import com.lanlevio.app.server.result.ProblemListResult;
import com.lanlevio.app.ui.activity.selected.QuestionAndAnswerDetailActivity;
import com.lanlevio.app.ui.adapter.personal.ProblemBrowseHistoryAdapter;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览过的问题
 */
public class MyProblemBrowseHistoryFragment extends BaseFragment implements View.OnClickListener, LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Request tag, used by onDestroy to cancel this fragment's outstanding history requests.
     */
    private static final String TAG = "MyProblemBrowseHistoryFragment";

    /**
     * Kept across view recreation; it is built only while null and is detached from its parent in
     * onDestroyView.
     */
    private View rootView;

    private EmptyLayout emptyLayout;
    private WrapRecyclerView wrvPersonial;
    private LoadMoreRecycleViewContainer load_more;
    private ProblemBrowseHistoryAdapter adapter;

    private List<Problem> dataList;
    /**
     * The server-reported current page; onLoadMore asks for the one after it.
     */
    private int pageNum =1;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only on the first call: inflate the layout and wire up the list. Later calls reuse the
        // cached view.
        if (rootView == null){
            rootView =inflater.inflate(R.layout.fragment_personal_view,container,false);
            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            wrvPersonial = (WrapRecyclerView) rootView.findViewById(R.id.wrvPersonial);
            //不显示滑入滑出的阴影
            wrvPersonial.setOverScrollMode(View.OVER_SCROLL_NEVER);
            //设置是否显示加载更多界面动画
            load_more.useDefaultFooter(View.GONE);
            // Reaching the end of the list calls onLoadMore automatically.
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);
            emptyLayout = new EmptyLayout(getActivity(), load_more);
            emptyLayout.showLoading();
            emptyLayout.setEmptyDrawable(R.drawable.ic_empry_browser_history);
            emptyLayout.setEmptyText("你还没有浏览过任何问题", "再看看其它的吧");
            // dataList survives view recreation because it is only created when null, and the
            // adapter is bound to that same instance.
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            wrvPersonial.setLayoutManager(layoutManager);
            adapter = new ProblemBrowseHistoryAdapter(getActivity(), dataList);
            adapter.setOnItemClickListener(this);
            wrvPersonial.setAdapter(adapter);
        }
        // Every onCreateView restarts at page 1, so returning to this fragment refreshes the
        // history.
        initData();
        return rootView;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        pageNum = 1;
        // Requests page 1 with a size of 10; refreshCallback then sets pageNum from the reply.
        API_User.ins().getUserBrowserHistory(TAG,"problem",pageNum,10,refreshCallback);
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
        // Removing the cached view from its old parent lets onCreateView return it again, since a
        // view can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
    }

    /**
     * 取消未完成的网络请求
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request sent under TAG, which covers both the first-page and the load-more
        // calls.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // The tapped Problem is taken from dataList by its index and passed straight to the detail
        // screen.
        QuestionAndAnswerDetailActivity.start(getContext(),dataList.get(position),false);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // For example, after page 2 has loaded this asks for page 3; pageNum stays 2 until
        // moreCallback reads the reply.
        API_User.ins().getUserBrowserHistory(TAG, "problem",pageNum + 1, AppKey.PAGE_SIZE,moreCallback);
    }


    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errcode, String errMsg, int id, boolean fromcache) {
            // Success needs errcode 10000 and a non-null body.
            if (errcode == 10000 && resultValue != null) {
                // Clearing before parsing makes this a replace rather than an append.
                if (dataList != null){
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                }
                ProblemListResult result = new Gson().fromJson(resultValue,ProblemListResult.class);
                if (result != null && result.getRes()!= null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null){
                        // Problems are added just as parsed, with no per-item unwrapping.
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    pageNum = result.getRes().getArraylist().getCurrentPageNo();
                    //判断是否还有下一页
                    if (pageNum != result.getRes().getArraylist().getTotalPageCount()){
                        load_more.loadMoreFinish(false,true);
                    }else{
                        load_more.loadMoreFinish(false,false);
                    }
                }
                // The empty view appears when the reply held no problems.
                if (dataList == null || dataList.size() == 0){
                    emptyLayout.showEmpty();
                }else{
                    emptyLayout.showContent();
                }
            } else {
                emptyLayout.showEmptyOrError(errcode);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    /**
     * Appends the next page and leaves emptyLayout alone, so a failure here only shows a toast and
     * keeps the existing rows.
     */
    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errcode, String errMsg, int id, boolean fromcache) {
            if (errcode == 10000 && resultValue != null) {
                ProblemListResult result = new Gson().fromJson(resultValue, ProblemListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    pageNum = result.getRes().getArraylist().getCurrentPageNo();
                    //判断是否还有下一页
                    if (pageNum != result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                }
            } else {
                // pageNum is untouched on failure and load-more stays on, so the next scroll asks
                // for the same page again.
                load_more.loadMoreFinish(false, true);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


}
