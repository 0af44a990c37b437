/*
 * Searches topics by keyword and, while the box is empty, lists recommended topics instead,
 * showing either in a paged list with an empty-state view. Text edits, the keyboard search action
 * and the empty-view button each start a page-1 refresh through search, and scrolling to the end
 * asks for the next page. Every request routes its response through latestOnly, which drops
 * responses from refreshes that a newer refresh has replaced. refreshCallback replaces the list
 * and moreCallback appends to it, and both update pageNumber and the footer's has-more state.
 * Requests still pending are cancelled by tag when the activity is destroyed.
 */
package com.lanlevio.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.application.library.net.StringResponseCallback;
import com.application.library.widget.EmptyLayout;
import com.application.library.widget.loadmore.LoadMoreContainer;
import com.application.library.widget.loadmore.LoadMoreHandler;
import com.application.library.widget.loadmore.LoadMoreRecycleViewContainer;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.server.api.API_App;
import com.lanlevio.app.server.api.API_Found;
import com.lanlevio.app.server.entry.Topic;
import com.lanlevio.app.server.result.TopicListResult;
import com.lanlevio.app.ui.activity.selected.TopicDetailActivity;
import com.lanlevio.app.ui.adapter.selceted.GoodAtTopicAdapter;
import com.lanlevio.app.util.SoftKeyboardUtil;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题搜索
 */
public class SearchTopicActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemClickListener, TextWatcher, LoadMoreHandler {

    private LoadMoreRecycleViewContainer load_more;
    private WrapRecyclerView wrvTopic;
    private EmptyLayout emptyLayout;
    private ImageButton ibDelete;
    private EditText etSearch;

    private List<Topic> dataList;
    private GoodAtTopicAdapter adapter;
    public static final String TAG = "SearchTopicActivity";

    /**
     * Last page the server reported as loaded. A load-more request asks for pageNumber + 1, and a
     * refresh resets it to 1 before sending.
     */
    private int pageNumber = 1;
    /**
     * Incremented only by page-1 refreshes. A load-more request carries the value of the refresh
     * it follows, so a later refresh makes its response stale as well.
     */
    private int refreshSeq = 0;

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchTopicActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_topic;
    }

    @Override
    public void initView() {
        etSearch = (EditText) findViewById(R.id.etSearch);
        ibDelete = (ImageButton) findViewById(R.id.ibDelete);
        load_more = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
        wrvTopic = (WrapRecyclerView) findViewById(R.id.wrvTopic);
        wrvTopic.setOverScrollMode(View.OVER_SCROLL_NEVER);

        load_more.useDefaultFooter(8);
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);

        // Wraps the load-more container so the same area can switch between content, loading and
        // empty states.
        emptyLayout = new EmptyLayout(this, load_more);
        emptyLayout.showContent();
        emptyLayout.setEmptyDrawable(R.drawable.ic_empty_search);
        emptyLayout.setEmptyText("没有找到你想要的内容", "");
        emptyLayout.setEmptyButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.showLoading();
                // Retries with the raw text, which is not trimmed, so it goes through the same
                // empty-or-keyword choice as typing.
                search(etSearch.getText().toString(), false);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        wrvTopic.setLayoutManager(layoutManager);
        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.ibDelete).setOnClickListener(this);

        dataList = new ArrayList<>();
        adapter = new GoodAtTopicAdapter(this, dataList, true);
        adapter.setOnItemClickListener(this);
        wrvTopic.setAdapter(adapter);
        etSearch.addTextChangedListener(this);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action runs a query, but true is returned for every action, so
                // the editor's default handling of other actions is consumed too.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        String keyWords = etSearch.getText().toString().trim();
                        search(keyWords, false);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * An empty keyword selects the recommended-topic API and any other text selects the keyword
     * search with type "topic". For example, a load-more for "abc" after page 3 was loaded
     * requests page 4 with the same page size.
     */
    private void search(String keyWord, boolean isLoadmore) {
        if (TextUtils.isEmpty(keyWord)) {
            if (!isLoadmore) {
                pageNumber = 1;
                refreshSeq++;
                API_Found.ins().getRecommandTopic(TAG, pageNumber, AppKey.PAGE_SIZE, latestOnly(refreshCallback));
            } else {
                API_Found.ins().getRecommandTopic(TAG, pageNumber + 1, AppKey.PAGE_SIZE, latestOnly(moreCallback));
            }
        } else {
            if (!isLoadmore) {
                pageNumber = 1;
                refreshSeq++;
                API_App.ins().search(TAG, "topic",keyWord, pageNumber, AppKey.PAGE_SIZE, latestOnly(refreshCallback));
            } else {
                API_App.ins().search(TAG, "topic", keyWord, pageNumber + 1, AppKey.PAGE_SIZE, latestOnly(moreCallback));
            }
        }
    }

    /**
     * Captures refreshSeq when the request is built. When a response arrives, the wrapped callback
     * runs only if no newer refresh has started in the meantime. Otherwise the response is dropped
     * and false is returned. Example: typing "a" sends seq 1 and "ab" sends seq 2. If the reply
     * for "a" arrives last, 1 != 2, so it cannot overwrite the "ab" results.
     */
    private StringResponseCallback latestOnly(final StringResponseCallback callback) {
        final int seq = refreshSeq;
        return new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean fromCache) {
                return seq == refreshSeq && callback.onStringResponse(resultValue, errCode, errMsg, id, fromCache);
            }
        };
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // The text is not trimmed here, so text made only of spaces is sent as a keyword search
        // and not as a recommended-topic request.
        String keyWord = etSearch.getText().toString();
        search(keyWord, true);
    }

    @Override
    public void initData() {
        // Opens with page 1 of recommended topics, because the search box starts empty.
        search("", false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                SoftKeyboardUtil.hideSoftKeyboard(etSearch);
                finish();
                break;
            case R.id.ibDelete:
                // Clearing the text also fires afterTextChanged, which starts a fresh
                // recommended-topic refresh.
                etSearch.setText("");
                ibDelete.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Handles page-1 responses. errCode 10000 with a body counts as success. The list is cleared
     * before parsing, so a reply without a usable arraylist leaves the list empty and shows the
     * empty view.
     */
    StringResponseCallback refreshCallback = new StringResponseCallback() {

        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean fromCache) {
            if (errCode == 10000 && resultValue != null) {
                if (dataList != null) {
                    dataList.clear();
                }
                Gson gson = new Gson();
                TopicListResult result = gson.fromJson(resultValue, TopicListResult.class);

                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes() != null && result.getRes().getArraylist() != null) {
                        if (result.getRes().getArraylist().getResult() != null) {
                            dataList.addAll(result.getRes().getArraylist().getResult());
                            adapter.notifyDataSetChanged();
                        }

                        // The server's page number replaces the local counter. Example:
                        // currentPageNo 2 with totalPageCount 5 reports more pages, and 5 of 5
                        // stops further auto-loading.
                        pageNumber = result.getRes().getArraylist().getCurrentPageNo();
                        if (pageNumber != result.getRes().getArraylist().getTotalPageCount())
                            load_more.loadMoreFinish(false, true);
                        else
                            load_more.loadMoreFinish(false, false);
                    }
                }

                if (dataList == null || dataList.size() == 0) {
                    emptyLayout.showEmpty();
                } else {
                    emptyLayout.showContent();
                }
            } else {
                // On failure the list and the empty or content state are left as they were, and
                // only the message is toasted.
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    /**
     * Handles next-page responses by appending to the current list without clearing it or changing
     * the empty state.
     */
    StringResponseCallback moreCallback = new StringResponseCallback() {

        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean fromCache) {
            if (errCode == 10000 && resultValue != null) {
                Gson gson = new Gson();

                TopicListResult result = gson.fromJson(resultValue, TopicListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                    if (result.getRes() != null && result.getRes().getArraylist() != null) {
                        if (result.getRes().getArraylist().getResult() != null) {
                            dataList.addAll(result.getRes().getArraylist().getResult());
                            adapter.notifyDataSetChanged();
                        }
                        pageNumber = result.getRes().getArraylist().getCurrentPageNo();

                        if (pageNumber != result.getRes().getArraylist().getTotalPageCount())
                            load_more.loadMoreFinish(false, true);
                        else
                            load_more.loadMoreFinish(false, false);
                    }
                }

            } else {
                // A failed page still reports more pages, so scrolling to the end again retries
                // the same pageNumber + 1.
                load_more.loadMoreFinish(false, true);
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The delete button is visible only while the box holds text.
        if (!TextUtils.isEmpty(etSearch.getText().toString())) {
            ibDelete.setVisibility(View.VISIBLE);
        } else {
            ibDelete.setVisibility(View.GONE);
        }
        // Every edit starts a new page-1 request, so typing "abc" sends three searches. Only the
        // response to the latest one clears and replaces the list.
        search(etSearch.getText().toString(), false);
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // The clicked position indexes dataList directly, which is the same list the adapter
        // displays.
        TopicDetailActivity.start(this, dataList.get(position), false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels this screen's requests, and then those sent under the adapter's own tag string.
        OkHttpUtils.getInstance().cancelTag(TAG);
        OkHttpUtils.getInstance().cancelTag("GoodAtTopicAdapter");
    }
}
