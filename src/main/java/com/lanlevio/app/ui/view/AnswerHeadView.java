/*
 * Fills an answer's header from an Answer object and handles taps on it. onFinishInflate binds the
 * child views and registers this view as the click listener and as the LSWebView's URL listener.
 * setData must run before any tap, because onClick and followOrCancelFollow read the stored
 * answer. showContent loads the body into the web view, and the web view's hideLoadingLayout
 * callback reveals the vote and comment areas. Follow state is shared through the answer's
 * ActionStateMsg user state: null means the author is not followed, and otherwise it holds the id
 * sent to cancelFollow.
 */
package com.lanlevio.app.ui.view;

import android.content.Context;
import android.content.Intent;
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
import com.lanlevio.app.server.entry.Answer;
import com.lanlevio.app.server.entry.Problem;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.FollowResult;
import com.lanlevio.app.ui.activity.selected.AnswerActivity;
import com.lanlevio.app.ui.activity.selected.QuestionAndAnswerDetailActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.ui.popup.VotePop;
import com.lanlevio.app.util.BitmapLoader;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

/**
 * @desc 答案Header
 */

public class AnswerHeadView extends RelativeLayout implements View.OnClickListener, LSWebView.OnOpenUrlListener {

	public static final String TAG = AnswerHeadView.class.getSimpleName();
	/**
	 * Answer from the last setData call. Taps and follow callbacks read its author, problem id and
	 * counts from here, and the follow callbacks update its follow state in place.
	 */
	private Answer answer;
	private  LSWebView wbContent;
	private RoundedImageView rivAvatar;
	private TextView tvUserName;
	private TextView tvFollow;
	private TextView tvContextTime;
	private TextView tvAnswerQuestion;
	private TextView tvAnswerTitle;
	private TextView tvAnswerCount;
	private TextView tvAgreeNumber;
	private TextView tvOppositionNumber;
	private View icCommentContainer;
	private View rlActionContainer;

	public AnswerHeadView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
        // Children are looked up here rather than in the constructor, because they exist only once
        // inflation of this view's XML has finished.
        wbContent = (LSWebView) findViewById(R.id.wbContent);
		tvAnswerTitle = (TextView) findViewById(R.id.tvAnswerTitle);
		tvFollow = (TextView) findViewById(R.id.tvFollow);
		rivAvatar = (RoundedImageView) findViewById(R.id.rivAvatar);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvContextTime = (TextView) findViewById(R.id.tvContextTime);
		tvAnswerQuestion = (TextView) findViewById(R.id.tvAnswerQuestion);
		tvAnswerCount = (TextView) findViewById(R.id.tvAnswerCount);
		tvAgreeNumber = (TextView) findViewById(R.id.tvAgreeNumber);
		tvOppositionNumber = (TextView) findViewById(R.id.tvOppositionNumber);
		rlActionContainer =  findViewById(R.id.rlActionContainer);
		icCommentContainer = findViewById(R.id.icCommentContainer);
		wbContent.setInterceptBack(false);
        wbContent.setOnOpenUrlListener(this);
		// Follow, avatar, name, answer count, answer-question, title and vote area all route to
		// onClick, which tells them apart by id.
		tvFollow.setOnClickListener(this);
		rivAvatar.setOnClickListener(this);
		tvUserName.setOnClickListener(this);
        tvAnswerCount.setOnClickListener(this);
		tvAnswerQuestion.setOnClickListener(this);
		tvAnswerTitle.setOnClickListener(this);
		rlActionContainer.setOnClickListener(this);
	}
	/**
	 * Ignores a null answer. An empty avatar, name or title leaves whatever the view showed
	 * before, since those fields are only written when a value is present.
	 */
	public void setData(Answer data) {
		if (data != null) {
			this.answer = data;
			if(data.getUserMsg() != null) {
				if (!TextUtils.isEmpty(data.getUserMsg().getImage())) {
					BitmapLoader.ins().loadImage(data.getUserMsg().getImage(), rivAvatar);
				}
				if(!TextUtils.isEmpty(data.getUserMsg().getName())){
					tvUserName.setText(data.getUserMsg().getName());
				}
				// The follow button is hidden when the logged-in user is the author, and again
				// below when the author id is empty. Nothing in this method makes it visible
				// again, so a reused view keeps it hidden.
				if(UserManager.ins().isLogin() && UserManager.ins().getUserId().equals(answer.getUserMsg().getUserId())){
					tvFollow.setVisibility(GONE);
				}
				if(TextUtils.isEmpty(answer.getUserMsg().getUserId())){
					tvFollow.setVisibility(GONE);
				}
			}
			if(data.getActionStateMsg() != null){
				// A non-null user state means the author is already followed. Both branches set
				// the selected state and text, so the button reflects the new answer rather than a
				// previous one.
				if(data.getActionStateMsg().getUserState() != null){
					tvFollow.setSelected(true);
					tvFollow.setText(R.string.hasFollow);
				}else{
					tvFollow.setSelected(false);
					tvFollow.setText(R.string.unFollow);
				}
			}
			// Time and both vote counts go through string resources, with the counts turned into
			// text first; e.g. an agree count of 12 is passed as "12".
			tvContextTime.setText(getContext().getString(R.string.createTime, TimeUtil.formatTimeRuleTwo(getContext(), data.getCreateTime())));
			tvAgreeNumber.setText(getContext().getString(R.string.answerPriseNumber, String.valueOf(answer.getAgreeCount())));
			tvOppositionNumber.setText(getContext().getString(R.string.answerOppositionNumber,String.valueOf(answer.getOpposeCount())));
			if(!TextUtils.isEmpty(data.getProblemTitle())){
				tvAnswerTitle.setText(String.valueOf(data.getProblemTitle()));
			}
			tvAnswerCount.setText(getContext().getString(R.string.answer,String.valueOf(answer.getProblemAnswerCount())));
		}
	}

	/**
	 * History is cleared before loading, so the web view holds only the new URL.
	 */
	public  void showContent(String url) {
		wbContent.clearHistory();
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
		// This is a callback from LSWebView's listener, and the vote area and comment container
		// become visible only from here.
		rlActionContainer.setVisibility(VISIBLE);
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
				SomeoneHomepageActivity.start(getContext(), answer.getUserMsg(), false);
				break;
			case R.id.tvFollow: {
				// Following needs a login, so a logged-out tap opens the login screen instead of
				// calling the server.
				if (!UserManager.ins().isLogin()) {
					ViewGT.gotoLoginActivity(getContext());
				} else {
					followOrCancelFollow();
				}
			}
			break;
			case R.id.tvAnswerTitle:
			case R.id.tvAnswerCount:{
				// The Problem handed to the detail screen carries only the id.
				Problem problem = new Problem();
				problem.setId(answer.getProblemId());
				QuestionAndAnswerDetailActivity.start(getContext(), problem, false);
			}
				break;
			case R.id.rlActionContainer:
				// The popup receives the current agree and oppose counts and is shown against this
				// view.
				new VotePop(getContext(), answer.getAgreeCount(), answer.getOpposeCount()).show(this);
				break;
			case R.id.tvAnswerQuestion:{
				Intent intentAnswer = new Intent(getContext(), AnswerActivity.class);
				// The answer screen receives the flag and the problem id under these extra keys
				// and must read them by the same names.
				intentAnswer.putExtra("is_answer", true);
				intentAnswer.putExtra("question_id", answer.getProblemId());
				getContext().startActivity(intentAnswer);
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
		// The button stays disabled until the server callback runs, so a second request cannot
		// start while one is pending. Each callback re-enables it before anything else.
		tvFollow.setEnabled(false);
		// The request depends on the stored user state: when it is present, that id is used to
		// cancel; when it is absent, a follow is added.
		if(answer.getActionStateMsg() != null && answer.getActionStateMsg().getUserState() != null){
			int id  = answer.getActionStateMsg().getUserState();
			API_User.ins().cancelFollow(TAG,id,UserManager.ins().getUserId(),answer.getUserMsg().getUserId(),"user", new StringResponseCallback() {
				@Override
				public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
					tvFollow.setEnabled(true);
					// Error code 10000 with a non-null body is the only success path. The user
					// state is then cleared, so the next tap sends addFollow.
					if(errCode == 10000 && resultValue != null){
						tvFollow.setSelected(false);
						tvFollow.setText(R.string.unFollow);
						answer.getActionStateMsg().setUserState(null);
					}else{
						ToastUtil.showToast(errMsg);
					}
					return false;
				}
			});

		}else{
			API_User.ins().addFollow(TAG, UserManager.ins().getUserId(), answer.getUserMsg().getUserId(), "user", new StringResponseCallback() {
				@Override
				public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {

					tvFollow.setEnabled(true);
					if(errCode == 10000 && resultValue != null){
						// On success, the concern id from the parsed response becomes the new user
						// state, so a later tap can cancel with it. ActionStateMsg is created
						// first if the answer had none.
						FollowResult result = new Gson().fromJson(resultValue, FollowResult.class);
						if(result != null && result.getRes() != null){
							if(answer.getActionStateMsg() == null){
								answer.setActionStateMsg(new ActionStateMsg());
							}
							answer.getActionStateMsg().setUserState(result.getRes().getConcern().getId());
							tvFollow.setSelected(true);
							tvFollow.setText(R.string.hasFollow);
						}
					}else if(140100 == errCode){
						if(answer.getUserMsg().getSex() == AppKey.SEX_MAN){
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
