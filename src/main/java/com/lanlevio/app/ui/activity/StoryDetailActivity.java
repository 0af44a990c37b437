/*
 * Shows one story from a list passed in the intent, along with its paged comments and an input bar
 * for new comments or replies. initView reads the list and index from the intent, wires the views
 * and registers one event listener for many tags. initData then loads the story detail and the
 * first comment page, and it runs again each time the shown story changes through previous, next
 * or index events, or after an account update. Server replies for the detail and comment pages go
 * through forShownStory, so only replies for the story still shown touch the shared story,
 * storyList, dataList and pageNumber fields. The isReply flag chooses between a reply posted by
 * the adapter and a new top-level comment, and it is cleared when the keyboard hides.
 */
package com.lanlevio.app.ui.activity;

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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
import com.application.library.util.KeyboardChangeListener;
import com.application.library.widget.EmptyLayout;
import com.application.library.widget.EmptyView;
import com.application.library.widget.loadmore.LoadMoreContainer;
import com.application.library.widget.loadmore.LoadMoreHandler;
import com.application.library.widget.loadmore.LoadMoreRecycleViewContainer;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.application.library.widget.roundimg.RoundedImageView;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.callback.ReplyCallback;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_Found;
import com.lanlevio.app.server.api.API_Statistics;
import com.lanlevio.app.server.entry.Comment;
import com.lanlevio.app.server.entry.Story;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.CommentResult;
import com.lanlevio.app.server.result.PublishCommentResult;
import com.lanlevio.app.server.result.StoryDetailResult;
import com.lanlevio.app.share.CustomShareBoard;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.ui.adapter.comment.CommentInfoAdapter;
import com.lanlevio.app.ui.popup.StoryListPop;
import com.lanlevio.app.ui.view.StoryHeadView;
import com.lanlevio.app.util.BitmapLoader;
import com.lanlevio.app.util.SoftKeyboardUtil;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

import java.util.ArrayList;
import java.util.List;

/**
 * Views register this activity as their click listener, so onClick below receives their taps; the
 * keyboard callback ends reply mode and the load-more callback fetches further comment pages.
 */
public class StoryDetailActivity extends BaseActivity implements KeyboardChangeListener.KeyBoardListener, LoadMoreHandler {
    public static final String TAG = "StoryDetailActivity";
    EmptyLayout emptyLayout;
    private WrapRecyclerView wrvComment;
    private LoadMoreRecycleViewContainer load_more;
    /**
     * Last comment page the server reported as loaded; onLoadMore asks for the page after it, and
     * initData sets it back to 1 whenever the shown story changes.
     */
    private int pageNumber = 1;
    private ImageButton ibBack;
    private TextView tvTitle;
    private RelativeLayout rlAvatarContainer;
    private RoundedImageView rivAvatar;
    private StoryHeadView headView;
    private View llBottomContainer;
    private EditText etComment;
    private TextView tvPublish;
    /**
     * The story shown now; after every switch it equals storyList.get(index), and the detail reply
     * replaces that list slot with the fetched copy.
     */
    private Story story;
    private int index;
    /**
     * When true, back also opens the main screen, and start launched this activity with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private boolean isFromPush;
    private List<Story> storyList;
    /**
     * Comments backing the adapter; the same list object goes to every new CommentInfoAdapter, so
     * it is edited in place and not reassigned after initView.
     */
    private List<Comment> dataList;
    private CommentInfoAdapter adapter;
    private KeyboardChangeListener mKeyboardChangeListener;
    /**
     * Running sum of the vertical scroll deltas; onScrolled adds to it and nothing in this class
     * resets it.
     */
    int mDistance = 0;

    /**
     * Passes the whole list plus the index to show, so the screen can step to neighbouring stories
     * without a new list; push starts add FLAG_ACTIVITY_NEW_TASK, which Android needs when
     * starting an activity from a non-activity context.
     */
    public static void start(Context context, ArrayList<Story> story, int index, boolean isFromPush) {
        Intent intent = new Intent(context, StoryDetailActivity.class);
        intent.putParcelableArrayListExtra("story", story);
        intent.putExtra("position", index);
        intent.putExtra("isFromPush", isFromPush);
        if (isFromPush) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Detail reply handler, always used wrapped by forShownStory; on success it writes the fetched
     * story into both story and the storyList slot at index, so the header and later switches see
     * the same object, then redraws.
     */
    StringResponseCallback detailCallBack = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean fromCache) {
            hideLoadingDialog();
            // Only code 10000 with a body counts as success; any code other than 10000 and the one
            // below just closes the loading dialog.
            if (errCode == 10000 && resultValue != null) {
                StoryDetailResult result = new Gson().fromJson(resultValue, StoryDetailResult.class);
                if (result != null && result.getRes() != null && result.getRes().getStory() != null) {
                    story = result.getRes().getStory();
                    storyList.set(index, story);
                    showUi();
                }
            } else if (errCode == 155555) {
                // the story has been deleted
                emptyLayout.showEmpty();
                // The deleted-story state opens an EmptyActivity and then finishes this one.
                EmptyActivity.start(StoryDetailActivity.this);
                finish();
            }
            return false;
        }
    };
    /**
     * Replaces the comment list with the first page; pageNumber is taken from the page number the
     * server reports instead of being assumed to be 1.
     */
    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean fromCache) {
            if (errCode == 10000 && resultValue != null) {
                CommentResult result = new Gson().fromJson(resultValue, CommentResult.class);
                if (result != null && result.getRes() != null) {
                    dataList.clear();
                    if (result != null && result.getRes() != null && result.getRes().getArraylist() != null
                            && result.getRes().getArraylist().getResult() != null) {
                        pageNumber = result.getRes().getArraylist().getCurrentPageNo();
                        dataList.addAll(result.getRes().getArraylist().getResult());
                    }
                    // More pages remain while the current page differs from the total count: page
                    // 1 of 3 keeps load-more on, while page 3 of 3 turns it off.
                    adapter.notifyDataSetChanged();
                    if (result.getRes().getArraylist() != null
                            && result.getRes().getArraylist().getCurrentPageNo() != result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                    // An empty first page overrides the call above and reports the list as empty.
                    if (dataList.size() == 0) {
                        load_more.loadMoreFinish(true, false);
                    }

                } else {
                    load_more.loadMoreFinish(true, false);
                }
            } else {
                // A failed request stops the loading footer and shows the server's message as a
                // toast.
                load_more.loadMoreFinish(false, false);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };
    /**
     * Appends a further page; unlike the refresh, it never clears dataList and never reports the
     * list as empty, so an empty extra page just ends loading.
     */
    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean fromCache) {
            if (errCode == 10000 && resultValue != null) {
                CommentResult result = new Gson().fromJson(resultValue, CommentResult.class);
                if (result != null && result.getRes() != null) {
                    if (result != null && result.getRes() != null && result.getRes().getArraylist() != null
                            && result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        // pageNumber moves forward only when a page with results arrives, so after
                        // a failed load the next load-more asks for the same page again.
                        pageNumber = result.getRes().getArraylist().getCurrentPageNo();
                    }
                    adapter.notifyDataSetChanged();
                    if (result.getRes().getArraylist() != null
                            && result.getRes().getArraylist().getCurrentPageNo() != result.getRes().getArraylist().getTotalPageCount()) {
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
    protected int getLayoutId() {
        return R.layout.activity_story_detail;
    }

    /**
     * Sets the fields that initData relies on: the views, storyList and index from the intent,
     * dataList and the keyboard listener, plus the registration of eventListener for the same
     * eighteen tags that onDestroy removes.
     */
    @Override
    public void initView() {
        load_more = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
        wrvComment = (WrapRecyclerView) findViewById(R.id.wrvComment);
        wrvComment.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // This EmptyLayout wraps load_more and is shown only when the detail request reports the
        // story deleted.
        emptyLayout = new EmptyLayout(this, load_more);
        emptyLayout.setEmptyDrawable(R.drawable.ic_empty_search);
        emptyLayout.setEmptyText("该内容已经被删除了", "");

        ibBack = (ImageButton) findViewById(R.id.ibBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        rlAvatarContainer = (RelativeLayout) findViewById(R.id.rlAvatarContainer);
        rivAvatar = (RoundedImageView) findViewById(R.id.rivAvatar);
        llBottomContainer = findViewById(R.id.llBottomContainer);
        etComment = (EditText) findViewById(R.id.etComment);
        tvPublish = (TextView) findViewById(R.id.tvPublish);

        tvPublish.setOnClickListener(this);
        ibBack.setOnClickListener(this);
        rlAvatarContainer.setOnClickListener(this);
        load_more.useDefaultFooter(View.GONE);
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);

        // A separate empty view for the comment list, which the recycler shows when there are no
        // comments.
        EmptyView emptyView = (EmptyView) LayoutInflater.from(this).inflate(R.layout.empty_layout, null);
        // The height is 228 scaled by the density, so at density 2.75 it is 627 px.
        emptyView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (int) (228 * RT.getDensity())));
        emptyView.setData(R.drawable.ic_empty_follow, "你还没发表过评论");
        wrvComment.setEmptyView(emptyView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        wrvComment.setLayoutManager(layoutManager);
        // The header is inflated with the recycler as parent for its layout params but not
        // attached, then added as a header row so it scrolls together with the comments.
        headView = (StoryHeadView) LayoutInflater.
                from(this).inflate(R.layout.story_head_view, wrvComment, false);
        wrvComment.addHeaderView(headView);
        // index is not range checked here; it must point into the passed list, otherwise
        // storyList.get throws.
        storyList = getIntent().getParcelableArrayListExtra("story");
        index = getIntent().getIntExtra("position", 0);
        isFromPush = getIntent().getBooleanExtra("isFromPush", false);
        story = storyList.get(index);

        dataList = new ArrayList<>();
        mKeyboardChangeListener = new KeyboardChangeListener(this);
        mKeyboardChangeListener.setKeyBoardListener(this);

        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Publish is enabled or disabled after each edit to match whether the box holds
                // any text.
                if (TextUtils.isEmpty(etComment.getText().toString())) {
                    tvPublish.setEnabled(false);
                } else {
                    tvPublish.setEnabled(true);
                }
            }
        });
        etComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A logged-out user who focuses the box has focus moved to the list and is sent to
                // the login screen.
                if (hasFocus && !UserManager.ins().isLogin()) {
                    wrvComment.setFocusable(true);
                    wrvComment.requestFocus();
                    ViewGT.gotoLoginActivity(StoryDetailActivity.this);
                }
            }
        });

        wrvComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the keyboard, which in turn ends reply mode through
                // onKeyboardChange; returning false lets the list still scroll and take clicks.
                SoftKeyboardUtil.hideSoftKeyboard(etComment);
                return false;
            }
        });
        //注册事件的监听
        EventManager.ins().registListener(EventTag.ACCOUNT_UPDATE_INFO, eventListener);
        EventManager.ins().registListener(EventTag.GO_PREVIOUS, eventListener);
        EventManager.ins().registListener(EventTag.GO_NEXT, eventListener);
        EventManager.ins().registListener(EventTag.DO_REPORT, eventListener);
        EventManager.ins().registListener(EventTag.DO_CONTENT_DELETE, eventListener);
        EventManager.ins().registListener(EventTag.ON_COMMENT_DELETED, eventListener);
        EventManager.ins().registListener(EventTag.ON_SELECT_PEPLY, eventListener);
        EventManager.ins().registListener(EventTag.DO_SHOW_KEYBOARD, eventListener);
        EventManager.ins().registListener(EventTag.SHOW_PLAY_LIST, eventListener);
        EventManager.ins().registListener(EventTag.GO_INDEX, eventListener);
        EventManager.ins().registListener(EventTag.ON_PLAY_PROCESS_CHANGED, eventListener);
        EventManager.ins().registListener(EventTag.ON_PLAY, eventListener);
        EventManager.ins().registListener(EventTag.ON_PAUSE, eventListener);
        EventManager.ins().registListener(EventTag.ON_COMPLETE, eventListener);
        EventManager.ins().registListener(EventTag.ON_STOP, eventListener);
        EventManager.ins().registListener(EventTag.ON_CLICK_NEXT, eventListener);
        EventManager.ins().registListener(EventTag.ON_CLICK_PREVIOUS, eventListener);
        EventManager.ins().registListener(EventTag.SEND_CURRENT_STORY_PLAYING, eventListener);
        // Records a detail view in statistics once per start of this activity; switches to other
        // stories go through initData, which does not call this again.
        API_Statistics.ins().addDetailData(TAG, this, "story", story.getId());
        wrvComment.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mDistance += dy;

                if (dy < 0) {
                } else {

                    if (mDistance < headView.getHeight() / 3) {
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


            }
        });

    }

    /**
     * Reloads everything for the current story, so it resets pageNumber and builds a new adapter
     * over the shared dataList each time. The detail and first-page requests are wrapped in
     * forShownStory, each capturing the id of the story held at that moment.
     */
    @Override
    public void initData() {
        showLoadingDialog();
        pageNumber = 1;
        // The adapter is built with the id of the story shown now, which replies are matched by.
        adapter = new CommentInfoAdapter(this, dataList, "story", story.getId());
        wrvComment.setAdapter(adapter);
        // Every call, including each switch to another story, adds that story to the browsing
        // history.
        UserManager.ins().addBrowserHistory(TAG, "story", story.getId());
        //故事详情
        API_Found.ins().getStoryDetail(TAG, story.getId(), forShownStory(detailCallBack));
        //刷新评论列表
        API_Found.ins().getCommentList(TAG, 0, "story", story.getId(), 1, AppKey.PAGE_SIZE, forShownStory(refreshCallback));
        // Draws at once from the story already held, which is the passed-in one or the one picked
        // by index; the detail reply draws again when it arrives.
        showUi();
    }

    /**
     * Fills the title bar from the story's user, passing an empty name and an empty image url when
     * the user or that field is missing, then gives the header the whole list and index.
     */
    private void showUi() {
        if (story.getUserMsg() != null) {
            if (!TextUtils.isEmpty(story.getUserMsg().getImage())) {
                BitmapLoader.ins().loadImage(story.getUserMsg().getImage(), rivAvatar);
            } else {
                BitmapLoader.ins().loadImage("", rivAvatar);
            }
            if (!TextUtils.isEmpty(story.getUserMsg().getName())) {
                tvTitle.setText(story.getUserMsg().getName());
            } else {
                tvTitle.setText("");
            }

        } else {
            tvTitle.setText("");
            BitmapLoader.ins().loadImage("", rivAvatar);
        }
        headView.setData(this, storyList, index);
    }


    /**
     * 发表评论
     *
     * @param commentContent
     */
    private void publishDynamicComment(String commentContent) {

        // Posts a top-level comment on the shown story; the returned comment is given the
        // logged-in user's info before it is placed first in the list, and the story's comment
        // count goes up by one.
        API_Found.ins().publishComment(TAG, UserManager.ins().getUserId(), "story", story.getId(), commentContent, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean fromCache) {
                // The keyboard is hidden and the button turned back on for every outcome, success
                // or failure.
                SoftKeyboardUtil.hideSoftKeyboard(etComment);
                tvPublish.setEnabled(true);
                if (errCode == 10000 && resultValue != null) {
                    API_Statistics.ins().addActionData(TAG, StoryDetailActivity.this, "comment");
                    PublishCommentResult result = new Gson().fromJson(resultValue, PublishCommentResult.class);
                    etComment.setText("");
                    Comment com = result.getRes().getComment();
                    com.setUserMsg(UserManager.ins().getLoginUser());
                    // The new comment is inserted at position 0, the top of the list, without
                    // fetching the page again.
                    dataList.add(0, com);
                    story.setCommentCount(story.getCommentCount() + 1);
                    // Having just added a comment, the list is not empty, so the empty state is
                    // cleared and the footer stops.
                    if (dataList.size() > 0) {
                        load_more.loadMoreFinish(false, false);
                    }
                    headView.updateStoryCommentCount(story);
                    adapter.notifyDataSetChanged();
                    ToastUtil.showToast("发表成功！");
                } else if (140100 == errCode) {
                    ToastUtil.showToast("由于对方的设置，你不能评论此故事");
                } else {
                    ToastUtil.showToast(errMsg);
                }
                return false;
            }
        });

    }

    /**
     * Handles app-wide events while the activity is alive; story switches happen here by changing
     * index, and playback events are passed on to the header.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int actionCode, int arg1, int arg2, Object dataobj) {
            switch (actionCode) {
                case EventTag.ACCOUNT_UPDATE_INFO:
                    initData();
                    break;
                // At index 0 only a toast is shown; otherwise the header is reset, index and story
                // move together before initData runs, and GO_PREVIOUS is broadcast last.
                case EventTag.ON_CLICK_PREVIOUS:
                    if (index == 0) {
                        ToastUtil.showToast("没有上一个了");
                    } else {
                        headView.reset();
                        index = index - 1;
                        story = storyList.get(index);
                        initData();
                        EventManager.ins().sendEvent(EventTag.GO_PREVIOUS, 0, 0, null);
                    }

                    break;
                case EventTag.ON_CLICK_NEXT:
                    // At the last index only a toast is shown; with 5 stories, index 4 stops here,
                    // while index 3 moves to 4.
                    if (index == storyList.size() - 1) {
                        ToastUtil.showToast("没有下一个了");
                    } else {
                        index = index + 1;
                        headView.reset();
                        story = storyList.get(index);
                        initData();
                        EventManager.ins().sendEvent(EventTag.GO_NEXT, 0, 0, null);
                    }
                    break;
                case EventTag.DO_REPORT:
                    // Report and delete events can carry other share sources; only those marked as
                    // coming from a story are acted on here.
                    if (dataobj != CustomShareBoard.ShareFrom.STORY) {
                        break;
                    }
                    if (!UserManager.ins().isLogin()) {
                        ViewGT.gotoLoginActivity(StoryDetailActivity.this);
                    } else {
                        //举报
                        UserManager.ins().report(TAG, "story", story.getId());
                    }
                    break;
                case EventTag.DO_CONTENT_DELETE:
                    if (dataobj == CustomShareBoard.ShareFrom.STORY) {
                        deleteMyStory();
                    }
                    break;
                case EventTag.ON_COMMENT_DELETED:
                    // dataobj carries the removed comment's position in dataList; a position at or
                    // past the end is ignored, and the count drops by one only when a comment was
                    // really removed.
                    int position = (int) dataobj;
                    if (dataList.size() > position) {
                        dataList.remove(position);
                        adapter.notifyDataSetChanged();
                        story.setCommentCount(story.getCommentCount() - 1);
                        headView.updateStoryCommentCount(story);
                    }
                    break;
                case EventTag.ON_SELECT_PEPLY:
                    // arg1 carries a target id that is compared as a string with the story id; the
                    // reply hint and reply mode are set only on a match, but the box is focused
                    // and the keyboard opened either way.
                    String id = String.valueOf(arg1);
                    Comment comment = ((Comment) dataobj);
                    if (id.equals(story.getId())) {
                        etComment.setHint(getString(R.string.replySomeone, comment.getUserMsg() != null ? comment.getUserMsg().getName() : ""));
                        isReply = true;
                    }
                    etComment.setFocusable(true);
                    etComment.requestFocus();
                    SoftKeyboardUtil.showSoftKeyboard(etComment);
                    break;
                case EventTag.DO_SHOW_KEYBOARD:
                    etComment.requestFocus();
                    SoftKeyboardUtil.showSoftKeyboard(etComment);
                    break;
                case EventTag.SHOW_PLAY_LIST:
                    // The playlist popup gets the same list and current index and is anchored to
                    // the window's root view.
                    StoryListPop pop = new StoryListPop(StoryDetailActivity.this, storyList, index);
                    pop.show(getWindow().getDecorView());
                    break;
                case EventTag.GO_INDEX:
                    // Picking the story already shown does nothing; any other index switches the
                    // same way as previous and next, but without sending a broadcast.
                    if (index != (int) dataobj) {
                        headView.reset();
                        index = (int) dataobj;
                        story = storyList.get(index);
                        initData();
                    }

                    break;
                case EventTag.ON_PLAY_PROCESS_CHANGED:
                    // arg1 and arg2 carry the current playback position and the total length,
                    // which the header shows as progress and time.
                    int current = arg1;
                    int total = arg2;
                    headView.updateProcessAndTime(current, total);
                    break;
                case EventTag.ON_PLAY:
                    headView.onPlay();
                    break;
                case EventTag.ON_PAUSE:
                    headView.onPause();
                    break;
                case EventTag.ON_COMPLETE:
                    headView.onComplete();
                    break;
                case EventTag.ON_STOP:
                    headView.onStop();
                    break;
                case EventTag.SEND_CURRENT_STORY_PLAYING:
                    // The header shows its playing state only when the reported playing story has
                    // the same id as the story shown here.
                    Story nowPlay = ((Story) dataobj);
                    if (story != null && nowPlay != null && nowPlay.getId().equals(story.getId()))
                        headView.onPlay();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Removes all eighteen tags registered in initView, then cancels in-flight requests under this
     * activity's TAG and under the CommentInfoAdapter tag.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //反注册事件的监听
        EventManager.ins().removeListener(EventTag.ACCOUNT_UPDATE_INFO, eventListener);
        EventManager.ins().removeListener(EventTag.GO_PREVIOUS, eventListener);
        EventManager.ins().removeListener(EventTag.GO_NEXT, eventListener);
        EventManager.ins().removeListener(EventTag.DO_REPORT, eventListener);
        EventManager.ins().removeListener(EventTag.DO_CONTENT_DELETE, eventListener);
        EventManager.ins().removeListener(EventTag.ON_COMMENT_DELETED, eventListener);
        EventManager.ins().removeListener(EventTag.ON_SELECT_PEPLY, eventListener);
        EventManager.ins().removeListener(EventTag.DO_SHOW_KEYBOARD, eventListener);
        EventManager.ins().removeListener(EventTag.SHOW_PLAY_LIST, eventListener);
        EventManager.ins().removeListener(EventTag.GO_INDEX, eventListener);
        EventManager.ins().removeListener(EventTag.ON_PLAY_PROCESS_CHANGED, eventListener);
        EventManager.ins().removeListener(EventTag.ON_PLAY, eventListener);
        EventManager.ins().removeListener(EventTag.ON_PAUSE, eventListener);
        EventManager.ins().removeListener(EventTag.ON_COMPLETE, eventListener);
        EventManager.ins().removeListener(EventTag.ON_STOP, eventListener);
        EventManager.ins().removeListener(EventTag.ON_CLICK_NEXT, eventListener);
        EventManager.ins().removeListener(EventTag.ON_CLICK_PREVIOUS, eventListener);
        EventManager.ins().removeListener(EventTag.SEND_CURRENT_STORY_PLAYING, eventListener);

        OkHttpUtils.getInstance().cancelTag(TAG);
        OkHttpUtils.getInstance().cancelTag("CommentInfoAdapter");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through onBackPressed so that its push handling also applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    /**
     * After the normal back handling, a screen started from a push also opens the main screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isFromPush) {
            ViewGT.gotoMainActivity(this);
        }
    }

    /**
     * Hiding the keyboard ends reply mode: the adapter's reply target is cleared, the text dropped
     * and the normal hint restored, so the next publish posts a top-level comment.
     */
    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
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
     * Deletes the shown story on the server; on success it broadcasts ON_STORY_DELETED with the
     * story id and then closes, and on failure it shows the server's message.
     */
    private void deleteMyStory() {
        API_Found.ins().deleteMyStory(TAG, story.getId(),
                new StringResponseCallback() {
                    @Override
                    public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean fromCache) {
                        if (errCode == 10000) {
                            ToastUtil.showToast("删除成功");

                            EventManager.ins().sendEvent(EventTag.ON_STORY_DELETED, 0, 0, story.getId());
                            finish();
                        } else {
                            ToastUtil.showToast(errMsg);
                        }
                        return false;
                    }
                });
    }

    /**
     * True while the input is set to reply to a chosen comment; ON_SELECT_PEPLY sets it and only
     * onKeyboardChange clears it.
     */
    boolean isReply = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                finish();
                break;
            case R.id.tvPublish:
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(this);
                } else {
                    // The button is disabled before sending, so a second tap cannot send again
                    // until the request ends; both the reply failure path and
                    // publishDynamicComment's handler turn it back on.
                    final String content = etComment.getText().toString();
                    tvPublish.setEnabled(false);
                    // In reply mode the adapter posts the text to the comment it holds as reply
                    // target; success raises the story's comment count by one and resets the
                    // input.
                    if (isReply) {
                        adapter.postReplyComment(content, new ReplyCallback() {
                            @Override
                            public void onSuccess() {
                                story.setCommentCount(story.getCommentCount() + 1);
                                headView.updateStoryCommentCount(story);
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
                        //如果直接评论
                        publishDynamicComment(content);
                    }
                }
                break;
            case R.id.rlAvatarContainer:
                SoftKeyboardUtil.hideSoftKeyboard(etComment);
                // Opening the author's homepage needs the story's user; without one the tap only
                // hides the keyboard.
                if (story != null && story.getUserMsg() != null)
                    SomeoneHomepageActivity.start(this, story.getUserMsg(), false);
                break;
            default:
                break;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called by the load-more container near the end of the list; it asks for pageNumber + 1, so
     * page 3 follows a loaded page 2, and the wrapper drops a page meant for a previous story.
     */
    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        API_Found.ins().getCommentList(TAG, 0, "story", story.getId(), pageNumber + 1, AppKey.PAGE_SIZE, forShownStory(moreCallback));
    }

    /**
     * Hands a detail or comment reply on only while the story it was asked for is still shown, so
     * a late reply for the previous story neither replaces the new one nor its comments.
     */
    private StringResponseCallback forShownStory(final StringResponseCallback callback) {
        // The id is captured when the request is made, while the check below reads story only when
        // the reply arrives.
        final String requestedId = story.getId();
        return new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean fromCache) {
                // A request made for story A and answered after a switch to story B returns false
                // here and never reaches the wrapped handler.
                if (story == null || !requestedId.equals(story.getId())) {
                    return false;
                }
                return callback.onStringResponse(resultValue, errCode, errMsg, id, fromCache);
            }
        };
    }

}
