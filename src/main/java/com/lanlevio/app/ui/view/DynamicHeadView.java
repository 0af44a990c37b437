/*
 * Shows the header of a post detail screen: author avatar and name, text, publish time, like and
 * comment counts, a like toggle and a grid of up to six post images. onFinishInflate must run
 * first. It binds the child views, tags each image with its index and sets up the avatar
 * RecyclerView. setData then fills the views from a Dynamic and stores it in the dynamic field,
 * which the click handlers read later. Tapping an image opens a full-screen preview at that index.
 * Tapping the like icon sends an add or cancel request and, on success, updates the stored Dynamic
 * and the count label.
 */
package com.lanlevio.app.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.library.net.StringResponseCallback;
import com.application.library.runtime.event.EventManager;
import com.application.library.util.TimeUtil;
import com.application.library.widget.RatioImageView;
import com.application.library.widget.loadmore.LoadMoreContainer;
import com.application.library.widget.loadmore.LoadMoreHandler;
import com.application.library.widget.loadmore.LoadMoreRecycleViewContainer;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.application.library.widget.roundimg.RoundedImageView;
import com.google.gson.Gson;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.ActionStateMsg;
import com.lanlevio.app.server.entry.Dynamic;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.ActionResult;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.ui.adapter.someone_homepage.PriseAvatarAdapter;
import com.lanlevio.app.ui.widget.imagepick.bean.ImageItem;
import com.lanlevio.app.ui.widget.imagepick.ui.ImagePreviewTopicActivity;
import com.lanlevio.app.util.BitmapLoader;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

import java.util.ArrayList;
import java.util.List;

public class DynamicHeadView extends RelativeLayout implements View.OnClickListener, LoadMoreHandler {
    public final static String TAG = "DynamicHeadView";
    RoundedImageView rivAvatar;
    TextView tvUserName;
    TextView tvPriseNumber;
    TextView tvCommentNumber;
    TextView tvPublishTime;
    private ImageView ivPrise, ivComment;

    private LoadMoreRecycleViewContainer load_more;
    private WrapRecyclerView wrvComment;
    private List<String> dataList;
    private PriseAvatarAdapter adapter;

    private RelativeLayout rlImageContainer;
    private RatioImageView rivDynamicOne;
    private View icContainerTwo, icContainerThree, icContainerFour, icContainerFive, icContainerSix;
    private RatioImageView rivDynamicTwo_one, rivDynamicTwo_two;
    private RatioImageView rivDynamicThree_one, rivDynamicThree_two, rivDynamicThree_three;
    private RatioImageView rivDynamicFour_one, rivDynamicFour_two, rivDynamicFour_three, rivDynamicFour_four;
    private RatioImageView rivDynamicFive_one, rivDynamicFive_two, rivDynamicFive_three, rivDynamicFive_four, rivDynamicFive_five;
    private RatioImageView rivDynamicSix_one, rivDynamicSix_two, rivDynamicSix_three, rivDynamicSix_four, rivDynamicSix_five, rivDynamicSix_six;

    /**
     * Last post given to setData or updateDyanmicCommentCount; the image, avatar, name and like
     * handlers all read it, and it stays null until setData receives non-null data.
     */
    private Dynamic dynamic;

    private TextView tvDynamicTitle;

    /**
     * Used for XML inflation; child views are looked up in onFinishInflate rather than here
     * because the children are not attached yet when the constructor runs.
     */
    public DynamicHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        rivAvatar = (RoundedImageView) findViewById(R.id.rivAvatar);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvPriseNumber = (TextView) findViewById(R.id.tvPriseNumber);
        tvCommentNumber = (TextView) findViewById(R.id.tvCommentNumber);
        tvPublishTime = (TextView) findViewById(R.id.tvPublishTime);
        tvDynamicTitle = (TextView) findViewById(R.id.tvDynamicTitle);

        ivPrise = (ImageView) findViewById(R.id.ivPrise);
        ivComment = (ImageView) findViewById(R.id.ivComment);

        load_more = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
        wrvComment = (WrapRecyclerView) findViewById(R.id.wrvComment);

        rlImageContainer = (RelativeLayout) findViewById(R.id.rlImageContainer);

        // The single-image case has no wrapper, so the image view itself carries the
        // icContainerOne id, while the other counts show or hide a container view.
        rivDynamicOne = (RatioImageView) findViewById(R.id.icContainerOne);
        // Each image's tag is its index in the post's URL list; the tags run 0..n-1 in the same
        // order setData loads URLs, so the preview opens on the tapped picture.
        rivDynamicOne.setTag(0);
        rivDynamicOne.setOnClickListener(imageOnclickListener);

        icContainerTwo = findViewById(R.id.icContainerTwo);
        rivDynamicTwo_one = (RatioImageView) findViewById(R.id.rivDynamicTwo_one);
        rivDynamicTwo_two = (RatioImageView) findViewById(R.id.rivDynamicTwo_two);
        rivDynamicTwo_one.setTag(0);
        rivDynamicTwo_two.setTag(1);
        rivDynamicTwo_one.setOnClickListener(imageOnclickListener);
        rivDynamicTwo_two.setOnClickListener(imageOnclickListener);

        icContainerThree = findViewById(R.id.icContainerThree);
        rivDynamicThree_one = (RatioImageView) findViewById(R.id.rivDynamicThree_one);
        rivDynamicThree_two = (RatioImageView) findViewById(R.id.rivDynamicThree_two);
        rivDynamicThree_three = (RatioImageView) findViewById(R.id.rivDynamicThree_three);
        rivDynamicThree_one.setTag(0);
        rivDynamicThree_two.setTag(1);
        rivDynamicThree_three.setTag(2);
        rivDynamicThree_one.setOnClickListener(imageOnclickListener);
        rivDynamicThree_two.setOnClickListener(imageOnclickListener);
        rivDynamicThree_three.setOnClickListener(imageOnclickListener);

        icContainerFour = findViewById(R.id.icContainerFour);
        rivDynamicFour_one = (RatioImageView) findViewById(R.id.rivDynamicFour_one);
        rivDynamicFour_two = (RatioImageView) findViewById(R.id.rivDynamicFour_two);
        rivDynamicFour_three = (RatioImageView) findViewById(R.id.rivDynamicFour_three);
        rivDynamicFour_four = (RatioImageView) findViewById(R.id.rivDynamicFour_four);
        rivDynamicFour_one.setTag(0);
        rivDynamicFour_two.setTag(1);
        rivDynamicFour_three.setTag(2);
        rivDynamicFour_four.setTag(3);
        rivDynamicFour_one.setOnClickListener(imageOnclickListener);
        rivDynamicFour_two.setOnClickListener(imageOnclickListener);
        rivDynamicFour_three.setOnClickListener(imageOnclickListener);
        rivDynamicFour_four.setOnClickListener(imageOnclickListener);

        icContainerFive = findViewById(R.id.icContainerFive);
        rivDynamicFive_one = (RatioImageView) findViewById(R.id.rivDynamicFive_one);
        rivDynamicFive_two = (RatioImageView) findViewById(R.id.rivDynamicFive_two);
        rivDynamicFive_three = (RatioImageView) findViewById(R.id.rivDynamicFive_three);
        rivDynamicFive_four = (RatioImageView) findViewById(R.id.rivDynamicFive_four);
        rivDynamicFive_five = (RatioImageView) findViewById(R.id.rivDynamicFive_five);
        rivDynamicFive_one.setTag(0);
        rivDynamicFive_two.setTag(1);
        rivDynamicFive_three.setTag(2);
        rivDynamicFive_four.setTag(3);
        rivDynamicFive_five.setTag(4);
        rivDynamicFive_one.setOnClickListener(imageOnclickListener);
        rivDynamicFive_two.setOnClickListener(imageOnclickListener);
        rivDynamicFive_three.setOnClickListener(imageOnclickListener);
        rivDynamicFive_four.setOnClickListener(imageOnclickListener);
        rivDynamicFive_five.setOnClickListener(imageOnclickListener);

        icContainerSix = findViewById(R.id.icContainerSix);
        rivDynamicSix_one = (RatioImageView) findViewById(R.id.rivDynamicSix_one);
        rivDynamicSix_two = (RatioImageView) findViewById(R.id.rivDynamicSix_two);
        rivDynamicSix_three = (RatioImageView) findViewById(R.id.rivDynamicSix_three);
        rivDynamicSix_four = (RatioImageView) findViewById(R.id.rivDynamicSix_four);
        rivDynamicSix_five = (RatioImageView) findViewById(R.id.rivDynamicSix_five);
        rivDynamicSix_six = (RatioImageView) findViewById(R.id.rivDynamicSix_six);
        rivDynamicSix_one.setTag(0);
        rivDynamicSix_two.setTag(1);
        rivDynamicSix_three.setTag(2);
        rivDynamicSix_four.setTag(3);
        rivDynamicSix_five.setTag(4);
        rivDynamicSix_six.setTag(5);
        rivDynamicSix_one.setOnClickListener(imageOnclickListener);
        rivDynamicSix_two.setOnClickListener(imageOnclickListener);
        rivDynamicSix_three.setOnClickListener(imageOnclickListener);
        rivDynamicSix_four.setOnClickListener(imageOnclickListener);
        rivDynamicSix_five.setOnClickListener(imageOnclickListener);
        rivDynamicSix_six.setOnClickListener(imageOnclickListener);

        // Auto-loading is on, so scrolling to the end calls this view's onLoadMore.
        load_more.useDefaultFooter(8);
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);

        wrvComment.setOverScrollMode(OVER_SCROLL_NEVER);
        // Ordinary items take 1 of 9 spans, so a row holds nine avatars; for example, 20 avatars
        // fill three rows (9 + 9 + 2).
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 9);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // header and footer items take the full row
                if (wrvComment.getWarpAdapter().getItemViewType(position) == -1 ||
                        wrvComment.getWarpAdapter().getItemViewType(position) == -2) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        wrvComment.setLayoutManager(layoutManager);

        // Backing list for the avatar adapter; it starts empty and nothing in this view fills it.
        dataList = new ArrayList<>();

        adapter = new PriseAvatarAdapter(getContext(), dataList);
        wrvComment.setAdapter(adapter);

        // The like icon, comment icon, avatar and user name all route through onClick below, which
        // switches on the view id.
        ivPrise.setOnClickListener(this);
        ivComment.setOnClickListener(this);
        rivAvatar.setOnClickListener(this);
        tvUserName.setOnClickListener(this);
    }

    /**
     * Builds one ImageItem per URL of the current post, marked as coming from the network, and
     * passes the whole list with the tapped index. For example, tapping the third of three images
     * sends position 2 and three items.
     */
    View.OnClickListener imageOnclickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unboxes the Integer tag set in onFinishInflate; this relies on setData having stored
            // dynamic before any image is tapped.
            int position = (int) v.getTag();
            List<String> list = dynamic.getImageUrl();
            ArrayList<ImageItem> images = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                ImageItem imageItem = new ImageItem();
                imageItem.url = list.get(i);
                imageItem.isFromNet = true;
                images.add(imageItem);
            }
            Intent intent = new Intent(getContext(), ImagePreviewTopicActivity.class);
            intent.putExtra("selected_image_position", position);
            intent.putExtra("extra_image_items", images);
            intent.putExtra("isOrigin", false);
            getContext().startActivity(intent);
        }
    };


    /**
     * Null data is ignored and the previous content stays on screen. Author name and avatar are
     * only written when the user info has a non-empty id, and each is written only when non-empty,
     * so blank values leave the earlier text or image in place.
     */
    public void setData(Dynamic data) {
        if (data == null) return;
        dynamic = data;
        if (dynamic.getUserMsg() != null && !TextUtils.isEmpty(dynamic.getUserMsg().getUserId())) {
            if (!TextUtils.isEmpty(data.getUserMsg().getName())) {
                tvUserName.setText(data.getUserMsg().getName());
            }
            if (!TextUtils.isEmpty(data.getUserMsg().getImage())) {
                BitmapLoader.ins().loadImage(data.getUserMsg().getImage(), rivAvatar);
            }
        }
        if (!TextUtils.isEmpty(data.getContent())) {
            tvDynamicTitle.setVisibility(View.VISIBLE);
            tvDynamicTitle.setText(data.getContent());
        } else {
            tvDynamicTitle.setVisibility(View.GONE);
        }
        // The raw create time is turned into display text by TimeUtil.formatTimeRuleOne.
        tvPublishTime.setText(TimeUtil.formatTimeRuleOne(getContext(), data.getCreateTime()));
        // The count is converted to a string and inserted into the format resource; for example,
        // 12 likes puts "12" into selectPriseNumber.
        tvPriseNumber.setText(getResources().getString(R.string.selectPriseNumber, String.valueOf(data.getAgreeCount())));
        tvCommentNumber.setText(getResources().getString(R.string.selectCommentNumber, String.valueOf(data.getCommentCount())));
        // A non-null agree state holds the id of the current user's like action, so the icon is
        // selected only when that id exists.
        if (data.getActionStateMsg() != null) {
            if (data.getActionStateMsg().getAgreeState() != null) {
                ivPrise.setSelected(true);
            } else {
                ivPrise.setSelected(false);
            }
        } else {
            ivPrise.setSelected(false);
        }

        /**图片列表*/
        if (data.getImageUrl() != null) {
            // A null or empty URL list hides the whole image area.
            if (data.getImageUrl().size() == 0) {
                rlImageContainer.setVisibility(GONE);
            } else {
                rlImageContainer.setVisibility(VISIBLE);
                // Each count from 1 to 6 selects its own layout and hides the others, so a reused
                // header does not keep stale images. A list of more than six URLs matches no
                // branch, so the layouts keep whatever visibility they had before.
                if (data.getImageUrl().size() == 1) {
                    rivDynamicOne.setVisibility(VISIBLE);
                    icContainerTwo.setVisibility(GONE);
                    icContainerThree.setVisibility(GONE);
                    icContainerFour.setVisibility(GONE);
                    icContainerFive.setVisibility(GONE);
                    icContainerSix.setVisibility(GONE);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(0), rivDynamicOne);
                } else if (data.getImageUrl().size() == 2) {
                    rivDynamicOne.setVisibility(GONE);
                    icContainerTwo.setVisibility(VISIBLE);
                    icContainerThree.setVisibility(GONE);
                    icContainerFour.setVisibility(GONE);
                    icContainerFive.setVisibility(GONE);
                    icContainerSix.setVisibility(GONE);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(0), rivDynamicTwo_one);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(1), rivDynamicTwo_two);
                } else if (data.getImageUrl().size() == 3) {
                    rivDynamicOne.setVisibility(GONE);
                    icContainerTwo.setVisibility(GONE);
                    icContainerThree.setVisibility(VISIBLE);
                    icContainerFour.setVisibility(GONE);
                    icContainerFive.setVisibility(GONE);
                    icContainerSix.setVisibility(GONE);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(0), rivDynamicThree_one);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(1), rivDynamicThree_two);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(2), rivDynamicThree_three);
                } else if (data.getImageUrl().size() == 4) {
                    rivDynamicOne.setVisibility(GONE);
                    icContainerTwo.setVisibility(GONE);
                    icContainerThree.setVisibility(GONE);
                    icContainerFour.setVisibility(VISIBLE);
                    icContainerFive.setVisibility(GONE);
                    icContainerSix.setVisibility(GONE);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(0), rivDynamicFour_one);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(1), rivDynamicFour_two);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(2), rivDynamicFour_three);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(3), rivDynamicFour_four);
                } else if (data.getImageUrl().size() == 5) {
                    rivDynamicOne.setVisibility(GONE);
                    icContainerTwo.setVisibility(GONE);
                    icContainerThree.setVisibility(GONE);
                    icContainerFour.setVisibility(VISIBLE);
                    icContainerFive.setVisibility(VISIBLE);
                    icContainerSix.setVisibility(GONE);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(0), rivDynamicFive_one);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(1), rivDynamicFive_two);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(2), rivDynamicFive_three);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(3), rivDynamicFive_four);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(4), rivDynamicFive_five);
                } else if (data.getImageUrl().size() == 6) {
                    rivDynamicOne.setVisibility(GONE);
                    icContainerTwo.setVisibility(GONE);
                    icContainerThree.setVisibility(GONE);
                    icContainerFour.setVisibility(GONE);
                    icContainerFive.setVisibility(GONE);
                    icContainerSix.setVisibility(VISIBLE);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(0), rivDynamicSix_one);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(1), rivDynamicSix_two);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(2), rivDynamicSix_three);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(3), rivDynamicSix_four);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(4), rivDynamicSix_five);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(5), rivDynamicSix_six);
                }
            }
        } else {
            rlImageContainer.setVisibility(GONE);
        }
    }

    /**
     * Replaces the stored post but refreshes only the comment count label; the other views keep
     * the values from the last setData call.
     */
    public void updateDyanmicCommentCount(Dynamic data) {
        if (data == null) return;
        dynamic = data;
        tvCommentNumber.setText(getResources().getString(R.string.selectCommentNumber, String.valueOf(dynamic.getCommentCount())));
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {

    }

    /**
     * Liking requires a logged-in user, otherwise the login screen opens. The comment icon only
     * broadcasts DO_SHOW_KEYBOARD for whichever listener handles input. Avatar and name open the
     * author's homepage using the stored post's user info.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivPrise://点赞
                if (UserManager.ins().isLogin()) {
                    addPriseOrCancelPrise();
                } else {
                    ViewGT.gotoLoginActivity(getContext());
                }
                break;
            case R.id.ivComment://评论
                EventManager.ins().sendEvent(EventTag.DO_SHOW_KEYBOARD, 0, 0, null);
                break;
            case R.id.rivAvatar://头像
            case R.id.tvUserName:
            case R.id.tvSignature:
                SomeoneHomepageActivity.start(getContext(), dynamic.getUserMsg(), false);
                break;
        }
    }

    /**
     * Disables the like icon until the server callback re-enables it, so repeated taps cannot send
     * overlapping requests. A non-null agree state means the user already liked, so it cancels
     * that action id; otherwise it adds a new like.
     */
    public void addPriseOrCancelPrise() {
        ivPrise.setEnabled(false);
        if (dynamic.getActionStateMsg() != null && dynamic.getActionStateMsg().getAgreeState() != null) {
            int id = dynamic.getActionStateMsg().getAgreeState();
            API_User.ins().cancelPrise(TAG, UserManager.ins().getUserId(), "dynamic", dynamic.getId(),
                    "agree", id, dynamic.getUserMsg() != null ? dynamic.getUserMsg().getUserId() : null, new StringResponseCallback() {
                        @Override
                        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                            ivPrise.setEnabled(true);
                            // Success means error code 10000 with a non-null body; on any other
                            // result the server message is shown as a toast and the like state
                            // stays as it was.
                            if (errCode == 10000 && resultValue != null) {
                                ivPrise.setSelected(false);
                                // Decrements the stored count, for example 5 to 4, and clears the
                                // agree state so the next tap takes the add branch.
                                dynamic.setAgreeCount(dynamic.getAgreeCount() - 1);
                                tvPriseNumber.setText(getResources().getString(R.string.selectPriseNumber, String.valueOf(dynamic.getAgreeCount())));
                                dynamic.getActionStateMsg().setAgreeState(null);
                            } else {
                                ToastUtil.showToast(errMsg);
                            }
                            return false;
                        }
                    }
            );

        } else {
            API_User.ins().addPrise(TAG, UserManager.ins().getUserId(), "dynamic", dynamic.getId(),
                    "agree", dynamic.getUserMsg() != null ? dynamic.getUserMsg().getUserId() : null, new StringResponseCallback() {
                        @Override
                        public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                            ivPrise.setEnabled(true);
                            if (errCode == 10000 && resultValue != null) {
                                // The response is parsed to get the new action id; storing it as
                                // the agree state lets a later tap cancel exactly this like.
                                ActionResult actionResult = new Gson().fromJson(resultValue, ActionResult.class);
                                if (actionResult != null && actionResult.getRes() != null) {
                                    // A post that had no action state gets a new one before the id
                                    // is stored.
                                    if (dynamic.getActionStateMsg() == null)
                                        dynamic.setActionStateMsg(new ActionStateMsg());
                                    dynamic.getActionStateMsg().setAgreeState(actionResult.getRes().getAction().getId());
                                    dynamic.setAgreeCount(dynamic.getAgreeCount() + 1);
                                    tvPriseNumber.setText(getResources().getString(R.string.selectPriseNumber, String.valueOf(dynamic.getAgreeCount())));
                                }
                                // The icon is selected even when the body cannot be parsed into a
                                // result, but in that case the count and agree state stay
                                // unchanged.
                                ivPrise.setSelected(true);
                            } else {
                                ToastUtil.showToast(errMsg);
                            }
                            return false;
                        }
                    }

            );
        }
    }
}
