/*
 * Lists recommended topics page by page with automatic load-more, and opens TopicDetailActivity on
 * a tap. initView wires the recycler, the load-more container and an EmptyLayout that starts in
 * its loading state; initData asks for page 1 through refreshCallback, and onLoadMore asks for
 * pageNumber + 1 through moreCallback. Both callbacks take pageNumber from the server's
 * currentPageNo and compare it with totalPageCount to tell the container whether more remains. The
 * refresh path replaces the contents of dataList, the load-more path appends, and each change is
 * followed by notifyDataSetChanged on the adapter built over that list.
 */
package com.lanlevio.app.ui.activity.selected;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.WindowManager;

import com.application.library.net.StringResponseCallback;
import com.application.library.widget.EmptyLayout;
import com.application.library.widget.loadmore.LoadMoreContainer;
import com.application.library.widget.loadmore.LoadMoreHandler;
import com.application.library.widget.loadmore.LoadMoreRecycleViewContainer;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.google.gson.Gson;
import com.lanlevio.app.R;
import com.lanlevio.app.server.api.API_Found;
import com.lanlevio.app.server.entry.Topic;
import com.lanlevio.app.server.result.TopicListResult;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.adapter.selceted.TopicAdapter;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：话题广场列表
 */

public class TopicSquareActivity extends BaseActivity implements LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener {
    public static final String TAG = "TopicSquareActivity";

    private EmptyLayout emptyLayout;
    private WrapRecyclerView wrvTopic;
    private LoadMoreRecycleViewContainer load_more;

    private TopicAdapter adapter;
    private List<Topic> dataList;

    /**
     * The last page the server confirmed, not the one requested: load-more asks for pageNumber + 1
     * and moves this only when a reply arrives, so after a failed load-more the next attempt asks
     * for the same page. E.g. after page 1 of 3, load-more requests 2, and a reply with
     * currentPageNo 2 sets it to 2.
     */
    private int pageNumber = 1;
    private final int pageSize = 10;

    /************************
     * 继承
     ***********************/

    public static void start(Context context) {
        Intent intent = new Intent(context, TopicSquareActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_square;
    }

    @Override
    public void initView() {
        load_more = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
        wrvTopic = (WrapRecyclerView) findViewById(R.id.wrvTopic);

        wrvTopic.setOverScrollMode(View.OVER_SCROLL_NEVER);
        load_more.useDefaultFooter(0);
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);
        // Wraps the load-more container and shows a loading state until the first reply replaces
        // it with content, the empty view or the error view.
        emptyLayout = new EmptyLayout(this, load_more);
        emptyLayout.showLoading();
        emptyLayout.setEmptyDrawable(R.drawable.ic_empty_search);
        emptyLayout.setEmptyText("\u6ca1\u6709\u8bdd\u9898", "");
        // Retrying from the empty or error view shows loading again and reloads from page 1.
        emptyLayout.setEmptyButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.showLoading();
                loadData(false);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        wrvTopic.setLayoutManager(layoutManager);
        findViewById(R.id.ibBack).setOnClickListener(this);

        // Created before the adapter is built with it; both callbacks change this list and then
        // notify the adapter.
        dataList = new ArrayList<>();
        adapter = new TopicAdapter(this, dataList);
        adapter.setOnItemClickListener(this);
        wrvTopic.setAdapter(adapter);
    }

    @Override
    public void initData() {
        loadData(false);
    }

    private void loadData(boolean isLoadmore) {
        if (!isLoadmore) {
            // A refresh resets the counter before requesting, so only the reply's currentPageNo
            // moves it past 1.
            pageNumber = 1;
            API_Found.ins().getRecommandTopic(TAG, pageNumber, pageSize, refreshCallback);
        } else {
            API_Found.ins().getRecommandTopic(TAG, pageNumber + 1, pageSize, moreCallback);
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        loadData(true);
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
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // position is used directly as an index into dataList.
        TopicDetailActivity.start(this, dataList.get(position), false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    StringResponseCallback refreshCallback = new StringResponseCallback() {

        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {

            if (errCode == 10000 && resultValue != null) {
                if (dataList != null) {
                    // The list is cleared before parsing, so a successful reply with no result
                    // empties it and ends in the empty view.
                    dataList.clear();
                }
                TopicListResult result = new Gson().fromJson(resultValue, TopicListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    pageNumber = result.getRes().getArraylist().getCurrentPageNo();
                    // The second argument is true while currentPageNo differs from totalPageCount;
                    // e.g. page 3 of 3 passes false, and page 2 of 3 passes true.
                    if (pageNumber != result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                }
                if (dataList == null || dataList.size() == 0) {
                    emptyLayout.showEmpty();
                } else {
                    emptyLayout.showContent();
                }
            } else {
                // On any other code a toast appears, and a failed first load shows the error view,
                // whose tap retries.
                ToastUtil.showToast(errMsg);
                // Only an empty list switches to the error view; items already shown stay on
                // screen.
                if (dataList.size() == 0) {
                    emptyLayout.showEmptyOrError(errCode);
                }
            }
            return false;
        }
    };

    StringResponseCallback moreCallback = new StringResponseCallback() {

        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {

            if (errCode == 10000 && resultValue != null) {

                TopicListResult result = new Gson().fromJson(resultValue, TopicListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    // pageNumber follows the server's currentPageNo, as on refresh, so the next
                    // load-more asks for the page after the one just received.
                    pageNumber = result.getRes().getArraylist().getCurrentPageNo();
                    if (pageNumber != result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                }
            } else {
                ToastUtil.showToast(errMsg);
                // After a failed load-more the container is again told more may load, and
                // pageNumber is unchanged, so the next attempt requests the same page.
                load_more.loadMoreFinish(false, true);
            }
            return false;
        }
    };

}
