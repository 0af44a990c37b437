/*
 * Fills an article's header from an Article object and handles taps on its author area and follow
 * button. onFinishInflate binds the children and registers listeners. setData stores the article,
 * which onClick and followOrCancelFollow read afterwards, so it must run before any tap.
 * showContent opens the body in the LSWebView, whose hideLoadingLayout callback reveals the time
 * and comment area. The article's ActionStateMsg user state is null when the author is not
 * followed, and otherwise holds the id sent to cancelFollow.
 */
package com.lanlevio.app.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.library.net.StringResponseCallback;
import com.application.library.util.TimeUtil;
import com.application.library.widget.roundimg.RoundedImageView;
import com.google.gson.Gson;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.AppKey;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.ActionStateMsg;
import com.lanlevio.app.server.entry.Article;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.FollowResult;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.util.BitmapLoader;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

/**
 * @desc 文章Header
 */

public class ArticleHeadView extends RelativeLayout implements View.OnClickListener, LSWebView.OnOpenUrlListener {

	public static final String TAG = ArticleHeadView.class.getSimpleName();
	private RoundedImageView rivAvatar;
	private TextView tvUserName;
	private TextView tvFollow;
	private TextView tvContextTime;
	private TextView tvArticleTitle;
	private  LSWebView wbContent;
	private View icCommentContainer;
	/**
	 * Article from the last setData call. The follow callbacks update its ActionStateMsg in place.
	 */
	private Article article;

	public ArticleHeadView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
        wbContent = (LSWebView) findViewById(R.id.wbContent);
		tvArticleTitle = (TextView) findViewById(R.id.tvArticleTitle);
		tvFollow = (TextView) findViewById(R.id.tvFollow);
		rivAvatar = (RoundedImageView) findViewById(R.id.rivAvatar);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvContextTime = (TextView) findViewById(R.id.tvContextTime);
		icCommentContainer = findViewById(R.id.icCommentContainer);
		// Only the follow button, avatar and name are clickable in this header.
		tvFollow.setOnClickListener(this);
		rivAvatar.setOnClickListener(this);
		tvUserName.setOnClickListener(this);
        wbContent.setOnOpenUrlListener(this);
	}

	/**
	 * Ignores a null article and skips an empty avatar, name or title, leaving earlier values in
	 * place. The creation time is written only inside the ActionStateMsg check, so an article
	 * without one keeps whatever time text was shown before.
	 */
	public void setData(Article data) {
		if (data != null) {
			this.article = data;
			if(data.getUserMsg() != null) {
				if (!TextUtils.isEmpty(data.getUserMsg().getImage())) {
					BitmapLoader.ins().loadImage(data.getUserMsg().getImage(), rivAvatar);
				}
				if(!TextUtils.isEmpty(data.getUserMsg().getName())){
					tvUserName.setText(data.getUserMsg().getName());
				}
				// The follow button is hidden when the logged-in user wrote the article, and
				// nothing here makes it visible again.
				if(UserManager.ins().isLogin() && data.getUserMsg().getUserId().equals(UserManager.ins().getUserId())){
					tvFollow.setVisibility(GONE);
				}
			}
			if(data.getActionStateMsg() != null){
				if(data.getActionStateMsg().getUserState() != null){
					tvFollow.setSelected(true);
					tvFollow.setText(R.string.hasFollow);
				}else{
					tvFollow.setSelected(false);
					tvFollow.setText(R.string.unFollow);
				}
				tvContextTime.setText(getContext().getString(R.string.createTime, TimeUtil.formatTimeRuleTwo(getContext(), data.getCreateTime())));
			}
			if(!TextUtils.isEmpty(data.getTitle())){
				tvArticleTitle.setText(String.valueOf(data.getTitle()));
			}
		}
	}

	public  void showContent(String url) {
	     // Opens the URL without clearing the web view's history first.
	     wbContent.openUrl(url);
	}

	@Override
	public void onReceivedError() {

	}

	@Override
	public void showLoadingLayout() {

	}

	@Override
	public void hideLoadingLayout() {
		// This is a callback from LSWebView's listener, and the time label and comment container
		// are made visible only from here.
		tvContextTime.setVisibility(VISIBLE);
		icCommentContainer.setVisibility(VISIBLE);
	}

	@Override
	public void onOpenUrl(String url) {

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.rivAvatar:
			case R.id.tvUserName:
				SomeoneHomepageActivity.start(getContext(), article.getUserMsg(), false);
				break;
			case R.id.tvFollow: {
				// A follow tap while logged out opens the login screen instead of sending a
				// request.
				if (!UserManager.ins().isLogin()) {
					ViewGT.gotoLoginActivity(getContext());
				} else {
					followOrCancelFollow();
				}
			}
			break;
			default:
				break;
		}
	}

	/**
	 * 关注或者取消关注
	 */
	private void followOrCancelFollow() {
		// The button stays disabled until the callback runs, so a pending request cannot be
		// repeated. Both callbacks re-enable it first.
		tvFollow.setEnabled(false);
		if(article.getActionStateMsg() != null && article.getActionStateMsg().getUserState() != null){
			int id  = article.getActionStateMsg().getUserState();
			API_User.ins().cancelFollow(TAG,id,UserManager.ins().getUserId(),article.getUserMsg().getUserId(),"user", new StringResponseCallback() {
				@Override
				public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
					tvFollow.setEnabled(true);
					// Code 10000 with a non-null body is treated as success. Clearing the user
					// state makes the next tap send addFollow.
					if(errCode == 10000 && resultValue != null){
						tvFollow.setSelected(false);
						tvFollow.setText(R.string.unFollow);
						article.getActionStateMsg().setUserState(null);
					}else{
						ToastUtil.showToast(errMsg);
					}
					return false;
				}
			});

		}else{
			API_User.ins().addFollow(TAG, UserManager.ins().getUserId(), article.getUserMsg().getUserId(), "user", new StringResponseCallback() {
				@Override
				public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {

					tvFollow.setEnabled(true);
					if(errCode == 10000 && resultValue != null){
						// The concern id from the response becomes the user state, so the next tap
						// can cancel. ActionStateMsg is created first if the article had none.
						FollowResult result = new Gson().fromJson(resultValue, FollowResult.class);
						if(result != null && result.getRes() != null){
							if(article.getActionStateMsg() == null){
								article.setActionStateMsg(new ActionStateMsg());
							}
							article.getActionStateMsg().setUserState(result.getRes().getConcern().getId());
							tvFollow.setSelected(true);
							tvFollow.setText(R.string.hasFollow);
						}
					}else if(140100 == errCode){
						if(article.getUserMsg().getSex() == AppKey.SEX_MAN){
							ToastUtil.showToast("由于对方的设置，你不能关注他");
						}else{
							ToastUtil.showToast("由于对方的设置，你不能关注她");
						}
					}else{
						ToastUtil.showToast(errMsg);
					}
					return false;
				}
			});
		}
	}
}
