/*
 * Lets the user pick topics for a question from a paged, searchable topic list, then publishes a
 * new question or updates an existing one with the chosen topic ids. initView reads the launch
 * extras and builds the list; initData, each text edit and each load-more call go through search.
 * search sends the request through latest(), so replies to superseded searches are dropped. Chosen
 * topics live in selectTopic and appear as removable chips in llSubject. Tapping send posts the
 * comma-joined ids, and isCanSend blocks a second post until a reply arrives.
 */
package com.lanlevio.app.ui.activity.selected;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventManager;
import com.application.library.util.ClickUtil;
import com.application.library.widget.EmptyLayout;
import com.application.library.widget.loadmore.LoadMoreContainer;
import com.application.library.widget.loadmore.LoadMoreHandler;
import com.application.library.widget.loadmore.LoadMoreRecycleViewContainer;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_Found;
import com.lanlevio.app.server.api.API_Statistics;
import com.lanlevio.app.server.entry.Problem;
import com.lanlevio.app.server.entry.Topic;
import com.lanlevio.app.server.result.PublishProblemResult;
import com.lanlevio.app.server.result.TopicListResult;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.adapter.selceted.GoodAtTopicAdapter;
import com.lanlevio.app.util.SoftKeyboardUtil;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own list-click, text-watch and load-more listener, so every user action routes back
 * into search() or the selection methods below.
 */
public class SelectTopicActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemClickListener, TextWatcher,
        LoadMoreHandler {
    private static final String TAG = "SelectTopicActivity";
    private TextView tvPromptTitle;
    private TextView tvSend;
    private HorizontalScrollView hsvSubject;
    private LinearLayoutCompat llSubject;
    private EditText etSearch;
    private ImageButton ibBack;
    private LoadMoreRecycleViewContainer load_more;
    /**
     * Chosen topics in the order they were added; each entry matches one chip view in llSubject,
     * and it decides the prompt text and whether send is enabled.
     */
    private List<Topic> selectTopic;
    private WrapRecyclerView wrvSubject;
    private EmptyLayout emptyLayout;
    /**
     * Shared by reference with the adapter, so it is only cleared and refilled in place, never
     * reassigned.
     */
    private List<Topic> dataList;

    private String title;
    private String content;
    private String image;
    private boolean isAnonymous;
    private Problem problem;
    private boolean isEditProblem;
    private GoodAtTopicAdapter adapter;
    /**
     * Last page number the server reported; a load-more asks for the page after it, and a fresh
     * search resets it to 1.
     */
    private int pageNumber = 1;
    /**
     * Handles a first-page reply: on code 10000 it replaces the list contents; other codes leave
     * the list and footer as they were.
     */
    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {

            if (errCode == 10000 && resultValue != null) {
                if (dataList != null) {
                    dataList.clear();
                }
                TopicListResult result = new Gson().fromJson(resultValue, TopicListResult.class);
                // The repeated getRes/getArraylist checks just guard each level of the parsed
                // JSON; any missing level skips the list update and the paging state.
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null && result.getRes() != null &&
                        result.getRes().getArraylist() != null) {
                    if (result.getRes().getArraylist().getResult() != null) {
                        dataList.addAll(result.getRes().getArraylist().getResult());
                        adapter.notifyDataSetChanged();
                    }
                    pageNumber = result.getRes().getArraylist().getCurrentPageNo();
                    // More pages remain while the reported current page differs from the total:
                    // page 2 of 3 keeps load-more on, page 3 of 3 turns it off.
                    if (pageNumber != result.getRes().getArraylist().getTotalPageCount()) {
                        load_more.loadMoreFinish(false, true);
                    } else {
                        load_more.loadMoreFinish(false, false);
                    }
                }
                // Runs after a successful reply even when parsing failed, so a cleared list shows
                // the empty-search view.
                if (dataList == null || dataList.size() == 0) {
                    // 为空显示
                    emptyLayout.showEmpty();
                } else {
                    emptyLayout.showContent();
                }
            }

            return false;
        }
    };

    /**
     * Handles a next-page reply by appending to the list rather than replacing it.
     */
    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            // 处理结果
            if (errCode == 10000 && resultValue != null) {
                TopicListResult result = new Gson().fromJson(resultValue, TopicListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getArraylist() != null && result.getRes() != null &&
                        result.getRes().getArraylist() != null) {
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
                    return false;
                }
            }
            // Reached on any failed or unparsable reply; it ends the loading state but still
            // reports more pages, so scrolling can retry the same page.
            load_more.loadMoreFinish(false, true);

            return false;
        }
    };
    /**
     * Set false while a publish or modify request is in flight and reset by its callback, so one
     * send tap makes one request.
     */
    boolean isCanSend = true;
    /**
     * Incremented once per fresh search; callbacks compare against it to spot stale replies.
     */
    private int searchSeq;

    /**
     * Wraps a callback so it only runs if no newer fresh search has started. A fresh search takes
     * a new sequence number; a load-more reuses the current one. Example: typing "a" sets seq 1
     * and "ab" sets seq 2, so a late reply for "a" sees 1 != 2 and is dropped. A load-more issued
     * under seq 2 is dropped too if a seq 3 search starts first.
     */
    private StringResponseCallback latest(final StringResponseCallback callback, boolean newSearch) {
        final int seq = newSearch ? ++searchSeq : searchSeq;
        return new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                if (seq != searchSeq) {
                    return false;
                }
                return callback.onStringResponse(resultValue, errCode, errMsg, id, formCache);
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_subject;
    }

    /**
     * Opens this screen in edit mode for an existing question; initView reads back the "problem"
     * and "isEditProblem" extras set here, and the caller gets the result via
     * startActivityForResult.
     */
    public static void startWithEditProblem(Activity context, Problem data) {
        Intent intent = new Intent(context, SelectTopicActivity.class);
        intent.putExtra("problem", data);
        intent.putExtra("isEditProblem", true);
        context.startActivityForResult(intent, 0x00000011);
    }

    @Override
    public void initView() {
        tvSend = (TextView) findViewById(R.id.tvSend);
        tvPromptTitle = (TextView) findViewById(R.id.tvPromptTitle);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        hsvSubject = (HorizontalScrollView) findViewById(R.id.hsvSubject);
        llSubject = (LinearLayoutCompat) findViewById(R.id.llSubject);
        etSearch = (EditText) findViewById(R.id.etSearch);
        load_more = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
        wrvSubject = (WrapRecyclerView) findViewById(R.id.wrvSubject);
        wrvSubject.setOverScrollMode(View.OVER_SCROLL_NEVER);//去掉滚动阴影
        load_more.useDefaultFooter(View.GONE);
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);
        selectTopic = new ArrayList<>();
        // The empty layout wraps the load-more container, so showEmpty/showContent swap the whole
        // list area.
        emptyLayout = new EmptyLayout(this, load_more);
        emptyLayout.showContent();
        emptyLayout.setEmptyDrawable(R.drawable.ic_empty_search);
        emptyLayout.setEmptyText("没有找到你想要的内容", "");
        tvPromptTitle.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        wrvSubject.setLayoutManager(layoutManager);
        dataList = new ArrayList<>();
        adapter = new GoodAtTopicAdapter(this, dataList, false);
        adapter.setOnItemClickListener(this);
        wrvSubject.setAdapter(adapter);
        etSearch.addTextChangedListener(this);

        // Edit mode turns the question's current topics into chips straight away; otherwise the
        // new question's title, content, image and anonymity come from extras and are only used by
        // publishProblem.
        if (getIntent().hasExtra("isEditProblem")) {
            isEditProblem = getIntent().getBooleanExtra("isEditProblem", false);
            problem = (Problem) getIntent().getSerializableExtra("problem");
            if (problem != null && problem.getTopicList() != null) {
                for (int i = 0; i < problem.getTopicList().size(); i++) {
                    addSubject(problem.getTopicList().get(i));
                }
            }

        } else {
            if (getIntent().hasExtra("question_title")) {
                title = getIntent().getStringExtra("question_title");
            }
            if (getIntent().hasExtra("question_content")) {
                content = getIntent().getStringExtra("question_content");
            }
            if (getIntent().hasExtra("question_head_image")) {
                image = getIntent().getStringExtra("question_head_image");
            }
            if (getIntent().hasExtra("isAnonymous")) {
                isAnonymous = getIntent().getBooleanExtra("isAnonymous", false);
            }
        }
    }

    @Override
    public void initData() {
        // The first load uses the still-empty search box, so it asks for the recommended topics.
        search(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //主动取消网络请求
        OkHttpUtils.getInstance().cancelTag("SelectTopicActivity");
        OkHttpUtils.getInstance().cancelTag("GoodAtTopicAdapter");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // 搜索查找
        search(false);
    }

    /**
     * Builds one request: a fresh search resets to page 1 and uses refreshCallback; a load-more
     * asks for pageNumber + 1 and uses moreCallback. A trimmed empty keyword is sent as "", which
     * requests the recommended list.
     */
    private void search(boolean isLoadmore) {
        String keyWord = etSearch.getText().toString().trim();
        // 搜索
        if (TextUtils.isEmpty(keyWord)) {
            // 查找推荐
            if (!isLoadmore) {
                pageNumber = 1;
                API_Found.ins().getRecommandTopicForAskQuestion(TAG, "", pageNumber, AppKey.PAGE_SIZE, latest(refreshCallback, true));
            } else {
                API_Found.ins().getRecommandTopicForAskQuestion(TAG, "", pageNumber + 1, AppKey.PAGE_SIZE, latest(moreCallback, false));
            }
        } else {
            if (!isLoadmore) {
                pageNumber = 1;
                API_Found.ins().getRecommandTopicForAskQuestion(TAG, keyWord, pageNumber, AppKey.PAGE_SIZE, latest(refreshCallback, true));
            } else {
                API_Found.ins().getRecommandTopicForAskQuestion(TAG, keyWord, pageNumber + 1, AppKey.PAGE_SIZE, latest(moreCallback, false));
            }
        }
    }

    @Override
    public void onBackPressed() {
        SoftKeyboardUtil.hideSoftKeyboard(etSearch);
        super.onBackPressed();
    }

    /**
     * Adds the tapped topic unless five are already chosen. A topic whose id is already selected
     * gets only its checked flag set and no second chip. This matters in edit mode, where
     * preselected topics are not flagged in the list.
     */
    @Override
    public void onItemClick(View view, int position, long id) {
        if (selectTopic.size() != 5) {
            // 选定话题添加到list(最多5个)
            Topic subject = dataList.get(position);
            for (int i = 0; i < selectTopic.size(); i++) {
                if (subject.getId().equals(selectTopic.get(i).getId())) {
                    subject.setChecked(true);
                    dataList.set(position, subject);
                    return;
                }
            }
            // A topic already flagged as checked is not added again.
            if (!subject.isChecked()) {
                dataList.get(position).setChecked(true);
                addSubject(subject);
            }
        } else {
            ToastUtil.showToast("最多添加5个话题");
        }
    }

    /**
     * Builds a chip for the topic, records it in selectTopic, and refreshes the prompt, the send
     * button and the search box for the new count.
     */
    private void addSubject(final Topic topic) {

        // 添加到选定话题显示
        final TextView textView = new TextView(this);
        textView.setText(topic.getTopicName());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        textView.setBackground(getResources().getDrawable(R.drawable.bg_shape_gray_round));
        textView.setTextColor(getResources().getColor(R.color.text_desc_color));
        // Padding is 9 dp sideways and 1 dp vertically: density 2.75 gives 24 px and 2 px.
        textView.setPadding((int) (9 * RT.getDensity()), (int) (1 * RT.getDensity()), (int) (9 * RT.getDensity()), (int) (1 * RT.getDensity()));
        // Tapping a chip undoes the selection. At zero topics the chip strip hides and send is
        // disabled; at one to four the search box reappears.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击删除
                llSubject.removeView(textView);
                // Removal is by object, which works because the same Topic instance was stored in
                // addSubject.
                selectTopic.remove(topic);
                // 移除选定后更改list状态
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).getId().equals(topic.getId())) {
                        dataList.get(i).setChecked(false);
                        adapter.notifyDataSetChanged();
                    }
                }
                if (selectTopic.size() == 0) {
                    // 隐藏view
                    hsvSubject.setVisibility(View.GONE);
                    tvSend.setEnabled(false);
                    tvPromptTitle.setText("至少添加一个话题");
                }
                if (selectTopic.size() > 0 && selectTopic.size() < 5) {
                    tvPromptTitle.setText("已添加的话题可点选删除");
                    etSearch.setVisibility(View.VISIBLE);
                }
            }
        });

        selectTopic.add(topic);
        llSubject.addView(textView);
        hsvSubject.setVisibility(View.VISIBLE);
        if (selectTopic.size() > 0 && selectTopic.size() < 5) {
            tvPromptTitle.setText("已添加的话题可点选删除");
        }
        // After an add the size is at least 1, so this branch always enables send.
        if (selectTopic.size() == 0) {
            tvPromptTitle.setText("至少添加一个话题");
        } else {
            tvSend.setEnabled(true);
        }
        // At five topics the search box is hidden, so no more topics can be searched for until a
        // chip is removed.
        if (selectTopic.size() == 5) {
            etSearch.setVisibility(View.GONE);
            tvPromptTitle.setText("已到达话题添加上限");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                SoftKeyboardUtil.hideSoftKeyboard(etSearch);
                finish();
                break;
            case R.id.tvSend:
                // The double-click check and the isCanSend flag both stop repeated sends; the flag
                // also covers taps made while a slow request is pending.
                if (!ClickUtil.isFastDoubleClick()) {
                    SoftKeyboardUtil.hideSoftKeyboard(etSearch);
                    // 点击“发送”
                    if (isCanSend) {
                        isCanSend = false;
                        if (isEditProblem) {
                            modtifyProblem();
                        } else {
                            publishProblem();
                        }

                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 发布问题
     */
    private void publishProblem() {

        // Joins ids with commas and drops the trailing one, e.g. ids 3 and 8 give "3,8," and then
        // "3,8". This needs at least one selected topic; send is disabled when the selection drops
        // to zero.
        String topidIds = "";
        for (int i = 0; i < selectTopic.size(); i++) {
            topidIds += selectTopic.get(i).getId() + ",";
        }
        topidIds = topidIds.substring(0, topidIds.length() - 1);
        StringResponseCallback callback = new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                // Any reply re-enables sending, so the user can retry after an error.
                isCanSend = true;
                if (errCode == 10000 && resultValue != null) {
                    //日志统计
                    API_Statistics.ins().addActionData(TAG, SelectTopicActivity.this, "problem");
                    PublishProblemResult result = new Gson().fromJson(resultValue, PublishProblemResult.class);
                    // On success it opens the new question's detail screen, broadcasts
                    // ON_PROBLEM_ADD with the question, and returns RESULT_OK; a reply without a
                    // question counts as a failure.
                    if (result != null && result.getRes() != null && result.getRes().getProblem() != null) {
                        QuestionAndAnswerDetailActivity.start(SelectTopicActivity.this, result.getRes().getProblem(), false);
                        EventManager.ins().sendEvent(EventTag.ON_PROBLEM_ADD, 0, 0, result.getRes().getProblem());
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showToast("发送失败");
                    }
                } else {
                    ToastUtil.showToast(errMsg);
                }
                return false;
            }
        };
        API_Found.ins().publishProblem(TAG, topidIds, title, content, image, isAnonymous, callback);
    }

    /**
     * Edit mode sends the question's existing id, title, content, image and anonymity unchanged,
     * so only its topic list changes.
     */
    private void modtifyProblem() {

        String topidIds = "";
        for (int i = 0; i < selectTopic.size(); i++) {
            topidIds += selectTopic.get(i).getId() + ",";
        }
        topidIds = topidIds.substring(0, topidIds.length() - 1);

        API_Found.ins().modtifyProblem(TAG, problem.getId(), topidIds, problem.getTitle(), problem.getContent(), problem.getImage(), problem.getIsAnonymous(), new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                isCanSend = true;
                // Success is judged by the code alone; ON_PROBLEM_EDIT is broadcast without a
                // payload, so listeners must reload the question themselves.
                if (errCode == 10000) {
                    EventManager.ins().sendEvent(EventTag.ON_PROBLEM_EDIT, 0, 0, null);
                    setResult(RESULT_OK);
                    finish();

                } else {
                    ToastUtil.showToast(errMsg);
                }
                return false;
            }
        });
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Asks for the page after pageNumber with the current keyword, under the current search
        // sequence.
        search(true);

    }
}
