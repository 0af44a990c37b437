/*
 * Shows one question with its paged answers, and lets the user share, report, edit or delete the
 * question, or answer it. The Problem passed in the intent supplies the id that every request
 * uses. detailCallback fills the header and swaps in the server's copy of the problem.
 * refreshCallback replaces the answer list with page one, and moreCallback appends later pages. An
 * event listener registered in initView and removed in onDestroy ties share-board actions and
 * changes made on other screens back to these reloads and in-place updates.
 */
package com.lanlevio.app.ui.activity.selected;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
import com.application.library.widget.EmptyLayout;
import com.application.library.widget.loadmore.LoadMoreContainer;
import com.application.library.widget.loadmore.LoadMoreHandler;
import com.application.library.widget.loadmore.LoadMoreRecycleViewContainer;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.HorizontalDividerItemDecoration;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.application.library.widget.refresh.PtrClassicFrameLayout;
import com.application.library.widget.refresh.PtrFrameLayout;
import com.application.library.widget.refresh.PtrHandler;
import com.google.gson.Gson;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_Found;
import com.lanlevio.app.server.api.API_Statistics;
import com.lanlevio.app.server.entry.Answer;
import com.lanlevio.app.server.entry.Problem;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.net.ServerAddressManager;
import com.lanlevio.app.server.result.ProblemAnswerResult;
import com.lanlevio.app.server.result.ProblemDetailResult;
import com.lanlevio.app.share.CustomShareBoard;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.activity.EmptyActivity;
import com.lanlevio.app.ui.adapter.selceted.AnswerAdapter;
import com.lanlevio.app.ui.view.QuestionAndAnswerHeadView;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

import java.util.ArrayList;
import java.util.List;

/**
 * Decription：问答详情界面<br>
 */

public class QuestionAndAnswerDetailActivity extends BaseActivity implements PtrHandler, LoadMoreHandler,
        BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Passed as the tag to the browsing-history and statistics calls in initData.
     */
    public static final String TAG = "QuestionAndAnswerDetailActivity";

    /**
     * Read from the intent in initView, and decides in onBackPressed whether back goes to the main
     * activity.
     */
    private boolean isFromPush = false;

    /**
     * Set true by ORDER_BY_QUALITY and false by ORDER_BY_TIME. Both refreshAnswerList and
     * onLoadMore pass it along; initData's first answer request passes false.
     */
    private boolean isSort = false;

    private QuestionAndAnswerHeadView headView;

    private ImageButton ibBack, ibMore;

    private TextView tvGotoAnswer;

    private RelativeLayout rlBottomContainer;

    private WrapRecyclerView wrvAnswer;

    private PtrClassicFrameLayout refresh_layout;

    private LoadMoreRecycleViewContainer load_more;

    private EmptyLayout emptyLayout;

    /**
     * The adapter holds this same list, so the callbacks and the delete handler change it in place
     * and then call notifyDataSetChanged rather than replacing it.
     */
    private List<Answer> dataList;

    /**
     * Page number last reported by the server; onLoadMore asks for the next one. For example,
     * after page 2 arrives it holds 2 and the next request is page 3.
     */
    private int pageNumber = 1;

    private AnswerAdapter adapter;


    /**
     * Handles the eight tags registered in initView; onDestroy removes the same eight.
     */
    EventListener eventListener = new EventListener() {

        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {

            switch (what) {
                case EventTag.DO_REPORT:
                    // A DO_REPORT from any share source other than the question board belongs to
                    // some other screen and is ignored.
                    if (dataobj != CustomShareBoard.ShareFrom.QUESTION) {
                        break;
                    }
                    // Reporting needs a logged-in user; otherwise the login screen opens and
                    // nothing is sent.
                    if (UserManager.ins().isLogin()) {
                        UserManager.ins().report("QuestionAndAnswerDetailActivity", "problem", problem.getId());
                    } else {
                        ViewGT.gotoLoginActivity(QuestionAndAnswerDetailActivity.this);
                    }
                    break;
                // Adding an answer or editing the question reloads both the header details and the
                // first page of answers.
                case EventTag.ON_ANSWER_ADD:
                case EventTag.ON_PROBLEM_EDIT:
                    initData();
                    break;

                // Switches to time order and reloads page one; the new order also applies to later
                // load-more requests.
                case EventTag.ORDER_BY_TIME:
                    isSort = false;
                    refreshAnswerList();
                    break;
                case EventTag.ON_ANSWER_DELETED:
                    // arg1 carries the problem id as an int, compared through its string form. The
                    // answer count and "answered" state are reset only when the deleted answer
                    // belongs to this question.
                    String prbolemId = String.valueOf(arg1);
                    if (prbolemId.equals(problem.getId())) {
                        updateAnswerState();
                    }
                    // dataobj holds the deleted answer's id. The loop removes the first entry
                    // whose id matches and stops, so an id that is not on screen changes nothing.
                    String deleteId = (String) dataobj;
                    for (int i = 0; i < dataList.size(); i++) {
                        if (dataList.get(i).getId().equals(deleteId)) {
                            dataList.remove(i);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    break;
                // Opens the question editor with the current problem; a saved edit comes back as
                // ON_PROBLEM_EDIT.
                case EventTag.DO_EDIT_PROBLEM:
                    AskQuestionActivity.startWithEditProblem(QuestionAndAnswerDetailActivity.this, problem);
                    break;
                case EventTag.ORDER_BY_QUALITY:
                    isSort = true;
                    refreshAnswerList();
                    break;
                case EventTag.DO_CONTENT_DELETE:
                    // Deletion runs only from the QUESTION board, which shows delete just to the
                    // problem's owner. Other share sources are ignored here.
                    CustomShareBoard.ShareFrom shareFrom = (CustomShareBoard.ShareFrom) dataobj;
                    if (shareFrom == CustomShareBoard.ShareFrom.QUESTION) {
                        API_Found.ins().deleteProblem("QuestionAndAnswerDetailActivity", problem.getId(), new StringResponseCallback() {
                            @Override
                            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                                // When the callback gets 10000, the problem id is broadcast under
                                // ON_QUESTION_DELETED for any listener of that tag, and this
                                // screen closes; any other code just shows the server's message.
                                if (errCode == 10000) {
                                    EventManager.ins().sendEvent(EventTag.ON_QUESTION_DELETED, 0, 0, problem.getId());
                                    ToastUtil.showToast("删除成功");
                                    finish();
                                } else {
                                    ToastUtil.showToast(errMsg);
                                }
                                return false;
                            }
                        });
                    }
                    break;
            }
        }
    };

    /**
     * Starts as the intent extra and is replaced by detailCallback with the server's copy.
     * initView must set it before initData, a click or an event reads its id.
     */
    private Problem problem;

    /**
     * Packs the problem and the push flag as extras. FLAG_ACTIVITY_NEW_TASK is added for push
     * launches, which Android needs when the context is not an Activity.
     */
    public static void start(Context context, Problem data, boolean isFromPush) {
        Intent intent = new Intent(context, QuestionAndAnswerDetailActivity.class);
        intent.putExtra("problem", data);
        intent.putExtra("is_from_push", isFromPush);
        if (isFromPush) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_question_and_answer_detail;
    }

    @Override
    public void initView() {

        // Keeps the screen awake while the question is open; onDestroy clears the flag again.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibMore = (ImageButton) findViewById(R.id.ibMore);
        tvGotoAnswer = (TextView) findViewById(R.id.tvGotoAnswer);
        rlBottomContainer = (RelativeLayout) findViewById(R.id.rlBottomContainer);
        refresh_layout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
        load_more = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
        wrvAnswer = (WrapRecyclerView) findViewById(R.id.wrvAnswer);
        // Inflated with load_more as parent only for layout params (attach is false); it is placed
        // in the list as a header below.
        headView = (QuestionAndAnswerHeadView) LayoutInflater.from(this).inflate(R.layout.question_and_answer_head_view, load_more, false);

        wrvAnswer.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Wraps refresh_layout and starts in the loading state. detailCallback later switches it
        // to content, or to empty on code 155555.
        emptyLayout = new EmptyLayout(this, refresh_layout);
        emptyLayout.showLoading();
        emptyLayout.setEmptyDrawable(R.drawable.ic_empty_search);
        emptyLayout.setEmptyText("该内容已经被删除了", "");

        //refresh
        refresh_layout.disableWhenHorizontalMove(true);
        refresh_layout.setPtrHandler(this);
        //load more
        load_more.useDefaultFooter(8);
        // With auto load on, reaching the footer calls onLoadMore without a tap.
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);

        ibBack.setOnClickListener(this);
        ibMore.setOnClickListener(this);
        tvGotoAnswer.setOnClickListener(this);
        rlBottomContainer.setOnClickListener(this);

        // Created only once, so the adapter built below and every callback share one list
        // instance.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        wrvAnswer.setLayoutManager(layoutManager);

        adapter = new AnswerAdapter(this, dataList);
        adapter.setOnItemClickListener(this);
        wrvAnswer.setAdapter(adapter);

        wrvAnswer.addHeaderView(headView);

        wrvAnswer.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(R.color.view_background_color)).size((int) getResources().getDimension(R.dimen.dimen_5)).build());

        // The problem is read after the views and adapter are set up, and the listeners are
        // registered last, so no event handler runs before problem is set.
        problem = (Problem) getIntent().getSerializableExtra("problem");
        isFromPush = getIntent().getBooleanExtra("is_from_push", false);
        EventManager.ins().registListener(EventTag.ORDER_BY_TIME, eventListener);
        EventManager.ins().registListener(EventTag.ORDER_BY_QUALITY, eventListener);
        EventManager.ins().registListener(EventTag.DO_REPORT, eventListener);
        EventManager.ins().registListener(EventTag.DO_EDIT_PROBLEM, eventListener);
        EventManager.ins().registListener(EventTag.DO_CONTENT_DELETE, eventListener);
        EventManager.ins().registListener(EventTag.ON_ANSWER_DELETED, eventListener);
        EventManager.ins().registListener(EventTag.ON_ANSWER_ADD, eventListener);
        EventManager.ins().registListener(EventTag.ON_PROBLEM_EDIT, eventListener);
    }

    /**
     * Always requests page 1 in the current sort order; refreshCallback then replaces the whole
     * list and resets pageNumber.
     */
    private void refreshAnswerList() {
        API_Found.ins().getProblemAnswerInfo("QuestionAndAnswerDetailActivity", problem.getId(), 1, AppKey.PAGE_SIZE, isSort, refreshCallback);
    }

    @Override
    public void initData() {
        // Fires the detail request and the first answer page in parallel, records the view in
        // browsing history and sends a statistics hit, all keyed by the problem id.
        API_Found.ins().getProblemDetailInfo("QuestionAndAnswerDetailActivity", problem.getId(), detailCallback);
        API_Found.ins().getProblemAnswerInfo("QuestionAndAnswerDetailActivity", problem.getId(), 1, AppKey.PAGE_SIZE, false, refreshCallback);
        UserManager.ins().addBrowserHistory(TAG, "problem", problem.getId());
        API_Statistics.ins().addDetailData(TAG, this, "problem", problem.getId());
    }

    /**
     * Fills the header from the server data. A non-null answer state means the current user has
     * answered, so the bottom button switches to viewing that answer.
     */
    private void updateUi(Problem data) {
        headView.setData(data);
        if (data.getActionStateMsg().getAnswerState() != null) {
            isAnswered = true;
            tvGotoAnswer.setText(getString(R.string.lookatMyAnswer));
        }
    }

    /**
     * Undoes what updateUi set when the user's answer is deleted: it clears the flag, restores the
     * button label and nulls the stored answer state. It then drops the count by one, for example
     * 5 to 4, and pushes it to the header.
     */
    private void updateAnswerState() {
        isAnswered = false;
        tvGotoAnswer.setText("回答");
        if (problem.getActionStateMsg() != null) {
            problem.getActionStateMsg().setAnswerState(null);
        }
        problem.setAnswerCount(problem.getAnswerCount() - 1);
        headView.updateAnswerCount(problem);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes exactly the tags registered in initView, so the singleton EventManager does not
        // keep calling into a finished activity.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        EventManager.ins().removeListener(EventTag.ORDER_BY_TIME, eventListener);
        EventManager.ins().removeListener(EventTag.ORDER_BY_QUALITY, eventListener);
        EventManager.ins().removeListener(EventTag.DO_REPORT, eventListener);
        EventManager.ins().removeListener(EventTag.DO_CONTENT_DELETE, eventListener);
        EventManager.ins().removeListener(EventTag.DO_EDIT_PROBLEM, eventListener);
        EventManager.ins().removeListener(EventTag.ON_ANSWER_DELETED, eventListener);
        EventManager.ins().removeListener(EventTag.ON_ANSWER_ADD, eventListener);
        EventManager.ins().removeListener(EventTag.ON_PROBLEM_EDIT, eventListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x12 matches the request code used in onClick when AnswerActivity is opened; only a
        // RESULT_OK return reloads page one.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 0x12:
                    refreshAnswerList();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;
            case R.id.ibMore:
                // Shares the problem's own URL; the board options below depend on login, ownership
                // and answer count.
                String targetUrl = problem.getShareUrl();
                CustomShareBoard shareBoard = null;
                // Only a logged-in owner gets edit in place of report. Delete and the second edit
                // flag are enabled only while the problem has no answers.
                if (UserManager.ins().isLogin() && !TextUtils.isEmpty(problem.getUserId())) {
                    if (problem.getUserId().equals(UserManager.ins().getUserId())) {
                        shareBoard = new CustomShareBoard(this, CustomShareBoard.ShareFrom.QUESTION);
                        if (problem.getAnswerCount() == 0) {
                            shareBoard.setDelete(true);
                            shareBoard.setEidt(true, true);
                        } else {
                            shareBoard.setEidt(true, false);
                        }
                    } else {
                        shareBoard = new CustomShareBoard(this, CustomShareBoard.ShareFrom.QUESTION);
                    }
                } else {
                    shareBoard = new CustomShareBoard(this, CustomShareBoard.ShareFrom.QUESTION);
                }
                // Uses the first of the problem's images when it has any, otherwise the default
                // share logo.
                String imageUrl = ServerAddressManager.SHARE_DEFAULT_LOGO_URL;
                if (problem.getImageUrl() != null && problem.getImageUrl().size() > 0) {
                    imageUrl = problem.getImageUrl().get(0);
                }
                // Title plus answer and follower counts; a title "T" with 3 answers and 7
                // followers gives "T - 3个回答,7人关注".
                String title = problem.getTitle() + " - " + problem.getAnswerCount() + "个回答," + problem.getConcernCount() + "人关注";
                // The variant for one share target appends the share URL and a fixed suffix to the
                // same title.
                String sinaDesc = title + problem.getShareUrl() + " (解答情感问题，下载@示例应用 APP)";
                shareBoard.setShareInfo(title, problem.getDigest(), sinaDesc, imageUrl, imageUrl, targetUrl);
                shareBoard.showPopup(false);
                break;
            case R.id.tvGotoAnswer:
            case R.id.rlBottomContainer:

                // Both the text button and its container lead here, and either action needs a
                // logged-in user.
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(this);
                    return;
                }

                // Already answered: opens the user's own answer, whose id is the stored answer
                // state number. Otherwise it opens AnswerActivity for result with 0x12, so a
                // submitted answer triggers refreshAnswerList.
                if (isAnswered) {
                    Answer answer = new Answer();
                    answer.setId(String.valueOf(problem.getActionStateMsg().getAnswerState().intValue()));
                    AnswerDetailActivity.start(this, answer, false);
                } else {
                    Intent intentAnswer = new Intent(this, AnswerActivity.class);
                    intentAnswer.putExtra("is_answer", true);
                    intentAnswer.putExtra("question_id", problem.getId());
                    startActivityForResult(intentAnswer, 0x12);
                }
                break;
        }
    }


    /**
     * Loads the header. On 10000 with a parsable problem, it shows content and replaces problem.
     * On 155555 it shows the empty state, opens EmptyActivity and closes. Any other code shows the
     * server message and keeps the loading view.
     */
    StringResponseCallback detailCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            if (errCode == 10000 && resultValue != null) {
                ProblemDetailResult result = new Gson().fromJson(resultValue, ProblemDetailResult.class);
                if (result != null && result.getRes() != null && result.getRes().getProblem() != null) {
                    emptyLayout.showContent();
                    problem = result.getRes().getProblem();
                    headView.setContentUrl(problem.getContentUrl());
                    updateUi(problem);
                }
            } else if (errCode == 155555) {
                emptyLayout.showEmpty();
                EmptyActivity.start(QuestionAndAnswerDetailActivity.this);
                finish();
                return false;
            } else {
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    /**
     * Replaces the list with page one, and updates the answer count from the server total even
     * when the page itself is empty.
     */
    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            if (errCode == 10000) {
                if (resultValue != null) {
                    ProblemAnswerResult result = new Gson().fromJson(resultValue, ProblemAnswerResult.class);
                    if (result != null && result.getRes() != null) {
                        problem.setAnswerCount(result.getTotal());
                        headView.refreshAnswerCount(problem.getAnswerCount());
                        dataList.clear();
                        if (result != null && result.getRes() != null && result.getRes().getArraylist() != null && result.getRes().getArraylist().getResult() != null) {
                            pageNumber = result.getRes().getArraylist().getCurrentPageNo();
                            dataList.addAll(result.getRes().getArraylist().getResult());
                        }

                        adapter.notifyDataSetChanged();

                        // The footer keeps offering more only while the current page differs from
                        // the page count; for example page 1 of 3 leaves it active, and page 1 of
                        // 1 ends it.
                        if (result.getRes().getArraylist() != null && result.getRes().getArraylist().getCurrentPageNo() != result.getRes().getArraylist().getTotalPageCount()) {
                            load_more.loadMoreFinish(false, true);
                        } else {
                            load_more.loadMoreFinish(false, false);
                        }
                    } else {
                        // Any failure or unparsable body stops the footer without touching the
                        // list, so the answers shown before stay on screen.
                        load_more.loadMoreFinish(false, false);
                    }
                }
            } else {
                load_more.loadMoreFinish(false, false);
            }
            return false;
        }
    };


    /**
     * Like refreshCallback but appends instead of clearing, and advances pageNumber only when the
     * page has results. A failure shows the server message and stops the footer.
     */
    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            if (errCode == 10000 && resultValue != null) {
                ProblemAnswerResult result = new Gson().fromJson(resultValue, ProblemAnswerResult.class);
                if (result != null && result.getRes() != null) {
                    if (result != null && result.getRes() != null && result.getRes().getArraylist() != null && result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        pageNumber = result.getRes().getArraylist().getCurrentPageNo();
                    }
                    adapter.notifyDataSetChanged();
                    // Reaching the last page, for example page 3 of 3, turns the footer off, so
                    // onLoadMore is not called again until a refresh resets it.
                    if (result.getRes().getArraylist() != null && result.getRes().getArraylist().getCurrentPageNo() != result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                } else {
                    load_more.loadMoreFinish(false, false);
                }
            } else {
                load_more.loadMoreFinish(false, false);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // A screen opened from a push may have nothing beneath it in its task, so back goes to the
        // main activity instead of popping.
        if (isFromPush) {
            ViewGT.gotoMainActivity(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Requests the page after pageNumber in the current sort order, and moreCallback appends
        // the result.
        API_Found.ins().getProblemAnswerInfo("QuestionAndAnswerDetailActivity", problem.getId(), pageNumber + 1, AppKey.PAGE_SIZE, isSort, moreCallback);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Returning false means pull-to-refresh never starts, so onRefreshBegin below is left
        // empty; reloads come from events and activity results instead.
        return false;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {

    }

    /**
     * Set by updateUi and cleared by updateAnswerState; it decides whether the bottom button opens
     * the user's own answer or the answer editor.
     */
    private boolean isAnswered = false;

    @Override
    public void onItemClick(View view, int position, long id) {
        // Copies the problem id and title onto the tapped answer before opening its detail screen,
        // since the answer objects in the list carry neither.
        Answer answer = dataList.get(position);
        answer.setProblemId(problem.getId());
        answer.setProblemTitle(problem.getTitle());
        AnswerDetailActivity.start(this, answer, false);
    }
}
