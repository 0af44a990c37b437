/*
 * Pages through a list of pictures full screen and, when the caller allows it, deletes the current
 * one. The list comes from the intent, the pager adapter builds each page from it, and page
 * changes and deletions refresh the index counter. A deletion removes the picture here and sends
 * its old position by event, so the sender can drop it from its own list. Deleting the last
 * picture closes the screen.
 */
package com.lanlevio.app.ui.widget.imagepick.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.library.runtime.event.EventManager;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.ui.activity.BaseActivity;
import com.lanlevio.app.ui.widget.imagepick.bean.ImageItem;
import com.lanlevio.app.util.BitmapLoader;

import java.util.ArrayList;

/**
 * 全屏查看图片（extra_image_items，从selected_image_position开始）；isDelete时可删除当前图片，
 * 删除后以事件7340034发出它的位置
 */
public class ImagePreviewTopicActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Owned by this screen once read from the extra; deletions change it, and the adapter reads it
     * for every page.
     */
    private ArrayList<ImageItem> images;
    private ViewPager vpImage;
    private TextView tvIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_preview;
    }

    @Override
    public void initView() {
        images = (ArrayList<ImageItem>) getIntent().getSerializableExtra("extra_image_items");
        if (images == null) {
            images = new ArrayList<>();
        }
        vpImage = (ViewPager) findViewById(R.id.vpImage);
        tvIndex = (TextView) findViewById(R.id.tvIndex);
        View tvDelete = findViewById(R.id.tvDelete);
        findViewById(R.id.ibBack).setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvDelete.setVisibility(getIntent().getBooleanExtra("isDelete", false) ? View.VISIBLE : View.GONE);
        vpImage.setAdapter(new ImagePagerAdapter());
        vpImage.addOnPageChangeListener(this);
        // false jumps without animation; the pager clamps a position beyond the end of the list.
        vpImage.setCurrentItem(getIntent().getIntExtra("selected_image_position", 0), false);
        updateIndex();
    }

    @Override
    public void initData() {
    }

    private void updateIndex() {
        // The counter is one-based for display: page index 2 of 5 pictures shows 3/5.
        tvIndex.setText((vpImage.getCurrentItem() + 1) + "/" + images.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                finish();
                break;
            case R.id.tvDelete: {
                int position = vpImage.getCurrentItem();
                // The index is read before removal, so the event carries the position the picture
                // had in the list the caller sent.
                images.remove(position);
                EventManager.ins().sendEvent(EventTag.DELETE_ABLUM, 0, 0, Integer.valueOf(position));
                if (images.isEmpty()) {
                    finish();
                } else {
                    // After index 2 of 5 is deleted, the pager stays on index 2, which now holds
                    // the next picture, and the counter shows 3/4.
                    vpImage.getAdapter().notifyDataSetChanged();
                    updateIndex();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateIndex();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePreviewTopicActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageItem item = images.get(position);
            // Server pictures load by url and local ones by file path.
            if (item.isFromNet) {
                BitmapLoader.ins().loadImage(item.url, imageView);
            } else {
                BitmapLoader.ins().loadLocalImage(item.path, imageView);
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged; otherwise
            // the deleted picture's view would stay on screen.
            return POSITION_NONE;
        }
    }
}
