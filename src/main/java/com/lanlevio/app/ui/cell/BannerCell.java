/*
 * Binds one Advertisement as a banner image. It resizes itself to the full screen width with a
 * fixed height ratio and loads the advertisement's image into the banner view found after
 * inflation.
 */
package com.lanlevio.app.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.application.library.widget.RatioImageView;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.server.entry.Advertisement;
import com.lanlevio.app.util.BitmapLoader;

public class BannerCell extends RelativeLayout implements ListCell {

	private RatioImageView iv_banner;
	
	public BannerCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		iv_banner = (RatioImageView) findViewById(R.id.iv_banner);

	}

	@Override
	public void onGetData(Object data, int position, BaseAdapter adapter) {
		// Null data leaves the cell's size and image as they were.
		if(data != null) {
			// The height is 0.4667 of the screen width, truncated to an int; a 1080-pixel-wide
			// screen gives 504.
			this.setLayoutParams(new Gallery.LayoutParams(RT.getScreenWidth(), (int) (RT.getScreenWidth()*0.4667)));
			Advertisement banner = (Advertisement) data;

			BitmapLoader.ins().loadImage(banner.getImage(), iv_banner);
		}
	}

}
