/*
 * Builds the discover page from four blocks shown in FoundHeadView: banner ads, hot specials, a
 * daily listening list and music albums. Each load first fetches the server's block versions, and
 * updateVersions stores every changed version and marks that block. loadData then sends four
 * independent requests, each picking its cache mode from its block's mark and clearing the mark
 * once a network reply arrives. Versions and marks are kept in UserManager rather than in this
 * fragment. Playback events update the play state shown in FoundHeadView.
 */
package com.lanlevio.app.ui.fragment.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.application.library.base.BaseFragment;
import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
import com.application.library.widget.refresh.PtrClassicFrameLayout;
import com.application.library.widget.refresh.PtrDefaultHandler;
import com.application.library.widget.refresh.PtrFrameLayout;
import com.application.library.widget.refresh.PtrHandler;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.cache.CacheMode;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_Discover;
import com.lanlevio.app.server.api.API_Found;
import com.lanlevio.app.server.entry.Advertisement;
import com.lanlevio.app.server.entry.Story;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.EveryDayHearListResult;
import com.lanlevio.app.server.result.FoundCacheUpdateResult;
import com.lanlevio.app.server.result.MusicAlbumListResult;
import com.lanlevio.app.server.result.SpecialListResult;
import com.lanlevio.app.ui.view.FoundHeadView;

import java.util.List;

/**
 * 发现：轮播广告、热门专题、每日一听和音乐专辑（FoundHeadView）。
 * 服务器上某一块的版本变了，这一块先请求网络；没变时先显示缓存再请求网络。
 */
public class HomeFoundFragment extends BaseFragment implements PtrHandler {

    public static final String TAG = "HomeFoundFragment";
    private View rootView;
    private PtrClassicFrameLayout refresh_layout;
    private ScrollView svFound;
    private FoundHeadView foundHeadView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so events may arrive while no view
        // exists. The listener checks rootView to cover that case.
        EventManager.ins().registListener(EventTag.DO_REFRESH_FOUND, eventListener);
        EventManager.ins().registListener(EventTag.ON_PLAY, eventListener);
        EventManager.ins().registListener(EventTag.GET_CURRENT_PLAY, eventListener);
        EventManager.ins().registListener(EventTag.GET_PLAY_STATED, eventListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and loaded once. onDestroyView detaches the kept view so it can be
        // returned here again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_found, container, false);
            refresh_layout = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh_layout);
            svFound = (ScrollView) rootView.findViewById(R.id.svFound);
            foundHeadView = (FoundHeadView) rootView.findViewById(R.id.foundHeadView);
            refresh_layout.setPtrHandler(this);
            initData();
        }
        return rootView;
    }

    private void initData() {
        API_Discover.ins().getFoundCacheUpdateInfo(TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                // Ends the refresh animation on any reply to the version request.
                refresh_layout.refreshComplete();
                if (errCode == 10000 && resultValue != null) {
                    FoundCacheUpdateResult result = new Gson().fromJson(resultValue, FoundCacheUpdateResult.class);
                    if (result != null && result.getRes() != null && result.getRes().getHashmap() != null) {
                        updateVersions(result.getRes().getHashmap());
                    }
                }
                // Runs even when the version request fails, so the blocks still load using marks
                // left from earlier runs.
                loadData();
                return false;
            }
        });
    }

    /** A version that differs from the stored one is stored and marks its block for a network update. */
    private void updateVersions(FoundCacheUpdateResult.Res.Data data) {
        UserManager manager = UserManager.ins();
        // Each block is checked on its own. A changed banner version with an unchanged album
        // version marks only the banner block. Marks are only set here and are cleared in
        // loadData.
        if (data.getExploreBanner() != manager.getBannerVersion()) {
            manager.updateBannerVersion(data.getExploreBanner());
            manager.updateBannerUpdateState(true);
        }
        if (data.getExploreSpecial() != manager.getHotSpecialVersion()) {
            manager.updateHotSpecialVersion(data.getExploreSpecial());
            manager.updateHotSpecialUpdateState(true);
        }
        if (data.getExploreEveryMusic() != manager.getEveryMusicVersion()) {
            manager.updateEveryMusicVersion(data.getExploreEveryMusic());
            manager.updateEveryMusicUpdateState(true);
        }
        if (data.getExploreAlbum() != manager.getAlbumVersion()) {
            manager.updateAlbumVersion(data.getExploreAlbum());
            manager.updateAlbumUpdateState(true);
        }
    }

    /**
     * A marked block goes to the network first and reads the cache only if the request fails, so
     * outdated cached data is not shown. An unmarked block shows its cache first and then the
     * network reply, so its callback can run twice, the first time with formCache true.
     */
    private static CacheMode cacheMode(boolean update) {
        return update ? CacheMode.REQUEST_FAILED_READ_CACHE : CacheMode.FIRST_CACHE_THEN_REQUEST;
    }

    private void loadData() {
        final UserManager manager = UserManager.ins();
        // The four requests are independent and may return in any order. Each one touches only its
        // own block in foundHeadView and its own mark.
        API_Found.ins().getAdvertisementList(TAG, AppKey.AD_TYPE_BANNER, cacheMode(manager.getBannerUpdateState()), new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                if (errCode == 10000 && resultValue != null) {
                    // The banner reply's res.arraylist is read directly as a JSON array of ads.
                    // The other blocks parse arraylist as an object holding a result list.
                    JsonElement list = new JsonParser().parse(resultValue).getAsJsonObject().getAsJsonObject("res").get("arraylist");
                    List<Advertisement> banners = new Gson().fromJson(list, new TypeToken<List<Advertisement>>() {
                    }.getType());
                    if (banners != null) {
                        foundHeadView.setData(banners);
                    }
                    // The mark is cleared only on a network reply, so a reply served from the
                    // cache keeps the block marked for the next load.
                    if (!formCache) {
                        manager.updateBannerUpdateState(false);
                    }
                }
                return false;
            }
        });
        API_Discover.ins().getSpeciaList(TAG, 1, AppKey.PAGE_SIZE, cacheMode(manager.getHotSpecialUpdateState()), new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                if (errCode == 10000 && resultValue != null) {
                    SpecialListResult result = new Gson().fromJson(resultValue, SpecialListResult.class);
                    if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                        foundHeadView.setSpecialData(result.getRes().getArraylist().getResult());
                    }
                    if (!formCache) {
                        manager.updateHotSpecialUpdateState(false);
                    }
                }
                return false;
            }
        });
        API_Discover.ins().getHotEveryDayHearData(TAG, cacheMode(manager.getEveryMusicUpdateState()), new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                if (errCode == 10000 && resultValue != null) {
                    EveryDayHearListResult result = new Gson().fromJson(resultValue, EveryDayHearListResult.class);
                    if (result != null && result.getRes() != null && result.getRes().getEverymusic() != null) {
                        foundHeadView.setEverydayStory(result.getRes().getEverymusic().getStoryList());
                        // 标记正在播放的故事
                        EventManager.ins().sendEvent(EventTag.ON_GET_CURRENT_PLAY, 0, 0, null);
                    }
                    if (!formCache) {
                        manager.updateEveryMusicUpdateState(false);
                    }
                }
                return false;
            }
        });
        // Only the first 6 albums are requested.
        API_Discover.ins().getMusicAlbumList(TAG, 1, 6, cacheMode(manager.getAlbumUpdateState()), new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                if (errCode == 10000 && resultValue != null) {
                    MusicAlbumListResult result = new Gson().fromJson(resultValue, MusicAlbumListResult.class);
                    if (result != null && result.getRes() != null && result.getRes().getArraylist() != null) {
                        foundHeadView.setMusicAlbumData(result.getRes().getArraylist().getResult());
                    }
                    if (!formCache) {
                        manager.updateAlbumUpdateState(false);
                    }
                }
                return false;
            }
        });
    }

    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            // Events that arrive before the first onCreateView, when the views are still null, are
            // ignored.
            if (rootView == null) {
                return;
            }
            switch (what) {
                case EventTag.DO_REFRESH_FOUND:
                    // Scrolls to the top, then reloads the versions and, after them, every block.
                    svFound.scrollTo(0, 0);
                    initData();
                    break;
                case EventTag.ON_PLAY:
                    // 开始播放：向 MusicService 要当前的播放列表和位置
                    EventManager.ins().sendEvent(EventTag.ON_GET_CURRENT_PLAY, 0, 0, null);
                    break;
                case EventTag.GET_CURRENT_PLAY:
                    // Passes arg1, the story list from dataobj and arg2 to setPlayData in that
                    // order. The cast expects senders to put a List of Story in dataobj.
                    foundHeadView.setPlayData(arg1, (List<Story>) dataobj, arg2);
                    break;
                case EventTag.GET_PLAY_STATED:
                    // The cast expects a Boolean in dataobj, which is unboxed for
                    // updatePlayingStated.
                    foundHeadView.updatePlayingStated((Boolean) dataobj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-to-refresh starts only when the scroll view is at its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, svFound, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A View can have only one parent, so the kept rootView is removed from its old container
        // before it is reused.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The version request and all four block requests share TAG, so this one call cancels
        // every pending request of the page.
        OkHttpUtils.getInstance().cancelTag(TAG);
        EventManager.ins().removeListener(EventTag.DO_REFRESH_FOUND, eventListener);
        EventManager.ins().removeListener(EventTag.ON_PLAY, eventListener);
        EventManager.ins().removeListener(EventTag.GET_CURRENT_PLAY, eventListener);
        EventManager.ins().removeListener(EventTag.GET_PLAY_STATED, eventListener);
    }
}
