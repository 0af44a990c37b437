package com.lanlevio.app.ui.fragment.selceted;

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
import com.application.library.widget.recycle.WrapRecyclerView;
import com.google.gson.Gson;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.Friend;
import com.lanlevio.app.server.result.InviteToAnswerResult;
import com.lanlevio.app.ui.adapter.selceted.InviteToAnswerAdapter;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class InviteToAnswerFragment extends BaseFragment implements View.OnClickListener, LoadMoreHandler
{
    /**
     * Tag passed with every list request made by this fragment.
     */
    public static final String TAG = "InviteToAnswerFragment";
    private View rootView;
    private EmptyLayout emptyLayout;
    private LoadMoreRecycleViewContainer load_more;
    private WrapRecyclerView wrvFriend;
    private List<Friend> dataList;
    private InviteToAnswerAdapter adapter;
    private String problemId;
    private int type;
    /**
     * Page last loaded for type 2, as reported by the server. It starts at 1 for the first
     * request.
     */
    private int pageNumber = 1;
    /**
     * True only between a type 2 next-page request and its response. refreshCallback reads it and
     * then clears it.
     */
    private boolean loadingMore;

    StringResponseCallback refreshCallback = new StringResponseCallback()
    {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache)
        {
            // Only errCode 10000 with a body is parsed. Otherwise the empty view is shown and the
            // server message toasted; a failed next page keeps the rows and ends the load-more.
            boolean more = loadingMore;
            // The flag is copied before it is cleared, so the branches below still act on the
            // request that produced this response.
            loadingMore = false;
            if (errCode == 10000 && resultValue != null)
            {
                // A first load replaces the rows, while a next page keeps them and appends.
                if (dataList != null && !more)
                {
                    dataList.clear();
                }
                InviteToAnswerResult result = new Gson().fromJson(resultValue, InviteToAnswerResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null)
                {
                    if (result.getRes().getArraylist().getResult() != null)
                    {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                    }
                    // The adapter is notified even when the result list is null, which covers the
                    // rows cleared above.
                    adapter.notifyDataSetChanged();
                    // Type 1 has no paging and always reports no more pages. Type 2 takes the page
                    // counter from the server.
                    if (type == 1)
                    {
                        load_more.loadMoreFinish(false, false);
                    }
                    else
                    {
                        // For example, currentPageNo 2 with totalPageCount 4 passes true as the
                        // second argument, while 4 of 4 passes false.
                        pageNumber = result.getRes().getArraylist().getCurrentPageNo();
                        if (pageNumber != result.getRes().getArraylist().getTotalPageCount())
                        {
                            load_more.loadMoreFinish(false, true);
                        }
                        else
                        {
                            load_more.loadMoreFinish(false, false);
                        }
                    }
                }
                // Checked after every successful reply, so a next page that adds nothing to an
                // empty list also shows the empty state.
                if (dataList == null || dataList.size() == 0)
                {
                    emptyLayout.showEmpty();
                }
                else
                {
                    emptyLayout.showContent();
                }
            }
            else if (more)
            {
                load_more.loadMoreFinish(false, true);
                ToastUtil.showToast(errMsg);
            }
            else
            {
                emptyLayout.showEmpty();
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
        if (rootView == null)
        {
            // Inflated without a parent, unlike the other fragments.
            rootView = inflater.inflate(R.layout.fragment_invite_to_answer, null);
            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            wrvFriend = (WrapRecyclerView) rootView.findViewById(R.id.wrvFriend);
            wrvFriend.setOverScrollMode(View.OVER_SCROLL_NEVER);
            load_more.useDefaultFooter(View.GONE);
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);
            emptyLayout = new EmptyLayout(getActivity(), load_more);
            emptyLayout.showLoading();
            emptyLayout.setEmptyButtonShow(false);
            emptyLayout.setEmptyDrawable(R.drawable.ic_empty_friend);
            emptyLayout.setEmptyText("你还没有关注其它用户", "");

            if (dataList == null)
            {
                dataList = new ArrayList<Friend>();
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            wrvFriend.setLayoutManager(layoutManager);
            // The arguments bundle is dereferenced without a null check, so the fragment needs
            // arguments. A missing "type" reads as 0, which makes initData send nothing and leaves
            // the loading state showing.
            Bundle bundle = getArguments();
            problemId = bundle.getString("problemId");
            type = bundle.getInt("type");
            adapter = new InviteToAnswerAdapter(getActivity(), dataList, problemId, type);
            wrvFriend.setAdapter(adapter);
            // The first request runs only when the view is first built. Reusing the cached view
            // does not reload.
            initData(problemId, type);
        }
        return rootView;
    }

    private void initData(String problemId, int type)
    {
        //1获取最近被邀请的用户，2关注的人
        if (type == 2)
        {
            // On the first load pageNumber is 1, and the reply goes to refreshCallback with
            // loadingMore false, so it replaces the rows.
            API_User.ins().getFriendList(TAG, problemId, pageNumber, AppKey.PAGE_SIZE, refreshCallback);
        }
        else if (type == 1)
        {
            // This call takes no page arguments, and its reply always ends the load-more with no
            // further pages.
            API_User.ins().getRecommandInvitedList(TAG, problemId, refreshCallback);
        }
    }

    private void loadMoreData(String problemId, int type)
    {
        // Only type 2 pages. For other types a load-more request sends nothing.
        if (type == 2)
        {
            // This goes through refreshCallback, which appends to the rows shown while loadingMore
            // is set.
            loadingMore = true;
            API_User.ins().getFriendList(TAG, problemId, pageNumber + 1, AppKey.PAGE_SIZE, refreshCallback);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStop()
    {
        super.onStop();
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
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer)
    {
        // Passes the problemId and type read from the arguments in onCreateView.
        loadMoreData(problemId, type);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
}
