/*
 * Shows a bottom popup sheet that shares one piece of content to social platforms and also offers
 * content actions such as report, delete, edit, font and copy link. Callers first load the share
 * fields with shareWeb, shareWebWithBitmap or setShareInfo. A tap on a platform tile runs onClick,
 * then initShareInfo picks that platform's image and description, and UMShareUtil sends the share;
 * its callbacks land in shareListener. Action tiles instead post an EventManager event and close
 * the sheet. Showing the sheet dims the activity window to half alpha, and dismiss restores it.
 */
package com.lanlevio.app.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.library.dialog.LoadingDialog;
import com.application.library.log.DLOG;
import com.application.library.runtime.event.EventManager;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_Statistics;
import com.lanlevio.app.util.BitmapLoader;
import com.lanlevio.app.util.ToastUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

/**
 * One instance serves one content item: the share fields persist between clicks, and onClick may
 * overwrite title, targetUrl, desc, imageUrl and shareBitmap.
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {

	private Activity activity;
	private RelativeLayout rl_sina;// 新浪微博
	private RelativeLayout rl_wechat;// 微信好友
	private RelativeLayout rl_wechat_circle;// 微信朋友圈
	private RelativeLayout rl_qq;
	private RelativeLayout rl_qzone;
	private RelativeLayout rl_copy_link;// 复制链接
	private TextView tvCancel;
	private RelativeLayout rl_font;
	private RelativeLayout rlReport;
	private RelativeLayout rlDelete;
	private RelativeLayout rlEdit;

    private LinearLayout ll_bottom_action;
    private View vLine;

	private RelativeLayout rlDeleteTwo;
	private RelativeLayout rlAction;

	private ShareType shareType;
	private String title;
	private String desc;
	private String descSina;
	private String descWX;
	private String imageUrl;
	private String targetUrl;
	private String videoUrl;
	
	private UMShareUtil shareUtil;
	/**
	 * When this is non-null at share time, the bitmap overload of shareWeb is used and imageUrl is
	 * ignored.
	 */
	private Bitmap shareBitmap = null;
	/**
	 * The two sized bitmaps are filled asynchronously by setShareInfo's loaders. They stay null
	 * until those loads complete.
	 */
	private Bitmap shareBigBitmap = null;
	private Bitmap shareSmallBitmap = null;

	/**
	 * Both are null unless setShareInfo ran, and initShareInfo treats that case as "no
	 * per-platform images".
	 */
	private String smallImageUrl;
	private String bigImageUrl;

	private OnShareSuccessListener successListener;
	/**
	 * Shown when a share starts and closed on any share result, or by the three-second fallback in
	 * onStart.
	 */
	private LoadingDialog dialog;

	private ShareFrom shareFrom;

	public CustomShareBoard(Activity activity , ShareFrom shareFrom) {
		super(activity);

		this.activity = activity;

		this.shareFrom = shareFrom;
		// Field initializers run after super(activity) returns and before this body continues, so
		// shareListener is already assigned when passed here.
		shareUtil = new UMShareUtil(activity, shareListener);

		dialog = new LoadingDialog(activity);
		dialog.setContent("");
	
		// shareFrom must be set before this call because initView branches on it to show or hide
		// the bottom action row.
		initView(activity);
	}

	private void initView(Context context) {

		View contentView = LayoutInflater.from(context).inflate(
				R.layout.share_custom_board, null);

		
		vLine = contentView.findViewById(R.id.vLine);
       	ll_bottom_action = (LinearLayout)contentView.findViewById(R.id.ll_bottom_action);
		rl_sina = (RelativeLayout) contentView.findViewById(R.id.rl_sina);
		rl_wechat = (RelativeLayout) contentView.findViewById(R.id.rl_wechat);
		rl_wechat_circle = (RelativeLayout) contentView
				.findViewById(R.id.rl_wechat_circle);
		rl_qq = (RelativeLayout) contentView.findViewById(R.id.rl_qq);
		rl_qzone = (RelativeLayout) contentView.findViewById(R.id.rl_qzone);
		rl_copy_link = (RelativeLayout) contentView
				.findViewById(R.id.rl_copy_link);
		rlAction = (RelativeLayout) contentView.findViewById(R.id.rlAction);
		rlReport = (RelativeLayout) contentView.findViewById(R.id.rlReport);
		rlDelete = (RelativeLayout) contentView.findViewById(R.id.rlDelete);
		rlEdit = (RelativeLayout) contentView.findViewById(R.id.rlEdit);
		rl_font = (RelativeLayout)contentView.findViewById(R.id.rl_font);
		rlDeleteTwo = (RelativeLayout) contentView.findViewById(R.id.rlDeleteTwo);

		tvCancel = (TextView) contentView.findViewById(R.id.tvCancel);

		rl_font.setOnClickListener(this);
		rlDeleteTwo.setOnClickListener(this);
		rlEdit.setOnClickListener(this);
		rl_sina.setOnClickListener(this);
		rl_wechat.setOnClickListener(this);
		rl_wechat_circle.setOnClickListener(this);
		rl_qq.setOnClickListener(this);
		rl_qzone.setOnClickListener(this);
		rl_copy_link.setOnClickListener(this);
		rlReport.setOnClickListener(this);
		rlDelete.setOnClickListener(this);
		tvCancel.setOnClickListener(this);

		this.setContentView(contentView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable plus a non-null background drawable lets the PopupWindow close on outside
		// touches and on the Back key.
		this.setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setAnimationStyle(R.style.popupwindow_anim_style);

		this.setTouchable(true);

		// Only NORMAL, or a null shareFrom, falls to the else branch and hides the bottom action
		// row and its divider. Every other ShareFrom value shows them.
		if(shareFrom == ShareFrom.QUESTION) {
			ll_bottom_action.setVisibility(View.VISIBLE);
			vLine.setVisibility(View.VISIBLE);
		}
		else if(shareFrom == ShareFrom.STORY){
			ll_bottom_action.setVisibility(View.VISIBLE);
			vLine.setVisibility(View.VISIBLE);
		}
		else if(shareFrom == ShareFrom.ARTICE){
			ll_bottom_action.setVisibility(View.VISIBLE);
			vLine.setVisibility(View.VISIBLE);
		}
		else if(shareFrom == ShareFrom.ANSWER){
			ll_bottom_action.setVisibility(View.VISIBLE);
			vLine.setVisibility(View.VISIBLE);
		}
		else if(shareFrom == ShareFrom.DYNAMIC){
			ll_bottom_action.setVisibility(View.VISIBLE);
			vLine.setVisibility(View.VISIBLE);
		}
		else {
			ll_bottom_action.setVisibility(View.GONE);
			vLine.setVisibility(View.GONE);
		}
		// A tap on the sheet's own background closes it. The tiles handle their own clicks, so
		// they do not reach this listener.
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Delete and report are mutually exclusive: true shows delete and hides report. refreshUi then
	 * reapplies the shareFrom rule to the bottom row.
	 */
	public void setDelete(boolean isDelete) {
		if (isDelete) {
			rlDelete.setVisibility(View.VISIBLE);
			rlReport.setVisibility(View.GONE);
		} else {
			rlDelete.setVisibility(View.GONE);
			rlReport.setVisibility(View.VISIBLE);
		}
		refreshUi();
	}

	/**
	 * With isEdit true, delete and report are both hidden and edit is shown. rlDeleteTwo is
	 * visible only when both flags are true; INVISIBLE keeps its slot in the layout. With isEdit
	 * false, only rlDeleteTwo changes.
	 */
	public void setEidt(boolean isEdit, boolean isDelete) {
		if (isEdit) {
			rlDelete.setVisibility(View.GONE);
			rlReport.setVisibility(View.GONE);
			rlEdit.setVisibility(View.VISIBLE);
			
			if (isDelete) {
				rlDeleteTwo.setVisibility(View.VISIBLE);
			} else {
				rlDeleteTwo.setVisibility(View.INVISIBLE);
			}
		} else {
			rlDeleteTwo.setVisibility(View.INVISIBLE);
		}
		refreshUi();
	}

	/**
	 * Applies the same shareFrom rule as initView, so the bottom row stays consistent after
	 * setDelete or setEidt.
	 */
	private void refreshUi() {
		if(shareFrom == ShareFrom.QUESTION) {
			ll_bottom_action.setVisibility(View.VISIBLE);
			vLine.setVisibility(View.VISIBLE);
		}
		else if(shareFrom == ShareFrom.STORY){
			ll_bottom_action.setVisibility(View.VISIBLE);
			vLine.setVisibility(View.VISIBLE);
		}
		else if(shareFrom == ShareFrom.ARTICE){
			ll_bottom_action.setVisibility(View.VISIBLE);
			vLine.setVisibility(View.VISIBLE);
		}
		else if(shareFrom == ShareFrom.ANSWER){
			ll_bottom_action.setVisibility(View.VISIBLE);
			vLine.setVisibility(View.VISIBLE);
		}
		else if(shareFrom == ShareFrom.DYNAMIC){
			ll_bottom_action.setVisibility(View.VISIBLE);
			vLine.setVisibility(View.VISIBLE);
		}
		else {
			ll_bottom_action.setVisibility(View.GONE);
			vLine.setVisibility(View.GONE);
		}
	};


	@Override
	public void dismiss() {
		// Each dismissal that goes through this method sets the window alpha back to 1, undoing
		// the 0.5 dim from showPopup.
		super.dismiss();

		backgroundAlpha(1f);
	}

	@Override
	public void onClick(View v) {

		// This default matters only when isShare is true, and each share case assigns its own
		// platform.
		SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
		boolean isShare = false;

		switch (v.getId()) {
		case R.id.rl_wechat_circle:
			platform = SHARE_MEDIA.WEIXIN_CIRCLE;
			isShare=true;
			break;
		case R.id.rl_wechat:
			platform = SHARE_MEDIA.WEIXIN;
			isShare=true;
			break;
		case R.id.rl_qq:
			platform = SHARE_MEDIA.QQ;
			isShare=true;
			break;
		case R.id.rl_qzone:
			platform = SHARE_MEDIA.QZONE;
			isShare=true;
			break;
		case R.id.rl_sina:
			platform = SHARE_MEDIA.SINA;
			isShare=true;
			break;
		// Each action case posts its event and returns, so the share block at the end is skipped.
		// The dismiss is queued on the UI thread.
		case R.id.rlReport:
			// report event
			EventManager.ins().sendEvent(EventTag.DO_REPORT, 0, 0, shareFrom);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					dismiss();
				}
			});
			return;
		case R.id.rlDelete:
			// delete event
			EventManager.ins().sendEvent(EventTag.DO_CONTENT_DELETE, 0, 0, shareFrom);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					dismiss();
				}
			});
			return;
		case R.id.rlEdit:
			// edit question / edit other content
			if (ShareFrom.QUESTION == shareFrom) {
				EventManager.ins().sendEvent(EventTag.DO_EDIT_PROBLEM, 0, 0, null);
			} else {
				EventManager.ins().sendEvent(EventTag.DO_EDIT_ANSWER, 0, 0, null);
			}
			activity.runOnUiThread(new Runnable() {
				public void run() {
					dismiss();
				}
			});
			return;
		case R.id.rlDeleteTwo:
			EventManager.ins().sendEvent(EventTag.DO_CONTENT_DELETE, 0, 0, shareFrom);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					dismiss();
				}
			});
			return;
		// Cancel breaks instead of returning, which is harmless because isShare is still false.
		case R.id.tvCancel:
			this.dismiss();
			break;
			
		case R.id.rl_font:
			// font setting event
			EventManager.ins().sendEvent(EventTag.DO_SET_FONT, 0, 0, null);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					dismiss();
				}
			});
			return;
		case R.id.rl_copy_link:
			// Null becomes empty so trim() cannot throw. The field keeps the empty value, and a
			// later share click replaces an empty targetUrl with the fixed fallback link.
			if (targetUrl == null) {
				targetUrl = "";
			}
			// Below HONEYCOMB only the older android.text clipboard exists. Newer versions use
			// ClipData with a plain-text clip.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(targetUrl.trim());
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("", targetUrl.trim());  
				clipboard.setPrimaryClip(clip);
			}

			activity.runOnUiThread(new Runnable() {
				public void run() {

					ToastUtil.showToast(RT.getString(R.string.copy_success));
					dismiss();
				}
			});
			break;
		default:
			break;
		}

		if (isShare) {

			// A missing WeChat client only triggers a toast, and the share below still runs.
			if ((platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE)
					&& !shareUtil.checkWXInstalled()) {

				ToastUtil.showToast(RT.getString(R.string.share_uninstallWx));
			}
			// This must run before the fallbacks and the shareWeb call, since it may replace
			// imageUrl, shareBitmap and desc for the chosen platform.
			initShareInfo(platform);
			
			// An empty title falls back to the app name. An empty targetUrl falls back to a fixed
			// download page link. Both replacements persist in the fields.
			if (TextUtils.isEmpty(title)) {
				title = RT.getString(R.string.app_name);
			}
			DLOG.d("title=="+title);
			DLOG.d("desc=="+desc);
			DLOG.d("imageUrl=="+imageUrl);
			DLOG.d("targetUrl=="+targetUrl);
			if (TextUtils.isEmpty(targetUrl)) {
				targetUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.moli.jasmine";
			}
			// A null bitmap means either none was supplied or the sized image for this platform
			// had not finished loading, so the URL is sent instead.
			if (shareBitmap == null) {
				shareUtil.shareWeb(platform, title, desc, imageUrl, targetUrl);
			}
			else {
				shareUtil.shareWeb(platform, title, desc, shareBitmap, targetUrl);
			}
		}
	}

	// 分享web内容
	/**
	 * 
	 * @param title 标题
	 * @param desc 描述
	 * @param imageUrl 图片Url
	 * @param targetUrl 目标Url
	 */
	public void shareWeb(String title, String desc , String imageUrl ,String targetUrl) {

		// Only stores the share fields and shows the sheet. Nothing is shared until a platform
		// tile is tapped.
		shareType = ShareType.LINK;
		this.title = title;
		this.desc = desc;
		this.imageUrl = imageUrl;
		this.targetUrl = targetUrl;
		this.showPopup();
	}

	// 分享web内容
	public void shareWebWithBitmap(String title, String descSina , String desc ,Bitmap imageBitmap,String targetUrl){

		// desc and descWX get the same text. descSina is swapped in by initShareInfo only when
		// SINA is chosen.
		shareType = ShareType.LINK;
		this.title = title;
		this.descSina = descSina;
		this.descWX = desc;
		this.desc = desc;
		this.shareBitmap = imageBitmap;
		this.targetUrl = targetUrl;
		this.showPopup();
	}
	
	/**
	 * Does not show the sheet. imageUrl starts as the big image URL until initShareInfo picks a
	 * size per platform.
	 */
	public void setShareInfo(String title , String desc , String sinaDesc , String smallImage ,String bigImage,String targeturl) {
		
		this.title = title;
		this.desc = desc; //微信
		this.descSina = sinaDesc;//新浪
		this.imageUrl = bigImage;
		this.smallImageUrl = smallImage;
		this.bigImageUrl = bigImage;
		this.targetUrl = targeturl;
		
		// Both loads are asynchronous. A tap before they finish shares the URL path, because the
		// matching sized bitmap is still null.
		BitmapLoader.ins().loadBitmap(bigImage,R.drawable.ic_launcher, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri,
					View view,
					Bitmap loadedImage) {

				shareBigBitmap = loadedImage;
			}
		} );
		BitmapLoader.ins().loadBitmap(smallImage,R.drawable.ic_launcher, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri,
					View view,
					Bitmap loadedImage) {

				shareSmallBitmap = loadedImage;
			}
		} );		
	}
	
	public void showPopup()
	{
		// Anchored to the decor view with Gravity.BOTTOM and zero offsets, so the sheet sits at
		// the bottom edge of the activity window.
		showAtLocation(activity.getWindow().getDecorView(),Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.5f);		
	}
	
	public void showPopup(boolean bgAlpha)
	{
		showAtLocation(activity.getWindow().getDecorView(),Gravity.BOTTOM, 0, 0);
		// With false the window stays undimmed. dismiss still sets alpha to 1, which changes
		// nothing in that case.
		if (bgAlpha) {
			backgroundAlpha(0.5f);
		}		
	}
	
	/**
	 * Invoked only from shareListener.onResult after a share reports success.
	 */
	public interface OnShareSuccessListener
	{
		void onSuccess();
	}
	
	public void setOnShareSuccessListener(OnShareSuccessListener listener)
	{
		this.successListener = listener;
	}

	private void initShareInfo(SHARE_MEDIA platform) {
		// Without setShareInfo there are no per-platform images, so the supplied image is kept.
		if (smallImageUrl == null && bigImageUrl == null) {
			if (platform == SHARE_MEDIA.SINA) {
				desc = descSina;
			}
			return;
		}
	
		// Example: with both URLs set and the big bitmap loaded, QQ sends imageUrl as the small
		// URL but shareBitmap as the big bitmap. Because the bitmap is non-null, the big image
		// wins. WEIXIN and WEIXIN_CIRCLE use the small image for both values. SINA uses the big
		// image and swaps desc to descSina, and desc keeps that text for later clicks on the same
		// board.
		switch(platform) {
		case WEIXIN:
			imageUrl = smallImageUrl;
			shareBitmap = shareSmallBitmap;
			break;
		case WEIXIN_CIRCLE:
			imageUrl = smallImageUrl;
			shareBitmap = shareSmallBitmap;
			break;
		case QQ:
			imageUrl = smallImageUrl;
			shareBitmap = shareBigBitmap;
			break;
		case QZONE:
			imageUrl = smallImageUrl;
			shareBitmap = shareBigBitmap;
			break;
		case SINA:
			imageUrl = bigImageUrl;
			shareBitmap = shareBigBitmap;
			desc = descSina;
			break;
		default:
			break;
		}
	}
	
	/**
	 * 关闭popupWindow
	 *
	 */
	public void closePopup() {
		dismiss();
	}

	/**
	 * 设置背景透明度
	 * 
	 * @param bgAlpha
	 *            0.0-1.0
	 */
	public void backgroundAlpha(float bgAlpha)
	{
		// Changes the alpha of the whole activity window behind the popup. The range 0.0 to 1.0 is
		// passed through unchecked.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha; 
		activity.getWindow().setAttributes(lp);
	}
	
	
	/**
	 * Drives the bottom action row's visibility and is passed as the payload of the report and
	 * delete events.
	 */
	public enum ShareFrom{
		NORMAL,
		ARTICE,
		QUESTION,
		STORY,
		ANSWER,
		DYNAMIC;
	}

	public enum ShareType{
		TEXT,
		IMAGE,
		RECORD,
		NIGHT_MODE,
		LINK,
		FONT;
	}
	
	/**
	 * Share callbacks close the loading dialog and queue the toast and dismiss on the activity's
	 * UI thread.
	 */
	UMShareListener shareListener = new UMShareListener() {

		@Override
		public void onStart(SHARE_MEDIA share_media) {
			SocializeUtils.safeShowDialog(dialog);
			// The Handler binds to the looper of the thread calling onStart. After three seconds
			// it closes the dialog and the sheet whether or not a result has arrived.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					SocializeUtils.safeCloseDialog(dialog);
					dismiss();
				}
			}, 3 * 1000);
		}

		@Override
		public void onResult(SHARE_MEDIA share_media) {
			SocializeUtils.safeCloseDialog(dialog);
			if (successListener != null) {
				successListener.onSuccess();
			}
			// Maps the platform to a statistics tag: QQ and QZONE become "qq", the two WeChat
			// targets become "wx", SINA becomes "wb". Anything else sends an empty type.
			String type = "";
			if (share_media == SHARE_MEDIA.QQ || share_media == SHARE_MEDIA.QZONE) {
				type = "qq";
			}
			else if (share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
				type = "wx";
			}
			else if (share_media == SHARE_MEDIA.SINA) {
				type = "wb";
			}
			API_Statistics.ins().addShareData("", RT.application, type);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					ToastUtil.showToast(RT.getString(R.string.share_success));
					dismiss();
				}
			});
		}
		
		@Override
		public void onError(SHARE_MEDIA share_media,final Throwable throwable) {
			SocializeUtils.safeCloseDialog(dialog);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// Failures print their stack trace and show the generic share-failed toast.
					// The throwable is not otherwise inspected.
					throwable.printStackTrace();
					ToastUtil.showToast(RT.getString(R.string.share_failed));
					dismiss();
				}
			});			
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media) {
			// A cancelled share still closes the dialog and the sheet, but does not notify
			// successListener or send statistics.
			SocializeUtils.safeCloseDialog(dialog);
			activity.runOnUiThread(new Runnable() {
				public void run() {

					ToastUtil.showToast(RT.getString(R.string.share_cancel));
					dismiss();
				}
			});
		}
	};
}
