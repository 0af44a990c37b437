/*
 * Shows one published article with its comment thread and lets the signed-in user like, collect,
 * share, report, delete, comment on or reply within it. start() passes an Article and a push flag
 * in the Intent; initView renders that passed copy at once, and initData requests the full detail,
 * whose callback replaces the article and then asks for the first comment page, with later pages
 * fetched by onLoadMore. eventListener receives delete, report, account, comment-deletion and
 * reply-selection events from EventManager between its registration in initView and removal in
 * onDestroy. Network calls carry TAG so onDestroy can cancel them, and keyboard visibility drives
 * the input bar and ends reply mode.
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
import com.lanlevio.app.server.entry.Article;
import com.lanlevio.app.server.entry.Comment;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.net.ServerAddressManager;
import com.lanlevio.app.server.result.ActionResult;
import com.lanlevio.app.server.result.ArticleDetailResult;
import com.lanlevio.app.server.result.CollectResult;
import com.lanlevio.app.server.result.CommentResult;
import com.lanlevio.app.server.result.PublishCommentResult;
import com.lanlevio.app.share.CustomShareBoard;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.activity.EmptyActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.ui.adapter.comment.CommentInfoAdapter;
import com.lanlevio.app.ui.view.ArticleHeadView;
import com.lanlevio.app.util.SoftKeyboardUtil;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the LoadMoreHandler of the comment list's container and as the keyboard listener, so
 * paging and keyboard changes both call back into this activity.
 */
public class ArticleDetailActivity extends BaseActivity implements LoadMoreHandler, KeyboardChangeListener.KeyBoardListener {
    private ImageButton ibBack;
    private ImageButton ibMore;
    private TextView tvCollect;
    private ImageView ivCollect;
    private TextView tvCommentNumber;
    private LinearLayout llCommentContainer;
    private TextView tvComment;
    private TextView tvPriseNumber;
    private LinearLayout llPrise;
    private ImageView ivPrise;
    /**
     * Inflated on its own and added as the list's header view, so the article body scrolls
     * together with the comments below it.
     */
    ArticleHeadView articleHeadView;
    private WrapRecyclerView wrvComment;
    public static final String TAG = "ArticleDetailActivity";
    /**
     * Current article; updateUi replaces it with the server copy, and the like, collect and
     * comment handlers change its counters and action ids in place so later toggles read the
     * latest state.
     */
    private Article article;
    private View icInput;
    private EditText etInputComment;
    private TextView tvPostComment;
    /**
     * Backing list handed to the adapter; it is changed in place and then followed by
     * notifyDataSetChanged, so it must stay the same instance.
     */
    private List<Comment> commentList;
    private CommentInfoAdapter adapter;
    /**
     * Decides in onBackPressed whether back opens the main activity or leaves normally.
     */
    private boolean isFromPush;
    private LinearLayout llComment;
    private LinearLayout llCollect;
    private LoadMoreRecycleViewContainer load_more;
    private View vTopView;
    private EmptyLayout emptyLayout;

    /**
     * Serializes the article into the Intent under "article" and the flag under "is_from_push",
     * the same keys initView reads back.
     */
    public static void start(Context context, Article article, boolean isFromPush) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra("article", article);
        intent.putExtra("is_from_push", isFromPush);
        // Android requires the new-task flag when a start comes from a context that is not an
        // Activity; it is added only for the push path.
        if (isFromPush)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_detail;
    }

    @Override
    public void initView() {
        // With resize mode the window shrinks while the soft keyboard is up, so the input bar
        // stays visible above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibMore = (ImageButton) findViewById(R.id.ibMore);
        tvCollect = (TextView) findViewById(R.id.tvCollect);
        ivCollect = (ImageView) findViewById(R.id.ivCollect);
        tvCommentNumber = (TextView) findViewById(R.id.tvCommentNumber);
        llCommentContainer = (LinearLayout) findViewById(R.id.llCommentContainer);
        tvComment = (TextView) findViewById(R.id.tvComment);

        // EmptyLayout wraps the load-more container; it starts on content and keeps the empty
        // image and text ready for the detail callback's 155555 path.
        emptyLayout = new EmptyLayout(this, findViewById(R.id.load_more));
        emptyLayout.showContent();
        emptyLayout.setEmptyDrawable(R.drawable.ic_empty_search);
        emptyLayout.setEmptyText("该内容已经被删除了", "");

        llComment = (LinearLayout) findViewById(R.id.llComment);
        tvPriseNumber = (TextView) findViewById(R.id.tvPriseNumber);
        llCollect = (LinearLayout) findViewById(R.id.llCollect);
        llPrise = (LinearLayout) findViewById(R.id.llPrise);
        ivPrise = (ImageView) findViewById(R.id.ivPrise);
        load_more = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
        wrvComment = (WrapRecyclerView) findViewById(R.id.wrvComment);
        wrvComment.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        // The default footer is hidden and auto loading is on, so reaching the end of the list
        // calls onLoadMore on this activity.
        load_more.useDefaultFooter(View.GONE);
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);
        llCollect.setOnClickListener(this);
        llComment.setOnClickListener(this);
        ibBack.setOnClickListener(this);
        ibMore.setOnClickListener(this);
        llPrise.setOnClickListener(this);
        tvComment.setOnClickListener(this);
        // Inflated with a null parent, so the header's layout params come from the recycler once
        // it is added as a header.
        articleHeadView = (ArticleHeadView)
                LayoutInflater.from(this).inflate(R.layout.article_head_view, null);
        icInput = findViewById(R.id.icInput);
        vTopView = findViewById(R.id.vTopView);
        tvPostComment = (TextView) findViewById(R.id.tvPostComment);
        etInputComment = (EditText) findViewById(R.id.etInputComment);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        wrvComment.setLayoutManager(layoutManager);

        // Extras are read before updateUi runs; the article must be non-null, since updateUi, the
        // adapter and the statistics call below all dereference it.
        isFromPush = getIntent().getBooleanExtra("is_from_push", false);
        article = (Article) getIntent().getSerializableExtra("article");
        updateUi(article);
        commentList = new ArrayList<>();
        // The adapter receives the article id, which ties the replies it posts to this article.
        adapter = new CommentInfoAdapter(this, commentList, "publish", article.getId());
        wrvComment.setAdapter(adapter);
        wrvComment.addHeaderView(articleHeadView);
        // Any upward scroll (negative dy) hides the comment container that a tap on llComment
        // revealed.
        wrvComment.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy < 0) {
                    llCommentContainer.setVisibility(View.GONE);
                }
            }
        });
        // While the keyboard is shown, the first touch on the list only hides it and returns true
        // to consume the event, so that tap neither scrolls nor clicks a row.
        wrvComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if (isShowKeyboard) {
                    SoftKeyboardUtil.hideSoftKeyboard(etInputComment);
                    result = true;
                }
                return result;
            }
        });

        // Unlike the list, this view consumes every touch and hides the keyboard whether it is
        // shown or not.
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

            // The post button is enabled only while the text has at least one character; a text of
            // spaces alone still enables it, since only length is checked.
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

        // Keyboard show and hide changes reach onKeyboardChange through this listener.
        mKeyboardChangeListener = new KeyboardChangeListener(this);
        mKeyboardChangeListener.setKeyBoardListener(this);

        // The five tags registered here match the five removals in onDestroy; a tag added here
        // without a removal would keep the listener, and this activity, after destruction.
        EventManager.ins().registListener(EventTag.DO_CONTENT_DELETE, eventListener);
        EventManager.ins().registListener(EventTag.DO_REPORT, eventListener);
        EventManager.ins().registListener(EventTag.ACCOUNT_UPDATE_INFO, eventListener);
        EventManager.ins().registListener(EventTag.ON_COMMENT_DELETED, eventListener);
        EventManager.ins().registListener(EventTag.ON_SELECT_PEPLY, eventListener);
        // One detail-view statistic is recorded per creation of the activity, with the article id.
        API_Statistics.ins().addDetailData(TAG, this, "publish", article.getId());
    }

    /**
     * Events are handled on whatever the caller of handleMessage provides; each case reads or
     * changes article, commentList and the input views.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int msgid, int arg1, int arg2, Object dataobj) {
            switch (msgid) {
                case EventTag.DO_CONTENT_DELETE:
                    // Delete and report tags are shared by share boards elsewhere, so dataobj is
                    // compared by identity with the article share-board source and other events
                    // fall through unhandled.
                    if (dataobj == CustomShareBoard.ShareFrom.ARTICE) {
                        deleteMyArticle();
                    }
                    break;
                case EventTag.DO_REPORT:
                    if (dataobj != CustomShareBoard.ShareFrom.ARTICE) {
                        break;
                    }
                    if (UserManager.ins().isLogin()) {
                        UserManager.ins().report(TAG, "publish", article.getId());
                    } else {
                        ViewGT.gotoLoginActivity(ArticleDetailActivity.this);
                    }
                    break;
                // Reloading the detail after an account change refetches action states for whoever
                // is now signed in, and the detail callback refreshes comments too.
                case EventTag.ACCOUNT_UPDATE_INFO:
                    initData();
                    break;
                case EventTag.ON_COMMENT_DELETED:
                    // dataobj is the removed comment's adapter position; the size check skips
                    // out-of-range positions, e.g. with three comments a position of 3 is ignored
                    // and the count stays put.
                    int position = (Integer) dataobj;
                    if (commentList.size() > position) {
                        commentList.remove(position);
                        adapter.notifyDataSetChanged();
                        article.setCommentCount(article.getCommentCount() - 1);
                        tvCommentNumber.setText(getString(R.string.commentNumber,
                                String.valueOf(article.getCommentCount())));
                    }
                    break;
                case EventTag.ON_SELECT_PEPLY:
                    // arg1 is compared as text with the article id; only on a match are the reply
                    // hint and isReply set, while focus and keyboard are requested in every case.
                    String typeId = String.valueOf(arg1);
                    final Comment selectComment = (Comment) dataobj;
                    if (typeId.equals(article.getId())) {
                        // The hint shows the selected comment's author name, or an empty name when
                        // the comment has no user record.
                        etInputComment.setHint(getString(R.string.replySomeone, selectComment.getUserMsg() != null ? selectComment.getUserMsg().getName() : ""));
                        isReply = true;
                    }
                    etInputComment.setFocusable(true);
                    etInputComment.requestFocus();
                    SoftKeyboardUtil.showSoftKeyboard(etInputComment);
                    break;
            }
        }
    };

    /**
     * On success, sends ON_ARTICLE_DELETED with the article id as dataobj and finishes this
     * screen; any other status only shows the server message.
     */
    private void deleteMyArticle() {
        API_Found.ins().deleteMyPublish(TAG, article.getId(), "publish", new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int status, String errmsg, int id, boolean fromcache) {
                if (status == 10000) {
                    ToastUtil.showToast("删除成功");
                    EventManager.ins().sendEvent(EventTag.ON_ARTICLE_DELETED, 0, 0, article.getId());
                    finish();
                } else {
                    ToastUtil.showToast(errmsg);
                }
                return false;
            }
        });
    }

    /**
     * Set by reply selection and cleared when the keyboard hides; it decides whether the post
     * button sends a reply through the adapter or a top-level comment.
     */
    boolean isReply = false;

    @Override
    public void initData() {
        API_Found.ins().getArticleDetailInfo(TAG, article.getId(), detailCallback);
        UserManager.ins().addBrowserHistory(TAG, "publish", article.getId());
    }

    /**
     * Last comment page applied to the list, taken from the server's current page number;
     * onLoadMore asks for the page after it.
     */
    private int pageNumber = 1;
    /**
     * Only status 10000 with a non-null body is parsed; a parsed result lacking the article object
     * leaves the screen unchanged with no message.
     */
    StringResponseCallback detailCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            if (errCode == 10000 && resultValue != null) {
                ArticleDetailResult result = new Gson().fromJson(resultValue, ArticleDetailResult.class);
                if (result != null && result.getRes() != null && result.getRes().getPublish() != null) {
                    emptyLayout.showContent();
                    // The local article shadows the field, but updateUi stores it into the field,
                    // so the comment request and every later handler use the server copy.
                    Article article = result.getRes().getPublish();
                    articleHeadView.showContent(article.getContentUrl());
                    updateUi(article);
                    // Comments are loaded only after the detail succeeds, starting from page 1
                    // with 10 per page.
                    API_Found.ins().getCommentList(TAG, 0, "publish",
                            article.getId(), 1, AppKey.PAGE_SIZE, refreshCallback);
                }
            } else if (errCode == 155555) {
                // Status 155555 shows the empty state, opens EmptyActivity and finishes this
                // screen.
                emptyLayout.showEmpty();
                EmptyActivity.start(ArticleDetailActivity.this);
                finish();
            } else {
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    /**
     * Stores data as the current article and redraws counters and states from it; the like look
     * follows whether an agree id exists, while the collected look is only switched on here and
     * switched off in collectOrCancelCollect.
     */
    private void updateUi(Article data) {
        this.article = data;
        articleHeadView.setData(data);
        tvPriseNumber.setText(getString(R.string.articlePriseNumber, String.valueOf(data.getAgreeCount())));
        tvCommentNumber.setText(getString(R.string.commentNumber, String.valueOf(data.getCommentCount())));
        if (data.getActionStateMsg() != null) {
            if (data.getActionStateMsg().getAgreeState() != null) {
                ivPrise.setSelected(true);
            } else {
                ivPrise.setSelected(false);
            }
            if (data.getActionStateMsg().getCollentState() != null) {
                tvCollect.setText(R.string.hasCollect);
                ivCollect.setSelected(true);
            }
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

    /**
     * Removes all five listeners and cancels pending requests under TAG and under
     * "CommentInfoAdapter", so responses arriving later are dropped instead of reaching this
     * destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.ins().removeListener(EventTag.DO_REPORT, eventListener);
        EventManager.ins().removeListener(EventTag.DO_CONTENT_DELETE, eventListener);
        EventManager.ins().removeListener(EventTag.ACCOUNT_UPDATE_INFO, eventListener);
        EventManager.ins().removeListener(EventTag.ON_COMMENT_DELETED, eventListener);
        EventManager.ins().removeListener(EventTag.ON_SELECT_PEPLY, eventListener);
        OkHttpUtils.getInstance().cancelTag(TAG);
        OkHttpUtils.getInstance().cancelTag("CommentInfoAdapter");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared click handler for the views registered in initView; the like, collect, comment and
     * post actions each send a signed-out user to login and return first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                onBackPressed();
                break;
            case R.id.ibMore:
                SoftKeyboardUtil.hideSoftKeyboard(etInputComment);
                // The delete option is offered only when signed in and the article author's id
                // equals the current user id.
                CustomShareBoard shareBoard = new CustomShareBoard(this, CustomShareBoard.ShareFrom.ARTICE);
                if (UserManager.ins().isLogin() && article.getUserMsg().getUserId().equals(UserManager.ins().getUserId())) {
                    shareBoard.setDelete(true);
                }

                String targetUrl = article.getShareUrl();
                String imageUrl = ServerAddressManager.SHARE_DEFAULT_LOGO_URL;
                String desc = article.getTitle();
                // sinaDesc joins the title, author name, share URL and a fixed suffix; the image
                // falls back to the default logo URL when the article image is empty.
                String sinaDesc = (desc + "   - " + article.getUserMsg().getName() + "的文章" +
                        article.getShareUrl() + " (解答情感问题，下载@示例应用 APP)");
                if (!TextUtils.isEmpty(article.getImage())) {
                    imageUrl = article.getImage();
                }
                // The same image URL fills both image slots of the share info.
                shareBoard.setShareInfo(article.getTitle(), article.getDigest(), sinaDesc, imageUrl, imageUrl, targetUrl);
                shareBoard.showPopup(false);
                break;
            // Only focuses the input and opens the keyboard; the input bar itself becomes visible
            // when onKeyboardChange reports the keyboard shown.
            case R.id.tvComment:
                etInputComment.requestFocus();
                SoftKeyboardUtil.showSoftKeyboard(etInputComment);
                break;
            case R.id.llCollect:
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(this);
                    return;
                }
                collectOrCancelCollect();
                break;
            case R.id.llComment:
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(this);
                    return;
                }
                // Only reveals the comment container; an upward list scroll hides it again.
                llCommentContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.llPrise:
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(this);
                    return;
                }
                // Liking is refused on one's own article, compared by the author's user id.
                if (article.getUserMsg().getUserId().equals(UserManager.ins().getUserId())) {
                    ToastUtil.showToast("不能对自己的文章进行点赞");
                    return;
                } else {
                    addPriseOrCancelPrise();
                }
                break;
            // Both ids open the author's homepage; the null checks skip it when the article or its
            // author record is missing.
            case R.id.rivAvatar:
            case R.id.tvUserName:
                SoftKeyboardUtil.hideSoftKeyboard(etInputComment);
                if (article != null && article.getUserMsg() != null) {
                    SomeoneHomepageActivity.start(ArticleDetailActivity.this, article.getUserMsg(), false);
                }
                break;
            case R.id.tvPostComment:
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(this);
                    return;
                }
                // In reply mode the adapter posts against its selected comment; otherwise a new
                // top-level comment is sent.
                if (isReply) {
                    // On success the count goes up by one, the text is cleared, the hint restored
                    // and the keyboard hidden, which then also ends reply mode in
                    // onKeyboardChange.
                    adapter.postReplyComment(etInputComment.getText().toString(), new ReplyCallback() {
                        @Override
                        public void onSuccess() {
                            article.setCommentCount(article.getCommentCount() + 1);
                            tvCommentNumber.setText(getString(R.string.commentNumber, String.valueOf(article.getCommentCount())));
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
                break;
        }
    }

    /**
     * Disables the button until the response arrives to block a second submission; every response
     * re-enables it, and on success the setText("") that follows fires the text watcher, which
     * disables it again because the box is empty.
     */
    private void postComment(final String commmentContent) {
        tvPostComment.setEnabled(false);
        API_Found.ins().publishComment(TAG, UserManager.ins().getUserId(), "publish",
                article.getId(), commmentContent, new StringResponseCallback() {
                    @Override
                    public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id,
                                                    boolean formCache) {
                        SoftKeyboardUtil.hideSoftKeyboard(etInputComment);
                        tvPostComment.setEnabled(true);
                        if (errCode == 10000 && resultValue != null) {
                            API_Statistics.ins().addActionData(TAG, ArticleDetailActivity.this, "comment");
                            PublishCommentResult result = new Gson().fromJson(resultValue, PublishCommentResult.class);
                            etInputComment.setText("");
                            // The current login user is set as the new comment's author so its row
                            // can show a name and avatar right away.
                            Comment comment = result.getRes().getComment();
                            comment.setUserMsg(UserManager.ins().getLoginUser());
                            // Either branch puts the new comment first, so it appears at the top
                            // of the list.
                            if (commentList.size() > 0) {
                                commentList.add(0, comment);
                            } else {
                                commentList.add(comment);
                            }
                            adapter.notifyDataSetChanged();
                            article.setCommentCount(article.getCommentCount() + 1);
                            tvCommentNumber.setText(getString(R.string.commentNumber, String.valueOf(article.getCommentCount())));
                            ToastUtil.showToast("发表成功！");
                        } else if (140100 == errCode) {
                            ToastUtil.showToast("由于对方的设置，你不能评论此文章");
                        } else {
                            ToastUtil.showToast(errMsg);
                        }
                        return false;
                    }
                });
    }

    /**
     * The back key is routed to onBackPressed, and false is returned for every key code.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    /**
     * The keyboard is hidden first; when opened from a push, back opens the main activity instead
     * of the default back handling.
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
     * Toggles the like based on whether the article holds an agree id; the button stays disabled
     * until the response, so rapid taps cannot send two toggles at once.
     */
    public void addPriseOrCancelPrise() {
        llPrise.setEnabled(false);
        if (article.getActionStateMsg() != null && article.getActionStateMsg().getAgreeState() != null) {
            int id = article.getActionStateMsg().getAgreeState();
            // Cancelling sends the stored agree id and the author id; on success the count drops
            // by one and the id is cleared, so the next tap adds a like.
            API_User.ins().cancelPrise(TAG, UserManager.ins().getUserId(), "publish",
                    article.getId(), "agree", id, article.getUserMsg().getUserId(),
                    new StringResponseCallback() {
                        @Override
                        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id,
                                                        boolean formCache) {
                            llPrise.setEnabled(true);
                            if (errCode == 10000 && resultValue != null) {
                                ivPrise.setSelected(false);
                                article.setAgreeCount(article.getAgreeCount() - 1);
                                tvPriseNumber.setText(getString(R.string.articlePriseNumber,
                                        String.valueOf(article.getAgreeCount())));
                                article.getActionStateMsg().setAgreeState(null);
                            } else {
                                ToastUtil.showToast(errMsg);
                            }
                            return false;
                        }
                    });
        } else {
            API_User.ins().addPrise(TAG, UserManager.ins().getUserId(),
                    "publish", article.getId(), "agree", article.getUserMsg().getUserId(), new StringResponseCallback() {
                        @Override
                        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id,
                                                        boolean formCache) {
                            llPrise.setEnabled(true);
                            if (errCode == 10000 && resultValue != null) {
                                // On a parsed result, the returned action id is stored, creating
                                // the state holder if absent, and the count rises by one; the icon
                                // shows selected on any status-10000 response with a body.
                                ActionResult result = new Gson().fromJson(resultValue, ActionResult.class);
                                if (result != null && result.getRes() != null) {
                                    if (article.getActionStateMsg() == null) {
                                        article.setActionStateMsg(new ActionStateMsg());
                                    }
                                    article.getActionStateMsg().setAgreeState(result.getRes().getAction().getId());
                                    article.setAgreeCount(article.getAgreeCount() + 1);
                                    tvPriseNumber.setText(getString(R.string.articlePriseNumber,
                                            String.valueOf(article.getAgreeCount())));
                                }
                                ivPrise.setSelected(true);
                            } else {
                                ToastUtil.showToast(errMsg);
                            }
                            return false;
                        }
                    });
        }
    }

    /**
     * Cancels only when a collect id above zero is held, e.g. an id of 0 or null leads to an add
     * request; the button is disabled until the response.
     */
    public void collectOrCancelCollect() {
        llCollect.setEnabled(false);
        if (article.getActionStateMsg() != null && article.getActionStateMsg().getCollentState() != null
                && article.getActionStateMsg().getCollentState() > 0) {
            int id = article.getActionStateMsg().getCollentState();
            API_User.ins().cancelCollect(TAG, UserManager.ins().getUserId(), "publish",
                    article.getId(), 1, id, new StringResponseCallback() {
                        @Override
                        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                            llCollect.setEnabled(true);
                            if (errCode == 10000 && resultValue != null) {
                                tvCollect.setText(R.string.unCollect);
                                ivCollect.setSelected(false);
                                article.getActionStateMsg().setCollentState(null);
                            } else {
                                ToastUtil.showToast(errMsg);
                            }
                            return false;
                        }
                    });
        } else {
            // On a parsed result the returned collect id is stored for a later cancel; the
            // collected text and icon are shown on any status-10000 response with a body.
            API_User.ins().addCollect(TAG, UserManager.ins().getUserId(), "publish",
                    article.getId(), 1, new StringResponseCallback() {
                        @Override
                        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                            llCollect.setEnabled(true);
                            if (errCode == 10000 && resultValue != null) {
                                CollectResult result = new Gson().fromJson(resultValue, CollectResult.class);
                                if (result != null && result.getRes() != null) {
                                    if (article.getActionStateMsg() == null) {
                                        article.setActionStateMsg(new ActionStateMsg());
                                    }
                                    article.getActionStateMsg().setCollentState(result.getRes().getCollent().getId());
                                }
                                tvCollect.setText(R.string.hasCollect);
                                ivCollect.setSelected(true);
                            } else {
                                ToastUtil.showToast(errMsg);
                            }
                            return false;
                        }
                    });
        }
    }

    /**
     * Read by the list's touch listener to decide whether a touch only closes the keyboard.
     */
    boolean isShowKeyboard = false;
    private KeyboardChangeListener mKeyboardChangeListener;

    /**
     * The input bar is visible exactly while the keyboard is shown.
     */
    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        isShowKeyboard = isShow;
        if (isShow) {
            icInput.setVisibility(View.VISIBLE);
        } else {
            icInput.setVisibility(View.GONE);
            // Hiding the keyboard ends reply mode: the adapter's selection is reset to null and
            // -1, and the text and hint return to the plain comment prompt.
            if (isReply) {
                isReply = false;
                adapter.setReplyComment(null, -1);
                etInputComment.setText("");
                etInputComment.setHint(getString(R.string.commentPrompt));
            }
        }
    }

    /**
     * Replaces the list with the first page; "has more" means the current page is below the total,
     * e.g. page 1 of 3 passes true and page 3 of 3 passes false to loadMoreFinish.
     */
    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id,
                                        boolean formCache) {
            if (errCode == 10000 && resultValue != null) {
                CommentResult result = new Gson().fromJson(resultValue, CommentResult.class);
                if (result != null && result.getRes() != null) {
                    // The list is cleared before the item check, so a result whose page data is
                    // missing leaves an empty list and pageNumber unchanged.
                    commentList.clear();
                    if (result != null && result.getRes() != null && result.getRes().getArraylist() != null
                            && result.getRes().getArraylist().getResult() != null) {
                        pageNumber = result.getRes().getArraylist().getCurrentPageNo();
                        commentList.addAll(result.getRes().getArraylist().getResult());
                    }
                    if (result.getRes().getArraylist() != null
                            && pageNumber != result.getRes().getArraylist().getTotalPageCount()
                            && pageNumber < result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    load_more.loadMoreFinish(false, false);
                }

                // Content is shown after any status-10000 response with a body, even when no
                // comments were parsed.
                emptyLayout.showContent();
            } else {
                load_more.loadMoreFinish(false, false);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    /**
     * Appends the next page; loading continues while the current page differs from the total, e.g.
     * page 2 of 3 keeps it on and page 3 of 3 ends it.
     */
    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id,
                                        boolean formCache) {
            if (errCode == 10000 && resultValue != null) {
                CommentResult result = new Gson().fromJson(resultValue, CommentResult.class);
                if (result != null && result.getRes() != null) {
                    if (result != null && result.getRes() != null && result.getRes().getArraylist() != null
                            && result.getRes().getArraylist().getResult() != null) {
                        // pageNumber is set from the response only when items arrive, so a failed
                        // or empty page is asked for again on the next load.
                        commentList.addAll(result.getRes().getArraylist().getResult());
                        pageNumber = result.getRes().getArraylist().getCurrentPageNo();
                    }
                    adapter.notifyDataSetChanged();
                    if (result.getRes().getArraylist() != null
                            && result.getRes().getArraylist().getCurrentPageNo()
                            != result.getRes().getArraylist().getTotalPageCount()) {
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

    /**
     * Asks for the page after pageNumber with the same size and type as the first request, and
     * moreCallback appends it.
     */
    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        API_Found.ins().getCommentList(TAG, 0, "publish", article.getId(),
                pageNumber + 1, AppKey.PAGE_SIZE, moreCallback);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
