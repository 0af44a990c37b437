/*
 * Search screen with four result tabs held in a ViewPager; the keyword is published as a DO_SEARCH
 * event through EventManager rather than passed to the tabs directly. A search starts from the
 * intent's content on launch, from the keyboard's search action, from a history event, or 500 ms
 * after the last edit through SearchTask posted on mHandler. doSearch stores keywords in
 * UserManager's search history when asked, and an emptied search box raises
 * DO_SHOW_SEARCH_RECOMMAND instead. Listeners, the pending task and requests tagged with TAG are
 * released in onDestroy.
 */
package com.lanlevio.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
import com.application.library.widget.smarttab.SmartTabLayout;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.ui.adapter.TabAdapter;
import com.lanlevio.app.ui.fragment.search.SearchArticleContainerFragment;
import com.lanlevio.app.ui.fragment.search.SearchProblemContainerFragment;
import com.lanlevio.app.ui.fragment.search.SearchTopicContainerFragment;
import com.lanlevio.app.ui.fragment.search.SearchUserContainerFragment;
import com.lanlevio.app.util.SoftKeyboardUtil;

/**
 * 功能描述：搜索
 */

public class SearchActivity extends BaseActivity {
    public static final String TAG = "SearchActivity";

    private TextView tvCancel;
    private ImageButton ibDelete;
    private EditText etSearch;


    private SmartTabLayout tab_layout;
    private TabAdapter pagerAdapter;
    private ViewPager vpSearchResult;

    private String content;
    /**
     * Chooses which search the launch performs and which tab opens first; read from the intent
     * with SEARCH_ALL as the default.
     */
    private int searchFrom = 1;
    public static final int SEARCH_ALL = 1;
    public static final int SEARCH_USER = 2;
    public static final int SEARCH_SUNJECT = 3;

    /**
     * CLEAR_TOP removes activities stacked above an existing SearchActivity in the task.
     */
    public static void start(Context context, int type, String content) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("search_from", type);
        intent.putExtra("search_content", content);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initView() {
        ibDelete = (ImageButton) findViewById(R.id.ibDelete);
        etSearch = (EditText) findViewById(R.id.etSearch);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tab_layout = (SmartTabLayout) findViewById(R.id.tab_layout);
        vpSearchResult = (ViewPager) findViewById(R.id.vpSearchResult);

        ibDelete.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId){
                    // Only the search key runs a search, and that search is recorded in history;
                    // every action still returns true, so the editor treats it as handled.
                    case EditorInfo.IME_ACTION_SEARCH:
                        String keyWords = etSearch.getText().toString().trim();
                        doSearch(keyWords, SEARCH_ALL, true);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is visible only while the box has text.
                if (!TextUtils.isEmpty(etSearch.getText().toString())) {
                    ibDelete.setVisibility(View.VISIBLE);
                } else {
                    ibDelete.setVisibility(View.GONE);
                }

                // the handler is not created yet while initView sets the initial search text
                if (mHandler != null) {
                    mHandler.removeCallbacks(mSearchTesk);
                    // Removing the pending task first restarts the 500 ms wait on each edit, so
                    // only the last edit in a burst triggers SearchTask.
                    mHandler.postDelayed(mSearchTesk, 500);
                }
            }
        });
        searchFrom = getIntent().getIntExtra("search_from", 1);
        content = getIntent().getStringExtra("search_content");

        pagerAdapter = new TabAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new SearchProblemContainerFragment(), getString(R.string.search_result_tab_title_1));
        pagerAdapter.addFragment(new SearchUserContainerFragment(), getString(R.string.search_result_tab_title_2));
        pagerAdapter.addFragment(new SearchTopicContainerFragment(), getString(R.string.search_result_tab_title_3));
        pagerAdapter.addFragment(new SearchArticleContainerFragment(), getString(R.string.search_result_tab_title_4));
        // With four pages, a limit of 3 keeps every tab's fragment alive while any one of them is
        // shown.
        vpSearchResult.setOffscreenPageLimit(3);
        vpSearchResult.setAdapter(pagerAdapter);
        vpSearchResult.setCurrentItem(0);
        tab_layout.setViewPager(vpSearchResult);
        // SEARCH_ALL opens tab 0, SEARCH_USER tab 1 and SEARCH_SUNJECT tab 2; any other value runs
        // no initial search and stays on tab 0. Empty content also runs no search, because
        // doSearch ignores it.
        switch (searchFrom){
            case SEARCH_ALL:
                vpSearchResult.setCurrentItem(0);
                doSearch(content, SEARCH_ALL, true );
                break;
            case SEARCH_USER:
                vpSearchResult.setCurrentItem(1);
                doSearch(content, SEARCH_USER, true);
                break;
            case SEARCH_SUNJECT:
                vpSearchResult.setCurrentItem(2);
                doSearch(content, SEARCH_SUNJECT, true);
                break;
        }
        // Created only after the initial search, so from here on each edit schedules a delayed
        // SearchTask.
        mHandler = new Handler();
        mSearchTesk = new SearchTask();

        // Focus and keyboard come after doSearch, which clears focus, so the box ends up focused
        // with the keyboard shown.
        etSearch.requestFocus();
        SoftKeyboardUtil.showSoftKeyboard(etSearch);

        // Both events share one listener, which tells them apart by the what code.
        EventManager.ins().registListener(EventTag.DO_SEARCH_JUMP, eventListener);
        EventManager.ins().registListener(EventTag.DO_SEARCH_BY_HISTORY, eventListener);
    }
    /**
     * Null or empty keywords are ignored. With isAddToHistory the keyword is also written into the
     * box and stored in history. Without it, the keyword is expected to be the box text already,
     * because setSelection uses its length as the cursor position.
     */
    private void doSearch(String keyWord, int type, boolean isAddToHistory){
        if (!TextUtils.isEmpty(keyWord)) {
            if(isAddToHistory){
                etSearch.setText(keyWord);
            }
            etSearch.setSelection(keyWord.length());
            etSearch.clearFocus();

            //添加到搜索历史
            if(isAddToHistory){
                UserManager.ins().addSearchHistory(keyWord);
                // Tells listeners that the history changed, after UserManager has stored the
                // keyword.
                EventManager.ins().sendEvent(EventTag.DO_ADD_SEARCH_HISTORY, 0, 0, null);
            }
            EventManager.ins().sendEvent(EventTag.DO_SEARCH, 0, 0, keyWord);
        }
    }
    private EventListener eventListener = new EventListener() {

        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {

            if (what == EventTag.DO_SEARCH_JUMP) {
                // The data object must be an Integer: SEARCH_USER selects tab 1, SEARCH_SUNJECT
                // selects tab 2, and other values leave the current tab.
                int type = (int) dataobj;
                switch (type){
                    case SEARCH_USER:
                        vpSearchResult.setCurrentItem(1);
                        break;
                    case SEARCH_SUNJECT:
                        vpSearchResult.setCurrentItem(2);
                        break;
                }
            }else if(what == EventTag.DO_SEARCH_BY_HISTORY){
                // A chosen history entry runs as a SEARCH_ALL search and is recorded in history
                // again.
                doSearch(String.valueOf(dataobj), 1, true);
            }
        }

    };

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                // Cancel saves the box text to history before finishing; unlike doSearch,
                // addToHistory sends no DO_ADD_SEARCH_HISTORY event.
                SoftKeyboardUtil.hideSoftKeyboard(etSearch);
                addToHistory();
                finish();
                break;
            case R.id.ibDelete:
                // Clearing the text also fires the TextWatcher, which schedules SearchTask and so
                // raises the recommendation event once the delay ends.
                etSearch.setText("");
                ibDelete.setVisibility(View.GONE);
                break;
        }
    }

    private void addToHistory(){
        if (!TextUtils.isEmpty(etSearch.getText().toString())) {
            UserManager.ins().addSearchHistory(etSearch.getText().toString());

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        addToHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.ins().removeListener(EventTag.DO_SEARCH_JUMP, eventListener);
        EventManager.ins().removeListener(EventTag.DO_SEARCH_BY_HISTORY, eventListener);
        // Cancels network requests tagged with this activity's TAG.
        OkHttpUtils.getInstance().cancelTag(TAG);
        if (mHandler != null) {
            // Drops a pending delayed search so that SearchTask cannot run after the activity is
            // destroyed.
            mHandler.removeCallbacks(mSearchTesk);
        }
    }


    Handler mHandler;
    SearchTask mSearchTesk;

    /**
     * Runs on the main thread through mHandler after the typing delay. A non-empty box searches as
     * SEARCH_ALL without adding to history; an empty box asks for recommendations.
     */
    class SearchTask implements Runnable {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(etSearch.getText().toString())) {
                doSearch(etSearch.getText().toString(), 1, false);
            } else {
                EventManager.ins().sendEvent(EventTag.DO_SHOW_SEARCH_RECOMMAND, 0, 0, null);
            }
        }
    }
}
