/*
 * Shows a paged list of one user's answers, with a choice between two sort orders. The user
 * arrives through the "user" extra. initView builds the list, the loading/empty overlay and the
 * click handlers, and reads that user. initData fetches page 1 into refreshCallback, which
 * replaces dataList; reaching the end of the list calls onLoadMore, which asks for pageNum + 1 and
 * appends the result through moreCallback. Both callbacks take pageNum from the page number the
 * server reports, and a deletion event removes the matching answer from the shown list.
 */
package com.lanlevio.app.ui.activity.some_homepage;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.LayoutRes;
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
import com.lanlevio.app.server.entry.Answer;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.AnswerListResult;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.activity.selected.AnswerDetailActivity;
import com.lanlevio.app.ui.adapter.someone_homepage.HomepageAnswerAdapter;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @类说明:TA的回答
 */

public class SomeoneAnswerActivity extends BaseActivity implements LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Passed as the first argument of every getSomeOneAnswerList call made here.
     */
    public static final String TAG = "SomeoneAnswerActivity";

    private ImageButton ibBack;
    private TextView tvTitle;
    private TextView tvOrderByTime;
    private TextView tvOrderByPrise;
    private LoadMoreRecycleViewContainer load_more;
    private WrapRecyclerView wrvAnswer;


    /**
     * Page number reported by the last successful response that carried a page; onLoadMore asks
     * for the page after it.
     */
    private int pageNum;
    /**
     * Items behind the adapter; both callbacks and the delete listener change it and then call
     * adapter.notifyDataSetChanged so the list redraws.
     */
    private List<Answer> dataList;
    private HomepageAnswerAdapter adapter;
    private User currentUser;
    private EmptyLayout emptyLayout;
    /**
     * false while tvOrderByTime is selected, true while tvOrderByPrise is. It is sent with every
     * list request, so later pages use the same order as the first page.
     */
    boolean isSort = false;

    /**
     * Starts this screen for the given user; the "user" key must match the one initView reads back
     * with getSerializableExtra.
     */
    public static void start(Context context, User user) {
        Intent intent = new Intent(context, SomeoneAnswerActivity.class);
        intent.putExtra("user", user);
        context.startActivity(intent);
    }

    @Override
    protected
    @LayoutRes
    int getLayoutId() {
        return R.layout.activity_someone_answer;
    }

    @Override
    public void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ibBack = (ImageButton) findViewById(R.id.ibBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvOrderByTime = (TextView) findViewById(R.id.tvOrderByTime);
        tvOrderByPrise = (TextView) findViewById(R.id.tvOrderByPrise);
        tvOrderByTime.setSelected(true);

        load_more = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
        wrvAnswer = (WrapRecyclerView) findViewById(R.id.wrvAnswer);

        wrvAnswer.setOverScrollMode(View.OVER_SCROLL_NEVER);

        load_more.useDefaultFooter(View.GONE);
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);

        emptyLayout = new EmptyLayout(this, load_more);
        // The loading view stays until refreshCallback gets a response and picks the empty,
        // error or content view. The retry on the empty and error views reloads page 1.
        emptyLayout.showLoading();
        emptyLayout.setEmptyButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.showLoading();
                initData();
            }
        });
        emptyLayout.setEmptyDrawable(R.drawable.ic_empty_answer);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        wrvAnswer.setLayoutManager(layoutManager);
        wrvAnswer.addHeaderView(new View(this));
        wrvAnswer.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(R.color.view_background_color)).size((int) getResources().getDimension(R.dimen.dimen_5)).build());

        // dataList and adapter must exist before any response or deletion event arrives, because
        // the callbacks and the listener use both.
        dataList = new ArrayList<>();
        adapter = new HomepageAnswerAdapter(this, dataList);
        adapter.setOnItemClickListener(this);
        wrvAnswer.setAdapter(adapter);

        ibBack.setOnClickListener(this);
        tvOrderByPrise.setOnClickListener(this);
        tvOrderByTime.setOnClickListener(this);
        // A user is required here: initData and onLoadMore both read currentUser.getId().
        currentUser = (User) getIntent().getSerializableExtra("user");
        currentUser = (User) getIntent().getSerializableExtra("user");
        if (currentUser != null) {
            if (UserManager.ins().getUserId().equals(currentUser.getUserId())) {
                tvTitle.setText(getString(R.string.myArticle));
            } else if (!TextUtils.isEmpty(currentUser.getName())) {
                tvTitle.setText(getString(R.string.someoneArticle, currentUser.getName()));
            }
        }
        // When the shown user's id equals the logged-in id, the title and empty text are fixed
        // strings. Otherwise the title is formatted with the user's name, but only when the name
        // is non-empty, and the empty text depends on sex.
        if (currentUser != null) {
            if (UserManager.ins().getUserId().equals(currentUser.getUserId())) {
                tvTitle.setText(getString(R.string.myAnswer));
                emptyLayout.setEmptyText("你还没回答问题", "");
            } else {
                if (!TextUtils.isEmpty(currentUser.getName())) {
                    tvTitle.setText(getString(R.string.someoneAnswer, currentUser.getName()));
                }
                String emptyText;
                // AppKey.SEX_MAN picks the 他 text; every other sex value picks the 她 text.
                if (currentUser.getSex() == AppKey.SEX_MAN) {
                    emptyText = "他还没回答问题";
                } else {
                    emptyText = "她还没回答问题";
                }
                emptyLayout.setEmptyText(emptyText, "");
            }
        }

        // 9437186: an answer was deleted
        EventManager.ins().registListener(EventTag.ON_ANSWER_DELETED, eventListener);
    }

    @Override
    public void initData() {
        // Always restarts at page 1, and refreshCallback replaces the whole list instead of
        // appending. That is why the sort buttons and the empty-view retry call this method.
        pageNum = 1;
        API_Found.ins().getSomeOneAnswerList(TAG, isSort, currentUser.getId(), pageNum, AppKey.PAGE_SIZE, refreshCallback);
    }

    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errcode, String errMsg, int id, boolean formCache) {
            // Only errcode 10000 with a non-null body takes the success path; any other response
            // keeps the current items and shows errMsg in a toast.
            if (errcode == 10000 && resultValue != null) {
                // The list is cleared only on success, so a failed reload leaves the previous
                // items on screen.
                if (dataList != null) {
                    dataList.clear();
                }
                AnswerListResult result = new Gson().fromJson(resultValue, AnswerListResult.class);
                // If res or arraylist is missing, the list stays cleared, loadMoreFinish is not
                // called and the empty view is shown below.
                if (null != result.getRes() && null != result.getRes().getArraylist()) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    // pageNum is copied from the server rather than counted locally. Example:
                    // currentPageNo 1 of totalPageCount 3 calls loadMoreFinish(false, true), while
                    // page 3 of 3 calls loadMoreFinish(false, false).
                    pageNum = result.getRes().getArraylist().getCurrentPageNo();
                    if (result.getRes().getArraylist().getCurrentPageNo() != result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                }
                if (dataList.size() == 0) {
                    emptyLayout.showEmpty();
                } else {
                    emptyLayout.showContent();
                }

            } else {
                ToastUtil.showToast(errMsg);
                // With nothing loaded, the errcode goes to showEmptyOrError to pick the view; with
                // items already loaded, the content stays visible.
                if (dataList.size() == 0) {
                    emptyLayout.showEmptyOrError(errcode);
                } else {
                    emptyLayout.showContent();
                }
            }

            return false;
        }
    };


    /**
     * Handles pages after the first. It appends to dataList instead of replacing it and never
     * changes the empty/loading overlay.
     */
    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errcode, String errmsg, int id, boolean fromcache) {
            if (errcode == 10000 && resultValue != null) {
                AnswerListResult result = new Gson().fromJson(resultValue, AnswerListResult.class);
                if (null != result.getRes() && null != result.getRes().getArraylist()) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    // Example: after page 2 of 4 returns, pageNum becomes 2, the second argument
                    // is true, and the next onLoadMore asks for page 3.
                    pageNum = result.getRes().getArraylist().getCurrentPageNo();
                    if (result.getRes().getArraylist().getCurrentPageNo() != result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                }


            } else {
                // On failure pageNum is not changed, so the next onLoadMore asks for the same page
                // again; the second argument is the same true used when more pages remain.
                load_more.loadMoreFinish(false, true);
                ToastUtil.showToast(errmsg);
            }

            return false;
        }
    };

    /**
     * Handles the deletion event registered in initView. dataobj is cast to String and compared
     * with each answer's getId(); only the first match is removed, and an id that is not in the
     * list changes nothing.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (what) {
                case EventTag.ON_ANSWER_DELETED:
                    String deleteId = (String) dataobj;
                    for (int i = 0; i < dataList.size(); i++) {
                        if (dataList.get(i).getId().equals(deleteId)) {
                            dataList.remove(i);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registListener call in initView, so the listener does not outlive this
        // activity.
        EventManager.ins().removeListener(EventTag.ON_ANSWER_DELETED, eventListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                finish();
                break;
            case R.id.tvOrderByTime:
                // A sort click updates isSort and both button states together, then reloads from
                // page 1 in the new order.
                isSort = false;
                tvOrderByPrise.setSelected(false);
                tvOrderByTime.setSelected(true);
                initData();
                break;
            case R.id.tvOrderByPrise:
                isSort = true;
                tvOrderByPrise.setSelected(true);
                tvOrderByTime.setSelected(false);
                initData();
                break;


        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Uses the same isSort and user as the first page. The page asked for is pageNum + 1, for
        // example 3 after page 2 has loaded.
        API_Found.ins().getSomeOneAnswerList(TAG, isSort, currentUser.getId(), pageNum + 1, AppKey.PAGE_SIZE, moreCallback);
    }

    @Override
    public void onItemClick(View view, int position, long id) {

        // Opens the detail screen for the tapped answer, using the adapter's position as the index
        // into dataList.
        AnswerDetailActivity.start(this, dataList.get(position), false);

    }

}
