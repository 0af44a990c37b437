/*
 * Shows one music album. The MusicAlbum passed in the intent fills the header, a blurred backdrop
 * and two tab fragments at once. initData then requests the full album, and a parsed reply is
 * pushed into refreshUi and into both fragments through updateData. The app bar's collapse offset
 * switches the toolbar icons, divider and small title between a light, over-image look and a dark,
 * collapsed look. The detail request is sent under TAG so onDestroy can cancel it, and after a
 * push launch the back key first brings MainActivity forward.
 */
package com.lanlevio.app.ui.activity.found;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.library.log.DLOG;
import com.application.library.net.StringResponseCallback;
import com.application.library.widget.roundimg.RoundedImageView;
import com.application.library.widget.smarttab.SmartTabLayout;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lanlevio.app.R;
import com.lanlevio.app.server.api.API_Discover;
import com.lanlevio.app.server.entry.MusicAlbum;
import com.lanlevio.app.server.result.MusicAlbumDetailResult;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.activity.MainActivity;
import com.lanlevio.app.ui.adapter.TabAdapter;
import com.lanlevio.app.ui.fragment.found.MusicAlbumProgramFragment;
import com.lanlevio.app.ui.fragment.found.MusicDetailInfoFragment;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Desc: 更多 - 专辑详情页
 */
public class MusicAlbumDetailActivity extends BaseActivity {
    /**
     * Also the tag given to the detail request and cancelled in onDestroy.
     */
    public static final String TAG = "MusicAlbumDetailActivity";

    private AppBarLayout appbar;
    /**
     * 返回
     */
    private ImageView ivBack;
    /**
     * 举报
     */
    private ImageView ivReport;
    /**
     * 标题
     */
    private TextView tvTitle;
    /**
     * 专辑名
     */
    private TextView tvMusicAlbumTitle;
    /**
     * 背景
     */
    private ImageView ivBg;
    /**
     * 专辑图片
     */
    private RoundedImageView rivImage;
    /**
     * 播放数
     */
    private TextView tvPlayCount;
    private View vLine;

    private SmartTabLayout tab_layout;
    private TabAdapter pageAdapter;

    private ViewPager vpMusicAlbum;
    /**
     * 专辑详情数据Fragment
     */
    MusicDetailInfoFragment musicDetailInfoFragment;
    /**
     * 专辑节目 Fragment
     */
    MusicAlbumProgramFragment musicAlbumProgramFragment;

    /**
     * Read from the "is_from_push" extra in initView; only onKeyDown uses it.
     */
    private boolean isFromPush = false;
    /**
     * Starts as the intent's album and is replaced by the server's album after a parsed detail
     * reply.
     */
    private MusicAlbum data;

    /**
     * Writes the "data" and "is_from_push" extras that initView reads back; a push start adds
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an Activity.
     */
    public static void start(Context context, MusicAlbum data, boolean isFromPush) {
        Intent starter = new Intent(context, MusicAlbumDetailActivity.class);
        starter.putExtra("is_from_push", isFromPush);
        starter.putExtra("data", data);
        if (isFromPush) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_album_detail;
    }

    @Override
    public void initView() {
        appbar = findViewById(R.id.appbar);
        ivBack = findViewById(R.id.ivBack);
        ivReport = findViewById(R.id.ivReport);
        tvTitle = findViewById(R.id.tvTitle);
        tvMusicAlbumTitle = findViewById(R.id.tvMusicAlbumTitle);
        ivBg = findViewById(R.id.ivBg);
        rivImage = findViewById(R.id.rivImage);
        tvPlayCount = findViewById(R.id.tvPlayCount);
        vLine = findViewById(R.id.vLine);

        ivBack.setOnClickListener(this);
        ivReport.setOnClickListener(this);

        tab_layout = findViewById(R.id.tab_layout);
        vpMusicAlbum = findViewById(R.id.vpMusicAlbum);

        // The intent album drives the first render and the fragments' initial data before any
        // network reply; it may be null, and refreshUi and initData both skip their work in that
        // case.
        data = (MusicAlbum) getIntent().getSerializableExtra("data");
        isFromPush = getIntent().getBooleanExtra("is_from_push", false);

        musicDetailInfoFragment = MusicDetailInfoFragment.newInstance(data);
        musicAlbumProgramFragment = MusicAlbumProgramFragment.newInstance(data);
        pageAdapter = new TabAdapter(getSupportFragmentManager());
        pageAdapter.addFragment(musicDetailInfoFragment, getString(R.string.musicAlbumDetail));
        pageAdapter.addFragment(musicAlbumProgramFragment, getString(R.string.musicAlbumProgram));
        // A limit of 2 with two pages keeps both fragments attached while either tab is shown.
        vpMusicAlbum.setOffscreenPageLimit(2);
        vpMusicAlbum.setAdapter(pageAdapter);
        // Index 1 is the program tab, the second fragment added, so the screen opens there.
        vpMusicAlbum.setCurrentItem(1);
        tab_layout.setViewPager(vpMusicAlbum);


        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is fully expanded and grows negative as it
                // collapses, down to minus the total scroll range.
                if (verticalOffset == 0) {
                    ivBack.setImageResource(R.drawable.ic_back_white);
                    ivReport.setImageResource(R.drawable.ic_more_white);
                    tvTitle.setVisibility(View.GONE);
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    vLine.setVisibility(View.VISIBLE);
                    ivBack.setImageResource(R.drawable.ic_back_black);
                    ivReport.setImageResource(R.drawable.ic_more);
                    tvTitle.setVisibility(View.VISIBLE);
                } else {
                    vLine.setVisibility(View.GONE);
                    tvTitle.setVisibility(View.GONE);
                }

                /** 折叠超过70%时显示标题 */
                int maxScroll = appBarLayout.getTotalScrollRange();
                // This check runs after the block above, so it decides tvTitle and the back icon
                // on every call; from the first block only the divider and report icon survive.
                // Example: range 400 and offset -300 give 0.75, so the title shows with the black
                // back icon; offset -200 gives 0.5, so it hides with the white icon. A range of 0
                // at offset 0 gives NaN, which fails the comparison, so the title stays hidden.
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
        // First render from the intent album; a detail reply renders again.
        refreshUi(data);
    }

    @Override
    public void initData() {
        // No request is sent without an album id, and the screen then keeps only the intent data.
        if (data != null && !TextUtils.isEmpty(data.getId())) {
            API_Discover.ins().getMusicAlbumDetailData(TAG,data.getId(), detailCallback);
        }
    }

    StringResponseCallback detailCallback = new StringResponseCallback() {
        @Override
        public boolean onStringResponse(String result, int errcode, String message, int position, boolean isCache) {
            // Only errcode 10000 with a non-null body is parsed; anything else just logs the
            // server message and the screen keeps what it shows.
            if (errcode == 10000 && result != null) {
                MusicAlbumDetailResult detailResult = new Gson().fromJson(result, MusicAlbumDetailResult.class);

                if(detailResult != null && detailResult.getRes() != null
                        && detailResult.getRes().getAlbum() != null && detailResult.getRes().getAlbum()!= null){
                    // The same reply album goes to data, the header and both fragments, so the
                    // header and the tabs show the same album.
                    data = detailResult.getRes().getAlbum();
                    refreshUi(data);
                    musicDetailInfoFragment.updateData(data);
                    musicAlbumProgramFragment.updateData(data);
                }
            } else {
                DLOG.e(TAG, message);
            }

            return false;
        }
    };

    /**
     * The name overwrites the titles only when non-empty, so an empty name leaves the previous
     * text; the play count is always rewritten through the R.string.playCount format.
     */
    private void refreshUi(MusicAlbum data) {
        if (data != null) {
            if (!TextUtils.isEmpty(data.getName())) {
                tvMusicAlbumTitle.setText(data.getName());
                tvTitle.setText(data.getName());
            }
            tvPlayCount.setText(getString(R.string.playCount, String.valueOf(data.getPlayCount())));

            // The same image is loaded twice: sharp into rivImage and blurred with radius 18 into
            // ivBg; a failed load shows a flat #eeeeee colour in each.
            Glide.with(this).load(data.getImage()).error(new ColorDrawable(Color.parseColor("#eeeeee"))).into(rivImage);

            Glide.with(this).load(data.getImage()).error(new ColorDrawable(Color.parseColor("#eeeeee")))
                    .bitmapTransform(new BlurTransformation(this, 18)).into(ivBg);
        }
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
        // Cancels requests sent under TAG, including a pending detail request.
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When opened from a push, the back key brings up MainActivity with CLEAR_TOP before the
        // default key handling, so leaving this screen lands on the main screen.
        if (isFromPush && keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Only ivBack is handled; ivReport gets this listener in initView, but its clicks do
        // nothing here.
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

}
