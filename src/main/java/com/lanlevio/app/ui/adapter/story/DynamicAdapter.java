/*
 * Shows Dynamic feed items in RecyclerView rows from cell_dynamic_item and lets a logged-in user
 * like or unlike them from the row. Binding fills the text, author, like state, counts and time,
 * then picks one of six image layouts by the number of image URLs. The like button sends addPrise
 * or cancelPrise depending on whether the item's ActionStateMsg holds an agree id. Its callback
 * updates the Dynamic object in place and then refreshes the row, so the list data, not the view,
 * carries the like state. Author clicks go through one shared listener that reads the User from
 * the clicked view's tag.
 */
package com.lanlevio.app.ui.adapter.story;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.library.net.StringResponseCallback;
import com.application.library.util.TimeUtil;
import com.application.library.widget.RatioImageView;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.roundimg.RoundedImageView;
import com.google.gson.Gson;
import com.lanlevio.app.R;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.ActionStateMsg;
import com.lanlevio.app.server.entry.Dynamic;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.ActionResult;
import com.lanlevio.app.ui.activity.DynamicDetailActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.util.BitmapLoader;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

import java.util.List;

public class DynamicAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, Dynamic> {

    /**
     * Context from the constructor, used for string resources, the login screen and starting
     * activities; rows themselves are inflated with the parent's context.
     */
    private Context mContext;

    public DynamicAdapter(Context mContext, List<Dynamic> mDataList) {
        super(mDataList);
        this.mContext = mContext;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DynamicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_dynamic_item, parent, false));
    }

    /**
     * Null items are skipped; otherwise the cast holds because onCreateViewHolder only creates
     * DynamicViewHolder rows.
     */
    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, Dynamic data) {
        if (data != null) {
            DynamicViewHolder dynamicViewHolder = (DynamicViewHolder) holder;
            updateDynamicHolder(dynamicViewHolder, position, data);
        }
    }

    /**
     * Writes every part of the row on each call, since holders are reused across items. The like
     * and comment listeners are created anew here so they capture this call's holder, data and
     * position.
     */
    private void updateDynamicHolder(final DynamicViewHolder holder, final int position, final Dynamic data) {
        // Empty content hides the text view with GONE instead of leaving a blank line in the row.
        if (!TextUtils.isEmpty(data.getContent())) {
            holder.tvDynamicTitle.setVisibility(View.VISIBLE);
            holder.tvDynamicTitle.setText(data.getContent());
        } else {
            holder.tvDynamicTitle.setText("");
            holder.tvDynamicTitle.setVisibility(View.GONE);
        }

        if (data.getUserMsg() != null) {
            if (!TextUtils.isEmpty(data.getUserMsg().getName())) {
                holder.tvUserName.setText(data.getUserMsg().getName());
            } else {
                holder.tvUserName.setText("");
            }
            BitmapLoader.ins().loadImage(data.getUserMsg().getImage(), holder.rivAvatar);
            // The author User is stored as the tag of both the avatar and the name, and the shared
            // onClickListener reads it back on click, so no new listener is made per bind.
            holder.rivAvatar.setTag(data.getUserMsg());
            holder.tvUserName.setTag(data.getUserMsg());
            holder.rivAvatar.setOnClickListener(onClickListener);
            holder.tvUserName.setOnClickListener(onClickListener);
        } else {
            holder.tvUserName.setText("");
            BitmapLoader.ins().loadImage("", holder.rivAvatar);
            // Tags are cleared so that the shared listener, which ignores a null tag, does nothing
            // when a reused row has no author.
            holder.rivAvatar.setTag(null);
            holder.tvUserName.setTag(null);
        }

        // A non-null agree state means the current user has liked the item and holds the id of
        // that like, which cancelPrise needs later. setSelected switches the like icon's drawable
        // state to match.
        if (data.getActionStateMsg() != null) {
            if (data.getActionStateMsg().getAgreeState() != null) {
                holder.ivPrise.setSelected(true);
            } else {
                holder.ivPrise.setSelected(false);
            }
        } else {
            holder.ivPrise.setSelected(false);
        }

        // Counts become strings inside the resource templates; the time text uses
        // formatTimeRuleTwo followed by the pointPrompt string.
        holder.tvPriseNumber.setText(mContext.getString(R.string.selectPriseNumber, String.valueOf(data.getAgreeCount())));
        holder.tvCommentNumber.setText(mContext.getString(R.string.selectCommentNumber, String.valueOf(data.getCommentCount())));
        holder.tvPublishTime.setText(TimeUtil.formatTimeRuleTwo(mContext, data.getCreateTime()) + mContext.getString(R.string.pointPrompt));

        holder.ivPrise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked when the button is tapped, not at bind time, so a user who logs
                // in later can like without a rebind; without a login no request is sent and the
                // login screen opens.
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(mContext);
                } else {
                    addPriseOrCancelPrise(holder.ivPrise, data, position);
                }
            }
        });
        holder.ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole Dynamic is handed to the detail screen, with true as the last argument
                // of startWithShowKeyboard.
                DynamicDetailActivity.startWithShowKeyboard(mContext, data, true);
            }
        });

        // A null or empty URL list hides the whole image area. Otherwise the count selects the
        // layout, and every branch sets all six layouts' visibility because a reused row may have
        // shown another count. For example, three URLs leave only icContainerThree visible and
        // load URLs 0, 1 and 2 into its three views in order.
        if (data.getImageUrl() != null) {
            if (data.getImageUrl().size() == 0) {
                holder.rlImageContainer.setVisibility(View.GONE);
            } else {
                holder.rlImageContainer.setVisibility(View.VISIBLE);
                if (data.getImageUrl().size() == 1) {
                    // For one image the single view itself is toggled, since it was found by the
                    // icContainerOne id and has no wrapper of its own.
                    holder.rivDynamicOne.setVisibility(View.VISIBLE);
                    holder.icContainerTwo.setVisibility(View.GONE);
                    holder.icContainerThree.setVisibility(View.GONE);
                    holder.icContainerFour.setVisibility(View.GONE);
                    holder.icContainerFive.setVisibility(View.GONE);
                    holder.icContainerSix.setVisibility(View.GONE);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(0), holder.rivDynamicOne);
                } else if (data.getImageUrl().size() == 2) {
                    holder.rivDynamicOne.setVisibility(View.GONE);
                    holder.icContainerTwo.setVisibility(View.VISIBLE);
                    holder.icContainerThree.setVisibility(View.GONE);
                    holder.icContainerFour.setVisibility(View.GONE);
                    holder.icContainerFive.setVisibility(View.GONE);
                    holder.icContainerSix.setVisibility(View.GONE);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(0), holder.rivDynamicTwo_one);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(1), holder.rivDynamicTwo_two);
                } else if (data.getImageUrl().size() == 3) {
                    holder.rivDynamicOne.setVisibility(View.GONE);
                    holder.icContainerTwo.setVisibility(View.GONE);
                    holder.icContainerThree.setVisibility(View.VISIBLE);
                    holder.icContainerFour.setVisibility(View.GONE);
                    holder.icContainerFive.setVisibility(View.GONE);
                    holder.icContainerSix.setVisibility(View.GONE);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(0), holder.rivDynamicThree_one);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(1), holder.rivDynamicThree_two);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(2), holder.rivDynamicThree_three);
                } else if (data.getImageUrl().size() == 4) {
                    holder.rivDynamicOne.setVisibility(View.GONE);
                    holder.icContainerTwo.setVisibility(View.GONE);
                    holder.icContainerThree.setVisibility(View.GONE);
                    holder.icContainerFour.setVisibility(View.VISIBLE);
                    holder.icContainerFive.setVisibility(View.GONE);
                    holder.icContainerSix.setVisibility(View.GONE);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(0), holder.rivDynamicFour_one);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(1), holder.rivDynamicFour_two);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(2), holder.rivDynamicFour_three);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(3), holder.rivDynamicFour_four);
                } else if (data.getImageUrl().size() == 5) {
                    holder.rivDynamicOne.setVisibility(View.GONE);
                    holder.icContainerTwo.setVisibility(View.GONE);
                    holder.icContainerThree.setVisibility(View.GONE);
                    // icContainerFive lies inside icContainerFour (cell_dynamic_item) and covers its grid,
                    // so both are shown.
                    holder.icContainerFour.setVisibility(View.VISIBLE);
                    holder.icContainerFive.setVisibility(View.VISIBLE);
                    holder.icContainerSix.setVisibility(View.GONE);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(0), holder.rivDynamicFive_one);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(1), holder.rivDynamicFive_two);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(2), holder.rivDynamicFive_three);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(3), holder.rivDynamicFive_four);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(4), holder.rivDynamicFive_five);
                } else if (data.getImageUrl().size() == 6) {
                    holder.rivDynamicOne.setVisibility(View.GONE);
                    holder.icContainerTwo.setVisibility(View.GONE);
                    holder.icContainerThree.setVisibility(View.GONE);
                    holder.icContainerFour.setVisibility(View.GONE);
                    holder.icContainerFive.setVisibility(View.GONE);
                    holder.icContainerSix.setVisibility(View.VISIBLE);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(0), holder.rivDynamicSix_one);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(1), holder.rivDynamicSix_two);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(2), holder.rivDynamicSix_three);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(3), holder.rivDynamicSix_four);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(4), holder.rivDynamicSix_five);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(5), holder.rivDynamicSix_six);
                }
            }
        } else {
            holder.rlImageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the current user's like on a Dynamic: with a stored agree id it cancels that like,
     * otherwise it adds one. The item object is only changed after the server answers, and then
     * only on success.
     */
    public void addPriseOrCancelPrise(final View view, final Dynamic dynamic, final int position) {
        // The author's id only names whom the like notifies; an item without author info is
        // liked all the same.
        final String authorId = dynamic.getUserMsg() != null ? dynamic.getUserMsg().getUserId() : null;
        // Disabling blocks repeated taps from sending a second request while one is running; both
        // callbacks re-enable the view before they look at the result.
        view.setEnabled(false);
        if (dynamic.getActionStateMsg() != null && dynamic.getActionStateMsg().getAgreeState() != null) {
            int id = dynamic.getActionStateMsg().getAgreeState();
            API_User.ins().cancelPrise("HomeDynamicFragment", UserManager.ins().getUserId(), "dynamic", dynamic.getId(), "agree", id, authorId, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                    view.setEnabled(true);
                    // Only a result code of 10000 with a non-null body is taken as success;
                    // anything else shows errMsg as a toast and leaves the item unchanged.
                    if (errCode == 10000 && resultValue != null) {
                        // 取消点赞
                        dynamic.setAgreeCount(dynamic.getAgreeCount() - 1);
                        // Clearing the agree id is what makes the next tap add a like again; with
                        // a count of 5, success here leaves 4 and the rebound row shows 4 with the
                        // icon unselected.
                        dynamic.getActionStateMsg().setAgreeState(null);
                        // The row index is looked up again in the data list instead of using the
                        // bound position, because the list may have changed while the request ran;
                        // -1 means the item is gone, so no row is refreshed.
                        int index = getDataList().indexOf(dynamic);
                        if (index >= 0) {
                            notifyItemChanged(index);
                        }
                    } else {
                        ToastUtil.showToast(errMsg);
                    }
                    return false;
                }
            });
        } else {
            API_User.ins().addPrise("HomeDynamicFragment", UserManager.ins().getUserId(), "dynamic", dynamic.getId(), "agree", authorId, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                    view.setEnabled(true);
                    if (errCode == 10000 && resultValue != null) {
                        // The body is parsed as an ActionResult; the id of the new like action
                        // becomes the agree state so that a later tap can cancel exactly this
                        // like.
                        ActionResult result = new Gson().fromJson(resultValue, ActionResult.class);
                        if (result != null && result.getRes() != null) {
                            // An item that never had action state gets a fresh ActionStateMsg
                            // before the id is stored.
                            if (dynamic.getActionStateMsg() == null) {
                                dynamic.setActionStateMsg(new ActionStateMsg());
                            }
                            dynamic.getActionStateMsg().setAgreeState(result.getRes().getAction().getId());
                            // For example, a count of 5 becomes 6, and notifyItemChanged rebinds
                            // the row so the icon shows as selected.
                            dynamic.setAgreeCount(dynamic.getAgreeCount() + 1);
                            int index = getDataList().indexOf(dynamic);
                            if (index >= 0) {
                                notifyItemChanged(index);
                            }
                        }
                    } else {
                        ToastUtil.showToast(errMsg);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Finds every child of cell_dynamic_item once per inflated row: the header, the counters and
     * the two buttons, plus the image views of the six image layouts. Each layout holds as many
     * image views as the image count it is used for.
     */
    class DynamicViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        RoundedImageView rivAvatar;
        TextView tvUserName;
        TextView tvDynamicTitle;

        TextView tvPriseNumber;
        TextView tvCommentNumber;
        TextView tvPublishTime;
        RelativeLayout rlImageContainer;

        RatioImageView rivDynamicOne;

        View icContainerTwo;
        RatioImageView rivDynamicTwo_one;
        RatioImageView rivDynamicTwo_two;

        View icContainerThree;
        RatioImageView rivDynamicThree_one;
        RatioImageView rivDynamicThree_two;
        RatioImageView rivDynamicThree_three;

        View icContainerFour;
        RatioImageView rivDynamicFour_one;
        RatioImageView rivDynamicFour_two;
        RatioImageView rivDynamicFour_three;
        RatioImageView rivDynamicFour_four;

        View icContainerFive;
        RatioImageView rivDynamicFive_one;
        RatioImageView rivDynamicFive_two;
        RatioImageView rivDynamicFive_three;
        RatioImageView rivDynamicFive_four;
        RatioImageView rivDynamicFive_five;

        View icContainerSix;
        RatioImageView rivDynamicSix_one;
        RatioImageView rivDynamicSix_two;
        RatioImageView rivDynamicSix_three;
        RatioImageView rivDynamicSix_four;
        RatioImageView rivDynamicSix_five;
        RatioImageView rivDynamicSix_six;

        ImageView ivPrise;
        ImageView ivComment;

        public DynamicViewHolder(View itemView) {
            super(itemView);
            rivAvatar = (RoundedImageView) itemView.findViewById(R.id.rivAvatar);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            tvDynamicTitle = (TextView) itemView.findViewById(R.id.tvDynamicTitle);

            tvPriseNumber = (TextView) itemView.findViewById(R.id.tvPriseNumber);
            tvCommentNumber = (TextView) itemView.findViewById(R.id.tvCommentNumber);
            tvPublishTime = (TextView) itemView.findViewById(R.id.tvPublishTime);
            rlImageContainer = (RelativeLayout) itemView.findViewById(R.id.rlImageContainer);
            // one
            rivDynamicOne = (RatioImageView) itemView.findViewById(R.id.icContainerOne);
            // two
            icContainerTwo = itemView.findViewById(R.id.icContainerTwo);
            rivDynamicTwo_one = (RatioImageView) itemView.findViewById(R.id.rivDynamicTwo_one);
            rivDynamicTwo_two = (RatioImageView) itemView.findViewById(R.id.rivDynamicTwo_two);
            // three
            icContainerThree = itemView.findViewById(R.id.icContainerThree);
            rivDynamicThree_one = (RatioImageView) itemView.findViewById(R.id.rivDynamicThree_one);
            rivDynamicThree_two = (RatioImageView) itemView.findViewById(R.id.rivDynamicThree_two);
            rivDynamicThree_three = (RatioImageView) itemView.findViewById(R.id.rivDynamicThree_three);
            // four
            icContainerFour = itemView.findViewById(R.id.icContainerFour);
            rivDynamicFour_one = (RatioImageView) itemView.findViewById(R.id.rivDynamicFour_one);
            rivDynamicFour_two = (RatioImageView) itemView.findViewById(R.id.rivDynamicFour_two);
            rivDynamicFour_three = (RatioImageView) itemView.findViewById(R.id.rivDynamicFour_three);
            rivDynamicFour_four = (RatioImageView) itemView.findViewById(R.id.rivDynamicFour_four);
            // five
            icContainerFive = itemView.findViewById(R.id.icContainerFive);
            rivDynamicFive_one = (RatioImageView) itemView.findViewById(R.id.rivDynamicFive_one);
            rivDynamicFive_two = (RatioImageView) itemView.findViewById(R.id.rivDynamicFive_two);
            rivDynamicFive_three = (RatioImageView) itemView.findViewById(R.id.rivDynamicFive_three);
            rivDynamicFive_four = (RatioImageView) itemView.findViewById(R.id.rivDynamicFive_four);
            rivDynamicFive_five = (RatioImageView) itemView.findViewById(R.id.rivDynamicFive_five);
            // six
            icContainerSix = itemView.findViewById(R.id.icContainerSix);
            rivDynamicSix_one = (RatioImageView) itemView.findViewById(R.id.rivDynamicSix_one);
            rivDynamicSix_two = (RatioImageView) itemView.findViewById(R.id.rivDynamicSix_two);
            rivDynamicSix_three = (RatioImageView) itemView.findViewById(R.id.rivDynamicSix_three);
            rivDynamicSix_four = (RatioImageView) itemView.findViewById(R.id.rivDynamicSix_four);
            rivDynamicSix_five = (RatioImageView) itemView.findViewById(R.id.rivDynamicSix_five);
            rivDynamicSix_six = (RatioImageView) itemView.findViewById(R.id.rivDynamicSix_six);

            ivPrise = (ImageView) itemView.findViewById(R.id.ivPrise);
            ivComment = (ImageView) itemView.findViewById(R.id.ivComment);
        }
    }

    /**
     * One listener shared by the avatar and name of every row; the User comes from the clicked
     * view's tag set in updateDynamicHolder, and a null tag leaves the click without effect.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            User user = (User) v.getTag();
            if (user != null) {
                SomeoneHomepageActivity.start(mContext, user, false);
            }
        }
    };
}
