/*
 * Shows the header of one comment (author avatar, name, text, like count and time) and handles
 * taps on its parts. Child views are looked up in onFinishInflate, and setData must then store a
 * Comment, because the like, profile and delete paths read that stored comment. A like tap first
 * checks login and whether the author is the current user, then addPriseOrCancelPrise picks add or
 * cancel from the comment's agree state. The local count and selected state change only on a
 * successful server reply. Reply and successful delete are announced to other code through
 * EventManager events.
 */
package com.lanlevio.app.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventManager;
import com.application.library.util.TimeUtil;
import com.application.library.widget.roundimg.RoundedImageView;
import com.google.gson.Gson;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.ActionStateMsg;
import com.lanlevio.app.server.entry.Comment;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.ActionResult;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.util.BitmapLoader;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

public class CommentHeadView extends LinearLayout implements View.OnClickListener {

    public static final String TAG = "CommentHeadView";
    RoundedImageView rivAvatar;
    TextView tvUserName;
    TextView tvReply;
    TextView tvPriseNumber;
    TextView tvReplyTime;
    TextView etvComment;
    TextView tvDelete;
    LinearLayout llRepltCommentContainer;
    TextView tvReplyUserName;
    TextView tvReplyComment;
    TextView tvReplyCommentCount;

    /**
     * Set only by setData with a non-null value; the like, profile and delete paths dereference
     * it, so setData must run before those taps.
     */
    private Comment comment;

    /**
     * The view is built by layout inflation through this constructor; child views don't exist yet
     * here, so lookups wait for onFinishInflate.
     */
    public CommentHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each id must exist in the inflated layout, since the casts and the listener calls below
        // use the results directly.
        rivAvatar = (RoundedImageView) findViewById(R.id.rivAvatar);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvReply = (TextView) findViewById(R.id.tvReply);
        tvPriseNumber = (TextView) findViewById(R.id.tvPriseNumber);
        tvReplyTime = (TextView) findViewById(R.id.tvReplyTime);
        etvComment = (TextView) findViewById(R.id.etvComment);
        tvDelete = (TextView) findViewById(R.id.tvDelete);
        llRepltCommentContainer = (LinearLayout) findViewById(R.id.llRepltCommentContainer);
        tvReplyUserName = (TextView) findViewById(R.id.tvReplyUserName);
        tvReplyComment = (TextView) findViewById(R.id.tvReplyComment);
        tvReplyCommentCount = (TextView) findViewById(R.id.tvReplyCommentCount);
        // Only these five views get this class as click listener; the time, text and
        // reply-container views stay passive here.
        rivAvatar.setOnClickListener(this);
        tvUserName.setOnClickListener(this);
        tvPriseNumber.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvReply.setOnClickListener(this);
    }

    /**
     * A null argument is ignored, leaving both the stored comment and the shown values from any
     * earlier call in place.
     */
    public void setData(Comment data) {
        if (null != data) {
            this.comment = data;
            if (data.getUserMsg() != null) {
                if (!TextUtils.isEmpty(data.getUserMsg().getImage())) {
                    // When user info is present but has no image, an empty URL is passed to the
                    // loader instead, and a missing name clears the text, so a reused view shows
                    // no stale author.
                    BitmapLoader.ins().loadImage(data.getUserMsg().getImage(), rivAvatar);
                } else {
                    //  TODO 没有用户头像
                    BitmapLoader.ins().loadImage("", rivAvatar);
                }
                if (!TextUtils.isEmpty(data.getUserMsg().getName())) {
                    tvUserName.setText(data.getUserMsg().getName());
                } else {
                    tvUserName.setText("");
                }

            } else {
                // TODO 没有用户头像
                BitmapLoader.ins().loadImage("", rivAvatar);
                tvUserName.setText("");
            }
            if (!TextUtils.isEmpty(data.getContent())) {
                etvComment.setText(data.getContent());
            } else {
                //  TODO 没有回复的内容
                etvComment.setText("");
            }


            //  判断是否被点赞
            if (data.getActionStateMsg() != null) {
                // Liked state depends only on whether agreeState is non-null; its value is an
                // action id kept for cancelling later.
                if (data.getActionStateMsg().getAgreeState() != null) {
                    tvPriseNumber.setSelected(true);
                } else {
                    tvPriseNumber.setSelected(false);
                }
            } else {
                tvPriseNumber.setSelected(false);
            }
            // The count is shown exactly as stored, so the like and cancel callbacks must keep it
            // in step with agreeState.
            tvPriseNumber.setText(String.valueOf(data.getAgreeCount()));
            //  回复时间
            tvReplyTime.setText(TimeUtil.formatTimeRuleOne(getContext(), data.getCreateTime()));


        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPriseNumber:
                //  是否登录
                if (!UserManager.ins().isLogin()) {
                    // When not logged in, the login screen opens and no request is sent.
                    ViewGT.gotoLoginActivity(getContext());
                } else if (comment.getUserMsg() != null
                        && !TextUtils.isEmpty(comment.getUserMsg().getUserId())
                        && comment.getUserMsg().getUserId().equals(UserManager.ins().getUserId())) {
                    // Liking is refused only when the author id is non-empty and equals the
                    // current user id; a missing author id falls through to the like request.
                    ToastUtil.showToast("不能对自己的评论进行点赞");
                } else {
                    //  点赞
                    addPriseOrCancelPrise();
                }

                break;
            case R.id.rivAvatar:
            case R.id.tvUserName:
                // Passes the comment's user info as is, which may be null when the comment has
                // none.
                SomeoneHomepageActivity.start(getContext(), comment.getUserMsg(), false);
                break;
            case R.id.tvReply:
                //  回复评论事件
                EventManager.ins().sendEvent(EventTag.ON_SELECT_PEPLY_COMMENT, 0, 0, null);
                break;
            case R.id.tvDelete:
                deleteComment();
                break;
            default:
                break;
        }
    }

    /**
     * - 删除评论
     */
    private void deleteComment() {
        // Disabling the button blocks repeat delete requests until the callback re-enables it,
        // whatever the outcome.
        tvDelete.setEnabled(false);
        API_User.ins().deleteComment("ArticleDetailActivity",
                comment.getId(), comment.getType(), String.valueOf(comment.getTypeId()),
                new StringResponseCallback() {

                    @Override
                    public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                        tvDelete.setEnabled(true);
                        // Success requires errCode equal to 10000 and a non-null body; any other
                        // reply shows the server's message.
                        if (errCode == 10000 && resultValue != null) {
                            //  删除评论事件
                            EventManager.ins().sendEvent(EventTag.ON_COMMENT_HEADER_DELETED, 0, 0, comment.getId());
                            ToastUtil.showToast("删除成功");
                        } else {
                            ToastUtil.showToast(errMsg);
                        }
                        return false;
                    }
                });
    }

    /**
     * - 点赞/取消点赞
     */
    public void addPriseOrCancelPrise() {
        // Disabled for the duration of the request so a second tap can't send an overlapping add
        // or cancel.
        tvPriseNumber.setEnabled(false);
        // A non-null agreeState means the comment is already liked, so this tap cancels; otherwise
        // it adds.
        if (comment.getActionStateMsg() != null && comment.getActionStateMsg().getAgreeState() != null) {
            //  取消点赞
            int id = comment.getActionStateMsg().getAgreeState();
            API_User.ins().cancelPrise("CommentHeadView",
                    UserManager.ins().getUserId(), "comment", comment.getId(),
                    "agree", id, comment.getUserMsg() != null ? comment.getUserMsg().getUserId() : null,
                    new StringResponseCallback() {
                        @Override
                        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                            tvPriseNumber.setEnabled(true);
                            if (errCode == 10000 && resultValue != null) {
                                // For example a count of 5 becomes 4, and clearing agreeState
                                // sends the next tap down the add branch.
                                comment.setAgreeCount(comment.getAgreeCount() - 1);
                                comment.getActionStateMsg().setAgreeState(null);
                                tvPriseNumber.setSelected(false);
                                tvPriseNumber.setText(String.valueOf(comment.getAgreeCount()));

                            } else {
                                ToastUtil.showToast(errMsg);
                            }
                            return false;
                        }
                    });

        } else {
            //  进行点赞操作
            API_User.ins().addPrise("CommentHeadView",
                    UserManager.ins().getUserId(), "comment", comment.getId(), "agree",
                    comment.getUserMsg() != null ? comment.getUserMsg().getUserId() : null,
                    new StringResponseCallback() {
                        @Override
                        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                            tvPriseNumber.setEnabled(true);
                            if (errCode == 10000 && resultValue != null) {
                                // The reply body is parsed to read the new action id that a later
                                // cancel will need.
                                ActionResult result = new Gson().fromJson(resultValue, ActionResult.class);
                                if (result != null && result.getRes() != null) {
                                    // A comment that has never been liked may have no
                                    // ActionStateMsg, so one is created before setting the state.
                                    if(comment.getActionStateMsg()==null){
                                        comment.setActionStateMsg(new ActionStateMsg());
                                    }
                                    comment.getActionStateMsg().setAgreeState(result.getRes().getAction().getId());
                                    // For example a count of 4 becomes 5, and the stored action id
                                    // makes the next tap a cancel.
                                    comment.setAgreeCount(comment.getAgreeCount() + 1);
                                    tvPriseNumber.setSelected(true);
                                    tvPriseNumber.setText(String.valueOf(comment.getAgreeCount()));
                                }
                            } else {
                                // On failure the count and selection are left untouched, so the
                                // view keeps matching the last known state.
                                ToastUtil.showToast(errMsg);
                            }
                            return false;
                        }
                    });

        }
    }
}
