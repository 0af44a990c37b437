/*
 * Binds the ReplyComment rows that belong to one comment to cells showing the author, an optional
 * reply-to name, the content, the like count and the time, with a delete button on the current
 * user's own replies. Each reply carries flat user fields, and these are copied into a new User
 * whenever a name or avatar is tapped. Likes use API_User with the "reply" target kind and the
 * same add-or-cancel toggle on the agree state; deletes use API_Found and report the removed index
 * as an ON_REPLY_DELETED event. Tapping reply on another user's row stores that reply through
 * setReplyComment and sends ON_SELECT_PEPLY_COMMENT; this adapter sends no reply text itself.
 */
package com.lanlevio.app.ui.adapter.comment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.carbs.android.expandabletextview.library.ExpandableTextView;

import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventManager;
import com.application.library.util.TimeUtil;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.roundimg.RoundedImageView;
import com.google.gson.Gson;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_Found;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.ActionStateMsg;
import com.lanlevio.app.server.entry.ReplyComment;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.ActionResult;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.util.BitmapLoader;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

import java.util.List;

public class ReplyCommentInfoAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, ReplyComment> {
    public static final String TAG = "ReplyCommentInfoAdapter";
    private Context mContext;
    /**
     * Reply picked by the most recent reply tap and read back through getReplyComment; it is null
     * until the first tap.
     */
    private ReplyComment replyComment;

    public ReplyCommentInfoAdapter(Context context, List<ReplyComment> dataList) {
        super(dataList);
        this.mContext	= context;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseRecyclerViewHolder holder = new InfoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_reply_comment_info, parent, false));

        return holder;
    }

    /**
     * Null data leaves the holder untouched; otherwise each view's content and visibility is set
     * on every bind, because recycled holders still show the previous row.
     */
    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, final int position, final ReplyComment data) {
        if (data != null) {
            final InfoViewHolder holder = (InfoViewHolder) mHolder;

			if (!TextUtils.isEmpty(data.getUserImage())) {
				BitmapLoader.ins().loadImage(data.getUserImage(), holder.rivAvatar);
			} else {
				BitmapLoader.ins().loadImage("", holder.rivAvatar);
			}

			if (!TextUtils.isEmpty(data.getUserName())) {
				holder.tvUserName.setText(data.getUserName());
			} else {
				holder.tvUserName.setText("");
			}

			// The reply-to name appears only when it is non-empty and differs from the author's
			// name. Example: A answering B shows B, while A answering A hides the name;
			// TextUtils.equals also treats two nulls as equal.
			if(!TextUtils.isEmpty(data.getReplyUserName()) && !TextUtils.equals(data.getUserName(), data.getReplyUserName())) {
				holder.tvReplyUserName.setVisibility(View.VISIBLE);
				holder.tvReplyUserName.setText(data.getReplyUserName());
			} else {
				holder.tvReplyUserName.setVisibility(View.GONE);
			}

			// 添加点击事件
            holder.tvReplyUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    User user = new User();
                    user.setUserId(data.getReplyUserId());
                    user.setName(data.getReplyUserName());
                    SomeoneHomepageActivity.start(mContext, user, false);
                }
            });

            // The ReplyComment is kept as the tag, so the shared onClickListener can rebuild the
            // author without creating a listener for each row.
            holder.rivAvatar.setTag(data);
            holder.tvUserName.setTag(data);
            holder.rivAvatar.setOnClickListener(onClickListener);
            holder.tvUserName.setOnClickListener(onClickListener);

            if (!TextUtils.isEmpty(data.getContent())) {
                holder.etvComment.setText(data.getContent());
            } else {
                holder.etvComment.setText("");
            }

            if (data.getActionStateMsg() != null && data.getActionStateMsg().getAgreeState() != null) {
                holder.tvPriseNumber.setSelected(true);
            } else {
                holder.tvPriseNumber.setSelected(false);
            }

            // Delete appears only when someone is logged in and the reply's userId equals the
            // current user id.
            if (UserManager.ins().isLogin() && !TextUtils.isEmpty(data.getUserId()) && data.getUserId().equals(UserManager.ins().getUserId())) {
                holder.tvDelete.setVisibility(View.VISIBLE);
            } else {
                holder.tvDelete.setVisibility(View.GONE);
            }

			// A count of zero or less shows the fixed label text instead of a number.
			if (data.getAgreeCount() > 0) {
				holder.tvPriseNumber.setText(String.valueOf(data.getAgreeCount()));
			} else {
				holder.tvPriseNumber.setText("赞");
			}

			holder.tvReplyTime.setText(TimeUtil.formatTimeRuleOne(mContext, data.getCreateTime()));

			// Same rules as in the comment list: signed-out users go to login, one's own reply is
			// refused with a toast, and any other tap toggles the like.
			holder.tvPriseNumber.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!UserManager.ins().isLogin()) {
						ViewGT.gotoLoginActivity(mContext);
					} else if (!TextUtils.isEmpty(data.getUserId()) && data.getUserId().equals(UserManager.ins().getUserId())) {
						ToastUtil.showToast("不能对自己的评论进行点赞");
					} else {
						addPriseOrCancelPrise(holder.tvPriseNumber, data, position);
					}
				}
			});

			holder.tvDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteComment(holder.tvDelete, position);
				}
			});

			// Reply is hidden on one's own reply. Unlike the delete check, login state is not
			// consulted here; only the user id comparison decides.
			if(!TextUtils.isEmpty(data.getUserId()) && data.getUserId().equals(UserManager.ins().getUserId())) {
				holder.tvReply.setVisibility(View.GONE);
			} else {
				holder.tvReply.setVisibility(View.VISIBLE);
				holder.tvReply.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The event carries the ReplyComment as its payload, with 0 for both
						// numeric arguments.
						EventManager.ins().sendEvent(EventTag.ON_SELECT_PEPLY_COMMENT, 0, 0, data);
						ReplyCommentInfoAdapter.this.setReplyComment(data);
					}
				});
			}
        }
    }

	public ReplyComment getReplyComment() {
		return replyComment;
	}

	public void setReplyComment(ReplyComment replyComment) {
		this.replyComment = replyComment;
	}

	/**
	 * Disables the view until the answer arrives. Only the reply id is sent, and on success the
	 * reply's current index is published through ON_REPLY_DELETED instead of the row being removed
	 * here.
	 */
	private void deleteComment(final View deleteView, final int position) {

		deleteView.setEnabled(false);
		// The reply is fixed from the bound position before the request, so the index computed in
		// the callback refers to this reply even if the list changed in between.
		final ReplyComment comment = getDataList().get(position);
		API_Found.ins().deleteCommentReply("ArticleDetailActivity", comment.getId(), new StringResponseCallback() {

			@Override
			public boolean onStringResponse(String result, int errCode, String errMsg, int id, boolean formCache) {

				// Re-enabled on every answer, whether it succeeds or fails.
				deleteView.setEnabled(true);
				if (errCode == 10000 && result != null) {

					// The index is taken now, so an earlier removal does not shift it onto another row.
					int index = getDataList().indexOf(comment);
					if (index > -1) {
						EventManager.ins().sendEvent(EventTag.ON_REPLY_DELETED, 0, 0, index);
					}
					ToastUtil.showToast("删除成功");
				} else {
					ToastUtil.showToast(errMsg);
				}

				return false;
			}
		});
	}
	
	/**
	 * The same add-or-cancel toggle as the comment list, but the target kind sent is "reply" and
	 * the author id comes from the reply's own userId field.
	 */
	public void addPriseOrCancelPrise(final TextView tvPriseNumber, final ReplyComment data, final int position) {

		tvPriseNumber.setEnabled(false);
		if (data.getActionStateMsg() != null && data.getActionStateMsg().getAgreeState() != null) {
			int actionId = data.getActionStateMsg().getAgreeState();
			API_User.ins().cancelPrise(ReplyCommentInfoAdapter.TAG, UserManager.ins().getUserId(), "reply", data.getId(), "agree",
					actionId, data.getUserId(), new StringResponseCallback() {

						@Override
						public boolean onStringResponse(String result, int errCode, String errMsg, int id, boolean formCache) {

							tvPriseNumber.setEnabled(true);
							if (errCode == 10000 && result != null) {

								// Example: an agreeCount of 1 becomes 0, so the next bind shows
								// the label text again.
								data.setAgreeCount(data.getAgreeCount() - 1);
								data.getActionStateMsg().setAgreeState(null);
								notifyDataSetChanged();
							} else {
								ToastUtil.showToast(errMsg);
							}

							return false;
						}
					});
		} else {

			API_User.ins().addPrise(ReplyCommentInfoAdapter.TAG, UserManager.ins().getUserId(), "reply", data.getId(), "agree",
					data.getUserId(), new StringResponseCallback() {

						@Override
						public boolean onStringResponse(String result, int errCode, String errMsg, int id, boolean formCache) {

							tvPriseNumber.setEnabled(true);
							if (errCode == 10000 && result != null) {

								// A body that parses to nothing or has no res changes no state,
								// but the list is still refreshed.
								ActionResult actionResult = new Gson().fromJson(result, ActionResult.class);
								if (actionResult != null && actionResult.getRes() != null) {
									if (data.getActionStateMsg() == null) {
										data.setActionStateMsg(new ActionStateMsg());
									}
									data.getActionStateMsg().setAgreeState(actionResult.getRes().getAction().getId());
									data.setAgreeCount(data.getAgreeCount() + 1);
								}

								notifyDataSetChanged();
							} else {
								ToastUtil.showToast(errMsg);
							}

							return false;
						}
					});
		}
	}

    /**
     * Shared by the avatar and name views; it copies the tagged reply's user id, name and image
     * into a new User before opening that homepage.
     */
    View.OnClickListener  onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			ReplyComment replyComment = (ReplyComment) v.getTag();
			User user = new User();
			user.setUserId(replyComment.getUserId());
			user.setName(replyComment.getUserName());
			user.setImage(replyComment.getUserImage());
            SomeoneHomepageActivity.start(mContext, user, false);
        }
    };

    /**
     * Looks up each cell view once, from the ids in cell_reply_comment_info, including the
     * reply-to name that the comment list does not have.
     */
    public class InfoViewHolder extends BaseRecyclerViewHolder {

        RoundedImageView	    rivAvatar;
        TextView				tvUserName;
		TextView				tvReplyUserName;
        TextView				tvReply;
        ExpandableTextView      etvComment;
        TextView				tvPriseNumber;
        TextView				tvReplyTime;
		TextView				tvDelete;
		
		
		public InfoViewHolder(View itemView) {
			super(itemView);

			rivAvatar = (RoundedImageView) itemView.findViewById(R.id.rivAvatar);
			tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
			tvReplyUserName = (TextView) itemView.findViewById(R.id.tvReplyUserName);
			tvReply = (TextView) itemView.findViewById(R.id.tvReply);
			tvPriseNumber = (TextView) itemView.findViewById(R.id.tvPriseNumber);
			tvReplyTime = (TextView) itemView.findViewById(R.id.tvReplyTime);
            etvComment = (ExpandableTextView) itemView.findViewById(R.id.etvComment);
			tvDelete = (TextView)itemView.findViewById(R.id.tvDelete);
       }
	}
}
