/*
 * Shows one dynamic post with its paged comments and a bottom input for posting a comment or a
 * reply. initView reads the Dynamic from the Intent, sets up the list with the post view as its
 * header and registers for app events. initData then fetches the full detail and comment page 1.
 * refreshCallback replaces dataList with that page, and onLoadMore appends later pages through
 * moreCallback. The isReply flag is set by an ON_SELECT_PEPLY event and cleared when the keyboard
 * hides; it decides whether publishing goes through the adapter's reply path or
 * publishDynamicComment.
 */
package com.lanlevio.app.ui.activity;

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
import com.application.library.widget.refresh.PtrFrameLayout;
import com.application.library.widget.refresh.PtrHandler;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.R;
import com.lanlevio.app.callback.ReplyCallback;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_Found;
import com.lanlevio.app.server.api.API_Statistics;
import com.lanlevio.app.server.entry.Comment;
import com.lanlevio.app.server.entry.Dynamic;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.net.ServerAddressManager;
import com.lanlevio.app.server.result.CommentResult;
import com.lanlevio.app.server.result.DynamicDetailResult;
import com.lanlevio.app.server.result.PublishCommentResult;
import com.lanlevio.app.share.CustomShareBoard;
import com.lanlevio.app.ui.adapter.comment.CommentInfoAdapter;
import com.lanlevio.app.ui.view.DynamicHeadView;
import com.lanlevio.app.util.SoftKeyboardUtil;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态详情
 */
public class DynamicDetailActivity extends BaseActivity implements PtrHandler, LoadMoreHandler,
        KeyboardChangeListener.KeyBoardListener {
    /**
     * Used as the tag on every request made here and on the statistics calls; onDestroy cancels
     * pending requests by this tag.
     */
    public static final String TAG = "DynamicDetailActivity";

    private ImageButton ibBack;
    private TextView tvTitle;
    private ImageButton ibMore;
    private LoadMoreRecycleViewContainer load_more;
    private WrapRecyclerView wrvComment;
    private DynamicHeadView headView;
    private TextView tvPublish;
    private EditText etComment;
    private KeyboardChangeListener mKeyboardChangeListener;

    private CommentInfoAdapter adapter;
    private List<Comment> dataList;
    private Dynamic dynamic;
    EmptyLayout emptyLayout;
    /**
     * Read from the Intent; when true, onBackPressed opens the main activity instead of returning
     * to the previous screen.
     */
    private boolean isFromPush = false;
    private boolean isShow; // 是否直接显示键盘
    /**
     * Last comment page loaded. onLoadMore asks for pageNumber + 1, moreCallback moves it to the
     * page the server returned, and initData resets it to 1.
     */
    private int pageNumber = 1;

    /**
     * The push path adds FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is
     * started from a non-Activity context.
     */
    public static void start(Context context, Dynamic data, boolean isFromPush) {
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("is_from_push", isFromPush);
        if (isFromPush) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Does not set is_from_push, so it reads as false; isShow makes initView focus the input and
     * open the keyboard at once.
     */
    public static void startWithShowKeyboard(Context context, Dynamic data, boolean isShow) {
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("isShow", isShow);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dynamic_detail;
    }

    @Override
    public void initView() {
        // Keep-screen-on is cleared again in onDestroy. ADJUST_RESIZE shrinks the window above the
        // keyboard so the input row stays visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ibMore = (ImageButton) findViewById(R.id.ibMore);
        load_more = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
        wrvComment = (WrapRecyclerView) findViewById(R.id.wrvComment);
        // Inflated without a parent because addHeaderView attaches it later, so the post scrolls
        // together with its comments.
        headView = (DynamicHeadView) LayoutInflater.from(this).inflate(R.layout.dynamic_head_view, null);
        // Wraps load_more so the empty state can replace the list when the detail request reports
        // the post as removed.
        emptyLayout = new EmptyLayout(this, load_more);
        emptyLayout.setEmptyDrawable(R.drawable.ic_empty_search);
        emptyLayout.setEmptyText("该内容已经被删除了", "");
        wrvComment.setOverScrollMode(View.OVER_SCROLL_NEVER);
        tvPublish = (TextView) findViewById(R.id.tvPublish);
        etComment = (EditText) findViewById(R.id.etComment);
        // The Dynamic must be in the Intent: it is dereferenced right away and everywhere below
        // without a null check.
        dynamic = (Dynamic) getIntent().getSerializableExtra("data");
        isFromPush = getIntent().getBooleanExtra("is_from_push", false);
        isShow = getIntent().getBooleanExtra("isShow", false);
        // The adapter keeps this same list instance, and the callbacks mutate it in place before
        // notifyDataSetChanged, so the field must not be reassigned.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        wrvComment.setLayoutManager(layoutManager);
        adapter = new CommentInfoAdapter(this, dataList, "dynamic", dynamic.getId());
        load_more.useDefaultFooter(8);
        // With auto load more on, reaching the footer calls onLoadMore without a tap.
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);
        ibBack.setOnClickListener(this);
        ibMore.setOnClickListener(this);
        mKeyboardChangeListener = new KeyboardChangeListener(this);
        mKeyboardChangeListener.setKeyBoardListener(this);
        tvPublish.setOnClickListener(this);

        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The publish button is enabled only while the input has text; onClick also
                // disables it while a request is running.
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
                // A guest who focuses the input is sent to login and focus moves to the list, so
                // typing cannot start while logged out.
                if (hasFocus && !UserManager.ins().isLogin()) {
                    wrvComment.setFocusable(true);
                    wrvComment.requestFocus();
                    ViewGT.gotoLoginActivity(DynamicDetailActivity.this);
                }
            }
        });
        wrvComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list closes the keyboard; returning false lets the list still
                // handle the touch for scrolling.
                SoftKeyboardUtil.hideSoftKeyboard(etComment);
                return false;
            }
        });
        wrvComment.setAdapter(adapter);
        wrvComment.addHeaderView(headView);
        wrvComment.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(R
                .color.transparent)).size((int) getResources().getDimension(R.dimen.dimen_5)).build());
        // Own post gets the myDynamic title, someone else's gets a title with their name; with no
        // user id or no name, the layout's default title stays.
        if (dynamic.getUserMsg() != null && !TextUtils.isEmpty(dynamic.getUserMsg().getUserId())) {
            if (dynamic.getUserMsg().getUserId().equals(UserManager.ins().getUserId())) {
                tvTitle.setText(getString(R.string.myDynamic));
            } else {
                if (!TextUtils.isEmpty(dynamic.getUserMsg().getName())) {
                    tvTitle.setText(getString(R.string.someOneDynamic, dynamic.getUserMsg().getName()));
                }
            }
        }


        // Shows the Intent's copy first; detailCallBack later replaces it with the server's full
        // data.
        headView.setData(dynamic);
        if (isShow) {
            etComment.setFocusable(true);
            etComment.requestFocus();
            SoftKeyboardUtil.showSoftKeyboard(etComment);
        }

        // Six tags are registered with one listener; onDestroy removes the same six.
        EventManager.ins().registListener(EventTag.ACCOUNT_UPDATE_INFO, eventListener);
        EventManager.ins().registListener(EventTag.DO_REPORT, eventListener);
        EventManager.ins().registListener(EventTag.DO_CONTENT_DELETE, eventListener);
        EventManager.ins().registListener(EventTag.ON_COMMENT_DELETED, eventListener);
        EventManager.ins().registListener(EventTag.ON_SELECT_PEPLY, eventListener);
        EventManager.ins().registListener(EventTag.DO_SHOW_KEYBOARD, eventListener);

        API_Statistics.ins().addDetailData(TAG, this, "dynamic", dynamic.getId());
    }

    @Override
    public void initData() {
        // The detail request and the first comment page run independently, and each has its own
        // callback. ACCOUNT_UPDATE_INFO calls this again to reload both.
        API_Found.ins().getDynamicDetailInfo(TAG, dynamic.getId(), detailCallBack);
        // The first comment page uses pageNumber, reset to 1 here, with 10 comments per page.
        pageNumber = 1;
        API_Found.ins().getCommentList(TAG, 0, "dynamic", dynamic.getId(), pageNumber, AppKey.PAGE_SIZE, refreshCallback);
    }

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        // Only the hide transition matters: if a reply was pending, it clears the adapter's reply
        // target (null, -1), empties the input and restores the comment hint, so the next publish
        // is a plain comment. The isShow parameter hides the field of the same name here.
        if (!isShow) {
            if (isReply) {
                isReply = false;
                adapter.setReplyComment(null, -1);
                etComment.setText("");
                etComment.setHint(getString(R.string.commentPrompt));
            }
        }
    }

    /**
     * On success, dynamic is replaced by the server's copy, so later count updates, share info and
     * deletion use that object. A response without a publish object leaves the Intent copy in
     * place.
     */
    StringResponseCallback detailCallBack = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            if (errCode == 10000 && resultValue != null) {
                DynamicDetailResult result = new Gson().fromJson(resultValue, DynamicDetailResult.class);
                if (result != null && result.getRes() != null && result.getRes().getPublish() != null) {
                    dynamic = result.getRes().getPublish();
                    headView.setData(dynamic);
                }
            } else if (errCode == 155555) {
                // 内容已被删除
                emptyLayout.showEmpty();
                // The detail screen is replaced by EmptyActivity; the empty layout is set just
                // before finish.
                EmptyActivity.start(DynamicDetailActivity.this);
                finish();
            } else {
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    /**
     * Handles the first page: the list is replaced, not appended to.
     */
    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            if (errCode == 10000 && resultValue != null) {
                CommentResult result = new Gson().fromJson(resultValue, CommentResult.class);
                if (result != null && result.getRes() != null) {
                    // The list is cleared only after a parsed response, so a failed request keeps
                    // the comments already shown.
                    dataList.clear();
                    if (result != null && result.getRes() != null && result.getRes().getArraylist() != null && result
                            .getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                    }
                    adapter.notifyDataSetChanged();
                    // The second argument is true only while the current page differs from the
                    // total count. For example, page 1 of 3 gives (false, true); page 3 of 3 gives
                    // (false, false). Every branch calls loadMoreFinish, so the loading state is
                    // always ended.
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

    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            if (errCode == 10000 && resultValue != null) {
                CommentResult result = new Gson().fromJson(resultValue, CommentResult.class);
                if (result != null && result.getRes() != null) {
                    if (result != null && result.getRes() != null && result.getRes().getArraylist() != null && result
                            .getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        // pageNumber takes the server's page number instead of counting locally.
                        // If the request for page 3 fails, pageNumber stays 2 and the next load
                        // asks for page 3 again.
                        pageNumber = result.getRes().getArraylist().getCurrentPageNo();
                    }
                    adapter.notifyDataSetChanged();
                    // Same more-pages test as refreshCallback: more is reported only while the
                    // current page is not the last.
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


    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (what) {
                case EventTag.ACCOUNT_UPDATE_INFO:
                    initData();
                    break;
                // 举报
                case EventTag.DO_REPORT:
                    // The event carries the share board's source; only the DYNAMIC source is
                    // handled here, and a guest is sent to login instead of reporting.
                    if (dataobj != CustomShareBoard.ShareFrom.DYNAMIC) {
                        break;
                    }
                    if (UserManager.ins().isLogin()) {
                        UserManager.ins().report(TAG, "dynamic", dynamic.getId());
                    } else {
                        ViewGT.gotoLoginActivity(DynamicDetailActivity.this);
                    }
                    break;
                case EventTag.DO_CONTENT_DELETE:
                    // Deletion runs only when the request comes from a DYNAMIC share board, the
                    // same filter as reporting.
                    if (dataobj == CustomShareBoard.ShareFrom.DYNAMIC) {
                        deleteMyDynamic();
                    }
                    break;
                case EventTag.ON_COMMENT_DELETED:
                    // 删除某个评论
                    Integer deleteCommentPostion = (Integer) dataobj;
                    if (dataList.size() > deleteCommentPostion) {
                        dataList.remove((int) deleteCommentPostion);
                        adapter.notifyDataSetChanged();
                        dynamic.setCommentCount(dynamic.getCommentCount() - 1);
                        headView.updateDyanmicCommentCount(dynamic);
                    }
                    break;
                case EventTag.ON_SELECT_PEPLY:
                    // arg1 is compared as text with the dynamic id, so the reply hint and isReply
                    // are set only for comments of this dynamic; the keyboard opens in every case.
                    String typeId = String.valueOf(arg1);
                    Comment selectComment = (Comment) dataobj;
                    if (typeId.equals(dynamic.getId())) {
                        etComment.setHint(getString(R.string.replySomeone, selectComment.getUserMsg() != null ? selectComment.getUserMsg().getName() : ""));
                        isReply = true;
                    }
                    etComment.setFocusable(true);
                    etComment.requestFocus();
                    SoftKeyboardUtil.showSoftKeyboard(etComment);
                    break;
                case EventTag.DO_SHOW_KEYBOARD:
                    etComment.setFocusable(true);
                    etComment.requestFocus();
                    SoftKeyboardUtil.showSoftKeyboard(etComment);
                    break;
            }
        }
    };
    /**
     * True while the next publish is a reply to a selected comment; onClick reads it, and
     * onKeyboardChange clears it.
     */
    boolean isReply = false;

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
        // Matches the flag added in initView.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        EventManager.ins().removeListener(EventTag.ACCOUNT_UPDATE_INFO, eventListener);
        EventManager.ins().removeListener(EventTag.DO_REPORT, eventListener);
        EventManager.ins().removeListener(EventTag.DO_CONTENT_DELETE, eventListener);
        EventManager.ins().removeListener(EventTag.ON_COMMENT_DELETED, eventListener);
        EventManager.ins().removeListener(EventTag.ON_SELECT_PEPLY, eventListener);
        EventManager.ins().removeListener(EventTag.DO_SHOW_KEYBOARD, eventListener);
        // Cancels requests still pending under this screen's tag and under "CommentInfoAdapter",
        // so their callbacks do not reach views after destroy.
        OkHttpUtils.getInstance().cancelTag(TAG);
        OkHttpUtils.getInstance().cancelTag("CommentInfoAdapter");
    }

    private void deleteMyDynamic() {

        // Reached through DO_CONTENT_DELETE. On success it broadcasts ON_DYNAMIC_DELETED with the
        // post id and closes the screen; on failure it only shows the server message.
        API_Found.ins().deleteMyPublish(TAG, dynamic.getId(), "dynamic", new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                if (errCode == 10000) {
                    ToastUtil.showToast("删除成功");
                    EventManager.ins().sendEvent(EventTag.ON_DYNAMIC_DELETED, 0, 0, dynamic.getId());
                    finish();
                } else {
                    ToastUtil.showToast(errMsg);
                }
                return false;
            }
        });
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
            case R.id.ibMore:
                // Closes the keyboard before the share popup opens over the screen.
                SoftKeyboardUtil.hideSoftKeyboard(etComment);
                CustomShareBoard shareBoard = new CustomShareBoard(this, CustomShareBoard.ShareFrom.DYNAMIC);
                String targetUrl = "";

                String sinaDesc = "";
                String imageUrl = ServerAddressManager.SHARE_DEFAULT_LOGO_URL;
                // The delete entry is offered only to a logged-in user who wrote the post.
                if (UserManager.ins().isLogin() && dynamic.getUserMsg() != null && dynamic.getUserMsg().getUserId() != null
                        && dynamic.getUserMsg().getUserId().equals(UserManager.ins().getUserId())) {
                    shareBoard.setDelete(true);
                }
                // Shares the post's first image, or the default logo when it has none.
                if (dynamic.getImageUrl() != null && dynamic.getImageUrl().size() > 0) {
                    imageUrl = dynamic.getImageUrl().get(0);
                }
                String desc = "";
                if (!TextUtils.isEmpty(dynamic.getTitle())) {
                    desc = dynamic.getTitle();
                }
                // The title is passed both as title and as description; target URL and the Sina
                // text are empty strings.
                shareBoard.setShareInfo(dynamic.getTitle(), desc, sinaDesc, imageUrl, imageUrl, targetUrl);
                shareBoard.showPopup(false);
                break;
            case R.id.tvPublish:
                String content = etComment.getText().toString();
                // Disabled so the comment is not sent twice. A failed reply re-enables it. After a
                // successful reply the input is emptied, and the text watcher keeps it disabled.
                // publishDynamicComment's callback re-enables it.
                tvPublish.setEnabled(false);
                if (isReply) {
                    adapter.postReplyComment(content, new ReplyCallback() {
                        @Override
                        public void onSuccess() {
                            //动态 评论总数 + 1
                            dynamic.setCommentCount(dynamic.getCommentCount() + 1);
                            headView.updateDyanmicCommentCount(dynamic);
                            etComment.setText("");
                            etComment.setHint(getString(R.string.commentPrompt));
                            SoftKeyboardUtil.hideSoftKeyboard(etComment);
                        }

                        @Override
                        public void onFail() {
                            tvPublish.setEnabled(true);
                            ToastUtil.showToast("发布失败，请稍后再试");
                        }
                    });
                } else {
                    publishDynamicComment(content);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is routed to onBackPressed so the push case is handled; returning false does
            // not consume the key.
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        SoftKeyboardUtil.hideSoftKeyboard(etComment);
        // When opened from a push, the main activity is opened in place of the default back
        // behavior.
        if (isFromPush) {
            ViewGT.gotoMainActivity(this);
        } else {
            super.onBackPressed();
        }
    }

    private void publishDynamicComment(String commentContent) {
        // The keyboard is hidden and the button re-enabled before the result is checked, so both
        // happen on success and on failure.
        API_Found.ins().publishComment(TAG, UserManager.ins().getUserId(), "dynamic", dynamic.getId(), commentContent,
                new StringResponseCallback() {
                    @Override
                    public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id,
                                                    boolean formCache) {
                        SoftKeyboardUtil.hideSoftKeyboard(etComment);
                        tvPublish.setEnabled(true);
                        if (errCode == 10000 && resultValue != null) {
                            API_Statistics.ins().addActionData(TAG, DynamicDetailActivity.this, "comment");
                            PublishCommentResult result = new Gson().fromJson(resultValue, PublishCommentResult.class);
                            etComment.setText("");
                            // The new comment gets the logged-in user attached and goes to index
                            // 0, so it appears first; the header count rises by one.
                            Comment comment = result.getRes().getComment();
                            comment.setUserMsg(UserManager.ins().getLoginUser());
                            dataList.add(0, comment);
                            dynamic.setCommentCount(dynamic.getCommentCount() + 1);
                            headView.updateDyanmicCommentCount(dynamic);
                            adapter.notifyDataSetChanged();
                            ToastUtil.showToast("发表成功！");
                        } else if (140100 == errCode) {
                            ToastUtil.showToast("由于对方的设置，你不能评论此说说");
                        } else {
                            ToastUtil.showToast(errMsg);
                        }
                        return false;
                    }
                });
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return false;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Asks for the page after pageNumber; moreCallback appends it and updates pageNumber.
        API_Found.ins().getCommentList(TAG, 0, "dynamic", dynamic.getId(), pageNumber + 1, AppKey.PAGE_SIZE, moreCallback);
    }
}
