/*
 * Shows one comment with its paged list of replies and lets the user post either a reply to the
 * comment or a reply to one chosen reply. initData starts two requests: one fills the header view,
 * title and input hint, and the other fills the shared dataList that the adapter renders. Later
 * pages are fetched by onLoadMore, and pageNumber tracks the last page the server reported.
 * EventManager messages can delete a reply row, close the screen or switch the input between reply
 * modes. The isReply flag decides which post method the publish button calls, and it is reset when
 * the keyboard hides.
 */
package com.lanlevio.app.ui.activity.selected;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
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
import android.widget.TextView;

import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
import com.application.library.util.KeyboardChangeListener;
import com.application.library.widget.EmptyLayout;
import com.application.library.widget.loadmore.LoadMoreContainer;
import com.application.library.widget.loadmore.LoadMoreHandler;
import com.application.library.widget.loadmore.LoadMoreRecycleViewContainer;
import com.application.library.widget.recycle.HorizontalDividerItemDecoration;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_Found;
import com.lanlevio.app.server.entry.Answer;
import com.lanlevio.app.server.entry.Article;
import com.lanlevio.app.server.entry.Comment;
import com.lanlevio.app.server.entry.Dynamic;
import com.lanlevio.app.server.entry.ReplyComment;
import com.lanlevio.app.server.entry.Story;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.CommentDetailResult;
import com.lanlevio.app.server.result.ReplyCommentListResult;
import com.lanlevio.app.server.result.ReplyResult;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.activity.DynamicDetailActivity;
import com.lanlevio.app.ui.activity.StoryDetailActivity;
import com.lanlevio.app.ui.adapter.comment.ReplyCommentInfoAdapter;
import com.lanlevio.app.ui.view.CommentHeadView;
import com.lanlevio.app.util.SoftKeyboardUtil;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

import java.util.ArrayList;
import java.util.List;

public class CommentDetailActivity extends BaseActivity implements
        LoadMoreHandler, KeyboardChangeListener.KeyBoardListener {

    public static final String TAG = "CommentDetailActivity";

    /**
     * Puts the comment id and the push flag into the intent extras that initView reads back. When
     * the push flag is set, FLAG_ACTIVITY_NEW_TASK is added, which Android requires when the
     * context is not an Activity.
     */
    public static void start(Context context, String id, boolean isFromPush) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("is_from_push", isFromPush);
        if (isFromPush) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private ImageButton ibBack, ibMore;
    private TextView tvTitle, tvGoto;
    private LoadMoreRecycleViewContainer load_more;
    private WrapRecyclerView wrvComment;
    private EmptyLayout emptyLayout;
    private CommentHeadView headView;
    private String id;
    private Comment comment;
    private EditText etComment;
    private TextView tvPublish;
    private KeyboardChangeListener mKeyboardChangeListener;
    private ReplyCommentInfoAdapter adapter;
    private List<ReplyComment> dataList;
    private boolean isFromPush = false;
    private int pageNumber = 1;

    /**
     * Registered in initView and removed in onDestroy for the same three tags, so messages arrive
     * only while the activity exists.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (what) {
                case EventTag.ON_REPLY_DELETED:
                    // dataobj carries the row index as a boxed Integer, and it is used directly as
                    // an index into dataList.
                    int position = (int) dataobj;
                    dataList.remove(position);
                    adapter.notifyDataSetChanged();
                    break;
                case EventTag.ON_COMMENT_HEADER_DELETED:
                    String deleteId = (String) dataobj;
                    // Other comments being deleted are ignored; the screen closes only when the
                    // deleted id matches the one it shows.
                    if (id.equals(deleteId)) {
                        finish();
                    }
                    break;
                case EventTag.ON_SELECT_PEPLY_COMMENT:
                    // A ReplyComment payload switches the input to reply-to-reply mode, and a null
                    // payload switches it back to replying to the main comment. The reply target
                    // itself is later read from the adapter's getReplyComment, not from this
                    // payload.
                    if (dataobj != null) {
                        ReplyComment selectComment = (ReplyComment) dataobj;
                        setInputHint(selectComment.getUserName());
                        isReply = true;
                    } else {
                        setInputHint(comment.getUserMsg().getName());
                        isReply = false;
                    }
                    // The input is focused and the keyboard shown in both modes. This focus also
                    // triggers the login check in the focus listener set in initView.
                    etComment.setFocusable(true);
                    etComment.requestFocus();
                    SoftKeyboardUtil.showSoftKeyboard(etComment);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * When true, the publish button calls postReplyToReply, and when false it calls
     * postReplyComment. It is set by the select-reply event and cleared when the keyboard hides.
     */
    boolean isReply = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment_detail;
    }

    @Override
    public void initView() {
        // ADJUST_RESIZE lets the window shrink when the keyboard opens, so the input bar stays
        // above it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ibMore = (ImageButton) findViewById(R.id.ibMore);
        tvGoto = (TextView) findViewById(R.id.tvGoto);
        load_more = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
        wrvComment = (WrapRecyclerView) findViewById(R.id.wrvComment);
        // Inflated without a parent because it is attached later as a RecyclerView header through
        // addHeaderView.
        headView = (CommentHeadView) LayoutInflater.from(this).inflate(R.layout.comment_head_view, null);
        wrvComment.setOverScrollMode(View.OVER_SCROLL_NEVER);
        tvPublish = (TextView) findViewById(R.id.tvPublish);
        etComment = (EditText) findViewById(R.id.etComment);

        // Starts in the loading state. detailCallback later switches it to content, or to
        // empty/error, so this layout follows only the detail request and not the reply list.
        emptyLayout = new EmptyLayout(this, load_more);
        emptyLayout.showLoading();
        emptyLayout.setEmptyDrawable(R.drawable.ic_empty_message);
        emptyLayout.setEmptyText("还没有回复", "");
        emptyLayout.setEmptyButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry runs both requests again, using the current pageNumber.
                emptyLayout.showLoading();
                initData();
            }
        });
        id = getIntent().getStringExtra("id");
        isFromPush = getIntent().getBooleanExtra("is_from_push", false);
        // The adapter keeps this same list instance, so every later change is made in place
        // (clear, addAll, add, remove) and then followed by notifyDataSetChanged.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        wrvComment.setLayoutManager(layoutManager);
        adapter = new ReplyCommentInfoAdapter(this, dataList);

        load_more.useDefaultFooter(8);
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);
        ibBack.setOnClickListener(this);
        ibMore.setOnClickListener(this);
        mKeyboardChangeListener = new KeyboardChangeListener(this);
        mKeyboardChangeListener.setKeyBoardListener(this);
        tvPublish.setOnClickListener(this);
        tvGoto.setOnClickListener(this);
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Publish is enabled only while the field has text. onClick still trims the text,
                // so input made only of spaces passes here but is dropped there.
                if (!TextUtils.isEmpty(etComment.getText().toString())) {
                    tvPublish.setEnabled(true);
                } else {
                    tvPublish.setEnabled(false);
                }
            }
        });
        etComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A logged-out user who focuses the input has the focus moved to the list and is
                // sent to login, so text cannot be typed without logging in.
                if (hasFocus && !UserManager.ins().isLogin()) {
                    wrvComment.setFocusable(true);
                    wrvComment.requestFocus();
                    ViewGT.gotoLoginActivity(CommentDetailActivity.this);
                }
            }
        });
        wrvComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the touch still reaches the list and scrolling works; touching
                // the list only hides the keyboard.
                SoftKeyboardUtil.hideSoftKeyboard(etComment);
                return false;
            }
        });
        // The adapter is set before the header and divider are added.
        wrvComment.setAdapter(adapter);
        wrvComment.addHeaderView(headView);
        wrvComment.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.transparent))
                .size((int) getResources().getDimension(R.dimen.dimen_5))
                .build());
        EventManager.ins().registListener(EventTag.ON_COMMENT_HEADER_DELETED, eventListener);
        EventManager.ins().registListener(EventTag.ON_REPLY_DELETED, eventListener);
        EventManager.ins().registListener(EventTag.ON_SELECT_PEPLY_COMMENT, eventListener);
    }

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        // On every keyboard hide, reply-to-reply mode ends, the adapter's selected reply is
        // cleared, the draft text is discarded, and the hint goes back to the comment author.
        // setInputHint("") reads comment, so this path relies on the detail already having loaded.
        if (!isShow) {
            if (isReply) {
                isReply = false;
                adapter.setReplyComment(null);
            }
            etComment.setText("");
            setInputHint("");
        }
    }


    @Override
    public void initData() {
        // Both requests are sent at once with the activity TAG, so onDestroy's cancelTag(TAG)
        // stops them. The reply list starts from pageNumber, which is 1 on first load.
        API_Found.ins().getCommentDetail(TAG, id, detailCallback);
        API_Found.ins().getReplyCommentList(TAG, id, pageNumber, AppKey.PAGE_SIZE, refreshCallback);
    }

    StringResponseCallback detailCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            // The body is parsed only when errCode is 10000 and the body is not null. Any other
            // case shows the empty/error state and a toast with errMsg.
            if (errCode == 10000 && resultValue != null) {
                CommentDetailResult result = new Gson().fromJson(resultValue, CommentDetailResult.class);
                if (result != null && result.getRes() != null) {
                    // Everything below reads from this field. setInputHint, setTitle, showGotoText
                    // and the later post and goto actions all rely on it being set here.
                    comment = result.getRes().getComment();
                    showGotoText(comment);
                    setTitle();
                    setInputHint(comment.getUserMsg().getName());
                    headView.setData(comment);
                    emptyLayout.showContent();
                } else {
                    emptyLayout.showEmptyOrError(errCode);
                }

            } else {
                emptyLayout.showEmptyOrError(errCode);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            if (errCode == 10000 && resultValue != null) {
                ReplyCommentListResult result = new Gson().fromJson(resultValue, ReplyCommentListResult.class);
                // Replaces the whole list rather than appending. If the response has no arraylist,
                // the list and the footer state stay as they were.
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    dataList.clear();
                    dataList.addAll(result.getRes().getArraylist().getResult());
                    adapter.notifyDataSetChanged();
                    // pageNumber takes the page the server reports, not the one requested. With
                    // current page 1 of 3 the footer is told more data exists; with page 3 of 3 it
                    // is told there is none.
                    pageNumber = result.getRes().getArraylist().getCurrentPageNo();
                    if (pageNumber != result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                }

            } else {
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    // 评论
    public void postReplyComment(String content) {
        // Nothing is sent until the detail has loaded. The reply is addressed to the comment
        // author's user id and name.
        if (comment != null) {
            API_Found.ins().addCommentReply(TAG, comment.getId(), comment.getUserMsg().getUserId(), comment.getUserMsg().getName(), content, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                    if (errCode == 10000 && resultValue != null) {
                        ReplyResult result = new Gson().fromJson(resultValue, ReplyResult.class);
                        if (result != null && result.getRes() != null) {
                            ReplyComment replyComment = result.getRes().getReply();
                            SoftKeyboardUtil.hideSoftKeyboard(etComment);
                            // The local count is raised by one and the title redrawn, so the title
                            // updates without fetching the detail again.
                            comment.setReplyCount(comment.getReplyCount() + 1);
                            setTitle();
                            // The comment's own reply list is only made non-null here; the new
                            // reply is appended to dataList, which is what the adapter shows, so
                            // it appears at the end of the loaded rows.
                            if (comment.getReplyList() == null) {
                                comment.setReplyList(new ArrayList<ReplyComment>());
                            }
                            dataList.add(replyComment);
                            adapter.notifyDataSetChanged();
                        }

                    } else if (140100 == errCode) {
                        // 由于对方的设置，你不能回复此评论
                        ToastUtil.showToast("由于对方的设置，你不能回复此评论");
                    } else {
                        ToastUtil.showToast(errMsg);
                    }
                    return false;
                }
            });
        }
    }

    // 回复
    public void postReplyToReply(String content) {
        // The reply target comes from the adapter's selection and is cleared when the keyboard
        // hides. If nothing is selected, nothing is sent.
        ReplyComment replyComment = adapter.getReplyComment();
        if (replyComment != null) {
            // It posts under the same comment id as postReplyComment, but addresses the selected
            // reply's user id and name instead of the comment author.
            API_Found.ins().addCommentReply(TAG, comment.getId(), replyComment.getUserId(), replyComment.getUserName(), content, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                    if (errCode == 10000 && resultValue != null) {
                        ReplyResult result = new Gson().fromJson(resultValue, ReplyResult.class);
                        if (result != null && result.getRes() != null) {
                            // This local variable hides the outer replyComment; the one from the
                            // server response is the one appended to the list.
                            ReplyComment replyComment = result.getRes().getReply();
                            SoftKeyboardUtil.hideSoftKeyboard(etComment);
                            comment.setReplyCount(comment.getReplyCount() + 1);
                            setTitle();
                            if (comment.getReplyList() == null) {
                                comment.setReplyList(new ArrayList<ReplyComment>());
                            }
                            dataList.add(replyComment);
                            adapter.notifyDataSetChanged();
                        }

                    } else if (140100 == errCode) {
                        // 由于对方的设置，你不能回复此评论
                        ToastUtil.showToast("由于对方的设置，你不能回复此评论");
                    } else {
                        ToastUtil.showToast(errMsg);
                    }
                    return false;
                }
            });
        }
    }


    private void showGotoText(Comment comment) {
        // The button stays hidden unless the screen was opened from a push. For a type other than
        // the four checked, it becomes visible with whatever text the layout gave it.
        if (isFromPush) {
            tvGoto.setVisibility(View.VISIBLE);
            if (comment.getType().equals("publish")) {
                tvGoto.setText("去文章");
            } else if (comment.getType().equals("story")) {
                tvGoto.setText("去故事");
            } else if (comment.getType().equals("dynamic")) {
                tvGoto.setText("去动态");
            } else if (comment.getType().equals("answer")) {
                tvGoto.setText("去回答");
            }
        }
    }


    private void setTitle() {
        if (comment != null) {
            // The reply count is passed as a string into the replyCount format resource. It is
            // also called after each successful post, once the count has gone up.
            tvTitle.setText(getString(R.string.replyCount, String.valueOf(comment.getReplyCount())));
        }
    }

    private void setInputHint(String hintText) {
        // An empty or null name falls back to the comment author's name, which needs comment to be
        // loaded.
        if (!TextUtils.isEmpty(hintText)) {
            etComment.setHint(getString(R.string.replySomeone, hintText));
        } else {
            etComment.setHint(getString(R.string.replySomeone, comment.getUserMsg().getName()));
        }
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
        // Cancels every request tagged with TAG, including the detail, the list pages and any
        // pending post, so their callbacks do not touch a destroyed activity.
        OkHttpUtils.getInstance().cancelTag(TAG);
        EventManager.ins().removeListener(EventTag.ON_COMMENT_HEADER_DELETED, eventListener);
        EventManager.ins().removeListener(EventTag.ON_REPLY_DELETED, eventListener);
        EventManager.ins().removeListener(EventTag.ON_SELECT_PEPLY_COMMENT, eventListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;
            case R.id.tvPublish:
                // Text is trimmed before sending, so a space-only draft does nothing even though
                // the button is enabled.
                String content = etComment.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    break;
                }
                if (isReply) {
                    postReplyToReply(content);
                } else {
                    postReplyComment(content);
                }

                break;
            case R.id.tvGoto:
                // Each branch builds an empty entity holding only the target id, taken from the
                // comment's typeId, and opens the matching detail screen. Story is wrapped in a
                // one-item list and opened at index 0. These checks use the same four type strings
                // as showGotoText.
                if (comment.getType().equals("publish")) {
                    Article article = new Article();
                    article.setId(String.valueOf(comment.getTypeId()));
                    ArticleDetailActivity.start(this, article, false);
                } else if (comment.getType().equals("story")) {
                    Story story = new Story();
                    story.setId(String.valueOf(comment.getTypeId()));
                    ArrayList<Story> list = new ArrayList<>();
                    list.add(story);
                    StoryDetailActivity.start(this, list, 0, false);
                } else if (comment.getType().equals("dynamic")) {
                    Dynamic dynamic = new Dynamic();
                    dynamic.setId(String.valueOf(comment.getTypeId()));
                    DynamicDetailActivity.start(this, dynamic, false);
                } else if (comment.getType().equals("answer")) {
                    Answer answer = new Answer();
                    answer.setId(String.valueOf(comment.getTypeId()));
                    AnswerDetailActivity.start(this, answer, false);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Always asks for the page after the last one the server confirmed. If page 2 was the last
        // returned, page 3 is requested.
        API_Found.ins().getReplyCommentList(TAG, id, pageNumber + 1, AppKey.PAGE_SIZE, moreCallback);
    }

    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            if (errCode == 10000 && resultValue != null) {
                ReplyCommentListResult result = new Gson().fromJson(resultValue, ReplyCommentListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    // Unlike refresh, this appends and skips a null result list. The footer is
                    // still updated from the page numbers.
                    if (result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    pageNumber = result.getRes().getArraylist().getCurrentPageNo();
                    if (pageNumber != result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                } else {
                    // A response without data, or a failed request, still ends the loading state
                    // with more data marked available, so the footer can be retried.
                    load_more.loadMoreFinish(false, true);
                }

            } else {
                ToastUtil.showToast(errMsg);
                load_more.loadMoreFinish(false, true);
            }
            return false;
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same onBackPressed as the back button, so the
        // keyboard-hide and push-launch handling apply there too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        SoftKeyboardUtil.hideSoftKeyboard(etComment);
        // A push launch returns to the main activity instead of leaving through the normal back
        // stack.
        if (isFromPush) {
            ViewGT.gotoMainActivity(this);
        } else {
            super.onBackPressed();
        }

    }

}
