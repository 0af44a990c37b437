/*
 * Shows a paged, vertically scrolling list of the stories published by the user passed in the
 * launch intent. initView sets up the list, the empty-state layout and the footer loader, reads
 * the user to set the title and empty text, and registers for story-deletion events. initData then
 * requests page 1 through refreshCallback, which replaces dataList. Reaching the end of the list
 * calls onLoadMore, which requests pageNum + 1 through moreCallback, which appends. Both callbacks
 * copy the server's current page back into pageNum and tell the footer whether more pages remain,
 * while deletion events drop matching stories from the same dataList the adapter shows.
 */
package com.lanlevio.app.ui.activity.some_homepage;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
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
import com.google.gson.Gson;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_Found;
import com.lanlevio.app.server.entry.Story;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.StoryListResult;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.activity.StoryDetailActivity;
import com.lanlevio.app.ui.adapter.someone_homepage.HomepageStoryAdapter;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SomeoneStoryActivity extends BaseActivity implements LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener {

    public static final String TAG = "SomeoneStoryActivity";
    private TextView tvTitle;
    private ImageButton ibBack;
    private WrapRecyclerView wrvStory;
    private LoadMoreRecycleViewContainer load_more;
    private HomepageStoryAdapter adapter;
    /**
     * Backing list shared with the adapter and assigned only once in initView; the callbacks and
     * the delete listener change it in place and then notify the adapter.
     */
    private List<Story> dataList;
    private EmptyLayout emptyLayout;
    /**
     * Last page number the server reported, not the last one requested; it starts at 1 and
     * initData resets it to 1. A failed load-more leaves it unchanged, so the next scroll asks for
     * the same page again.
     */
    int pageNum = 1;
    /**
     * User whose stories are listed, read from the "user" extra in initView; initData and
     * onLoadMore send its id with every page request.
     */
    private User currentUser;

    /**
     * The user travels in the intent as a Serializable under the key "user", the same key initView
     * reads back.
     */
    public static void start(Context context, User user) {
        Intent intent = new Intent(context, SomeoneStoryActivity.class);
        intent.putExtra("user", user);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_someone_story;
    }

    @Override
    public void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        load_more = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
        wrvStory = (WrapRecyclerView) findViewById(R.id.wrvStory);

        //取消wrvStory顶部阴影和下拉回弹效果
        wrvStory.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // With the footer view hidden and auto load on, reaching the end of the list calls
        // onLoadMore without any user tap.
        load_more.useDefaultFooter(View.GONE);
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);

        // EmptyLayout wraps the load-more container and starts in the loading state until a
        // callback switches it to content, empty or error.
        emptyLayout = new EmptyLayout(this, load_more);
        emptyLayout.showLoading();
        emptyLayout.setEmptyDrawable(R.drawable.ic_empty_story);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        wrvStory.setLayoutManager(layoutManager);

        wrvStory.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(getResources().getColor(R.color.view_background_color))
                .size((int) getResources().getDimension(R.dimen.dimen_5))
                .build());

        dataList = new ArrayList<>();
        // The adapter gets the same list instance as dataList, so calling notifyDataSetChanged
        // after changing dataList is enough to redraw the rows.
        adapter = new HomepageStoryAdapter(this, dataList);

        wrvStory.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // The activity is passed as the click listener, and onClick below reacts only to the back
        // button id.
        ibBack.setOnClickListener(this);

        currentUser = (User) getIntent().getSerializableExtra("user");

        if (currentUser != null) {
            // Matching the logged-in id against the passed user's id picks the own-story title and
            // empty text. Other users get a name-based title, and their empty text is chosen by
            // sex, where any value other than AppKey.SEX_MAN gets the second text.
            if (UserManager.ins().getUserId().equals(currentUser.getUserId())) {
                tvTitle.setText(getString(R.string.myStory));
                emptyLayout.setEmptyText("你还没有发布过故事", "");
            } else {
                // When the name is empty the title keeps whatever text the layout already has.
                if (!TextUtils.isEmpty(currentUser.getName())) {
                    tvTitle.setText(getString(R.string.someoneStory, currentUser.getName()));
                }

                if (currentUser.getSex() == AppKey.SEX_MAN) {
                    emptyLayout.setEmptyText("他还没有发布过故事", "");
                } else {
                    emptyLayout.setEmptyText("她还没有发布过故事", "");
                }
            }
        }

        // Registered here and removed in onDestroy, so deletion events change the list only while
        // this activity exists.
        EventManager.ins().registListener(EventTag.ON_STORY_DELETED, eventListener);
    }

    @Override
    public void initData() {
        // Resetting to 1 makes a reload start from the first page, and refreshCallback then
        // replaces the list contents.
        pageNum = 1;
        API_Found.ins().getSomeonStoryList(TAG, currentUser.getUserId(), pageNum, AppKey.PAGE_SIZE, refreshCallback);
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
        EventManager.ins().removeListener(EventTag.ON_STORY_DELETED, eventListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            // Only errCode 10000 with a non-null body is parsed; any other result shows the
            // empty-or-error state chosen from errCode and toasts errMsg.
            if (errCode == 10000 && resultValue != null) {
                if (dataList != null) {
                    // The list is cleared before parsing so the first page replaces earlier rows
                    // instead of being appended to them.
                    dataList.clear();
                }
                StoryListResult model = new Gson().fromJson(resultValue, StoryListResult.class);
                if (model != null && model.getRes() != null && model.getRes().getArraylist() != null) {
                    if (model.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(model.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    // The second argument of loadMoreFinish says whether more pages exist. For
                    // example, page 3 of 3 gives false and stops further loads, while page 1 of 3
                    // gives true.
                    pageNum = model.getRes().getArraylist().getCurrentPageNo();
                    if (pageNum == model.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, false);
                    } else {
                        load_more.loadMoreFinish(false, true);
                    }
                }
                // Empty versus content is decided after parsing, so a successful response with no
                // results shows the empty text set in initView.
                if (dataList == null || dataList.size() == 0) {
                    emptyLayout.showEmpty();
                } else {
                    emptyLayout.showContent();
                }
            } else {
                emptyLayout.showEmptyOrError(errCode);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    /**
     * Parses the same way as refreshCallback but appends without clearing. On failure it leaves
     * pageNum as it was and reports that more data is available, so the footer can try the same
     * page again.
     */
    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            if (errCode == 10000 && resultValue != null) {
                StoryListResult model = new Gson().fromJson(resultValue, StoryListResult.class);
                if (model != null && model.getRes() != null && model.getRes().getArraylist() != null) {

                    if (model.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(model.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }

                    pageNum = model.getRes().getArraylist().getCurrentPageNo();
                    if (pageNum == model.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, false);
                    } else {
                        load_more.loadMoreFinish(false, true);
                    }
                }

            } else {
                load_more.loadMoreFinish(false, true);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Asks for the page after the last one the server confirmed; with pageNum 2 this requests
        // page 3 with the same page size.
        API_Found.ins().getSomeonStoryList(TAG, currentUser.getUserId(), pageNum + 1, AppKey.PAGE_SIZE, moreCallback);

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // The detail screen takes a list and a start index, so a one-element list with index 0
        // opens only the tapped story.
        ArrayList<Story> list = new ArrayList<Story>();
        list.add(dataList.get(position));
        StoryDetailActivity.start(this, list, 0, false);
    }

    /**
     * On a deletion event, dataobj is cast to the deleted story's String id, and each list entry
     * with an equal id is removed, with the adapter notified after each removal.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (what) {
                // a story was deleted
                case EventTag.ON_STORY_DELETED: {
                    String deleteId = (String) dataobj;
                    for (int i = 0; i < dataList.size(); i++) {
                        if (dataList.get(i).getId().equals(deleteId)) {
                            dataList.remove(i);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
