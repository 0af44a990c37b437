/*
 * Shows the stored search-history keywords in a list, with a header that opens the browse-history
 * screen and a footer that clears the history. The list is read from UserManager when the view is
 * first built. After that it is kept in sync by three event-bus events: delete one entry by index,
 * reload after an add, and clear all. Delete and clear write the list back with saveSearchHistory.
 * Tapping an entry posts DO_SEARCH_BY_HISTORY with its keyword. The listeners are registered once
 * in onCreateView and removed in onDestroy.
 */
package com.lanlevio.app.ui.fragment.search;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.library.base.BaseFragment;
import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.ui.activity.person_center.MyBrowseHistoryActivity;
import com.lanlevio.app.ui.adapter.selceted.HistorySearchAdapter;
import com.lanlevio.app.ui.view.SearchRecommandHeadView;

import java.util.ArrayList;
import java.util.List;

public class SearchRecommandFragment extends BaseFragment implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener {
    private static final String TAG = "SearchRecommandFragment";
    private View rootView;
    private HistorySearchAdapter historySearchAdapter;
    /**
     * The same list instance is handed to the adapter and afterwards only changed in place
     * (remove, clear, addAll), each time followed by notifyDataSetChanged.
     */
    private List<String> searchHistory;
    private WrapRecyclerView rvSearchHistory;
    /**
     * Footer with the "clear history" text; it is attached only while the list has entries and
     * detached when the list empties.
     */
    private TextView footerView;
    private SearchRecommandHeadView headView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is cached, so inflation, setup and the three listener registrations run only on
        // the first call; later calls return the same view without registering the listeners
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_recommand, container, false);
            rvSearchHistory = (WrapRecyclerView) rootView.findViewById(R.id.wrvSearch);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            footerView = new TextView(getActivity());

            // getDimension returns pixels as a float, so the height is truncated to int here.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) getContext().getResources().getDimension(R.dimen.dimen_60));
            footerView.setLayoutParams(params);
            footerView.setGravity(Gravity.CENTER);
            footerView.setTextColor(getResources().getColor(R.color.text_desc_color));
            footerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            footerView.setText(RT.getString(R.string.clearSearchHistory));
            // Instead of clearing directly, the footer posts DO_CLEAR_SEARCH_HISTORY, which this
            // fragment's own eventListener handles, so a clear from here and one sent from
            // elsewhere take the same path.
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // clear the whole search history
                    EventManager.ins().sendEvent(EventTag.DO_CLEAR_SEARCH_HISTORY, 0, 0, null);
                }
            });

            rvSearchHistory.setLayoutManager(layoutManager);
            rvSearchHistory.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // Inflated without a parent because the WrapRecyclerView adds it as a header below.
            headView = (SearchRecommandHeadView) inflater.inflate(R.layout.search_recommand_head_view, null);
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyBrowseHistoryActivity.start(getActivity());
                }
            });
            rvSearchHistory.addHeaderView(headView);
            searchHistory = new ArrayList<String>();
            historySearchAdapter = new HistorySearchAdapter(getContext(), searchHistory);
            rvSearchHistory.setAdapter(historySearchAdapter);
            // Runs after the adapter and footer exist, because loadData attaches the footer and
            // notifies the adapter.
            loadData();
            historySearchAdapter.setOnItemClickListener(this);
            // These registrations last until onDestroy, not onDestroyView, so events keep reaching
            // this fragment while its view is detached.
            EventManager.ins().registListener(EventTag.DO_DELETE_SEARCH_HISTORY, eventListener);
            EventManager.ins().registListener(EventTag.DO_ADD_SEARCH_HISTORY, eventListener);
            EventManager.ins().registListener(EventTag.DO_CLEAR_SEARCH_HISTORY, eventListener);
        }
        return rootView;
    }

    /**
     * A single listener serves all three history events and tells them apart by the "what" tag.
     */
    private EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            if (what == EventTag.DO_DELETE_SEARCH_HISTORY) {
                // delete a single history entry at the given index
                if (dataobj != null) {
                    // dataobj must be an Integer position: casting Object to int unboxes it.
                    // remove(int) then removes by position, and an index outside the list throws.
                    int index = (int) dataobj;
                    searchHistory.remove(index);
                    historySearchAdapter.notifyDataSetChanged();
                    // Each single deletion is saved at once, so storage matches the shown list.
                    UserManager.ins().saveSearchHistory(searchHistory);
                    // Deleting the last entry also drops the footer, so no "clear" option shows on
                    // an empty list.
                    if (searchHistory.size() == 0) {
                        rvSearchHistory.removeFootView();
                    }
                }
            } else if (what == EventTag.DO_ADD_SEARCH_HISTORY) {
                // reload the stored history
                searchHistory.clear();
                // This branch never receives the new keyword. It rebuilds the list from storage,
                // so an added keyword appears only if it was saved before the event was sent.
                List<String> datas = UserManager.ins().getSearchHistory();
                if (datas != null) {
                    searchHistory.addAll(datas);
                }
                // The footer is always detached first and re-attached only when entries exist;
                // each reload therefore starts without a footer.
                rvSearchHistory.removeFootView();
                if (searchHistory.size() > 0) {
                    rvSearchHistory.addFootView(footerView);
                    rvSearchHistory.setAdapter(historySearchAdapter);
                }
                historySearchAdapter.notifyDataSetChanged();
            } else if (what == EventTag.DO_CLEAR_SEARCH_HISTORY) {
                // clear the whole history
                searchHistory.clear();
                historySearchAdapter.notifyDataSetChanged();
                // The emptied list is saved, so the cleared state survives a reload from storage.
                UserManager.ins().saveSearchHistory(searchHistory);
                rvSearchHistory.removeFootView();
            }

        }
    };

    /**
     * Adds stored keywords to the list. The footer is attached only when there is at least one
     * entry; for example, a null or empty result from storage leaves the list empty and no footer
     * is added.
     */
    private void loadData() {
        List<String> datas = UserManager.ins().getSearchHistory();
        if (datas != null && datas.size() > 0) {
            searchHistory.addAll(datas);
        }
        if (searchHistory.size() > 0) {
            rvSearchHistory.addFootView(footerView);
            rvSearchHistory.setAdapter(historySearchAdapter);
        }
        historySearchAdapter.notifyDataSetChanged();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes exactly the three registrations made in onCreateView, using the same listener
        // instance.
        EventManager.ins().removeListener(EventTag.DO_DELETE_SEARCH_HISTORY, eventListener);
        EventManager.ins().removeListener(EventTag.DO_ADD_SEARCH_HISTORY, eventListener);
        EventManager.ins().removeListener(EventTag.DO_CLEAR_SEARCH_HISTORY, eventListener);
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // Positions at or past the list size are ignored; with three entries, position 3 sends
        // nothing.
        if (searchHistory != null && position < searchHistory.size()) {
            String keyWord = searchHistory.get(position);
            // search for the selected keyword
            EventManager.ins().sendEvent(EventTag.DO_SEARCH_BY_HISTORY, 0, 0, keyWord);
        }
    }
}
