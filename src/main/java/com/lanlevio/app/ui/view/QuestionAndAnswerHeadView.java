/*
 * Header for a question detail screen. It binds its child views once inflated, and setData fills
 * them from a Problem: a title, a two-line digest or the full web content, a clickable chip per
 * topic, the counts and the follow state. The Problem passed to setData is kept in a field and
 * shared with the click handlers and the follow callbacks, so those need setData to have run
 * first. Following goes through followOrCancelFollow, which disables the button, calls the server
 * and, on success, updates the stored Problem's follow id, its count and the label together.
 */
package com.lanlevio.app.ui.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.carbs.android.expandabletextview.library.ExpandableTextView;

import com.application.library.net.StringResponseCallback;
import com.google.gson.Gson;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.ActionStateMsg;
import com.lanlevio.app.server.entry.Problem;
import com.lanlevio.app.server.entry.Topic;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.FollowResult;
import com.lanlevio.app.ui.activity.selected.InviteToAnswerActivity;
import com.lanlevio.app.ui.activity.selected.TopicDetailActivity;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

public class QuestionAndAnswerHeadView extends LinearLayout implements View.OnClickListener {

    /**
     * Last Problem given to setData or updateAnswerCount. onClick reads it, and the follow
     * callbacks change its follow state and concern count in place.
     */
    Problem problem;
    private LinearLayoutCompat llSubject;
    private TextView tvTitle;
    private ExpandableTextView etvQuestion;
    private LSWebView lwvContent;
    private TextView tvFollowNumber;
    private TextView tvFollow;
    private TextView tvInviteToAnswer;
    private TextView tvAnswerNumber;

    public QuestionAndAnswerHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only once inflation finishes, so the lookups happen here; every other
        // method relies on these fields being set.
        super.onFinishInflate();

        llSubject = (LinearLayoutCompat) findViewById(R.id.llSubject);
        etvQuestion = (ExpandableTextView) findViewById(R.id.etvQuestion);
        lwvContent = (LSWebView) findViewById(R.id.lwvContent);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvFollowNumber = (TextView) findViewById(R.id.tvFollowNumber);
        tvFollow = (TextView) findViewById(R.id.tvFollow);
        tvInviteToAnswer = (TextView) findViewById(R.id.tvInviteToAnswer);
        tvAnswerNumber = (TextView) findViewById(R.id.tvAnswerNumber);

        // Expanding the digest does not show more text; it hides the digest and shows the full web
        // content in its place. Shrinking does nothing.
        etvQuestion.setExpandListener(new ExpandableTextView.OnExpandListener() {
            @Override
            public void onExpand(ExpandableTextView view) {
                etvQuestion.setVisibility(GONE);
                lwvContent.setVisibility(VISIBLE);
            }

            @Override
            public void onShrink(ExpandableTextView view) {
            }
        });

        tvInviteToAnswer.setOnClickListener(this);
        tvFollow.setOnClickListener(this);
    }

    public void setData(final Problem problem) {
        // A null problem leaves every child view as it was.
        if (problem != null) {

            this.problem = problem;

            //tvTitle
            if (!TextUtils.isEmpty(problem.getTitle())) {
                // An empty title keeps whatever text the title view already had.
                tvTitle.setText(problem.getTitle());
            }

            //etvQuestion
            if (!TextUtils.isEmpty(problem.getDigest().trim())) {
                // Line breaks are removed so the digest reads as one run of text, and the same
                // stripped text is measured in the layout check below.
                etvQuestion.setText(problem.getDigest().replace("\n", ""));

                //添加内容长度监听，以便确定判断文字多少并展示查看全文按钮
                getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // 移除布局监听，以免再次得到通知
                                ViewTreeObserver obs = etvQuestion.getViewTreeObserver();
                                // The listener removes itself on the first layout pass, so the
                                // width check runs once per setData. removeGlobalOnLayoutListener
                                // is the older name, used below API 16.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                    obs.removeOnGlobalLayoutListener(this);
                                } else {
                                    obs.removeGlobalOnLayoutListener(this);
                                }
                                TextPaint mTextPaint = etvQuestion.getPaint();
                                // Width of the whole digest drawn on one line, compared with two
                                // widths of the view. Text measuring 500px in a 300px-wide view
                                // fits within 600px, so the digest is hidden and the web view
                                // shown; 700px keeps the expandable digest visible.
                                int mTextViewWidth = (int)
                                        mTextPaint.measureText(problem.getDigest().replace("\n", ""));

                                // textview最大行数
                                int maxLine = 2;
                                // 判断该行是否超出了最大限制
                                if (mTextViewWidth <= (etvQuestion.getWidth() * maxLine)) {
                                    etvQuestion.setVisibility(GONE);
                                    lwvContent.setVisibility(VISIBLE);
                                }
                            }
                        });
            } else {
                // With no digest text there is nothing to collapse, so the web content is shown
                // directly.
                etvQuestion.setVisibility(GONE);
                lwvContent.setVisibility(VISIBLE);
            }

            //tvFollowNumber
            tvFollowNumber.setText(getContext().getString(R.string.prbolemFollowCount, String.valueOf(problem.getConcernCount())));

            //tvAnswerNumber
            tvAnswerNumber.setText(getContext().getString(R.string.prbolemAnswerCount, String.valueOf(problem.getAnswerCount())));

            //llSubject
            if (problem.getTopicList() != null) {

                // Old chips are cleared so repeated setData calls do not stack topics. A null
                // topic list skips this block and leaves the earlier chips in place.
                if (llSubject.getChildCount() > 0) {
                    llSubject.removeAllViews();
                }
                for (int i = 0; i < problem.getTopicList().size(); i++) {
                    final Topic subject = problem.getTopicList().get(i);
                    // Each topic becomes a small chip styled in code. Padding is given in dp and
                    // scaled by RT's density: density 2 gives 22px left, 18px right and 2px top
                    // and bottom.
                    TextView textView = new TextView(getContext());
                    textView.setText(subject.getTopicName());
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                    textView.setBackground(getResources().getDrawable(R.drawable.bg_shape_gray_round));
                    textView.setTextColor(getResources().getColor(R.color.text_desc_color));
                    textView.setPadding((int) (RT.getDensity() * 11), (int) (RT.getDensity() * 1), (int) (RT.getDensity() * 9), (int) (RT.getDensity() * 1));
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // subject is a final local for each pass of the loop, so each chip
                            // opens its own topic.
                            TopicDetailActivity.start(getContext(),subject,false);
                        }
                    });
                    llSubject.addView(textView);
                }
            }

            //关注
            if (problem.getActionStateMsg() != null) {
                // A non-null content state holds the follow record id, and its presence alone
                // marks the question as followed. A null action state leaves the button as
                // inflated.
                if (problem.getActionStateMsg().getContentState() != null) {
                    tvFollow.setSelected(true);
                    tvFollow.setText("已关注问题");

                } else {
                    tvFollow.setSelected(false);
                    tvFollow.setText("关注问题");

                }
            }
        }
    }

    public void updateAnswerCount(Problem problem) {
        if (problem != null) {
            // Replacing the stored Problem here means later follow toggles act on this instance.
            this.problem = problem;
            tvAnswerNumber.setText(getContext().getString(R.string.prbolemAnswerCount, String.valueOf(problem.getAnswerCount())));
        }
    }

    public void setContentUrl(String url) {
        lwvContent.openUrl(url);
    }

    public void refreshAnswerCount(int answerCount) {
        // Uses a different string format from setData and leaves the stored Problem and its count
        // untouched.
        tvAnswerNumber.setText(getContext().getString(R.string.tvTotalAnswerNumber, String.valueOf(answerCount)));
    }

    @Override
    public void onClick(View v) {
        // Both actions send a logged-out user to login first. Both read problem, so setData must
        // have supplied one.
        switch (v.getId()) {
            case R.id.tvInviteToAnswer:
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(getContext());
                } else {
                    InviteToAnswerActivity.start(getContext(), problem.getId());
                }
                break;
            case R.id.tvFollow:
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(getContext());
                } else {
                    followOrCancelFollow();
                }
                break;
        }
    }

    private void followOrCancelFollow() {
        // The button stays disabled until the server answers, which blocks a second toggle while a
        // request is in flight. Each callback re-enables it whatever the outcome.
        tvFollow.setEnabled(false);
        //cancel follow or add follow
        if (problem.getActionStateMsg() != null && problem.getActionStateMsg().getContentState() != null) { //has follow
            // Cancelling sends the follow record id that is stored as content state.
            int id = problem.getActionStateMsg().getContentState();
            API_User.ins().cancelFollow("QuestionAndAnswerDetailActivity", id, UserManager.ins().getUserId(), problem.getId(), "problem", new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int tmpID, boolean fromCache) {

                    tvFollow.setEnabled(true);
                    // Only errCode 10000 with a non-null body counts as success. Anything else
                    // shows the server message and keeps the current follow state and count.
                    if (errCode == 10000 && resultValue != null) {

                        problem.setConcernCount(problem.getConcernCount() - 1);
                        tvFollowNumber.setText(getContext().getString(R.string.prbolemFollowCount, String.valueOf(problem.getConcernCount())));
                        // Clearing content state makes the next tap take the add branch.
                        problem.getActionStateMsg().setContentState(null);
                        tvFollow.setSelected(false);
                        tvFollow.setText("关注问题");

                    } else {
                        ToastUtil.showToast(errMsg);
                    }

                    return false;
                }
            });
        } else { //not follow

            API_User.ins().addFollow("QuestionAndAnswerDetailActivity", UserManager.ins().getUserId(), problem.getId(), "problem", new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int tmpID, boolean fromCache) {
                    tvFollow.setEnabled(true);
                    if (errCode == 10000 && resultValue != null) {

                        FollowResult result = new Gson().fromJson(resultValue, FollowResult.class);
                        // An unparsable or empty result leaves state and label unchanged, although
                        // the button is already re-enabled.
                        if (result != null && result.getRes() != null) {

                            if(problem.getActionStateMsg()==null){
                                problem.setActionStateMsg(new ActionStateMsg());
                            }
                            // The new follow record id is stored so that a later cancel can send
                            // it. ActionStateMsg is created first when the problem had none.
                            problem.getActionStateMsg().setContentState(result.getRes().getConcern().getId());
                            problem.setConcernCount(problem.getConcernCount() + 1);
                            tvFollowNumber.setText(getContext().getString(R.string.prbolemFollowCount, String.valueOf(problem.getConcernCount())));
                            tvFollow.setSelected(true);
                            tvFollow.setText("已关注问题");
                        }

                    } else {
                        ToastUtil.showToast(errMsg);
                    }
                    return false;
                }
            });
        }
    }

}
