/*
 * Shows a paged list of SelectInfo items for one topic, fetched from API_Found as either the
 * latest problems (type 1) or the hot problems (type 2). newInstance packs the type, topic id and
 * isTopic into the arguments. onCreateView builds the view once, reads those arguments, and on
 * every call requests page 1 through refreshCallback, which replaces the list. Scrolling to the
 * end calls onLoadMore, which asks for the page after pageNumber through moreCallback, which
 * appends. Both callbacks set pageNumber from the server's reported page and tell the load-more
 * container whether more pages remain, while EmptyLayout covers the loading, empty and error
 * states.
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
import com.lanlevio.app.server.api.API_Found;
import com.lanlevio.app.server.entry.SelectInfo;
import com.lanlevio.app.server.result.TopicProblemListResult;
import com.lanlevio.app.ui.adapter.selceted.TopicDetailInfoItemAdapter;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

import java.util.ArrayList;
import java.util.List;

public class ProblemListFragment extends BaseFragment implements View.OnClickListener, LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener {
    private final static String TAG = "ProblemListFragment";
    /**
     * Inflated once and kept across view destruction; onCreateView reuses it and onDestroyView
     * detaches it from its old parent so it can be added again.
     */
    private View rootView;
    private WrapRecyclerView wrvProblem;
    private TopicDetailInfoItemAdapter adapter;
    private LoadMoreRecycleViewContainer load_more;
    /**
     * Backing list shared with the adapter: the refresh callback clears and refills it, the more
     * callback appends to it, and onItemClick indexes into it.
     */
    private List<SelectInfo> dataList;
    private EmptyLayout emptyLayout;

    /**
     * 1 selects the latest-problem request and 2 the hot-problem request; any other value sends no
     * request at all, so EmptyLayout stays on its loading state.
     */
    int type;
    private String topicId;
    /**
     * Last page number the server reported; onLoadMore asks for pageNumber + 1.
     */
    private int pageNumber = 1;
    private boolean isTopic;

    /**
     * The arguments are read back in onCreateView only when the view is first built, so they must
     * be set before the fragment is first shown.
     */
    public static ProblemListFragment newInstance(int type, String topicId, boolean isTopic) {
        ProblemListFragment fragment = new ProblemListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("topicId", topicId);
        args.putBoolean("isTopic", isTopic);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The whole setup runs once per fragment instance; later calls reuse rootView, the widgets
        // and the adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_problem, container, false);
            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            wrvProblem = (WrapRecyclerView) rootView.findViewById(R.id.wrvProblem);
            wrvProblem.setOverScrollMode(View.OVER_SCROLL_NEVER);
            load_more.useDefaultFooter(View.GONE);
            load_more.setAutoLoadMore(true);

            // With auto load-more switched on, reaching the end of the list calls onLoadMore on
            // this fragment.
            load_more.setLoadMoreHandler(this);
            emptyLayout = new EmptyLayout(getActivity(), load_more);
            // The loading state shows before the first request, and a callback later switches it
            // to content, empty or error.
            emptyLayout.showLoading();
            emptyLayout.setEmptyButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry reloads page 1 with the same topic and type, so it goes through
                    // refreshCallback and replaces the list.
                    emptyLayout.showLoading();
                    initData(topicId, type);
                }
            });
            if (dataList == null) dataList = new ArrayList<>();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            wrvProblem.setLayoutManager(layoutManager);
            wrvProblem.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                    .color(getResources().getColor(R.color.view_background_color))
                    .size((int) getResources().getDimension(R.dimen.dimen_5)).build());
            // The arguments are read after the widgets are built but before the first request,
            // which needs topicId and type; topicId stays null if the key is absent.
            Bundle bundle = getArguments();
            if (bundle != null) {
                type = bundle.getInt("type");
                if (bundle.containsKey("topicId")) {
                    topicId = bundle.getString("topicId");
                }
                isTopic = bundle.getBoolean("isTopic");
            }
            adapter = new TopicDetailInfoItemAdapter(getActivity(), dataList);
            adapter.setOnItemClickListener(this);
            wrvProblem.setAdapter(adapter);
        }
        // This runs on every onCreateView, not just the first. It always asks for page 1, and the
        // refresh callback replaces the list with it.
        initData(topicId, type);
        return rootView;
    }

    /**
     * Always asks for page 1 of AppKey.PAGE_SIZE rows with refreshCallback, so the result replaces
     * the list rather than extending it.
     */
    private void initData(String topicid, int type) {
        if (type == 1) {
            API_Found.ins().getTopicLastProblemList(TAG, topicid, 1, AppKey.PAGE_SIZE, refreshCallback);
        } else if (type == 2) {
            API_Found.ins().getTopicHotProblemList(TAG, topicid, 1, AppKey.PAGE_SIZE, refreshCallback);
        }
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

    /**
     * Handles the first page or a reload, and replaces the list contents. Error code 10000 counts
     * as success. Any other code, or a null body, leaves the list as it is, closes the footer,
     * shows the error state (tap to retry) when no rows are shown, and toasts errmsg.
     */
    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errcode, String errmsg, int id, boolean fromcache) {
            if (errcode == 10000 && resultValue != null) {
                // The list is cleared before parsing, so a successful reply with no rows leaves it
                // empty and the empty state is shown below.
                if (dataList != null) dataList.clear();
                TopicProblemListResult result = new Gson().fromJson(resultValue, TopicProblemListResult.class);
                if (result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                        // The page number comes from the server, not from a local count: current
                        // page 1 of 3 sets pageNumber to 1 and passes true as the second argument,
                        // while 3 of 3 passes false.
                        pageNumber = result.getRes().getArraylist().getCurrentPageNo();
                        if (pageNumber != result.getRes().getArraylist().getTotalPageCount()) {
                            load_more.loadMoreFinish(false, true);
                        } else {
                            load_more.loadMoreFinish(false, false);
                        }
                    }
                } else {
                    load_more.loadMoreFinish(false, false);
                }
                // Empty or content is chosen from the list size after the refill, whichever parse
                // branch ran.
                if (dataList.size() == 0) {
                    emptyLayout.showEmpty();
                } else {
                    emptyLayout.showContent();
                }
            } else {
                load_more.loadMoreFinish(false, false);
                if (dataList.size() == 0) {
                    emptyLayout.showEmptyOrError(errcode);
                }
                ToastUtil.showToast(errmsg);
            }
            return false;
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached rootView from its parent, because Android refuses to add a view that
        // already has a parent when the next onCreateView returns it.
        if (rootView != null && rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every pending request tagged TAG, which covers both the refresh and the
        // load-more calls.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // Ignores positions past the end of dataList.
        if (dataList != null && dataList.size() > position) {
            ViewGT.gotoDetailActivity(getActivity(), dataList.get(position));
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Asks for the page after pageNumber with the same topic and type; for example, pageNumber
        // 2 asks for page 3. Other types send nothing.
        if (type == 1) {
            API_Found.ins().getTopicLastProblemList(TAG, topicId, pageNumber + 1, AppKey.PAGE_SIZE, moreCallback);
        } else if (type == 2) {
            API_Found.ins().getTopicHotProblemList(TAG, topicId, pageNumber + 1, AppKey.PAGE_SIZE, moreCallback);
        }
    }

    /**
     * Appends a load-more page. On any failure the list and pageNumber stay unchanged, the footer
     * is closed with false as its second argument, and errmsg is toasted; this callback never
     * touches EmptyLayout.
     */
    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errcode, String errmsg, int id, boolean fromcache) {
            if (errcode == 10000 && resultValue != null) {
                TopicProblemListResult result = new Gson().fromJson(resultValue, TopicProblemListResult.class);
                if (result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                        // As in refreshCallback, pageNumber follows the server's current page, so
                        // the next onLoadMore asks for the page after it.
                        pageNumber = result.getRes().getArraylist().getCurrentPageNo();
                        if (pageNumber != result.getRes().getArraylist().getTotalPageCount()) {
                            load_more.loadMoreFinish(false, true);
                        } else {
                            load_more.loadMoreFinish(false, false);
                        }
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                } else {
                    load_more.loadMoreFinish(false, false);
                }
            } else {
                load_more.loadMoreFinish(false, false);
                ToastUtil.showToast(errmsg);
            }
            return false;
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
