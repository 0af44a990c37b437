/*
 * Shows the signed-in user's followed topics as a paged vertical list that loads more on scroll
 * and opens a topic's detail screen on tap. onCreateView builds the view only once, but every call
 * reloads page 1 through initData, and refreshCallback replaces the list. onLoadMore asks for
 * pageNum+1, and moreCallback appends the result. Both callbacks set pageNum from the server's
 * current page and tell the load-more container whether more pages remain. The adapter holds the
 * same List instance as dataList, so each change is followed by notifyDataSetChanged.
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
import com.application.library.widget.recycle.HorizontalDividerItemDecoration;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.R;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.Topic;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.FollowTopicListResult;
import com.lanlevio.app.ui.activity.selected.TopicDetailActivity;
import com.lanlevio.app.ui.adapter.selceted.GoodAtTopicAdapter;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的话题
 */
public class MyFollowTopicFragment extends BaseFragment implements View.OnClickListener, LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Tag attached to every request this fragment sends, so onDestroy can cancel them by this
     * value.
     */
    private static final String TAG = "MyFollowTopicFragment";

    /**
     * Inflated once and kept across view recreation; onCreateView builds it only while null, and
     * onDestroyView detaches it from its old parent.
     */
    private View rootView;

    private EmptyLayout emptyLayout;
    private WrapRecyclerView wrvPersonial;
    private LoadMoreRecycleViewContainer load_more;
    private GoodAtTopicAdapter adapter;

    /**
     * Backing list handed to the adapter by reference; the callbacks change it in place and then
     * notify the adapter.
     */
    private List<Topic> dataList;
    /**
     * Last page number the server reported as current; onLoadMore requests the page after it, and
     * it only advances when a reply arrives.
     */
    private int pageNum =1;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view tree, listeners and adapter are set up only the first time; later calls reuse
        // rootView but still reload page 1 below.
        if (rootView == null){
            rootView =inflater.inflate(R.layout.fragment_personal_view,container,false);
            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            wrvPersonial = (WrapRecyclerView) rootView.findViewById(R.id.wrvPersonial);
            //不显示滑入滑出的阴影
            wrvPersonial.setOverScrollMode(View.OVER_SCROLL_NEVER);
            //设置是否显示加载更多界面动画
            load_more.useDefaultFooter(View.GONE);
            // With auto load-more on, onLoadMore is called as the list nears its end, so paging
            // needs no button.
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);
            emptyLayout = new EmptyLayout(getActivity(), load_more);
            // The loading state stays until refreshCallback switches to content, empty or error.
            emptyLayout.showLoading();
            emptyLayout.setEmptyDrawable(R.drawable.ic_empty_follow);
            emptyLayout.setEmptyText("你还没有关注任何话题", "");
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            wrvPersonial.setLayoutManager(layoutManager);
            // A transparent divider, so items are separated only by dimen_5 of blank space.
            wrvPersonial.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                    .color(getResources().getColor(R.color.transparent))
                    .size((int)getResources().getDimension(R.dimen.dimen_5)).build());
            // The adapter receives dataList itself, so later adds and clears appear after
            // notifyDataSetChanged.
            adapter = new GoodAtTopicAdapter(getActivity(), dataList,false);
            adapter.setOnItemClickListener(this);
            wrvPersonial.setAdapter(adapter);
        }
        // Runs on every view creation, including when rootView is reused, so coming back to the
        // fragment always reloads from the first page.
        initData();
        return rootView;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Reset before the request so a refresh after paging starts over at page 1;
        // refreshCallback then overwrites it with the server's page number.
        pageNum = 1;
        API_User.ins().getFollowTopic(TAG, UserManager.ins().getUserId(),pageNum,10,refreshCallback);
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
        // Detaching the cached rootView lets the next onCreateView return it into a new container,
        // since a view that still has a parent cannot be added again.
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
        // Requests under TAG and under the literal "GoodAtTopicAdapter" tag are both cancelled
        // here.
        OkHttpUtils.getInstance().cancelTag(TAG);
        OkHttpUtils.getInstance().cancelTag("GoodAtTopicAdapter");
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onItemClick(View view, int position, long id) {
       // Ignores taps whose position is past the end of the list, such as a stale position after a
       // refresh has cleared it.
       if (dataList == null || dataList.size()<= position){
           return;
       }
       TopicDetailActivity.start(getContext(),dataList.get(position),false);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Requests the page after the last one the server confirmed; for example, pageNum 2 asks
        // for page 3, and pageNum itself does not change until moreCallback runs.
        API_User.ins().getFollowTopic(TAG, UserManager.ins().getUserId(),pageNum+1,10,moreCallback);
    }


    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errcode, String errMsg, int id, boolean fromcache) {
            // Only a reply with errcode 10000 and a non-null body counts as success; anything else
            // goes to the error branch.
            if (errcode == 10000 && resultValue != null) {
                // Clearing first makes a refresh replace the list rather than append to it, and
                // the adapter is told at once so it never shows removed rows.
                if (dataList != null){
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                }
                // json转实体
                FollowTopicListResult result = new Gson().fromJson(resultValue,FollowTopicListResult.class);
                if (result != null && result.getRes()!= null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null){
                        List<Topic> topicList =new ArrayList<>();
                        // Each result entry wraps a Topic, and only the Topic is kept for the
                        // adapter.
                        for (int i = 0; i <result.getRes().getArraylist().getResult().size() ; i++) {
                            topicList.add(result.getRes().getArraylist().getResult().get(i).getTopic());
                        }
                        dataList.addAll(topicList);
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
                // Decided from the list after parsing, so a successful reply with no topics shows
                // the empty message.
                if (dataList == null || dataList.size() == 0){
                    emptyLayout.showEmpty();
                }else{
                    emptyLayout.showContent();
                }
            } else {
                // On failure the existing rows are left as they were; only the layout state and a
                // toast change.
                emptyLayout.showEmptyOrError(errcode);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    /**
     * Unlike refreshCallback, this appends to dataList and never changes emptyLayout.
     */
    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errcode, String errMsg, int id, boolean fromcache) {
            if (errcode == 10000 && resultValue != null) {
                // json转实体
                FollowTopicListResult result = new Gson().fromJson(resultValue, FollowTopicListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        List<Topic> topicList =new ArrayList<>();
                        for (int i = 0; i <result.getRes().getArraylist().getResult().size() ; i++) {
                            topicList.add(result.getRes().getArraylist().getResult().get(i).getTopic());
                        }
                        dataList.addAll(topicList);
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
                // On failure pageNum is unchanged and load-more stays enabled, so the next scroll
                // asks for the same page again.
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
