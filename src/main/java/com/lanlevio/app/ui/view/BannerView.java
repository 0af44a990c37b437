/*
 * Shows a looping gallery of advertisements with a sliding position indicator. setData builds a
 * TickerAdapter that reports Integer.MAX_VALUE items for two or more ads and maps each position
 * back to an ad by modulo. It then starts the gallery mid-range on a multiple of the ad count, so
 * the first ad shows and scrolling can go far either way. onItemSelected keeps the indicator in
 * step and jumps back to the middle if position 0 is reached. Taps hand the ad to ViewGT.
 */
package com.lanlevio.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.application.library.base.LSAdapter;
import com.application.library.widget.DMGallery;
import com.application.library.widget.SlidingIndicator;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.server.entry.Advertisement;
import com.lanlevio.app.ui.cell.BannerCell;
import com.lanlevio.app.util.ViewGT;

import java.util.Collections;
import java.util.List;

/**
 * <p class="note">:轮播图</p>
 */
public class BannerView extends RelativeLayout implements AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener{

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        gallery = (DMGallery) findViewById(R.id.gallery);
        indicator = (SlidingIndicator)findViewById(R.id.indicator);
        rl_head = (RelativeLayout) findViewById(R.id.rl_head);
        gallery.setOnItemSelectedListener(this);
        gallery.setOnItemClickListener(this);
    }

    private DMGallery gallery;
    private SlidingIndicator indicator;
    private TickerAdapter mAdapter;
    /**
     * Ad list as passed to setData. It stays null when null was passed, because the empty-list
     * substitute only replaces the parameter, which is why onItemSelected checks it.
     */
    private List<Advertisement> banners;
    private RelativeLayout  rl_head;
    /*** 设置轮播图数据*/
    @SuppressWarnings("all")
    public void setData(List<Advertisement> banners) {
        this.banners = banners;
        if (this.banners == null || this.banners.size () <= 0) {
            // With no ads, the header is sized to the screen width by 0.4667 of that width; e.g. a
            // 1080 px screen gives 1080 by 504.
            rl_head.setLayoutParams(new RelativeLayout.LayoutParams(RT.getScreenWidth(), (int) (RT.getScreenWidth() * 0.4667)));
        }
        if (banners == null) {
            banners = Collections.emptyList();
        }
        mAdapter =  new TickerAdapter();
        mAdapter.setData(banners);
        indicator.setCount(banners.size());
        indicator.onItemSelect(0);
        gallery.setAdapter(mAdapter);
        gallery.setSelection(0);
        int pos = 0;
        if(banners.size () > 1){
            // The start is Integer.MAX_VALUE/2 = 1073741823, rounded up to a multiple of the ad
            // count so it maps to the first ad. With 2 ads it becomes 1073741824; with 3 it stays
            // as is.
            pos = Integer.MAX_VALUE/2;
            while(pos % banners.size () != 0){
                pos++;
            }
            indicator.setVisibility(View.VISIBLE);
        }else{
            // A single ad gives a one-item adapter, so the indicator is made invisible but keeps
            // its space.
            indicator.setVisibility(View.INVISIBLE);

        }
        gallery.setSelection(pos);
        // This guard avoids a modulo by zero when the list is empty.
        if(banners.size()!= 0)
            indicator.onItemSelect(pos % banners.size ());
        }


    @Override
    public boolean hasFocusable() {
        // Always reports no focusable content, whatever the children are.
        return false;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         // The adapter resolves the virtual position to a real ad by modulo, and returns null only
         // when there are no ads.
         Advertisement advertisement = (Advertisement) parent.getAdapter().getItem(position);
         if(null != advertisement)
                ViewGT.processAdvertisement(getContext(), advertisement);

    }


    /*** 隐藏*/
    public  void hide(){
        rl_head.setVisibility(GONE);
    }
    /*** 显示*/
    public  void show(){
        rl_head.setVisibility(VISIBLE);
    }
    /*** 启动轮播*/
    public void startLoop(){
            // The loop methods check gallery for null because it is bound only in onFinishInflate.
            if(gallery != null)
                gallery.startLoop();
    }
    /*** 停止轮播*/
    public void stopLoop(){
            if(gallery != null)
                gallery.removeLoop();
    }
    /*** 设置是否轮播*/
    public void setLoop(boolean isLoop){
        if(gallery != null)
            gallery.setLoop(isLoop);
    }


    class TickerAdapter extends LSAdapter<Advertisement> {
        @Override
        public int getCount() {
            // Returns 0 for no data, 1 for a single ad, and Integer.MAX_VALUE for two or more, so
            // the gallery appears endless.
            return data!= null && data.size () != 0 ? (data.size() == 1 ? 1 : Integer.MAX_VALUE) : 0;
        }

        @Override
        public Advertisement getItem(int position) {
            // For example, with 3 ads, position 1073741825 gives index 2.
            return data!=null && data.size() > 0 ? data.get(position % data.size()) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, and only BannerCell instances get bound with the ad,
            // position and this adapter.
            if (convertView == null) {
                convertView = View.inflate(BannerView.this.getContext(), R.layout.cell_banner, null);
            }
            if (convertView instanceof BannerCell){
                ((BannerCell)convertView).onGetData(getItem(position), position, this);
            }
            return convertView;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(banners !=null){
            // If scrolling reaches position 0 with several ads, the selection jumps back to the
            // same middle multiple that setData uses.
            if (position == 0 &&  banners.size () > 1) {
                int pos = Integer.MAX_VALUE/2;
                while(pos % banners.size () != 0){
                    pos++;
                }
                gallery.setSelection(pos);
            }
            if(banners.size () > 0){
                // The indicator gets the real index; e.g. position 1073741826 with 2 ads gives 0.
                int p = position % banners.size();
                indicator.onItemSelect(p);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
