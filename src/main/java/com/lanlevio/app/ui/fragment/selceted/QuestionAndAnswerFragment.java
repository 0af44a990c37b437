package com.lanlevio.app.ui.fragment.selceted;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.library.base.BaseFragment;
import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventManager;
import com.application.library.widget.EmptyLayout;
import com.application.library.widget.loadmore.LoadMoreContainer;
import com.application.library.widget.loadmore.LoadMoreHandler;
import com.application.library.widget.loadmore.LoadMoreRecycleViewContainer;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.HorizontalDividerItemDecoration;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.application.library.widget.refresh.PtrClassicFrameLayout;
import com.application.library.widget.refresh.PtrDefaultHandler;
import com.application.library.widget.refresh.PtrFrameLayout;
import com.application.library.widget.refresh.PtrHandler;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_Found;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.Problem;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.ProblemListResult;
import com.lanlevio.app.ui.activity.selected.QuestionAndAnswerDetailActivity;
import com.lanlevio.app.ui.adapter.selceted.QuestionAndAnswerInfoAdapter;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答：推荐（擅长话题下的问题）、最新、热门、邀请我的四个问题列表。
 * initData 可在视图创建前调用，结果到达时有视图才刷新界面。
 */
public class QuestionAndAnswerFragment extends BaseFragment implements View.OnClickListener, PtrHandler, LoadMoreHandler,
        BaseRecyclerAdapter.OnItemClickListener {

    public static final String TAG = "QuestionAndAnswerFragment";
    private static final int[] TAB_IDS = {R.id.tvRecommand, R.id.tvNewest, R.id.tvHot, R.id.tvInvited};
    private View rootView;
    private TextView[] tabs;
    private PtrClassicFrameLayout refresh_layout;
    private LoadMoreRecycleViewContainer load_more;
    private WrapRecyclerView wrvProblem;
    private EmptyLayout emptyLayout;
    private QuestionAndAnswerInfoAdapter adapter;
    private final List<Problem> dataList = new ArrayList<>();
    private int type = AppKey.PROBLEM_TYPE_RECOMMAND;
    private int pageNum = 1;
    private boolean hasMore;
    private boolean loading;
    /** errCode of the last first-page answer. */
    private int loadCode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_question_and_answer, container, false);
            rootView.findViewById(R.id.tvGotoSelected).setOnClickListener(this);
            rootView.findViewById(R.id.tvGoodAtTopic).setOnClickListener(this);
            tabs = new TextView[TAB_IDS.length];
            for (int i = 0; i < TAB_IDS.length; i++) {
                tabs[i] = (TextView) rootView.findViewById(TAB_IDS[i]);
                tabs[i].setOnClickListener(this);
            }
            refresh_layout = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh_layout);
            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            wrvProblem = (WrapRecyclerView) rootView.findViewById(R.id.wrvProblem);
            wrvProblem.setOverScrollMode(View.OVER_SCROLL_NEVER);
            refresh_layout.disableWhenHorizontalMove(true);
            refresh_layout.setPtrHandler(this);
            load_more.useDefaultFooter(View.GONE);
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);

            emptyLayout = new EmptyLayout(getActivity(), refresh_layout);
            emptyLayout.setEmptyButtonShow(false);
            emptyLayout.setEmptyText("暂时没有问题", "");
            emptyLayout.setEmptyButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initData();
                }
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            wrvProblem.setLayoutManager(layoutManager);
            wrvProblem.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).
                    color(getResources().getColor(R.color.view_background_color)).
                    size((int) getResources().getDimension(R.dimen.dimen_5)).build());
            setAdapter();
        }
        showData();
        return rootView;
    }

    /** The adapter's type is fixed at construction, so each list gets its own adapter. */
    private void setAdapter() {
        adapter = new QuestionAndAnswerInfoAdapter(getActivity(), dataList, type);
        adapter.setOnItemClickListener(this);
        wrvProblem.setAdapter(adapter);
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == type);
        }
    }

    public void initData() {
        // 切换列表时丢弃上一个列表还没返回的请求
        OkHttpUtils.getInstance().cancelTag(TAG);
        pageNum = 1;
        loading = true;
        if (emptyLayout != null && dataList.isEmpty()) {
            emptyLayout.showLoading();
        }
        loadProblems(pageNum, refreshCallback);
    }

    private void loadProblems(int page, StringResponseCallback callback) {
        switch (type) {
            case AppKey.PROBLEM_TYPE_RECOMMAND:
                if (UserManager.ins().isLogin()) {
                    API_User.ins().getGoodAtTopicProblem(TAG, page, AppKey.PAGE_SIZE, callback);
                } else {
                    API_Found.ins().getProblemList(TAG, false, page, AppKey.PAGE_SIZE, callback);
                }
                break;
            case AppKey.PROBLEM_TYPE_NEWEST:
                API_Found.ins().getNewProblemList(TAG, false, page, AppKey.PAGE_SIZE, callback);
                break;
            case AppKey.PROBLEM_TYPE_HOT:
                API_Found.ins().getNewProblemList(TAG, true, page, AppKey.PAGE_SIZE, callback);
                break;
            default:
                API_User.ins().getInvitedProblemList(TAG, page, AppKey.PAGE_SIZE, callback);
                break;
        }
    }

    private void addPage(String resultValue) {
        hasMore = false;
        ProblemListResult result = new Gson().fromJson(resultValue, ProblemListResult.class);
        if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
            ProblemListResult.Res.Data page = result.getRes().getArraylist();
            if (page.getResult() != null) {
                dataList.addAll(page.getResult());
            }
            pageNum = page.getCurrentPageNo();
            hasMore = pageNum < page.getTotalPageCount();
        }
    }

    private void showData() {
        if (adapter == null) {
            return;
        }
        refresh_layout.refreshComplete();
        adapter.notifyDataSetChanged();
        load_more.loadMoreFinish(false, hasMore);
        if (dataList.size() > 0) {
            emptyLayout.showContent();
        } else if (loading) {
            emptyLayout.showLoading();
        } else {
            emptyLayout.showEmptyOrError(loadCode);
        }
    }

    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            dataList.clear();
            if (errCode == 10000 && resultValue != null) {
                addPage(resultValue);
            } else {
                hasMore = false;
                ToastUtil.showToast(errMsg);
            }
            loading = false;
            loadCode = errCode;
            showData();
            return false;
        }
    };

    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            if (errCode == 10000 && resultValue != null) {
                addPage(resultValue);
            } else {
                ToastUtil.showToast(errMsg);
            }
            showData();
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGotoSelected:
                EventManager.ins().sendEvent(EventTag.GOTO_SELECTED, 0, 0, null);
                break;
            case R.id.tvGoodAtTopic:
                EventManager.ins().sendEvent(EventTag.GOTO_SUBJECT, 0, 0, null);
                break;
            default:
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (v.getId() == TAB_IDS[i] && type != i) {
                        // the tab index is the AppKey PROBLEM_TYPE_* value
                        type = i;
                        dataList.clear();
                        setAdapter();
                        initData();
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        QuestionAndAnswerDetailActivity.start(getActivity(), dataList.get(position), false);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, wrvProblem, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        initData();
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        loadProblems(pageNum + 1, moreCallback);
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
        OkHttpUtils.getInstance().cancelTag(TAG);
    }
}
