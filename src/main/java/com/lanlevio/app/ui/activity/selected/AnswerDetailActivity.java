/*
 * Shows one answer with its comment thread and lets the signed-in user agree, oppose, collect,
 * comment, reply, share, edit or delete it. initView draws the answer passed in the launching
 * intent at once, and initData then asks for the server's copy of the answer and the first page of
 * comments; later pages are appended through the load-more container. Vote and collect state lives
 * on the shared `answer` object: each network callback updates it first and then redraws the
 * widgets, and the action ids the server returns are sent back later to cancel a vote or a
 * collect. Share-board actions and comment-list actions arrive as EventManager messages,
 * registered in initView and removed in onDestroy, which also cancels the tagged requests still in
 * flight.
 */
package com.lanlevio.app.ui.activity.selected;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
import com.application.library.util.KeyboardChangeListener;
import com.application.library.widget.EmptyLayout;
import com.application.library.widget.loadmore.LoadMoreContainer;
import com.application.library.widget.loadmore.LoadMoreHandler;
import com.application.library.widget.loadmore.LoadMoreRecycleViewContainer;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.R;
import com.lanlevio.app.callback.ReplyCallback;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_Found;
import com.lanlevio.app.server.api.API_Statistics;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.ActionStateMsg;
import com.lanlevio.app.server.entry.Answer;
import com.lanlevio.app.server.entry.Comment;
import com.lanlevio.app.server.entry.Problem;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.net.ServerAddressManager;
import com.lanlevio.app.server.result.ActionResult;
import com.lanlevio.app.server.result.AnswerDetailResult;
import com.lanlevio.app.server.result.AnswerListResult;
import com.lanlevio.app.server.result.CollectResult;
import com.lanlevio.app.server.result.CommentResult;
import com.lanlevio.app.server.result.PublishCommentResult;
import com.lanlevio.app.share.CustomShareBoard;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.activity.EmptyActivity;
import com.lanlevio.app.ui.activity.SearchActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.ui.adapter.comment.CommentInfoAdapter;
import com.lanlevio.app.ui.view.AnswerHeadView;
import com.lanlevio.app.util.SoftKeyboardUtil;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the LoadMoreHandler for the comment list, so scrolling to the bottom calls onLoadMore.
 * It is also the KeyBoardListener that shows or hides the comment input bar when the soft keyboard
 * opens or closes.
 */
public class AnswerDetailActivity extends BaseActivity implements LoadMoreHandler, KeyboardChangeListener.KeyBoardListener {
    public static final String TAG = "AnswerDetailActivity";
    private LinearLayout llAgree, llOpposition, llComment, llCollect;
    private ImageView ivAgree, ivOpposition, ivCollect;
    private TextView tvAgreeNumber, tvOppositionNumber, tvCommentNumber, tvCollect, tvComment, tvNextAnswer, tvPostComment;
    private EditText etInputComment;
    private Answer answer;
    private LinearLayout llCommentContainer;
    private View vTopView, icInput;
    /**
     * Wraps the load-more container. It is switched to its empty state only by the 155555 branch
     * of detailCallback.
     */
    EmptyLayout emptyLayout;
    //从推送进入时，返回键跳转到主页
    private boolean isFromPush = false;
    /**
     * Handles the answer-detail response. When the body parses and holds an answer, that answer
     * replaces the field, so every later vote, collect and comment call uses the server's copy
     * instead of the intent's copy.
     */
    StringResponseCallback detailCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            if (errCode == 10000 && resultValue != null) {
                Gson gson = new Gson();
                AnswerDetailResult result = gson.fromJson(resultValue, AnswerDetailResult.class);
                if (result != null && result.getRes() != null && result.getRes().getAnswer() != null) {
                    answer = result.getRes().getAnswer();
                    // The header view loads its content from the answer's content URL. updateUi
                    // then redraws the counters and the selected states, and scrolling to position
                    // 0 brings the header back into view.
                    answerHeadView.showContent(answer.getContentUrl());
                    updateUi(answer);
                    wrvComment.scrollToPosition(0);
                }
            } else if (errCode == 155555) {
                emptyLayout.showEmpty();
                EmptyActivity.start(AnswerDetailActivity.this);
                finish();
            } else {
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };
    private WrapRecyclerView wrvComment;
    private ImageButton ibMore, ibBack;
    private AnswerHeadView answerHeadView;
    /**
     * Starts at 1 and is passed to the next-answer request. It goes up by one only when that
     * request returns an answer, so a request that returns nothing leaves it unchanged.
     */
    private int currentAnswerIndex = 1;
    /**
     * Receives the EventManager messages registered in initView. The messages come from the share
     * board, from answer editing, from account updates and from the comment adapter. Every case
     * works on the current `answer` field.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (what) {
                case EventTag.ACCOUNT_UPDATE_INFO:
                case EventTag.ON_ANSWER_EDIT:
                    initData();
                    break;
                // The share board sends the same report tag from other places, so only boards
                // opened with ShareFrom.ANSWER are acted on. A user who is not logged in is sent
                // to the login screen instead.
                case EventTag.DO_REPORT:
                    if (dataobj != CustomShareBoard.ShareFrom.ANSWER) {
                        break;
                    }
                    if (!UserManager.ins().isLogin()) {
                        ViewGT.gotoLoginActivity(AnswerDetailActivity.this);
                    } else {
                        UserManager.ins().report(TAG, "answer", answer.getId());
                    }
                    break;
                case EventTag.DO_EDIT_ANSWER:
                    AnswerActivity.startWithEditAnswer(AnswerDetailActivity.this, answer);
                    break;
                // Delete requests from boards opened for other content types are ignored. Only an
                // ANSWER board triggers deleteMyAnswer.
                case EventTag.DO_CONTENT_DELETE: {
                    CustomShareBoard.ShareFrom shareFrom = (CustomShareBoard.ShareFrom) dataobj;
                    if (shareFrom == CustomShareBoard.ShareFrom.ANSWER) {
                        deleteMyAnswer();
                    }
                    break;
                }
                // These board actions check only the login state before voting. The own-answer
                // check is done in onClick, for the bottom-bar buttons only.
                case EventTag.DO_AGREE:
                    if (!UserManager.ins().isLogin()) {
                        ViewGT.gotoLoginActivity(AnswerDetailActivity.this);
                    } else {
                        agreeWith();
                    }
                    break;
                case EventTag.DO_OPPOSITION:
                    if (!UserManager.ins().isLogin()) {
                        ViewGT.gotoLoginActivity(AnswerDetailActivity.this);
                    } else {
                        opposition();
                    }
                    break;
                // The message carries the index of the removed comment. The bounds check ignores
                // stale indexes: with 3 comments, index 2 removes the last one, while index 3
                // changes nothing. Only a real removal lowers the displayed comment count by one.
                case EventTag.ON_COMMENT_DELETED: {
                    //删除评论
                    int position = (int) dataobj;
                    if (commentList.size() > position) {
                        commentList.remove(position);
                        adapter.notifyDataSetChanged();
                        answer.setCommentCount(answer.getCommentCount() - 1);
                        tvCommentNumber.setText(getString(R.string.commentNumber, String.valueOf(answer.getCommentCount())));
                    }
                    break;
                }
                // arg1 is the id of the commented item, compared as a string with this answer's
                // id. Only a match switches the input to reply mode with a reply hint that names
                // the comment's author, or uses an empty name when that author is missing.
                case EventTag.ON_SELECT_PEPLY: {
                    //回复评论
                    String typeId = String.valueOf(arg1);
                    Comment selectComment = (Comment) dataobj;
                    if (typeId.equals(answer.getId())) {
                        etInputComment.setHint(getString(R.string.replySomeone, selectComment.getUserMsg() != null ? selectComment.getUserMsg().getName() : ""));
                        isReply = true;
                    }
                    // Focus and keyboard are requested even when the ids do not match. The input
                    // bar then opens in its current mode.
                    etInputComment.setFocusable(true);
                    etInputComment.requestFocus();
                    SoftKeyboardUtil.showSoftKeyboard(etInputComment);
                    break;
                }
                default:
                    break;
            }
        }
    };
    LinearLayoutManager layoutManager;
    private List<Comment> commentList;
    private LoadMoreRecycleViewContainer load_more;
    private CommentInfoAdapter adapter;
    /**
     * Chooses between posting a reply through the adapter and posting a new top-level comment. It
     * is set by ON_SELECT_PEPLY and cleared in onKeyboardChange when the keyboard closes.
     */
    boolean isReply = false;
    /**
     * Holds the last comment page the server reported as loaded. onLoadMore asks for the page
     * after it.
     */
    private int pageNumber = 1;
    /**
     * Handles the first-page comment response. It replaces the list rather than appending, so a
     * reload after an edit, an account update or a next-answer switch does not mix threads.
     */
    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            if (errCode == 10000 && resultValue != null) {
                Gson gson = new Gson();
                CommentResult result = gson.fromJson(resultValue, CommentResult.class);
                if (result != null && result.getRes() != null) {
                    // The list is cleared before the page array is checked. A response whose page
                    // array is missing therefore leaves the list empty.
                    commentList.clear();
                    if (result != null && result.getRes() != null && result.getRes().getArraylist() != null && result.getRes().getArraylist().getResult() != null) {
                        pageNumber = result.getRes().getArraylist().getCurrentPageNo();
                        commentList.addAll(result.getRes().getArraylist().getResult());
                    }
                    // More pages are reported when the server's current page differs from its
                    // total. For example, page 1 of 3 passes true as the second argument, while
                    // page 3 of 3 passes false.
                    if (result.getRes().getArraylist() != null && result.getRes().getArraylist().getCurrentPageNo() != result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                    adapter.notifyDataSetChanged();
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
    /**
     * Handles the load-more pages. It appends to the list and advances pageNumber to the page the
     * server returned. On any error it stops load-more and shows the error message.
     */
    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            if (errCode == 10000 && resultValue != null) {
                Gson gson = new Gson();
                CommentResult result = gson.fromJson(resultValue, CommentResult.class);
                if (result != null && result.getRes() != null) {
                    if (result != null && result.getRes() != null && result.getRes().getArraylist() != null && result.getRes().getArraylist().getResult() != null) {
                        commentList.addAll(result.getRes().getArraylist().getResult());
                        pageNumber = result.getRes().getArraylist().getCurrentPageNo();
                    }
                    adapter.notifyDataSetChanged();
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
    //记录软键盘是否已经弹起
    boolean isShowKeyboard = false;

    /**
     * Opens the screen for a serialized Answer. When the launch comes from a push notification, it
     * starts a new task and records the flag, so the back key later goes to the main activity
     * instead of an empty back stack.
     */
    public static void start(Context context, Answer answer, boolean isFromPush) {
        Intent intent = new Intent(context, AnswerDetailActivity.class);
        intent.putExtra("answer", answer);
        intent.putExtra("is_from_push", isFromPush);
        //如果是从推送页跳转到当前页面，需要重新启动一个任务
        if (isFromPush) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_answer_detail;
    }

    /**
     * Sets adjustResize in code so that the window shrinks above the soft keyboard. It then binds
     * the widgets, builds the comment list with the answer as its header row, wires the touch,
     * scroll and keyboard handlers, draws the intent's answer and registers for the nine event
     * tags.
     */
    @Override
    public void initView() {
        //android:windowSoftInputMode="adjustResize"
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibMore = (ImageButton) findViewById(R.id.ibMore);
        llAgree = (LinearLayout) findViewById(R.id.llAgree);
        ivAgree = (ImageView) findViewById(R.id.ivAgree);
        tvAgreeNumber = (TextView) findViewById(R.id.tvAgreeNumber);
        llOpposition = (LinearLayout) findViewById(R.id.llOpposition);
        ivOpposition = (ImageView) findViewById(R.id.ivOpposition);
        tvOppositionNumber = (TextView) findViewById(R.id.tvOppositionNumber);
        ivCollect = (ImageView) findViewById(R.id.ivCollect);
        tvCollect = (TextView) findViewById(R.id.tvCollect);
        tvCommentNumber = (TextView) findViewById(R.id.tvCommentNumber);
        llCommentContainer = (LinearLayout) findViewById(R.id.llCommentContainer);
        tvComment = (TextView) findViewById(R.id.tvComment);
        llCollect = (LinearLayout) findViewById(R.id.llCollect);
        llComment = (LinearLayout) findViewById(R.id.llComment);
        tvNextAnswer = (TextView) findViewById(R.id.tvNextAnswer);
        load_more = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
        wrvComment = (WrapRecyclerView) findViewById(R.id.wrvComment);
        //android:overScrollMode="never"
        wrvComment.setOverScrollMode(WrapRecyclerView.OVER_SCROLL_NEVER);
        // The empty state is layered over the load-more container. It is prepared here but stays
        // hidden until detailCallback shows it.
        emptyLayout = new EmptyLayout(this, load_more);
        emptyLayout.setEmptyDrawable(R.drawable.ic_empty_search);
        emptyLayout.setEmptyText("该内容已经被删除了", "");
        // The footer is hidden while auto load-more is turned on, so the next page is requested
        // silently when the list reaches its end.
        load_more.useDefaultFooter(View.GONE);
        //当RecyclerView滑动到底部时自动加载更多
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);
        ibMore.setOnClickListener(this);
        ibBack.setOnClickListener(this);
        findViewById(R.id.etSearch).setOnClickListener(this);
        llComment.setOnClickListener(this);
        llCollect.setOnClickListener(this);
        llOpposition.setOnClickListener(this);
        llAgree.setOnClickListener(this);
        tvComment.setOnClickListener(this);
        // Inflated without a parent because WrapRecyclerView adds it as a header row below. It
        // becomes position 0 of the list.
        answerHeadView = (AnswerHeadView) LayoutInflater.from(this).inflate(R.layout.answer_head_view, null);
        icInput = findViewById(R.id.icInput);
        vTopView = findViewById(R.id.vTopView);
        tvPostComment = (TextView) findViewById(R.id.tvPostComment);
        etInputComment = (EditText) findViewById(R.id.etInputComment);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        wrvComment.setLayoutManager(layoutManager);
        // The intent must carry the "answer" extra. Its id is read right away for the adapter, the
        // statistics call and, later, every request.
        answer = (Answer) getIntent().getSerializableExtra("answer");
        isFromPush = getIntent().getBooleanExtra("is_from_push", false);
        commentList = new ArrayList<>();
        // The adapter gets the same list instance that the callbacks change. It is told the item
        // type and id so that it can post replies and report deleted comments for this answer.
        adapter = new CommentInfoAdapter(this, commentList, "answer", answer.getId());
        wrvComment.setAdapter(adapter);
        wrvComment.addHeaderView(answerHeadView);
        // A negative dy means the list moved back toward the header. That collapses the comment
        // container that the llComment click opened.
        wrvComment.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy < 0) {
                    llCommentContainer.setVisibility(View.GONE);
                }
            }
        });
        // While the keyboard is open, the first touch on the list only hides it and is consumed,
        // so it does not also scroll or click a row. With the keyboard closed it returns false,
        // and the list handles touches as usual.
        wrvComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                //只有在软键盘弹出时有效
                if (isShowKeyboard) {
                    SoftKeyboardUtil.hideSoftKeyboard(etInputComment);
                    result = true;
                }
                return result;
            }
        });
        // This view always consumes its touches and closes the keyboard. A tap above the input bar
        // therefore dismisses typing without reaching the views underneath.
        vTopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SoftKeyboardUtil.hideSoftKeyboard(etInputComment);
                return true;
            }
        });
        etInputComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The post button is enabled only when the text is not empty. A text of only spaces
            // still counts as non-empty and enables it.
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(etInputComment.getText().toString())) {
                    tvPostComment.setEnabled(true);
                } else {
                    tvPostComment.setEnabled(false);
                }
            }
        });
        tvPostComment.setOnClickListener(this);
        // The listener reports keyboard show and hide events with the keyboard height.
        // onKeyboardChange below uses them to show the input bar and to end reply mode.
        mKeyboardChangeListener = new KeyboardChangeListener(this);
        mKeyboardChangeListener.setKeyBoardListener(this);
        tvNextAnswer.setOnClickListener(this);
        //用户统计
        API_Statistics.ins().addDetailData(TAG, this, "answer", answer.getId());
        // Draws the intent's copy of the answer straight away, so the counters and states are
        // visible before detailCallback replaces them.
        updateUi(answer);
        // Each tag registered here has a matching removeListener in onDestroy. A tag added here
        // without one would keep this activity reachable after it is destroyed.
        EventManager.ins().registListener(EventTag.DO_REPORT, eventListener);
        EventManager.ins().registListener(EventTag.DO_CONTENT_DELETE, eventListener);
        EventManager.ins().registListener(EventTag.DO_AGREE, eventListener);
        EventManager.ins().registListener(EventTag.DO_EDIT_ANSWER, eventListener);
        EventManager.ins().registListener(EventTag.DO_OPPOSITION, eventListener);
        EventManager.ins().registListener(EventTag.ACCOUNT_UPDATE_INFO, eventListener);
        EventManager.ins().registListener(EventTag.ON_ANSWER_EDIT, eventListener);
        EventManager.ins().registListener(EventTag.ON_COMMENT_DELETED, eventListener);
        EventManager.ins().registListener(EventTag.ON_SELECT_PEPLY, eventListener);
    }

    /**
     * Redraws the three counters and the agree, oppose and collect states from an answer. A null
     * answer changes nothing. A missing ActionStateMsg means no vote and no collect.
     */
    private void updateUi(Answer answer) {
        if (answer != null) {
            answerHeadView.setData(answer);
            tvAgreeNumber.setText(getString(R.string.answerPriseNumber, String.valueOf(answer.getAgreeCount())));
            tvOppositionNumber.setText(getString(R.string.answerOppositionNumber, String.valueOf(answer.getOpposeCount())));
            tvCommentNumber.setText(getString(R.string.commentNumber, String.valueOf(answer.getCommentCount())));
            // Agree and oppose are shown as exclusive. If both states are present, agree wins and
            // oppose is drawn unselected.
            if (answer.getActionStateMsg() != null) {
                if (answer.getActionStateMsg().getAgreeState() != null) {
                    ivAgree.setSelected(true);
                    ivOpposition.setSelected(false);
                } else if (answer.getActionStateMsg().getOpposeState() != null) {
                    ivOpposition.setSelected(true);
                    ivAgree.setSelected(false);
                } else {
                    ivAgree.setSelected(false);
                    ivOpposition.setSelected(false);
                }
                if (answer.getActionStateMsg().getCollentState() != null) {
                    tvCollect.setText(R.string.hasCollect);
                    ivCollect.setSelected(true);
                } else {
                    tvCollect.setText(R.string.unCollect);
                    ivCollect.setSelected(false);
                }
            } else {
                ivAgree.setSelected(false);
                ivOpposition.setSelected(false);
                tvCollect.setText(R.string.unCollect);
                ivCollect.setSelected(false);
            }
        }
    }

    /**
     * Redraws only the vote icons and the two vote counters after a vote change. It does nothing
     * when the answer has no ActionStateMsg, so the counters then keep their previous text.
     */
    private void updatePriseImage() {
        if (answer.getActionStateMsg() != null) {
            if (answer.getActionStateMsg().getAgreeState() != null) {
                ivAgree.setSelected(true);
                ivOpposition.setSelected(false);
            } else if (answer.getActionStateMsg().getOpposeState() != null) {
                ivOpposition.setSelected(true);
                ivAgree.setSelected(false);
            } else {
                ivAgree.setSelected(false);
                ivOpposition.setSelected(false);
            }
            tvAgreeNumber.setText(getString(R.string.answerPriseNumber, String.valueOf(answer.getAgreeCount())));
            tvOppositionNumber.setText(getString(R.string.answerOppositionNumber, String.valueOf(answer.getOpposeCount())));
        }
    }

    /**
     * All three requests carry TAG, so onDestroy cancels them. The comment request uses page 1
     * with a page size of 10.
     */
    @Override
    public void initData() {
        // The id is passed through String.valueOf before the detail request. The comment request
        // always asks for page 1 and goes to refreshCallback, which resets the list and
        // pageNumber.
        API_Found.ins().getAnswerDetailInfo(TAG, String.valueOf(answer.getId()), detailCallback);
        API_Found.ins().getCommentList(TAG, 0, "answer", answer.getId(), 1, AppKey.PAGE_SIZE, refreshCallback);
        // Records the visit in the browsing history each time initData runs. That includes reloads
        // after edits and each switch to the next answer.
        UserManager.ins().addBrowserHistory(TAG, "answer", answer.getId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Routes clicks from the toolbar, the bottom bar, the input bar and the header. The header's
     * avatar, user name and problem title also reach this method.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;
            case R.id.ibMore:
                SoftKeyboardUtil.hideSoftKeyboard(etInputComment);
                CustomShareBoard shareBoard = new CustomShareBoard(this, CustomShareBoard.ShareFrom.ANSWER);
                // Delete and edit appear on the share board only when a logged-in user's id equals
                // the answer's user id.
                if (UserManager.ins().isLogin() && !TextUtils.isEmpty(answer.getUserId()) && answer.getUserId().equals(UserManager.ins().getUserId())) {
                    shareBoard.setDelete(true);
                    shareBoard.setEidt(true, true);
                }
                String targetUrl = answer.getShareUrl();
                String imageUrl = ServerAddressManager.SHARE_DEFAULT_LOGO_URL;
                // The share title joins the problem title, the author's name and a fixed suffix.
                // The longer description used for one share target adds the share URL and fixed
                // text.
                String title = answer.getProblemTitle() + " - " + answer.getUserMsg().getName() + "的回答";
                String sinaDesc = title + "  " + answer.getShareUrl() + " (解答情感问题，下载@示例应用 APP)";
                // The default logo is used unless the answer has images. In that case the first
                // image is passed for both image arguments.
                if (answer.getImageUrl() != null && answer.getImageUrl().size() > 0) {
                    imageUrl = answer.getImageUrl().get(0);
                }
                shareBoard.setShareInfo(title, answer.getDigest(), sinaDesc, imageUrl, imageUrl, targetUrl);
                shareBoard.showPopup(false);
                break;
            case R.id.tvComment:
                // Brings position 1, the row after the header, to the top before opening the
                // keyboard on the input.
                moveToPosition(1);
                etInputComment.requestFocus();
                SoftKeyboardUtil.showSoftKeyboard(etInputComment);
                break;
            case R.id.llAgree:
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(this);
                } else {
                    // The author cannot vote on their own answer. The check compares the answer's
                    // user id with the logged-in user's id and shows a toast on a match.
                    if (answer.getUserMsg() != null && !TextUtils.isEmpty(answer.getUserMsg().getUserId()) && answer.getUserMsg().getUserId().equals(UserManager.ins().getUserId())) {
                        ToastUtil.showToast("不能对自己的回答进行点赞");
                    } else {
                        agreeWith();
                    }
                }
                break;
            case R.id.llOpposition:
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(this);
                } else {
                    if (answer.getUserMsg() != null && !TextUtils.isEmpty(answer.getUserMsg().getUserId()) && answer.getUserMsg().getUserId().equals(UserManager.ins().getUserId())) {
                        ToastUtil.showToast("不能对自己的回答进行反对");
                    } else {
                        opposition();
                    }
                }
                break;
            case R.id.llCollect:
                //收藏操作
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(this);
                } else {
                    collectOrCancelCollect();
                }
                break;
            // Opening the comment container requires a login. Scrolling the list back up hides the
            // container again.
            case R.id.llComment:
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(this);
                } else {
                    llCommentContainer.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tvNextAnswer:
                getNextAnswer();
                break;
            case R.id.etSearch:
                SearchActivity.start(this, 1, "");
                break;
            case R.id.rivAvatar:
            case R.id.tvUserName:
                SoftKeyboardUtil.hideSoftKeyboard(etInputComment);
                SomeoneHomepageActivity.start(this, answer.getUserMsg(), false);
                break;
            case R.id.tvProblemTitle:
                if (answer != null && !TextUtils.isEmpty(answer.getProblemId())) {
                    Problem problem = new Problem();
                    problem.setId(answer.getProblemId());
                    problem.setTitle(answer.getProblemTitle());
                    QuestionAndAnswerDetailActivity.start(this, problem, false);
                }
                break;
            // Posting needs a login. A reply goes through the adapter, which holds the selected
            // comment. Otherwise postComment sends a new top-level comment.
            case R.id.tvPostComment:
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(this);
                } else {
                    if (isReply) {
                        // On success the comment count goes up by one and the input returns to the
                        // default prompt. Reply mode itself ends when the hidden keyboard triggers
                        // onKeyboardChange.
                        adapter.postReplyComment(etInputComment.getText().toString(), new ReplyCallback() {
                            @Override
                            public void onSuccess() {
                                answer.setCommentCount(answer.getCommentCount() + 1);
                                tvCommentNumber.setText(getString(R.string.commentNumber, String.valueOf(answer.getCommentCount())));
                                etInputComment.setText("");
                                etInputComment.setHint(getString(R.string.commentPrompt));
                                SoftKeyboardUtil.hideSoftKeyboard(etInputComment);
                            }

                            @Override
                            public void onFail() {
                                ToastUtil.showToast("发布失败，请稍后再试");
                            }
                        });
                    } else {
                        postComment(etInputComment.getText().toString());
                    }
                }
                break;
        }
    }

    /**
     * Scrolls so that adapter position n sits at the top of the list. scrollToPosition alone only
     * makes an item visible, so an item already on screen is moved by its pixel offset instead.
     */
    private void moveToPosition(int n) {
        //获取第一个可见view的位置
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        //获取最后一个可见view的位置
        int lastItem = layoutManager.findLastVisibleItemPosition();
        //然后区分情况
        if (n <= firstItem) {
            //当要置顶的项在当前显示的第一个项的前面时
            wrvComment.scrollToPosition(n);
        } else if (n <= lastItem) {
            //当要置顶的项已经在屏幕上显示时
            int top = wrvComment.getChildAt(n - firstItem).getTop();
            // Children are indexed from the first visible row. With firstItem 0, lastItem 4 and n
            // 1, child 1 is read, and a top of, say, 850 px scrolls it up to the top edge.
            wrvComment.scrollBy(0, top);
        } else {
            //当要置顶的项在当前显示的最后一项的后面时
            wrvComment.scrollToPosition(n);
        }
    }

    /**
     * Shows a loading dialog and asks for the next answer to the same problem, passing
     * currentAnswerIndex and 1. The dialog is hidden as soon as any response arrives.
     */
    private void getNextAnswer() {
        showLoadingDialog();
        API_Found.ins().getNextAnswer(TAG, answer.getId(), answer.getProblemId(), false, currentAnswerIndex, 1, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errcode, String errMsg, int id, boolean formCache) {
                hideLoadingDialog();
                if (errcode == 10000 && resultValue != null) {
                    Gson gson = new Gson();
                    AnswerListResult result = gson.fromJson(resultValue, AnswerListResult.class);
                    if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                        if (result.getRes().getArraylist().getResult() != null && result.getRes().getArraylist().getResult().size() > 0) {
                            // The first returned answer replaces the current one. initData then
                            // reloads its detail and first comment page, and the index advances so
                            // that the next tap asks for the one after it.
                            answer = result.getRes().getArraylist().getResult().get(0);
                            currentAnswerIndex++;
                            initData();
                        } else {
                            ToastUtil.showToast("没有更多回答了");
                        }
                    } else {
                        ToastUtil.showToast("没有更多回答了");
                    }
                } else {
                    ToastUtil.showToast(errMsg);
                }
                return false;
            }
        });
    }

    /**
     * Every back key press goes through onBackPressed, so the keyboard is closed and the push rule
     * is applied. Returning false for all keys means the base Activity key handling is never
     * called from here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    /**
     * Hides the keyboard first. When the screen was opened from a push, it goes to the main
     * activity instead of the normal back navigation.
     */
    @Override
    public void onBackPressed() {
        SoftKeyboardUtil.hideSoftKeyboard(etInputComment);
        if (isFromPush) {
            ViewGT.gotoMainActivity(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Posts a new top-level comment for this answer. The keyboard is hidden and the post button is
     * re-enabled on every response, whatever its outcome.
     */
    private void postComment(String commmentContent) {
        // The button is disabled while the request is pending, so repeated taps cannot send the
        // same comment twice.
        tvPostComment.setEnabled(false);
        API_Found.ins().publishComment(TAG, UserManager.ins().getUserId(), "answer", answer.getId(), commmentContent, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                SoftKeyboardUtil.hideSoftKeyboard(etInputComment);
                tvPostComment.setEnabled(true);
                if (errCode == 10000 && resultValue != null) {
                    API_Statistics.ins().addActionData(TAG, AnswerDetailActivity.this, "comment");
                    Gson gson = new Gson();
                    PublishCommentResult result = gson.fromJson(resultValue, PublishCommentResult.class);
                    etInputComment.setText("");
                    Comment comment = result.getRes().getComment();
                    comment.setUserMsg(UserManager.ins().getLoginUser());
                    // Both branches put the new comment at index 0, newest first. The logged-in
                    // user's profile is attached because the comment object from the server is
                    // shown as it is.
                    if (commentList.size() > 0) {
                        commentList.add(0, comment);
                    } else {
                        commentList.add(comment);
                    }
                    adapter.notifyDataSetChanged();
                    answer.setCommentCount(answer.getCommentCount() + 1);
                    tvCommentNumber.setText(getString(R.string.commentNumber, String.valueOf(answer.getCommentCount())));
                    ToastUtil.showToast("发表成功！");
                } else {
                    // This error code gets its own fixed message. Any other error shows the
                    // server's message.
                    if (140100 == errCode) {
                        ToastUtil.showToast("由于对方的设置，你不能评论此回答");
                    } else {
                        ToastUtil.showToast(errMsg);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Toggles the collect state. The collect button stays disabled until the response arrives, so
     * a second tap cannot send a second request.
     */
    public void collectOrCancelCollect() {
        llCollect.setEnabled(false);
        // Collecting when there is no state or no collect id. Otherwise the stored collect id is
        // used to cancel.
        if (answer.getActionStateMsg() == null || answer.getActionStateMsg().getCollentState() == null) {
            API_User.ins().addCollect(TAG, UserManager.ins().getUserId(), "answer", answer.getId(), 1, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                    llCollect.setEnabled(true);
                    if (errCode == 10000 && resultValue != null) {
                        Gson gson = new Gson();
                        CollectResult result = gson.fromJson(resultValue, CollectResult.class);
                        if (result != null && result.getRes() != null) {
                            if (answer.getActionStateMsg() == null) {
                                answer.setActionStateMsg(new ActionStateMsg());
                            }
                            // The server's collect id is stored because cancelCollect must send it
                            // back. The state object is created first if the answer had none.
                            answer.getActionStateMsg().setCollentState(result.getRes().getCollent().getId());
                        }
                        tvCollect.setText(R.string.hasCollect);
                        ivCollect.setSelected(true);
                    } else {
                        ToastUtil.showToast(errMsg);
                    }
                    return false;
                }
            });
        } else {
            // After a successful cancel the collect id is cleared, so the next tap collects again.
            int id = answer.getActionStateMsg().getCollentState();
            API_User.ins().cancelCollect(TAG, UserManager.ins().getUserId(), "answer", answer.getId(), 1, id, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                    llCollect.setEnabled(true);
                    if (errCode == 10000 && resultValue != null) {
                        tvCollect.setText(R.string.unCollect);
                        ivCollect.setSelected(false);
                        answer.getActionStateMsg().setCollentState(null);
                    } else {
                        ToastUtil.showToast(errMsg);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Toggles agreement. If the user has already agreed, the agreement is cancelled. If the user
     * has opposed, the opposition is cancelled first and an agreement is then added. Otherwise an
     * agreement is added. The server's action id is stored so that it can be cancelled later.
     */
    private void agreeWith() {
        llAgree.setEnabled(false);
        // Cancelling uses the stored agree action id. On success the agree count drops by one and
        // the state is cleared before the redraw.
        if (answer.getActionStateMsg() != null && answer.getActionStateMsg().getAgreeState() != null) {
            int id = answer.getActionStateMsg().getAgreeState();
            API_User.ins().cancelAction(TAG, UserManager.ins().getUserId(), "answer", answer.getId(), "agree", id, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                    llAgree.setEnabled(true);
                    if (errCode == 10000 && resultValue != null) {
                        answer.setAgreeCount(answer.getAgreeCount() - 1);
                        answer.getActionStateMsg().setAgreeState(null);
                        updatePriseImage();
                    }
                    return false;
                }
            });
        } else if (answer.getActionStateMsg() != null && answer.getActionStateMsg().getOpposeState() != null) {
            // Switching from oppose to agree takes two requests. For example, with 5 agrees and 2
            // opposes, the cancel gives 2→1 opposes, then addPrise gives 5→6 agrees with the new
            // agree id stored.
            int id = answer.getActionStateMsg().getOpposeState();
            API_User.ins().cancelAction(TAG, UserManager.ins().getUserId(), "answer", answer.getId(), "oppose", id, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                    llAgree.setEnabled(true);
                    if (errCode == 10000 && resultValue != null) {
                        answer.setOpposeCount(answer.getOpposeCount() - 1);
                        answer.getActionStateMsg().setOpposeState(null);
                        updatePriseImage();
                    } else {
                        return false;
                    }
                    // Runs only after the cancel succeeded, because the failure path returns
                    // above. The answer author's id goes along with the agree request.
                    API_User.ins().addPrise(TAG, UserManager.ins().getUserId(), "answer", answer.getId(), "agree", answer.getUserMsg().getUserId(), new StringResponseCallback() {
                        @Override
                        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                            llAgree.setEnabled(true);
                            if (errCode == 10000 && resultValue != null) {
                                Gson gson = new Gson();
                                ActionResult result = gson.fromJson(resultValue, ActionResult.class);
                                if (result != null && result.getRes() != null) {
                                    if (answer.getActionStateMsg() == null) {
                                        answer.setActionStateMsg(new ActionStateMsg());
                                    }
                                    answer.getActionStateMsg().setAgreeState(result.getRes().getAction().getId());
                                    answer.setAgreeCount(answer.getAgreeCount() + 1);
                                    updatePriseImage();
                                }
                                ivAgree.setSelected(true);
                            }
                            return false;
                        }
                    });
                    return false;
                }
            });
        } else {
            // A plain agree adds one to the count and stores the returned action id as the agree
            // state. The icon is selected once the response passes the errCode check.
            API_User.ins().addPrise(TAG, UserManager.ins().getUserId(), "answer", answer.getId(), "agree", answer.getUserMsg().getUserId(), new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                    llAgree.setEnabled(true);
                    if (errCode == 10000 && resultValue != null) {
                        Gson gson = new Gson();
                        ActionResult result = gson.fromJson(resultValue, ActionResult.class);
                        if (result != null && result.getRes() != null) {
                            if (answer.getActionStateMsg() == null) {
                                answer.setActionStateMsg(new ActionStateMsg());
                            }
                            answer.getActionStateMsg().setAgreeState(result.getRes().getAction().getId());
                            answer.setAgreeCount(answer.getAgreeCount() + 1);
                            updatePriseImage();
                        }
                        ivAgree.setSelected(true);
                    }
                    return false;
                }
            });
        }

    }

    /**
     * Mirrors agreeWith for opposition, using addAction with "oppose" where agreeWith uses
     * addPrise. Each stored action id is used to cancel the matching vote.
     */
    private void opposition() {
        llOpposition.setEnabled(false);
        if (answer.getActionStateMsg() != null && answer.getActionStateMsg().getOpposeState() != null) {
            int id = answer.getActionStateMsg().getOpposeState();
            API_User.ins().cancelAction(TAG, UserManager.ins().getUserId(), "answer", answer.getId(), "oppose", id, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                    llOpposition.setEnabled(true);
                    if (errCode == 10000 && resultValue != null) {
                        answer.setOpposeCount(answer.getOpposeCount() - 1);
                        answer.getActionStateMsg().setOpposeState(null);
                        updatePriseImage();
                    }
                    return false;
                }
            });
        } else if (answer.getActionStateMsg() != null && answer.getActionStateMsg().getAgreeState() != null) {
            // Switching from agree to oppose first cancels the agreement. The oppose request is
            // sent only after that cancel succeeds.
            int id = answer.getActionStateMsg().getAgreeState();
            API_User.ins().cancelAction(TAG, UserManager.ins().getUserId(), "answer", answer.getId(), "agree", id, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                    llOpposition.setEnabled(true);
                    if (errCode == 10000 && resultValue != null) {

                        answer.setAgreeCount(answer.getAgreeCount() - 1);
                        answer.getActionStateMsg().setAgreeState(null);
                        updatePriseImage();
                    } else {
                        return false;
                    }
                    API_User.ins().addAction(TAG, UserManager.ins().getUserId(), "answer", answer.getId(), "oppose", new StringResponseCallback() {
                        @Override
                        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                            llOpposition.setEnabled(true);
                            if (errCode == 10000 && resultValue != null) {
                                Gson gson = new Gson();
                                ActionResult result = gson.fromJson(resultValue, ActionResult.class);
                                if (result != null && result.getRes() != null) {
                                    // The state object exists here because this branch was entered
                                    // only when it was not null.
                                    answer.getActionStateMsg().setOpposeState(result.getRes().getAction().getId());
                                    answer.setOpposeCount(answer.getOpposeCount() + 1);
                                }
                                updatePriseImage();
                            }
                            return false;
                        }
                    });
                    return false;
                }
            });
        } else {
            API_User.ins().addAction(TAG, UserManager.ins().getUserId(), "answer", answer.getId(), "oppose", new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                    llOpposition.setEnabled(true);
                    if (errCode == 10000 && resultValue != null) {
                        Gson gson = new Gson();
                        ActionResult result = gson.fromJson(resultValue, ActionResult.class);
                        if (result != null && result.getRes() != null) {
                            if (answer.getActionStateMsg() == null) {
                                answer.setActionStateMsg(new ActionStateMsg());
                            }
                            answer.getActionStateMsg().setOpposeState(result.getRes().getAction().getId());
                            answer.setOpposeCount(answer.getOpposeCount() + 1);
                        }
                        updatePriseImage();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Deletes the user's own answer. On success it broadcasts ON_ANSWER_DELETED with the problem
     * id and the answer id, then closes the screen.
     */
    private void deleteMyAnswer() {
        API_Found.ins().deleteMyAnswer(TAG, answer.getId(), answer.getProblemId(), new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                if (errCode == 10000) {
                    ToastUtil.showToast("删除成功");
                    // Integer.valueOf needs the problem id to be a decimal integer string, or it
                    // throws NumberFormatException.
                    EventManager.ins().sendEvent(EventTag.ON_ANSWER_DELETED,
                            Integer.valueOf(answer.getProblemId()), 0, answer.getId());
                    finish();
                } else {
                    ToastUtil.showToast(errMsg);
                }
                return false;
            }
        });
    }

    private KeyboardChangeListener mKeyboardChangeListener;

    /**
     * 当加载更多时需要做的事
     *
     * @param loadMoreContainer
     */
    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Asks for the page after the last one loaded. For example, after page 2 it requests page
        // 3, and moreCallback appends it.
        API_Found.ins().getCommentList(TAG, 0, "answer", answer.getId(), pageNumber + 1, AppKey.PAGE_SIZE, moreCallback);

    }

    /**
     * 当当前键盘状态发生改变时调用
     *
     * @param isShow  键盘是否弹起
     * @param keyboardHeight 键盘高度
     */
    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        // The flag lets the list's touch listener decide whether a touch should only close the
        // keyboard. The input bar is visible only while the keyboard is shown.
        isShowKeyboard = isShow;
        if (isShow) {
            icInput.setVisibility(View.VISIBLE);
        } else {
            icInput.setVisibility(View.GONE);
            // Closing the keyboard ends reply mode. The adapter's selected comment is cleared with
            // position -1, and the input text and hint are reset, so the next post is a top-level
            // comment.
            if (isReply) {
                isReply = false;
                adapter.setReplyComment(null, -1);
                etInputComment.setText("");
                etInputComment.setHint(getString(R.string.commentPrompt));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Removes all nine listeners registered in initView. It then cancels the requests tagged with
     * TAG and with the "CommentInfoAdapter" tag, so that late callbacks do not touch the finished
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.ins().removeListener(EventTag.DO_REPORT, eventListener);
        EventManager.ins().removeListener(EventTag.DO_CONTENT_DELETE, eventListener);
        EventManager.ins().removeListener(EventTag.DO_AGREE, eventListener);
        EventManager.ins().removeListener(EventTag.DO_OPPOSITION, eventListener);
        EventManager.ins().removeListener(EventTag.DO_EDIT_ANSWER, eventListener);
        EventManager.ins().removeListener(EventTag.ACCOUNT_UPDATE_INFO, eventListener);
        EventManager.ins().removeListener(EventTag.ON_ANSWER_EDIT, eventListener);
        EventManager.ins().removeListener(EventTag.ON_COMMENT_DELETED, eventListener);
        EventManager.ins().removeListener(EventTag.ON_SELECT_PEPLY, eventListener);
        OkHttpUtils.getInstance().cancelTag(TAG);
        OkHttpUtils.getInstance().cancelTag("CommentInfoAdapter");
    }

}
