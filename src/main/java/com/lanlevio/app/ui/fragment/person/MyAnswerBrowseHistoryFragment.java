/*
 * Lists the user's answer browsing history from the server page by page and opens an answer's
 * detail screen when an item is tapped. Every onCreateView reloads page 1 through refreshCallback,
 * which clears and refills dataList, while onLoadMore requests pageNum + 1 through moreCallback,
 * which appends. Both callbacks parse the JSON with Gson, set pageNum to the page the server
 * reports and keep paging on until it equals the total page count. Each request is tagged with TAG
 * so onDestroy can cancel the ones still pending.
 */
package com.lanlevio.app.ui.fragment.person;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.library.base.BaseFragment;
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
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.Answer;
import com.lanlevio.app.server.result.AnswerListResult;
import com.lanlevio.app.ui.activity.selected.AnswerDetailActivity;
import com.lanlevio.app.ui.adapter.personal.AnswerBrowseHistoryAdapter;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的游览历史
 */
public class MyAnswerBrowseHistoryFragment extends BaseFragment implements View.OnClickListener,
		LoadMoreHandler,BaseRecyclerAdapter.OnItemClickListener{
	/**
	 * Inflated once and reused across onCreateView calls.
	 */
	private View rootView;
	private LoadMoreRecycleViewContainer load_more;
	private WrapRecyclerView wrvPersonial;

	private static final String TAG = "MyAnswerBrowseHistoryFragment";

    private List<Answer> dataList;

	private EmptyLayout emptyLayout;
	private AnswerBrowseHistoryAdapter adapter;

    /**
     * Last page the server reported, starting at 1 and reset to 1 on each refresh; the next
     * load-more asks for this plus one.
     */
    private int pageNum = 1;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The list, adapter and footer are set up only on the first view creation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_personal_view, container, false);
			load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);

			wrvPersonial = (WrapRecyclerView) rootView.findViewById(R.id.wrvPersonial);
			wrvPersonial.setOverScrollMode(View.OVER_SCROLL_NEVER);

			load_more.useDefaultFooter(8);

			load_more.setAutoLoadMore(true);
			load_more.setLoadMoreHandler(this);

			emptyLayout = new EmptyLayout(getActivity(), load_more);
			emptyLayout.showLoading();
            emptyLayout.setEmptyDrawable(R.drawable.ic_empry_browser_history);
			emptyLayout.setEmptyText("你还没有浏览过任何回答","再看看其它的吧");


			if (dataList == null) {
				dataList = new ArrayList<>();
			}
			LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			wrvPersonial.setLayoutManager(layoutManager);
			adapter = new AnswerBrowseHistoryAdapter(getActivity(), dataList);
            adapter.setOnItemClickListener(this);
			wrvPersonial.setAdapter(adapter);
		}
		// Runs on every view creation, so returning to the fragment fetches page 1 again.
		initData();
		return rootView;
	}


	private void initData() {
		pageNum = 1;
		// "answer" selects answer history; TAG marks the request for cancelling in onDestroy.
		API_User.ins().getUserBrowserHistory(TAG, "answer", pageNum, AppKey.PAGE_SIZE, refreshCallback);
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
		// Detaches the cached view from its old parent so it can be returned into a new container.
		if (rootView != null) {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels pending requests tagged TAG so their callbacks do not run after the fragment is
		// destroyed.
		OkHttpUtils.getInstance().cancelTag(TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	@Override
	public void onItemClick(View view, int position, long id) {
		// position indexes dataList, the list the adapter was built on.
		AnswerDetailActivity.start(getContext(), dataList.get(position), false);
	}

	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		// pageNum is not advanced here; moreCallback sets it from the response, so a failed
		// request leaves it unchanged and the same page is asked for again.
		API_User.ins().getUserBrowserHistory(TAG, "answer", pageNum + 1, AppKey.PAGE_SIZE, moreCallback);

	}

	/**
	 * Handles page 1: error code 10000 with a non-null body is treated as success.
	 */
	StringResponseCallback refreshCallback = new StringResponseCallback() {
		@Override
		public boolean onStringResponse(String resultValue, int errcode, String errMsg, int id, boolean fromcache) {
			//成功
			if (errcode == 10000 && resultValue != null) {


				// Clearing before parsing means a successful response without a list still empties
				// the screen.
				if (dataList != null) {
					dataList.clear();
					adapter.notifyDataSetChanged();
				}

				AnswerListResult browseHistory = new Gson().fromJson(resultValue, AnswerListResult.class);
				if (browseHistory != null && browseHistory.getRes() != null && browseHistory.getRes()
						.getArraylist() != null) {
					if (browseHistory.getRes().getArraylist().getResult() != null) {
						dataList.addAll(browseHistory.getRes().getArraylist().getResult());
						adapter.notifyDataSetChanged();
					}
					// e.g. current page 1 of 3 keeps load-more on, page 3 of 3 stops it.
					pageNum = browseHistory.getRes().getArraylist().getCurrentPageNo();
					if (pageNum != browseHistory.getRes().getArraylist().getTotalPageCount()) {
						load_more.loadMoreFinish(false, true);
					} else {
						load_more.loadMoreFinish(false, false);
					}
				}

				// The empty view is shown whenever the refresh leaves no items.
				if (dataList != null && dataList.size() != 0) {
					emptyLayout.showContent();
				} else {
					emptyLayout.showEmpty();
				}

			} else {
				// On failure the old items stay in dataList while the layout chooses its empty or
				// error view from errcode.
				emptyLayout.showEmptyOrError(errcode);
				ToastUtil.showToast(errMsg);
			}
			return false;
		}
	};

	/**
	 * Appends the next page to the existing items. On failure the loaded items stay on screen, the
	 * message is shown, and load-more is finished so the same page can be asked for again.
	 */
	StringResponseCallback moreCallback = new StringResponseCallback() {
		@Override
		public boolean onStringResponse(String resultValue, int errcode, String errMsg, int id, boolean fromcache) {
			//成功
			if (errcode == 10000 && resultValue != null) {

				AnswerListResult browseHistory = new Gson().fromJson(resultValue, AnswerListResult.class);
				if (browseHistory != null && browseHistory.getRes() != null && browseHistory.getRes()
						.getArraylist() != null) {
					if (browseHistory.getRes().getArraylist().getResult() != null) {
						dataList.addAll(browseHistory.getRes().getArraylist().getResult());
						adapter.notifyDataSetChanged();
					}
					// Same rule as the refresh: after the response for page 2 of 3, pageNum is 2
					// and paging continues.
					pageNum = browseHistory.getRes().getArraylist().getCurrentPageNo();
					if (pageNum != browseHistory.getRes().getArraylist().getTotalPageCount()) {
						load_more.loadMoreFinish(false, true);
					} else {
						load_more.loadMoreFinish(false, false);
					}
				}
			} else {
				if (dataList == null || dataList.isEmpty()) {
					emptyLayout.showEmptyOrError(errcode);
				}
				ToastUtil.showToast(errMsg);
				load_more.loadMoreFinish(false, true);
			}
			return false;
		}
	};
}
