/*
 * Shows one daily listening list as a collapsing header over a story list, and marks the story
 * that is currently playing. initView builds the views and the adapter over dataList, and
 * registers one listener for three event tags. initData starts the fetch, and refreshCallback
 * fills dataList, updates the header and both images, then asks the event bus for the current
 * playback. Replies to that request arrive as GET_CURRENT_PLAY and move the adapter's highlight.
 * onDestroy cancels requests tagged TAG and removes all three registrations, so it has to mirror
 * initView.
 */
package com.lanlevio.app.ui.activity.found;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventListener;
import com.application.library.runtime.event.EventManager;
import com.application.library.widget.EmptyLayout;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.application.library.widget.roundimg.RoundedImageView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_Discover;
import com.lanlevio.app.server.entry.Story;
import com.lanlevio.app.server.result.EveryDayHearListResult;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.activity.MainActivity;
import com.lanlevio.app.ui.activity.StoryDetailActivity;
import com.lanlevio.app.ui.adapter.found.StoryAdapter;
import com.lanlevio.app.ui.view.EveryDayHeadDetialHeadView;
import com.lanlevio.app.util.ToastUtil;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * 每日一听详情
 */
public class EveryDayHearDetailActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Also used as the network request tag, so onDestroy can cancel the fetch that initData
     * starts.
     */
    public static final String TAG = EveryDayHearDetailActivity.class.getSimpleName();
    private AppBarLayout appbar;
    private ImageView ivBack;
    private ImageView ivReport;
    private TextView tvTitle;
    private TextView tvDesc;
    private ImageView ivBg;
    private NestedScrollView isvNsvStory;
    private WrapRecyclerView wrvStory;

    private EmptyLayout emptyLayout;
    /**
     * Starts as the serializable extra "everydayHear" and may be null. refreshCallback replaces it
     * with the everymusic block of the response and then passes it to refreshUi.
     */
    private EveryDayHearListResult.Res.Data data;
    private StoryAdapter adapter;
    /**
     * The same list instance is handed to the adapter and to StoryDetailActivity. It is cleared
     * and refilled in place, so the adapter only needs notifyDataSetChanged to show new items.
     */
    private ArrayList<Story> dataList;
    private RoundedImageView rivImage;
    private TextView tvEveryDayHearName;
    private View vLine;
    /**
     * Added as the list's header in initView and given the loaded data in refreshUi.
     */
    private EveryDayHeadDetialHeadView headView;
    /**
     * Read from the intent in initView. When true, the back key also starts MainActivity.
     */
    private boolean isFromPush = false;//默认不是从推送页面打开
    /**
     * 启动Activity入口
     */
    public static void start(Context context, boolean isFromPush) {
        Intent intent = new Intent(context, EveryDayHearDetailActivity.class);
        // The key must match the one initView reads back into isFromPush.
        intent.putExtra("is_from_push",isFromPush);
        if (isFromPush) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context
            // that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//启动App
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_everyday_hear_detail;
    }

    @Override
    public void initView() {
        appbar = (AppBarLayout) findViewById(R.id.appbar);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivReport = (ImageView) findViewById(R.id.ivReport);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        ivBg = (ImageView) findViewById(R.id.ivBg);
        rivImage = (RoundedImageView) findViewById(R.id.rivImage);
        tvEveryDayHearName = (TextView) findViewById(R.id.tvEveryDayHearName);
        vLine = findViewById(R.id.vLine);

        ivBack.setOnClickListener(this);
        ivReport.setOnClickListener(this);
        rivImage.setOnClickListener(this);
        data = (EveryDayHearListResult.Res.Data) getIntent().getSerializableExtra("everydayHear");

        isFromPush = getIntent().getBooleanExtra("is_from_push",false);

        isvNsvStory = (NestedScrollView) findViewById(R.id.isvNsvStory);
        wrvStory = (WrapRecyclerView) findViewById(R.id.wrvStory);
        wrvStory.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Wraps the scroll view and stays in the loading state until refreshCallback switches it
        // to content, empty or error.
        emptyLayout = new EmptyLayout(this, isvNsvStory);
        emptyLayout.showLoading();

        // The field has no initializer, so on the first initView this always creates the list
        // before the adapter takes it.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        wrvStory.setLayoutManager(layoutManager);
        // Nested scrolling is off, so the outer NestedScrollView does the scrolling and the list
        // is auto-measured to its full height inside it.
        wrvStory.setHasFixedSize(true);
        wrvStory.setNestedScrollingEnabled(false);

        adapter = new StoryAdapter(this, dataList);
        headView = (EveryDayHeadDetialHeadView) LayoutInflater.from(this).inflate(R.layout.everyday_hear_detail_head_view, null);
        // The header is added before setAdapter, so the header is in place when the adapter is
        // attached.
        wrvStory.addHeaderView(headView);
        adapter.setOnItemClickListener(this);
        wrvStory.setAdapter(adapter);

        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when fully expanded and goes down to minus
                // getTotalScrollRange when fully collapsed.
                if (verticalOffset == 0) {//完全展开状态
                    ivBack.setImageResource(R.drawable.ic_back_white);
                    ivReport.setImageResource(R.drawable.ic_more_white);
                    tvTitle.setVisibility(View.GONE);
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {//完全折叠
                    vLine.setVisibility(View.VISIBLE);
                    //折叠
                    ivBack.setImageResource(R.drawable.ic_back_black);
                    ivReport.setImageResource(R.drawable.ic_more);
                    tvTitle.setVisibility(View.VISIBLE);
                } else {//中间过程
                    vLine.setVisibility(View.GONE);
                    tvTitle.setVisibility(View.GONE);
                }

                // Runs after the branch above and overrides its title visibility and back icon.
                // Example: a range of 300 and an offset of -240 give 0.8, which is above 0.7, so
                // the title shows with the black back icon even in the middle state. At offset 0
                // the result is 0, so the title is hidden and the icon is white.
                int maxScroll = appBarLayout.getTotalScrollRange();
                float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
                if (percentage > 0.7f) {
                    tvTitle.setVisibility(View.VISIBLE);
                    ivBack.setImageResource(R.drawable.ic_back_black);
                } else {
                    tvTitle.setVisibility(View.GONE);
                    ivBack.setImageResource(R.drawable.ic_back_white);
                }
            }
        });

        // One listener serves all three tags and tells them apart by the what value in
        // handleMessage.
        EventManager.ins().registListener(EventTag.DO_PLAY_ALL_AND_INTO, eventListener);
        EventManager.ins().registListener(EventTag.GET_CURRENT_PLAY, eventListener);
        EventManager.ins().registListener(EventTag.ON_PLAY, eventListener);
    }

    @Override
    public void initData() {
        //获取每日一听数据
        API_Discover.ins().getEveryDayHearList(TAG, refreshCallback);
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // Ignores positions past the end of dataList. With 5 stories, only positions 0 to 4 open
        // the detail screen, which receives the whole list and the clicked index.
        if (dataList != null && position <= dataList.size() - 1) {
            StoryDetailActivity.start(this, dataList, position, false);
        }
    }

    /**
     * 刷新ui
     *
     * @param data
     */
    private void refreshUi(EveryDayHearListResult.Res.Data data) {
        // A null argument leaves every view unchanged, and an empty title or name keeps the text
        // those views already had.
        if (data != null) {
            if (!TextUtils.isEmpty(data.getTitle())) {
                tvDesc.setText(data.getTitle());
                tvTitle.setText(data.getTitle());
            }
            if (!TextUtils.isEmpty(data.getName())) {
                tvEveryDayHearName.setText(data.getName());
            }

            headView.setData(data);
            // The same image is loaded twice: plain into rivImage, and blurred with radius 18 into
            // the background. If a load fails, a solid color drawable is shown instead.
            Glide.with(this).load(data.getImage()).error(new ColorDrawable(Color.parseColor("#eeeeee"))).into(rivImage);
            Glide.with(this).load(data.getImage()).error(new ColorDrawable(Color.parseColor("#eeeeee")))
                    .bitmapTransform(new BlurTransformation(this, 18)).into(ivBg);
        }

    }

    EventListener eventListener = new EventListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            switch (what) {
                case EventTag.DO_PLAY_ALL_AND_INTO://打开第一个故事详情
                    // Opens the detail screen at index 0 of the currently loaded list.
                    StoryDetailActivity.start(EveryDayHearDetailActivity.this,dataList,0,false);
                    break;
                case EventTag.ON_PLAY:
                    // Sends the same current-play request that the load callback and onResume
                    // send.
                    EventManager.ins().sendEvent(EventTag.ON_GET_CURRENT_PLAY, 0, 0, null);
                    break;
                case EventTag.GET_CURRENT_PLAY://标记当前播放的故事
                    // arg1 is an index into the player's list carried in dataobj, and arg2 is a
                    // state; only state 1 moves the highlight. Example: the player list is [A,B,C]
                    // with index 1, so B is taken. If B's id matches dataList item 3, the adapter
                    // index becomes 3.
                    int index = arg1;
                    int stated = arg2;
                    ArrayList<Story> storyList = (ArrayList<Story>) dataobj;
                    // An empty player list is skipped. The search stops at the first id match, and
                    // a story with no match changes nothing.
                    if (storyList.size() != 0) {
                        Story story = storyList.get(index);
                        for (int i = 0; i < dataList.size(); i++) {
                            if (dataList.get(i).getId().equals(story.getId())) {
                                if (stated == 1) {
                                    adapter.setIndex(i);
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * 刷新数据
     */
    StringResponseCallback refreshCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String resultValue, int errcode, String errMsg, int id, boolean fromcache) {
            // 10000 is the only success code. Any other code, or a null body, shows the error view
            // and a toast with errMsg.
            if (errcode == 10000 && resultValue != null) {
                // Old items are cleared before parsing, so a response without a story list leaves
                // the screen empty rather than stale.
                if (dataList != null)
                    dataList.clear();
                Gson gson = new Gson();
                EveryDayHearListResult result = gson.fromJson(resultValue, EveryDayHearListResult.class);
                if (result != null && result.getRes() != null && result.getRes().getEverymusic() != null && result.getRes().getEverymusic().getStoryList() != null) {
                    if (result.getRes().getEverymusic().getStoryList() != null) {
                        dataList.addAll(result.getRes().getEverymusic().getStoryList());
                        adapter.notifyDataSetChanged();
                        // From here on, data holds the freshly loaded block rather than the intent
                        // extra.
                        data = result.getRes().getEverymusic();// 最基本的data
                        refreshUi(data);
                        // Sent only after dataList is filled, so the reply can match ids against
                        // the new stories.
                        EventManager.ins().sendEvent(EventTag.ON_GET_CURRENT_PLAY, 0, 0, null);
                        emptyLayout.showContent();
                    } else {
                        emptyLayout.showEmpty();
                    }
                } else {
                    emptyLayout.showEmpty();
                }
            } else {
                emptyLayout.showError();
                ToastUtil.showToast(errMsg);
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume asks again, so the highlight reflects playback that changed while this
        // screen was hidden.
        EventManager.ins().sendEvent(EventTag.ON_GET_CURRENT_PLAY, 0, 0, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any pending request tagged TAG, so a late reply is not delivered into a
        // destroyed activity.
        OkHttpUtils.getInstance().cancelTag(TAG);
        // Each removal matches a registration in initView; a tag left registered would keep this
        // listener, and so this activity, referenced by the event manager.
        EventManager.ins().removeListener(EventTag.DO_PLAY_ALL_AND_INTO, eventListener);
        EventManager.ins().removeListener(EventTag.GET_CURRENT_PLAY, eventListener);
        EventManager.ins().removeListener(EventTag.ON_PLAY, eventListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs only for the back key. The default handling still follows.
        if (isFromPush && keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }
}
