/*
 * Bottom sheet, 70% of screen height, that lists stories through PlayListAdapter and highlights
 * the current index. Tapping a row posts GO_INDEX with that position and moves the highlight. The
 * sheet stays open, so the list can be used again. Only the close icon, an outside tap or back
 * closes it. show() and the overridden dismiss() dim and restore the host Activity window's alpha.
 */
package com.lanlevio.app.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.application.library.runtime.event.EventManager;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.entry.Story;
import com.lanlevio.app.ui.adapter.found.PlayListAdapter;

import java.util.List;

public class StoryListPop extends PopupWindow implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener {
    private WrapRecyclerView wrvPlayList;
    private PlayListAdapter adapter;
    private ImageView ivClose;
    private TextView tvTitle;
    private List<Story> storyList;
    /**
     * Highlighted row; the constructor replaces the default 0, and item taps update it.
     */
    private int currentIndex = 0;

    public StoryListPop(Context context, List<Story> storyList, int index) {
        // mContext must be set before initView, which uses it for the layout manager and the
        // adapter.
        this.mContext = context;
        this.storyList = storyList;
        this.currentIndex = index;
        //设置PopupWindow的View
        this.setWidth(RT.getScreenWidth());
        // Truncated to int: on a 1920-pixel-tall screen, 1920 * 0.7 = 1344 pixels.
        this.setHeight((int) (RT.getScreenHeight() * 0.7));
        //设置PopupWindow可触摸
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        //设置PopupWindow的背景
        this.setBackgroundDrawable(new ColorDrawable());

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.popup_story_list, null);
        this.setContentView(view);
        initView(view);
        // With a null list the title keeps its layout text. With 12 stories, "12" is formatted
        // into playListTitle.
        if (storyList != null) {
            tvTitle.setText(context.getString(R.string.playListTitle, String.valueOf(storyList.size())));
        }
    }

    private void initView(View view) {
        wrvPlayList = view.findViewById(R.id.wrvPlayList);
        wrvPlayList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        wrvPlayList.setLayoutManager(layoutManager);
        // setHasFixedSize tells RecyclerView that item changes do not resize the list view itself.
        wrvPlayList.setHasFixedSize(true);
        wrvPlayList.setNestedScrollingEnabled(false);
        adapter = new PlayListAdapter(mContext, storyList);
        adapter.setOnItemClickListener(this);
        wrvPlayList.setAdapter(adapter);
        adapter.setCurrentIndex(currentIndex);
        // tvTitle is found in initView, which is why the constructor can set the title only after
        // calling it.
        tvTitle = view.findViewById(R.id.tvTitle);
        ivClose = view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
    }

    private Context mContext;

    @Override
    public void onItemClick(View view, int position, long time) {
        // The event is posted before the local highlight moves. notifyDataSetChanged rebinds every
        // row, so both the old and the new highlighted rows refresh.
        EventManager.ins().sendEvent(EventTag.GO_INDEX, 0, 0, position);
        currentIndex = position;
        adapter.setCurrentIndex(position);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                this.dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        backgroundAlpha(1f);
    }

    /**
     * 显示 popupWindow
     */
    public void show(View view) {
        if (!isShowing()) {
            // Anchored at the bottom of the parent's window; dims the host only when the sheet
            // actually opens.
            showAtLocation(view, Gravity.BOTTOM, 0, 0);
            backgroundAlpha(0.5f);
        }
    }


    /**
     * 设置背景颜色变化
     */
    public void backgroundAlpha(float bgAlpha) {
        // Requires an Activity Context. The alpha set in show is reset by dismiss.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

}
