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
import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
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
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.Topic;
import com.lanlevio.app.server.result.GoodAtTopicResult;
import com.lanlevio.app.ui.activity.SearchTopicActivity;
import com.lanlevio.app.ui.activity.selected.TopicDetailActivity;
import com.lanlevio.app.ui.adapter.selceted.GoodAtTopicAdapter;
import com.lanlevio.app.ui.popup.ActionPop;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodAtTopicFragment extends BaseFragment implements View.OnClickListener
        , LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener
        , BaseRecyclerAdapter.OnItemLongClickListener
{
    /**
     * Tag passed with each list and cancel request, so onDestroy can cancel them together.
     */
    public static final String TAG = "GoodAtTopicFragment";
    private View rootView;
    private WrapRecyclerView wrvSubject;
    private EmptyLayout emptyLayout;
    private LoadMoreRecycleViewContainer load_more;
    private List<Topic> dataList;
    private GoodAtTopicAdapter adapter;
    /**
     * Last page loaded, as reported by the server. initData resets it to 1, and onLoadMore asks
     * for the page after it.
     */
    private int pageNumber = 1;

    /**
     * Receives the DO_DELETE events sent through EventManager while this fragment is registered.
     */
    EventListener eventListener = new EventListener()
    {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj)
        {
            switch (what)
            {
                case EventTag.DO_DELETE:
                {
                    // dataobj must be a boxed Integer holding a row position. The cast unboxes it,
                    // so a null or non-Integer object throws here.
                    int position = (int) dataobj;
                    cancelGoodAt(position);
                    break;
                }
            }
        }
    };

    /**
     * Handles page 1. It replaces the rows only when the body contains res and arraylist, so a bad
     * reply never wipes a list already shown.
     */
    StringResponseCallback refreshCallback = new StringResponseCallback()
    {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache)
        {
            if (errCode == 10000 && resultValue != null)
            {
                GoodAtTopicResult result = new Gson().fromJson(resultValue, GoodAtTopicResult.class);
                // A body without res or arraylist keeps the list and ends the loading view.
                if (result.getRes() == null || result.getRes().getArraylist() == null)
                {
                    finishFailedRefresh(errCode);
                    return false;
                }
                // The list is cleared only after the body is known to hold an arraylist. The new
                // page then replaces every row.
                dataList.clear();
                if (result.getRes().getArraylist().getResult() != null)
                {
                    dataList.addAll(result.getRes().getArraylist().getResult());
                    adapter.notifyDataSetChanged();
                }
                if (dataList.size() == 0)
                {
                    emptyLayout.showEmpty();
                }
                else
                {
                    emptyLayout.showContent();
                }
                // For example, currentPageNo 1 with totalPageCount 3 passes true as the second
                // argument of loadMoreFinish, while 3 of 3 passes false.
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
            else
            {
                finishFailedRefresh(errCode);
            }
            return false;
        }
    };

    /** Keeps the rows shown; an empty list gets the empty state (10000) or the error state. */
    private void finishFailedRefresh(int errCode)
    {
        // With no rows, showEmptyOrError picks the state from errCode. Otherwise the rows stay
        // visible. Either way the container is told there are no more pages.
        if (dataList.size() == 0)
        {
            emptyLayout.showEmptyOrError(errCode);
        }
        else
        {
            emptyLayout.showContent();
        }
        load_more.loadMoreFinish(false, false);
    }

    /**
     * Handles the next page by appending to the list. Responses other than errCode 10000 with a
     * body end the load-more without a toast.
     */
    StringResponseCallback moreCallback = new StringResponseCallback()
    {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache)
        {
            if (errCode == 10000 && resultValue != null)
            {
                GoodAtTopicResult result = new Gson().fromJson(resultValue, GoodAtTopicResult.class);
                // A body without res or arraylist is handled as the last page, and the rows
                // already loaded stay.
                if (result == null || result.getRes() == null || result.getRes().getArraylist() == null)
                {
                    load_more.loadMoreFinish(false, false);
                    return false;
                }
                if (result.getRes().getArraylist().getResult() != null)
                {
                    dataList.addAll(result.getRes().getArraylist().getResult());
                    adapter.notifyDataSetChanged();
                }
                // The server's page number replaces the counter even when the result list is null.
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
            else
            {
                // A failed request passes true as the second argument, the same as when more pages
                // remain, and keeps the rows.
                load_more.loadMoreFinish(false, true);
            }
            return false;
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState)
    {
        // The view is built only once and cached in rootView. Later calls reuse it, but initData
        // and listener registration below still run every time.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_good_at_topic, container, false);
            rootView.findViewById(R.id.ivAddGoodAtTopic).setOnClickListener(this);
            rootView.findViewById(R.id.ibBack).setOnClickListener(this);
            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            wrvSubject = (WrapRecyclerView) rootView.findViewById(R.id.wrvSubject);
            wrvSubject.setOverScrollMode(View.OVER_SCROLL_NEVER);
            load_more.useDefaultFooter(View.GONE);
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);
            if (dataList == null)
            {
                dataList = new ArrayList<Topic>();
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            wrvSubject.setLayoutManager(layoutManager);
            // The empty layout wraps the load-more container and stays in the loading state until
            // refreshCallback or finishFailedRefresh changes it.
            emptyLayout = new EmptyLayout(getActivity(),load_more);
            emptyLayout.showLoading();
            emptyLayout.setEmptyButtonShow(false);
            emptyLayout.setEmptyText("你还没有添加擅长的话题", "");

            adapter = new GoodAtTopicAdapter(getActivity(), dataList, false);
            adapter.setOnItemClickListener(this);
            adapter.setOnItemLongClickListener(this);
            wrvSubject.setAdapter(adapter);
        }
        // Runs on every onCreateView, including when the cached view is reused, so returning to
        // this fragment reloads page 1.
        initData();
        // Subscribes to DO_DELETE so the popup's choice reaches cancelGoodAt. The matching removal
        // is in onDestroy.
        EventManager.ins().registListener(EventTag.DO_DELETE, eventListener);
        return rootView;
    }

    /**
     * The topic at position is captured for the callback. On success that topic is removed, if
     * it is still in the list.
     */
    private void cancelGoodAt(final int position)
    {
        // position must be a valid index into dataList when the event arrives. An out-of-range
        // value throws before any request is sent.
        final Topic topic = dataList.get(position);
        // Sends the topic's adept-topic state and id with the type "adept_topic", all under TAG so
        // the request is cancelled with the others.
        API_User.ins().cancelGoodAt(TAG, topic.getActionStateMsg().getAdeptTopic()
                , topic.getId(), "adept_topic", new StringResponseCallback()
                {
                    @Override
                    public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache)
                    {
                        if (errCode == 10000 && resultValue != null)
                        {
                            dataList.remove(topic);
                            adapter.notifyDataSetChanged();
                            // Only an emptied list changes the layout. Otherwise the remaining
                            // rows stay as content.
                            if (dataList.size() == 0)
                            {
                                emptyLayout.showEmpty();
                            }
                            ToastUtil.showToast("取消成功");
                        }
                        else
                        {
                            ToastUtil.showToast(errMsg);
                        }
                        return false;
                    }
                });
    }

    public void initData()
    {
        // HomePageFragment calls this before the view exists; onCreateView loads then
        if (rootView == null)
        {
            return;
        }
        // The counter is reset before the request so a later load-more continues from page 2 even
        // before the reply sets it.
        pageNumber = 1;
        API_User.ins().getGoodAtTopics(TAG, pageNumber, AppKey.PAGE_SIZE, refreshCallback);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(View view, int position, long id)
    {
        // The position indexes dataList directly, and the topic object itself is passed to the
        // detail screen.
        Topic topic = dataList.get(position);
        TopicDetailActivity.start(getContext(), topic, false);
    }

    @Override
    public boolean onItemLongClick(View view, int position, long id)
    {
        // The popup gets the row position, which comes back later as the DO_DELETE payload.
        // Returning false leaves the long click unconsumed.
        ActionPop actionPop = new ActionPop(getActivity(), position);
        actionPop.show(wrvSubject);
        return false;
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
        // Detaches the cached rootView from its old parent so the next onCreateView can attach it
        // to a new container.
        if (rootView != null && rootView.getParent() != null)
        {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventManager.ins().removeListener(EventTag.DO_DELETE, eventListener);
        // Besides this fragment's own TAG, requests tagged "GoodAtTopicAdapter" are cancelled here
        // too.
        OkHttpUtils.getInstance().cancelTag("GoodAtTopicAdapter");
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ibBack:
                // The back button sends a GOTO_ANSWER event with zero arguments and no data,
                // leaving navigation to whoever listens for it.
                EventManager.ins().sendEvent(EventTag.GOTO_ANSWER, 0, 0, null);
                break;
            case R.id.ivAddGoodAtTopic:
                SearchTopicActivity.start(getContext());
                break;
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer)
    {
        // Asks for the page after pageNumber through moreCallback, so the rows are appended.
        API_User.ins().getGoodAtTopics(TAG, pageNumber + 1, AppKey.PAGE_SIZE, moreCallback);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
}
