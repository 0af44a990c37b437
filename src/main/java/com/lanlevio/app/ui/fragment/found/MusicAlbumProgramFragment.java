/*
 * Shows one music album's stories as a paged list under a header view, built once per fragment and
 * reused when the view is recreated. initData asks for page 1 into refreshCallback, which replaces
 * the list, passes the total to the header and sets the load-more state. onLoadMore asks for the
 * page after pageNum into moreCallback, which appends. Both send sort code 2 while
 * isOrderByReverse is true and 3 otherwise, and a DO_REORDER_BY event flips that flag and reloads
 * from page 1. Requests carry TAG so onDestroy can cancel them.
 */
package com.lanlevio.app.ui.fragment.found;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.library.base.BaseFragment;
import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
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
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_Discover;
import com.lanlevio.app.server.entry.MusicAlbum;
import com.lanlevio.app.server.entry.Story;
import com.lanlevio.app.server.result.StoryListResult;
import com.lanlevio.app.ui.activity.StoryDetailActivity;
import com.lanlevio.app.ui.adapter.found.StoryAdapter;
import com.lanlevio.app.ui.view.MusicAlbumDetialHeadView;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;

public class MusicAlbumProgramFragment extends BaseFragment implements LoadMoreHandler,BaseRecyclerAdapter.OnItemClickListener {
    public static final String TAG = "MusicAlbumProgramFragment";
    private View rootView;
    private WrapRecyclerView wrvStory;
    private LoadMoreRecycleViewContainer load_more;
    private StoryAdapter adapter;
    private ArrayList<Story> dataList;
    private MusicAlbum musicAlbum;
    private EmptyLayout emptyLayout;
    private MusicAlbumDetialHeadView headView;


    /**
     * Starts true, so the first load uses sort code 2.
     */
    boolean isOrderByReverse = true;

    /**
     * The album goes into the arguments under "musicAlbum", the key that updateData and
     * onCreateView also use.
     */
    public static MusicAlbumProgramFragment newInstance(MusicAlbum musicAlbum) {
        MusicAlbumProgramFragment fragment = new MusicAlbumProgramFragment();
        Bundle args = new Bundle();
        args.putSerializable("musicAlbum", musicAlbum);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An album that arrives before onCreateView is kept in the arguments, which onCreateView passes
     * here again. Albums whose getIsOffice() is 1 keep the adapter's defaults.
     */
    public void updateData(MusicAlbum musicAlbum) {
        this.musicAlbum = musicAlbum;
        // This needs the arguments Bundle that newInstance sets; with only the no-argument
        // constructor, getArguments returns null.
        getArguments().putSerializable("musicAlbum", musicAlbum);
        if(adapter != null && musicAlbum.getIsOffice() != 1) {
            adapter.setShowSelf(false);
            adapter.setImage(musicAlbum.getImage());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Android recreates fragments through this public no-argument constructor and restores the
     * album from the saved arguments.
     */
    public MusicAlbumProgramFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Because rootView is cached, everything in this block, including the listener
        // registration and the first load, runs once per fragment instance.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_story, container, false);
            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            wrvStory = (WrapRecyclerView) rootView.findViewById(R.id.wrvStory);
            wrvStory.setOverScrollMode(View.OVER_SCROLL_NEVER);
            load_more.useDefaultFooter(8);
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);

            dataList = new ArrayList<>();
            adapter = new StoryAdapter(getContext(), dataList);
            adapter.updateData(dataList);


            // The EmptyLayout covers the list and shows loading until the first response. Its
            // button shows loading again and reloads from page 1.
            emptyLayout = new EmptyLayout(getActivity(), load_more);
            emptyLayout.showLoading();
            emptyLayout.setEmptyButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emptyLayout.showLoading();
                    initData();
                }
            });

            headView = (MusicAlbumDetialHeadView) LayoutInflater.from(getActivity()).inflate(R.layout.music_album_detail_head_view, null);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            wrvStory.addHeaderView(headView);
            wrvStory.setLayoutManager(layoutManager);
            dataList = new ArrayList<>();
            adapter = new StoryAdapter(getActivity(), dataList);
            wrvStory.setAdapter(adapter);
            adapter.setOnItemClickListener(this);

            // The album is read only after the adapter exists, so the adapter branch in updateData
            // can apply.
            Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey("musicAlbum")) {
                musicAlbum = (MusicAlbum) bundle.getSerializable("musicAlbum");
                updateData(musicAlbum);
            }


            // initData calls musicAlbum.getId(), so the arguments must hold an album before this
            // point.
            initData();
            EventManager.ins().registListener(EventTag.DO_REORDER_BY, eventListener);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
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
        // The cached view is detached from its old container, because a view that still has a
        // parent cannot be added to a new one on the next onCreateView.
        if(rootView != null && rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made when rootView was built, which a recreated view reuses.
        EventManager.ins().removeListener(EventTag.DO_REORDER_BY, eventListener);
        // Cancels any pending requests made with TAG so their callbacks do not reach this fragment
        // after it is destroyed.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Only DO_REORDER_BY is handled; any other what value is ignored.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (what) {
                // play order toggled: reload with the other sort order
                case EventTag.DO_REORDER_BY:
                    // The flag flips before the reload, so true becomes false and initData then
                    // sends sort code 3.
                    isOrderByReverse = !isOrderByReverse;
                    initData();
                    break;
            }
        }
    };
    /**
     * Code 10000 with a body counts as success. The list is cleared before parsing, so a refresh
     * replaces the rows, and a response with no result list leaves it empty.
     */
    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            if (errCode == 10000 && resultValue != null) {
                if (dataList != null) {
                    dataList.clear();
                }
                StoryListResult storyResult = new Gson().fromJson(resultValue, StoryListResult.class);
                if (storyResult != null) {
                    if (storyResult.getRes() != null && storyResult.getRes().getArraylist() != null) {
                        if (storyResult.getRes().getArraylist().getResult() != null) {
                            dataList.addAll(storyResult.getRes().getArraylist().getResult());
                            adapter.notifyDataSetChanged();
                            // The header gets the total only when a result list came back.
                            headView.setData(storyResult.getTotal());
                        }
                        // pageNum takes the page number the server reports, not the one requested.
                        // For example, page 1 of 3 keeps load-more on (second argument true),
                        // while page 3 of 3 turns it off.
                        pageNum = storyResult.getRes().getArraylist().getCurrentPageNo();
                        if (pageNum != storyResult.getRes().getArraylist().getTotalPageCount()) {
                            load_more.loadMoreFinish(false, true);
                        } else {
                            load_more.loadMoreFinish(false, false);
                        }

                    }
                }
                // The empty or content view is chosen from the list size after parsing, so a
                // success with no rows shows the empty view.
                if (dataList == null || dataList.size() == 0) {
                    emptyLayout.showEmpty();
                } else {
                    emptyLayout.showContent();
                }
            } else {
                // On failure the old rows stay in dataList, and the error layout is chosen from
                // errCode.
                emptyLayout.showEmptyOrError(errCode);
                ToastUtil.showToast(errMsg);
            }

            return false;
        }
    };


    StringResponseCallback moreCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
            // Appends the next page. On failure a toast shows and pageNum is unchanged, so the
            // next load-more asks for the same page again.
            if (errCode == 10000 && resultValue != null) {
                StoryListResult storyResult = new Gson().fromJson(resultValue, StoryListResult.class);
                if (storyResult != null) {
                    if (storyResult.getRes() != null && storyResult.getRes().getArraylist() != null) {
                        if (storyResult.getRes().getArraylist().getResult() != null) {
                            // Rows are appended without clearing, and the header total is not
                            // touched on load-more.
                            dataList.addAll(storyResult.getRes().getArraylist().getResult());
                            adapter.notifyDataSetChanged();
                        }
                        pageNum = storyResult.getRes().getArraylist().getCurrentPageNo();
                        if (pageNum != storyResult.getRes().getArraylist().getTotalPageCount()) {
                            load_more.loadMoreFinish(false, true);
                        } else {
                            load_more.loadMoreFinish(false, false);
                        }
                    }
                }
            } else {
                ToastUtil.showToast(errMsg);
                load_more.loadMoreFinish(false, true);
            }

            return false;
        }
    };
    /**
     * Last page number the server reported. initData resets it to 1, and onLoadMore asks for one
     * past it.
     */
    int pageNum = 1;

    /**
     * Always asks for page 1 with AppKey.PAGE_SIZE rows, so a reorder or a retry restarts paging.
     */
    private void initData() {
        pageNum = 1;
        if (isOrderByReverse) {
            API_Discover.ins().getMusicAlbumDataList(TAG, musicAlbum.getId(), 2, pageNum, AppKey.PAGE_SIZE, refreshCallback);
        } else {
            API_Discover.ins().getMusicAlbumDataList(TAG, musicAlbum.getId(),  3, pageNum, AppKey.PAGE_SIZE, refreshCallback);
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        if (isOrderByReverse) {
            API_Discover.ins().getMusicAlbumDataList(TAG, musicAlbum.getId(), 2, pageNum + 1, AppKey.PAGE_SIZE, moreCallback);
        } else {
            API_Discover.ins().getMusicAlbumDataList(TAG,musicAlbum.getId(), 3, pageNum + 1, AppKey.PAGE_SIZE, moreCallback);
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // The whole current list and the tapped position are passed on, so the detail screen can
        // move through the loaded stories.
        StoryDetailActivity.start(getContext(), dataList, position, false);
    }
}
