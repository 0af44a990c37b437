/*
 * Lists music albums in a vertical list that loads further pages on its own as it scrolls.
 * initData asks for pageNumber through refreshCallback, which replaces the list, and onLoadMore
 * asks for pageNumber + 1 through moreCallback, which appends to it. Both callbacks take
 * pageNumber from the server's currentPageNo and tell load_more whether pages remain by comparing
 * it with totalPageCount. An EmptyLayout wraps the list to show loading, empty or error states,
 * and its button runs initData again. Tapping an album opens its detail screen.
 */
package com.lanlevio.app.ui.activity.found;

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
import com.lzy.okhttputils.cache.CacheMode;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.server.api.API_Discover;
import com.lanlevio.app.server.entry.MusicAlbum;
import com.lanlevio.app.server.result.MusicAlbumListResult;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.adapter.found.MusciAlbumItemAdapter;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AllMusicAlbumActivity extends BaseActivity implements LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener {
	
	public final static String     TAG = "AllMusicAlbumActivity";
	private            EmptyLayout emptyLayout;
	private            WrapRecyclerView                 wrvMusicAlbum;
	private            LoadMoreRecycleViewContainer     load_more;
	private            List<MusicAlbum> dataList;
	private            MusciAlbumItemAdapter adapter;
	
	public static void start(Context context) {
		Intent intent = new Intent(context, AllMusicAlbumActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_all_music_album;
	}
	
	@Override
	public void initView() {
		load_more = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
		wrvMusicAlbum = (WrapRecyclerView) findViewById(R.id.wrvMusicAlbum);
		
		wrvMusicAlbum.setOverScrollMode(View.OVER_SCROLL_NEVER);
		load_more.useDefaultFooter(0);
		load_more.setAutoLoadMore(true);
		load_more.setLoadMoreHandler(this);
		// EmptyLayout is given load_more, so its loading, empty and error views stand in for the
		// list container.
		emptyLayout = new EmptyLayout(this, load_more);
		// The loading view stays up until refreshCallback decides between content, empty and
		// error.
		emptyLayout.showLoading();
		emptyLayout.setEmptyDrawable(R.drawable.ic_empty_search);
		emptyLayout.setEmptyText("没有专题", "");
		emptyLayout.setEmptyButtonClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				emptyLayout.showLoading();
				initData();
			}
		});
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		wrvMusicAlbum.setLayoutManager(layoutManager);	
		findViewById(R.id.ibBack).setOnClickListener(this);
		
		// The adapter holds this same list, so the callbacks change dataList in place and then
		// call notifyDataSetChanged.
		dataList = new ArrayList<MusicAlbum>();
		adapter = new MusciAlbumItemAdapter(this, dataList);
		adapter.setOnItemClickListener(this);
		wrvMusicAlbum.setAdapter(adapter);
	}
	
	/**
	 * Last page number reported by the server. It is 1 before any response.
	 */
	private int pageNumber = 1;
	
	StringResponseCallback refreshCallback = new StringResponseCallback(){
		@Override
		public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
			// Only code 10000 with a non-null body counts as success. Anything else shows errMsg
			// and the error view, whose tap requests the page again.
			if (errCode == 10000 && resultValue != null) {
				if (dataList != null) {
					// The list is cleared before parsing. A response with no result list therefore
					// ends with an empty list and the empty view.
					dataList.clear();
				}
				
				Gson gson = new Gson();
				MusicAlbumListResult result = gson.fromJson(resultValue, MusicAlbumListResult.class);
				if (result != null && result.getRes() != null && result.getRes().getArraylist() != null &&
						result.getRes() != null && result.getRes().getArraylist() != null) {
					if(result.getRes().getArraylist().getResult()!=null){
						dataList.addAll(result.getRes().getArraylist().getResult());
						adapter.notifyDataSetChanged();
					}
					
					// The second argument is true while the reported page differs from the total.
					// Page 3 of 5 passes true and keeps load-more active; page 5 of 5 passes false
					// and stops it.
					pageNumber = result.getRes().getArraylist().getCurrentPageNo();
					if (pageNumber != result.getRes().getArraylist().getTotalPageCount()) load_more.loadMoreFinish(false, true);
					else load_more.loadMoreFinish(false, false);
				}
				
				// Decided from the list rather than the response, so a valid reply with zero
				// albums shows the empty text "没有专题".
				if(dataList == null || dataList.size() == 0) {
					emptyLayout.showEmpty();
				} else {
					emptyLayout.showContent();
				}
			} else {// 请求出错
				ToastUtil.showToast(errMsg);
				emptyLayout.showEmptyOrError(errCode);
			}
			return false;
		}
	};
	
	StringResponseCallback moreCallback = new StringResponseCallback(){
		@Override
		public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
			// Unlike refreshCallback, this one never clears dataList, so each new page adds to the
			// rows already shown.
			if (errCode == 10000 && resultValue != null) {
				
				Gson gson = new Gson();
				MusicAlbumListResult result = gson.fromJson(resultValue, MusicAlbumListResult.class);
				if (result != null && result.getRes() != null && result.getRes().getArraylist() != null &&
						result.getRes() != null && result.getRes().getArraylist() != null) {
					if(result.getRes().getArraylist().getResult()!=null){
						dataList.addAll(result.getRes().getArraylist().getResult());
						adapter.notifyDataSetChanged();
					}
					
					pageNumber = result.getRes().getArraylist().getCurrentPageNo();
					if (pageNumber != result.getRes().getArraylist().getTotalPageCount()) load_more.loadMoreFinish(false, true);
					else load_more.loadMoreFinish(false, false);
				}
			} else {// 请求出错
				ToastUtil.showToast(errMsg);
				// Load-more stays active and pageNumber is unchanged, so the next onLoadMore asks
				// for the same page again.
				load_more.loadMoreFinish(false, true);
			}
			return false;
		}
	};

	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		// Asks for the page after the last one received. With pageNumber 1 it requests page 2, and
		// moreCallback then sets pageNumber to the page the server reports.
		API_Discover.ins().getMusicAlbumList(TAG, pageNumber+1, AppKey.PAGE_SIZE, CacheMode.DEFAULT, moreCallback);
	}
	
	@Override
	public void initData() {
	    // Requests pageNumber, not a fixed first page, using the same page size as load-more.
	    API_Discover.ins().getMusicAlbumList(TAG, pageNumber, AppKey.PAGE_SIZE, CacheMode.DEFAULT, refreshCallback);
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
		// position indexes dataList directly, which matches the adapter because both share one
		// list.
		MusicAlbumDetailActivity.start(this, dataList.get(position), false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibBack:
				finish();
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
