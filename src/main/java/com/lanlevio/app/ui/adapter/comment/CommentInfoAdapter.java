/*
 * Binds a list of Comment rows to cells that show the author, the content, the like count, the
 * time, a delete button on the current user's own comments and a preview of the first reply. Taps
 * on a row start asynchronous flows: liking or unliking through API_User, deleting through
 * API_User and then reporting the removed index as an ON_COMMENT_DELETED event, and replying.
 * Replying takes two steps: the reply button stores the target comment and its position through
 * setReplyComment and sends ON_SELECT_PEPLY, and a later postReplyComment call sends the text for
 * that stored comment. Server callbacks change the Comment objects in place and then refresh the
 * whole list with notifyDataSetChanged.
 */
package com.lanlevio.app.ui.adapter.comment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.carbs.android.expandabletextview.library.ExpandableTextView;

import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventManager;
import com.application.library.util.TimeUtil;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.roundimg.RoundedImageView;
import com.google.gson.Gson;
import com.lanlevio.app.R;
import com.lanlevio.app.callback.ReplyCallback;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_Found;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.ActionStateMsg;
import com.lanlevio.app.server.entry.Comment;
import com.lanlevio.app.server.entry.ReplyComment;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.ActionResult;
import com.lanlevio.app.server.result.ReplyResult;
import com.lanlevio.app.ui.activity.selected.CommentDetailActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.util.BitmapLoader;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

import java.util.ArrayList;
import java.util.List;

public class CommentInfoAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, Comment> {
    public static final String TAG = "CommentInfoAdapter";
    private Context mContext;
    /**
     * Comment picked by the most recent reply-button tap, read by postReplyComment; it is null
     * until the first tap and stays set until the next tap replaces it.
     */
    private Comment replyComment;
    /**
     * Adapter position recorded together with replyComment by setReplyComment.
     */
    private int position;
    /**
     * Passed unchanged with typeId to the delete request; typeId is also parsed with
     * Integer.valueOf when reply is tapped, so it must hold a decimal integer string or that tap
     * throws NumberFormatException.
     */
    private String type;
    private String typeId;

    public CommentInfoAdapter(Context context, List<Comment> dataList, String type, String typeId) {
        super(dataList);
        this.mContext	= context;

        this.type = type;
        this.typeId = typeId;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseRecyclerViewHolder holder = new InfoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_content_comment_info, parent, false));

        return holder;
    }

    /**
     * Every view and listener is set again on each bind, because a recycled holder still carries
     * the previous row's text, visibility and listeners; a null data item leaves the holder
     * exactly as it was.
     */
    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, final int position, final Comment data) {
        if (data != null) {
            final InfoViewHolder holder = (InfoViewHolder) mHolder;
            if(data.getUserMsg() != null) {
                if (!TextUtils.isEmpty(data.getUserMsg().getImage())) {
                    BitmapLoader.ins().loadImage(data.getUserMsg().getImage(), holder.rivAvatar);
                } else {
                    // Every branch without an image URL still passes the avatar view to the loader
                    // with an empty string, so a recycled avatar view is handed to the loader each
                    // time.
                    BitmapLoader.ins().loadImage("", holder.rivAvatar);
                }

                if (!TextUtils.isEmpty(data.getUserMsg().getName())) {
                    holder.tvUserName.setText(data.getUserMsg().getName());
                } else {
                    holder.tvUserName.setText("");
                }
            } else {
                BitmapLoader.ins().loadImage("", holder.rivAvatar);
                holder.tvUserName.setText("");
            }

            // The Comment is kept as the view tag so that the single shared onClickListener can
            // find the row's author without creating a listener for each row.
            holder.rivAvatar.setTag(data);
            holder.tvUserName.setTag(data);
            holder.rivAvatar.setOnClickListener(onClickListener);
            holder.tvUserName.setOnClickListener(onClickListener);

            if (!TextUtils.isEmpty(data.getContent())) {
                holder.etvComment.setText(data.getContent());
            } else {
                holder.etvComment.setText("");
            }

            // A non-null agree state marks a comment the current user has liked; it holds the
            // action id that addPriseOrCancelPrise later needs in order to cancel the like.
            if (data.getActionStateMsg() != null && data.getActionStateMsg().getAgreeState() != null) {
                holder.tvPriseNumber.setSelected(true);
            } else {
                holder.tvPriseNumber.setSelected(false);
            }

            // Delete is offered only when someone is logged in and the comment author's id string
            // equals the current user id.
            if (UserManager.ins().isLogin() && data.getUserMsg() != null &&
                    !TextUtils.isEmpty(data.getUserMsg().getUserId()) && data.getUserMsg().getUserId().equals(UserManager.ins().getUserId())) {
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

			// Signed-out users are sent to login, a tap on one's own comment is refused with a
			// toast, and any other tap toggles the like.
			holder.tvPriseNumber.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!UserManager.ins().isLogin()) {
						ViewGT.gotoLoginActivity(mContext);
					} else if (data.getUserMsg() != null && !TextUtils.isEmpty(data.getUserMsg().getUserId()) && data.getUserMsg().getUserId().equals(UserManager.ins().getUserId())) {
						ToastUtil.showToast("不能对自己的评论进行点赞");
					} else {
						addPriseOrCancelPrise(holder.tvPriseNumber, data, position);
					}
				}
			});

			// The bound position is captured here, and deleteComment turns it into a Comment as
			// soon as the tap happens, before the request is sent.
			holder.tvDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteComment(holder.tvDelete, position);
				}
			});

			holder.tvReply.setVisibility(View.VISIBLE);
			holder.tvReply.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The event carries the Comment as its payload, with the parsed typeId and 0
					// as the two numeric arguments.
					EventManager.ins().sendEvent(EventTag.ON_SELECT_PEPLY, Integer.valueOf(typeId), 0, data);
					CommentInfoAdapter.this.setReplyComment(data, position);
				}
			});

			// 判断当前是否回复评论列表
			if (data.getReplyCount() > 0) {
				// The preview block is shown whenever replyCount is positive, even when replyList
				// is empty; in that case both preview lines are cleared.
				holder.llRepltCommentContainer.setVisibility(View.VISIBLE);

				// Example: a replyCount of 3 is passed as the string "3" into the
				// replyCommentCount string resource.
				holder.tvReplyCommentCount.setText(mContext.getString(R.string.replyCommentCount, String.valueOf(data.getReplyCount())));

				// 获取第一条评论记录
				if(data.getReplyList() != null && data.getReplyList().size() > 0) {
					// Only the first reply is previewed, as its author name followed by a colon
					// and its content; postReplyComment inserts new replies at index 0, so a reply
					// just posted from here appears in this line.
					holder.tvReplyUserName.setText(data.getReplyList().get(0).getUserName() + ":");
					holder.tvReplyComment.setText(data.getReplyList().get(0).getContent());
				} else {
					holder.tvReplyUserName.setText("");
					holder.tvReplyComment.setText("");
				}

				holder.llRepltCommentContainer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the detail screen for this comment's id, passing the false flag
						// through unchanged.
						CommentDetailActivity.start(mContext, data.getId(), false);
					}
				});

			} else {
				holder.llRepltCommentContainer.setVisibility(View.GONE);
			}

        }
    }

    public Comment getReplyComment() {
        return replyComment;
    }

    /**
     * Called from the reply button; repeated postReplyComment calls keep targeting this comment
     * until another tap replaces it.
     */
    public void setReplyComment(Comment replyComment, int position) {
        this.replyComment = replyComment;
        this.position	  = position;
    }

    /**
     * Does nothing when no reply target has been chosen; otherwise it sends the content together
     * with the target comment's id and its author's id and name, both null when the comment has no
     * user.
     */
    public void postReplyComment(String content, final ReplyCallback callback) {

        final Comment comment = getReplyComment();
        if (comment != null) {
            API_Found.ins().addCommentReply(TAG, comment.getId(), comment.getUserMsg() != null ? comment.getUserMsg().getUserId() : null,
                    comment.getUserMsg() != null ? comment.getUserMsg().getName() : null,
                    content, new StringResponseCallback() {
                        @Override
                        public boolean onStringResponse(String result, int errCode, String errMsg, int id, boolean formCache) {

                            // Only errCode 10000 with a non-null body counts as success, and only
                            // then is the body parsed with Gson into a ReplyResult.
                            if (errCode == 10000 && result != null) {

                                ReplyResult itemResult = new Gson().fromJson(result, ReplyResult.class);
                                if (itemResult != null && itemResult.getRes() != null) {
                                    ReplyComment reply = itemResult.getRes().getReply();
                                    // The row is updated only while the comment is still in the
                                    // list, found by identity when the answer arrives.
                                    // Example: replyCount 2 becomes 3 and the new reply becomes
                                    // index 0.
                                    if (getDataList().indexOf(comment) > -1) {
                                        comment.setReplyCount(comment.getReplyCount() + 1);
                                        // A comment that has no reply list yet gets an empty one,
                                        // so that the insert at index 0 can run.
                                        if(comment.getReplyList() == null) {
                                            comment.setReplyList(new ArrayList<ReplyComment>());

                                        }
                                        comment.getReplyList().add(0, reply);
                                        notifyDataSetChanged();
                                    }

                                    // The success callback runs even when the comment has already
                                    // left the list and no row was updated.
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFail();
                                    }
                                }
                            } else if (140100 == errCode) {
                                // For errCode 140100 the result is reported through this fixed
                                // toast instead of through the callback.
                                ToastUtil.showToast("由于对方的设置，你不能回复此评论");
                            } else {
                                if (callback != null) {
                                    callback.onFail();
                                }
                            }

                            return false;
                        }
                    });
        }
    }

	/**
	 * Disables the delete view while the request is in flight so that repeated taps cannot send it
	 * twice. The adapter does not remove the row itself; on success it publishes the comment's
	 * current index through ON_COMMENT_DELETED and leaves the removal to whoever handles that
	 * event.
	 */
	private void deleteComment(final View deleteView, final int position) {

		deleteView.setEnabled(false);
		final Comment comment = getDataList().get(position);
		// The request carries the tag string shown here, the comment id and the adapter's type and
		// typeId.
		API_User.ins().deleteComment("ArticleDetailActivity", comment.getId(), type, typeId, new StringResponseCallback() {

			@Override
			public boolean onStringResponse(String result, int errCode, String errMsg, int id, boolean formCache) {

				// The view is re-enabled on every answer, whether it succeeds or fails.
				deleteView.setEnabled(true);
				if (errCode == 10000 && result != null) {

					// The index is taken now, so an earlier removal does not shift it onto another row.
					int index = getDataList().indexOf(comment);
					// A comment that is no longer in the list sends no event, but the success
					// toast still appears.
					if (index > -1) {
						EventManager.ins().sendEvent(EventTag.ON_COMMENT_DELETED, 0, 0, index);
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
	 * Toggles the like. When an agree state is present, the like is cancelled using that stored
	 * action id; otherwise a like is added and the action id the server returns is stored. The
	 * view stays disabled until the answer arrives. Example: a liked comment with agreeCount 4
	 * becomes 3 and unselected after a cancel, and an unliked comment with 4 becomes 5 and
	 * selected after an add.
	 */
	public void addPriseOrCancelPrise(final TextView tvPriseNumber, final Comment data, final int position) {

		tvPriseNumber.setEnabled(false);
		if (data.getActionStateMsg() != null && data.getActionStateMsg().getAgreeState() != null) {
			int actionId = data.getActionStateMsg().getAgreeState();
			API_User.ins().cancelPrise(TAG, UserManager.ins().getUserId(), "comment", data.getId(), "agree",
					actionId, data.getUserMsg() != null ? data.getUserMsg().getUserId() : null, new StringResponseCallback() {

						@Override
						public boolean onStringResponse(String result, int errCode, String errMsg, int id, boolean formCache) {

							tvPriseNumber.setEnabled(true);
							if (errCode == 10000 && result != null) {

								data.setAgreeCount(data.getAgreeCount() - 1);
								// Clearing the agree state makes the next bind show the view as
								// unselected and makes the next tap add a like.
								data.getActionStateMsg().setAgreeState(null);
								notifyDataSetChanged();
							} else {
								ToastUtil.showToast(errMsg);
							}

							return false;
						}
					});
		} else {

			API_User.ins().addPrise(TAG, UserManager.ins().getUserId(), "comment", data.getId(), "agree",
					data.getUserMsg() != null ? data.getUserMsg().getUserId() : null, new StringResponseCallback() {

						@Override
						public boolean onStringResponse(String result, int errCode, String errMsg, int id, boolean formCache) {

							tvPriseNumber.setEnabled(true);
							if (errCode == 10000 && result != null) {

								// A success answer that parses to nothing or has no res leaves the
								// count and state unchanged, but the list is still refreshed.
								ActionResult actionResult = new Gson().fromJson(result, ActionResult.class);
								if (actionResult != null && actionResult.getRes() != null) {
									// Comments that have no state object get a new ActionStateMsg
									// before the returned action id is stored in it.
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
     * Shared by the avatar and the name views; it reads the Comment from the tag set during
     * binding and opens that author's homepage with the comment's user object.
     */
    View.OnClickListener  onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Comment comment = (Comment) v.getTag();
            SomeoneHomepageActivity.start(mContext, comment.getUserMsg(), false);
        }
    };

    /**
     * Looks up every cell view once, when the holder is created, using the ids in
     * cell_content_comment_info.
     */
    public class InfoViewHolder extends BaseRecyclerViewHolder {

        RoundedImageView	    rivAvatar;
        TextView				tvUserName;
        TextView				tvReply;
        ExpandableTextView      etvComment;
        TextView				tvPriseNumber;
        TextView				tvReplyTime;
		TextView				tvDelete;

		LinearLayout			llRepltCommentContainer;
		TextView				tvReplyUserName;
		TextView				tvReplyComment;
		TextView				tvReplyCommentCount;
		
		
		public InfoViewHolder(View itemView) {
			super(itemView);

			rivAvatar       = (RoundedImageView) itemView.findViewById(R.id.rivAvatar);
			tvUserName      = (TextView) itemView.findViewById(R.id.tvUserName);
			tvReply		    = (TextView) itemView.findViewById(R.id.tvReply);
			tvPriseNumber   = (TextView) itemView.findViewById(R.id.tvPriseNumber);
			tvReplyTime     = (TextView) itemView.findViewById(R.id.tvReplyTime);
            etvComment      = (ExpandableTextView) itemView.findViewById(R.id.etvComment);
			tvDelete        = (TextView)itemView.findViewById(R.id.tvDelete);
			
			llRepltCommentContainer = (LinearLayout) itemView.findViewById(R.id.llRepltCommentContainer);
			tvReplyUserName         = (TextView) itemView.findViewById(R.id.tvReplyUserName);
			tvReplyComment          = (TextView) itemView.findViewById(R.id.tvReplyComment);
			tvReplyCommentCount     = (TextView) itemView.findViewById(R.id.tvReplyCommentCount);
       }
	}
}
