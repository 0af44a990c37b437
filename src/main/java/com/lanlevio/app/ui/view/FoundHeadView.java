/*
 * Builds the header of a discovery screen from its inflated layout: a banner, a horizontal strip
 * of specials, a vertical list of at most four stories, and a grid of music albums.
 * onFinishInflate finds the views, creates the backing lists and wires each adapter and click
 * handler, so every setter must run after inflation. The setters clear and refill those lists and
 * notify the matching adapter. isPlay and currentPlayIndex, fed by setPlayData and
 * updatePlayingStated, decide whether the continuous-play button toggles playback or starts all
 * stories from the first.
 */
package com.lanlevio.app.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.application.library.runtime.event.EventManager;
import com.application.library.widget.ScrollGridView;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.HorizontalDividerItemDecoration;
import com.application.library.widget.recycle.VerticalDividerItemDecoration;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.entry.Advertisement;
import com.lanlevio.app.server.entry.MusicAlbum;
import com.lanlevio.app.server.entry.Special;
import com.lanlevio.app.server.entry.Story;
import com.lanlevio.app.ui.activity.found.AllMusicAlbumActivity;
import com.lanlevio.app.ui.activity.found.EveryDayHearDetailActivity;
import com.lanlevio.app.ui.activity.found.HotSpecialActivity;
import com.lanlevio.app.ui.activity.found.MusicAlbumDetailActivity;
import com.lanlevio.app.ui.activity.found.SpecialDetailActivity;
import com.lanlevio.app.ui.adapter.found.HotEverydayHearAdapter;
import com.lanlevio.app.ui.adapter.found.HotMusciAlbumAdapter;
import com.lanlevio.app.ui.adapter.found.SpecialSubjcetAdapter;
import com.lanlevio.app.util.ViewGT;

import java.util.ArrayList;
import java.util.List;

public class FoundHeadView extends LinearLayout implements View.OnClickListener {

    public static final String TAG = "SelectedHeadView";

    private BannerView bannerView;
    private ImageView ivContinuousPlay;

    private RelativeLayout rlMoreSpecial;
    private RelativeLayout rlMoreEverydayHear;
    private RelativeLayout rlMoreMusicAlbum;

    private WrapRecyclerView wrvSpecial;
    private WrapRecyclerView wrvEverydayHear;
    private ScrollGridView sgvMusicAlbum;

    private List<Special> specialList;
    private List<Story> storyList;
    private List<Story> fullStoryList;
    private List<MusicAlbum> musicAlbumList;

    private SpecialSubjcetAdapter specialSubjcetAdapter;
    private HotEverydayHearAdapter everydayHearAdapter;
    private HotMusciAlbumAdapter musicAlbumAdapter;
    /**
     * True while the player reports a story as playing; written by setPlayData and
     * updatePlayingStated and read when the continuous-play button is tapped.
     */
    boolean isPlay;

    /**
     * Index in fullStoryList of the story last reported as playing, or -1 when the current story
     * is not one of them or is reported in a state other than 1.
     */
    int currentPlayIndex = -1;

    public FoundHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bannerView = (BannerView) findViewById(R.id.bvAdvertisement);

        rlMoreSpecial = (RelativeLayout) findViewById(R.id.rlMoreSpecial);
        wrvSpecial = (WrapRecyclerView) findViewById(R.id.wrvSpecial);

        // The click listener below reads specialList by position, and setSpecialData refills this
        // same list in place rather than assigning a new one.
        specialList = new ArrayList<>();
        specialSubjcetAdapter = new SpecialSubjcetAdapter(getContext(), specialList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // A transparent header view nine density units wide gives the horizontal strip a leading
        // gap before the first card.
        View headerView = new View(getContext());
        // The cast applies to the product. A density of 2.75 gives a spacer of (int) 24.75 = 24 px.
        headerView.setLayoutParams(new RecyclerView.LayoutParams((int) (RT.getDensity() * 9), RecyclerView.LayoutParams.MATCH_PARENT));
        headerView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        wrvSpecial.addHeaderView(headerView);
        wrvSpecial.addFootView(new View(getContext()));
        wrvSpecial.addItemDecoration(new VerticalDividerItemDecoration.Builder(getContext())
                .color(getContext().getResources().getColor(R.color.transparent))
                .size((int) getContext().getResources().getDimension(R.dimen.splitLineWidth))
                .build());

        wrvSpecial.setLayoutManager(layoutManager);
        rlMoreSpecial.setOnClickListener(this);
        wrvSpecial.setAdapter(specialSubjcetAdapter);
        specialSubjcetAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                SpecialDetailActivity.start(getContext(), specialList.get(position), false);
            }
        });


        rlMoreEverydayHear = (RelativeLayout) findViewById(R.id.rlMoreEverydayHear);
        wrvEverydayHear = (WrapRecyclerView) findViewById(R.id.wrvEverydayHear);
        ivContinuousPlay = (ImageView) findViewById(R.id.ivContinuousPlay);

        // fullStoryList holds every story given to setEverydayStory and storyList only its first
        // four; the rows show storyList, while continuous play uses fullStoryList.
        storyList = new ArrayList<>();
        fullStoryList = new ArrayList<>();
        everydayHearAdapter = new HotEverydayHearAdapter(getContext(), storyList);

        rlMoreEverydayHear.setOnClickListener(this);
        ivContinuousPlay.setOnClickListener(this);

        LinearLayoutManager everydayHearlayoutManager = new LinearLayoutManager(getContext());
        everydayHearlayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        wrvEverydayHear.setLayoutManager(everydayHearlayoutManager);
        wrvEverydayHear.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .color(getContext().getResources().getColor(R.color.transparent))
                .size((int) getContext().getResources().getDimension(R.dimen.dimen_10))
                .build());
        wrvEverydayHear.setAdapter(everydayHearAdapter);
        everydayHearAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                // Only the visible stories, at most four, are passed, so the player gets the
                // tapped row's position within that shorter list.
                ViewGT.playStory(getContext(), storyList, position);
            }
        });


        rlMoreMusicAlbum = (RelativeLayout) findViewById(R.id.rlMoreMusicAlbum);
        sgvMusicAlbum = (ScrollGridView) findViewById(R.id.sgvMusicAlbum);

        musicAlbumList = new ArrayList<>();
        musicAlbumAdapter = new HotMusciAlbumAdapter(getContext());
        musicAlbumAdapter.setData(musicAlbumList);
        sgvMusicAlbum.setAdapter(musicAlbumAdapter);

        rlMoreMusicAlbum.setOnClickListener(this);

        sgvMusicAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes musicAlbumList directly; setMusicAlbumData refills
                // that list before notifying the grid adapter.
                MusicAlbumDetailActivity.start(getContext(), musicAlbumList.get(position), false);
            }
        });
    }

    public View getBannerView() {
        return bannerView;
    }

    @Override
    public void onClick(View v) {
        // Routes taps by view id: the three more rows open full-list screens and the play button
        // follows the playback state.
        switch (v.getId()) {
            case R.id.rlMoreSpecial:
                HotSpecialActivity.start(getContext());
                break;
            case R.id.rlMoreEverydayHear:
                EveryDayHearDetailActivity.start(getContext(), false);
                break;
            case R.id.ivContinuousPlay:
                // Event 8388612 is sent while playing, and also when the last played story is
                // from fullStoryList. Otherwise all stories play from index 0.
                if (isPlay) {
                    EventManager.ins().sendEvent(EventTag.GO_PLAY_OR_PAUSE, 0, 0, null);
                } else {
                    // currentPlayIndex stays set while a story from fullStoryList is paused.
                    if (currentPlayIndex != -1) {
                        EventManager.ins().sendEvent(EventTag.GO_PLAY_OR_PAUSE, 0, 0, null);
                    } else {
                        //连播所有故事
                        ViewGT.playStory(getContext(), fullStoryList, 0);
                    }

                }


                break;
            case R.id.rlMoreMusicAlbum:
                AllMusicAlbumActivity.start(getContext());
                break;
            default:
                break;
        }
    }

    /**
     * Passes the advertisements straight to the banner; no list in this view keeps them.
     */
    public void setData(List<Advertisement> banners) {
        bannerView.setData(banners);
    }


    /**
     * Syncs the play button and the highlighted row with the player: index picks the story in
     * dataList, and stated equal to 1 marks it as playing.
     */
    public void setPlayData(int index, List<Story> dataList, int stated) {
        // Only the upper bound is checked, so index must be non-negative; a null list or an index
        // past the end returns with all state unchanged.
        if (dataList == null || index > dataList.size() - 1) {
            return;
        }

        Story story = dataList.get(index);
        boolean isContainer = false;
        // Matches on id, not identity. Example: if the story's id equals that of fullStoryList[2]
        // and stated is 1, the button is selected, row 2 highlighted and currentPlayIndex becomes
        // 2; the same story with stated 0 breaks out unmarked and falls through to the reset
        // below.
        for (int i = 0; i < fullStoryList.size(); i++) {
            if (fullStoryList.get(i).getId().equals(story.getId())) {
                if (stated == 1) {
                    ivContinuousPlay.setSelected(true);
                    isPlay = true;
                    // i indexes fullStoryList; because storyList is its first four entries, it
                    // lines up with a visible row only when i is below 4.
                    everydayHearAdapter.setIndex(i);
                    everydayHearAdapter.notifyDataSetChanged();
                    isContainer = true;
                    currentPlayIndex = i;
                }
                break;
            }
        }

        // Reached when the story is missing from fullStoryList or not in state 1: the button and
        // highlight are cleared and currentPlayIndex returns to -1.
        if (!isContainer) {
            isPlay = false;
            currentPlayIndex = -1;
            ivContinuousPlay.setSelected(false);
            everydayHearAdapter.setIndex(-1);
            everydayHearAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets isPlay from the argument but always deselects the button and leaves currentPlayIndex
     * alone, so after a call with false a tap on the play button still sends the play-or-pause
     * event while a story index is held.
     */
    public void updatePlayingStated(boolean isPlaying) {
        this.isPlay = isPlaying;
        ivContinuousPlay.setSelected(false);
    }

    /**
     * True when any of the special or story lists is empty; musicAlbumList is not checked, so an
     * empty album grid alone gives false.
     */
    public boolean isNull() {
        return storyList.size() == 0 ||
                specialList.size() == 0 ||
                fullStoryList.size() == 0;
    }

    public void setSpecialData(List<Special> specialData) {
        // A null argument keeps the current specials; an empty list clears them.
        if (specialData != null) {
            specialList.clear();
            specialList.addAll(specialData);
            specialSubjcetAdapter.notifyDataSetChanged();
        }
    }

    public void setEverydayStory(List<Story> everyDayHearData) {
        // Null or empty input hides the play button and the more row but leaves the previous
        // stories in both lists.
        if (everyDayHearData != null && everyDayHearData.size() > 0) {
            storyList.clear();
            fullStoryList.clear();

            fullStoryList.addAll(everyDayHearData);
            // Example: six stories put six in fullStoryList and the first four in storyList; three
            // stories put all three in both.
            if (everyDayHearData.size() > 4) {
                storyList.addAll(everyDayHearData.subList(0, 4));
            } else {
                storyList.addAll(everyDayHearData);
            }

            everydayHearAdapter.notifyDataSetChanged();

            ivContinuousPlay.setVisibility(VISIBLE);
            rlMoreEverydayHear.setVisibility(VISIBLE);
        } else {
            ivContinuousPlay.setVisibility(GONE);
            rlMoreEverydayHear.setVisibility(GONE);
        }
    }

    public void setMusicAlbumData(List<MusicAlbum> musicAlbumData) {
        // A null argument keeps the current albums; otherwise the list is replaced and the grid
        // refreshed.
        if (musicAlbumData != null) {
            musicAlbumList.clear();
            musicAlbumList.addAll(musicAlbumData);

            musicAlbumAdapter.notifyDataSetChanged();
        }
    }

}
