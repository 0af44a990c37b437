/*
 * Turns a list of Dynamic feed entries into RecyclerView rows with one of five layouts: story,
 * asked question, answer, article or plain post. getItemViewType maps each entry's discoverType
 * string to a type constant. onCreateViewHolder inflates the matching layout into its holder
 * class, and onBindViewHolder picks the update method from the holder's class. The Dynamic objects
 * in the adapter's list are shared state: the like toggle edits their count and agree state in
 * place, then asks the row to rebind. Avatar and user-name clicks go through the one shared
 * onClickListener, which reads the User stored in the view's tag during binding.
 */
package com.lanlevio.app.ui.adapter.someone_homepage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.library.net.StringResponseCallback;
import com.application.library.util.TimeUtil;
import com.application.library.widget.RatioImageView;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.FlexibleDividerDecoration;
import com.application.library.widget.roundimg.RoundedImageView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lanlevio.app.R;
import com.lanlevio.app.server.api.API_User;
import com.lanlevio.app.server.entry.ActionStateMsg;
import com.lanlevio.app.server.entry.Dynamic;
import com.lanlevio.app.server.entry.Problem;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.server.logic.UserManager;
import com.lanlevio.app.server.result.ActionResult;
import com.lanlevio.app.ui.activity.DynamicDetailActivity;
import com.lanlevio.app.ui.activity.selected.QuestionAndAnswerDetailActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.util.BitmapLoader;
import com.lanlevio.app.util.ToastUtil;
import com.lanlevio.app.util.ViewGT;

import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class HomepageDynamicAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, Dynamic> implements FlexibleDividerDecoration.VisibilityProvider {
    /**
     * These constants are what getItemViewType returns and what onCreateViewHolder switches on, so
     * the values must stay distinct and every value returned needs a case.
     */
    static final int TYPE_STORY = 0x01;// 故事
    static final int TYPE_ASK_QUESTION = 0x02;// 提出问题
    static final int TYPE_ANSWER = 0x03;// 回答问题
    static final int TYPE_ARTICLE = 0x04;// 发表文章
    static final int TYPE_DYNAMIC = 0x05;// 普通动态

    /**
     * Kept for string resources, time formatting, Glide loads and starting activities; the click
     * listeners created in the bind methods also use it.
     */
    private Context mContext;

    /**
     * The list goes to BaseRecyclerAdapter and is read back through getDataList(), which
     * getItemViewType and the like callbacks rely on.
     */
    public HomepageDynamicAdapter(Context context, List<Dynamic> dataList) {
        super(dataList);
        mContext = context;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a viewType with no case below; getItemViewType returns only the five
        // handled constants, so every row it produces gets a holder.
        BaseRecyclerViewHolder holder = null;
        switch (viewType) {
            case TYPE_STORY:
                // Each layout pairs with one holder class, and the holder constructors look up
                // view ids expected in that layout; changing a layout here means checking the
                // matching holder's findViewById calls.
                holder = new StoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_dynamic_item_story, parent, false));
                break;
            case TYPE_ARTICLE:
                holder = new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_dynamic_item_article, parent, false));
                break;
            case TYPE_ASK_QUESTION:
                holder = new QusetionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_dynamic_item_ask_question, parent, false));
                break;
            case TYPE_ANSWER:
                holder = new AnswerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_dynamic_item_answer, parent, false));
                break;
            case TYPE_DYNAMIC:
                holder = new DynamicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_dynamic_item, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Position must index into the current data list; the item's discoverType alone decides
        // which layout the row uses.
        Dynamic item = getDataList().get(position);
        String type = item.getDiscoverType();
        // For example, discoverType "story" returns TYPE_STORY, and onCreateViewHolder then
        // inflates cell_dynamic_item_story into a StoryViewHolder.
        if ("publish".equals(type)) {
            return TYPE_ARTICLE;
        } else if ("answer".equals(type)) {
            return TYPE_ANSWER;
        } else if ("problem".equals(type)) {
            return TYPE_ASK_QUESTION;
        } else if ("dynamic".equals(type)) {
            return TYPE_DYNAMIC;
        } else if ("story".equals(type)) {
            return TYPE_STORY;
        }
        // Any other discoverType, including null, falls through to the question layout. Because
        // each comparison is written as a literal's equals call, a null type raises no exception.
        return TYPE_ASK_QUESTION;
    }

    @Override
    public boolean shouldHideDivider(int position, RecyclerView parent) {
        // The divider decoration asks this for each position; only the first row has its divider
        // hidden, and every later row shows one.
        if (position == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, final Dynamic data) {
        // A null item binds nothing, so a recycled row keeps the views of whatever item it showed
        // last.
        if (data != null) {
            // The holder's class, not the item's type, picks the update method; since each holder
            // came from the viewType of the same item, the two agree. The holder classes are
            // unrelated siblings, so the order of these checks does not matter.
            if (holder instanceof StoryViewHolder) {
                StoryViewHolder storyViewHolder = (StoryViewHolder) holder;
                updateStoryHolder(storyViewHolder, position, data);
            } else if (holder instanceof AnswerViewHolder) {
                AnswerViewHolder answerViewHolder = (AnswerViewHolder) holder;
                updateAnswerHolder(answerViewHolder, position, data);
            } else if (holder instanceof QusetionViewHolder) {
                QusetionViewHolder qusetionViewHolder = (QusetionViewHolder) holder;
                updateQuestionHolder(qusetionViewHolder, position, data);
            } else if (holder instanceof ArticleViewHolder) {
                ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
                updateArticleHolder(articleViewHolder, position, data);
            } else if (holder instanceof DynamicViewHolder) {
                DynamicViewHolder dynamicViewHolder = (DynamicViewHolder) holder;
                updateDynamicHolder(dynamicViewHolder, position, data);
            }
        }
    }

    private void updateDynamicHolder(final DynamicViewHolder holder, final int position, final Dynamic data) {
        // 设置内容
        if (!TextUtils.isEmpty(data.getContent())) {
            holder.tvDynamicTitle.setVisibility(View.VISIBLE);
            holder.tvDynamicTitle.setText(data.getContent());
        } else {
            holder.tvDynamicTitle.setText("");
            holder.tvDynamicTitle.setVisibility(View.GONE);
        }
        // 设置用户数据
        if (data.getUserMsg() != null) {
            // A missing name is written as an empty string, so a recycled row never shows the
            // previous author's name.
            if (!TextUtils.isEmpty(data.getUserMsg().getName())) {
                holder.tvUserName.setText(data.getUserMsg().getName());
            } else {
                holder.tvUserName.setText("");
            }
            BitmapLoader.ins().loadImage(data.getUserMsg().getImage(), holder.rivAvatar);
            // The author's User goes into the tag of both the avatar and the name; the shared
            // onClickListener reads it from there to open that user's homepage.
            holder.rivAvatar.setTag(data.getUserMsg());
            holder.tvUserName.setTag(data.getUserMsg());
            holder.rivAvatar.setOnClickListener(onClickListener);
            holder.tvUserName.setOnClickListener(onClickListener);
        } else {
            // With no author, both tags are cleared; the listener attached during an earlier bind
            // stays on the views but does nothing when the tag is null.
            holder.tvUserName.setText("");
            BitmapLoader.ins().loadImage("", holder.rivAvatar);
            holder.rivAvatar.setTag(null);
            holder.tvUserName.setTag(null);
        }

        // 赞、评论、发表时间
        holder.tvPriseNumber.setText(mContext.getString(R.string.selectPriseNumber, String.valueOf(data.getAgreeCount())));// 赞
        holder.tvCommentNumber.setText(mContext.getString(R.string.selectCommentNumber, String.valueOf(data.getCommentCount())));// 评论
        holder.tvPublishTime.setText(TimeUtil.formatTimeRuleTwo(mContext, data.getCreateTime()) + mContext.getString(R.string.pointPrompt));// 发表时间

        // 赞状态
        if (data.getActionStateMsg() !=null) {
            if (data.getActionStateMsg().getAgreeState() != null) {
                holder.ivPrise.setSelected(true);
            }else {
                holder.ivPrise.setSelected(false);
            }
        }else {
            holder.ivPrise.setSelected(false);
        }

        // 赞
        holder.ivPrise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.ins().isLogin()) {
                    ViewGT.gotoLoginActivity(mContext);
                } else {
                    addPriseOrCancelPrise(holder.ivPrise, data, position);
                }
            }
        });

        // 评论
        holder.ivComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen for this entry with the flag set to true, unlike the
                // image and text areas, which get no listener here.
                DynamicDetailActivity.startWithShowKeyboard(mContext, data, true);
            }
        });

        // 图片封面
        if (data.getImageUrl() != null) {
            if (data.getImageUrl().size() == 0) {
                holder.rlImageContainer.setVisibility(View.GONE);
            } else {
                holder.rlImageContainer.setVisibility(View.VISIBLE);
                // For a single image, one image view is shown directly; for larger counts, a
                // container view holding the matching number of image views is shown instead.
                if (data.getImageUrl().size() == 1) {// 一张图片
                    holder.rivDynamicOne.setVisibility(View.VISIBLE);
                    holder.icContainerTwo.setVisibility(View.GONE);
                    holder.icContainerThree.setVisibility(View.GONE);
                    holder.icContainerFour.setVisibility(View.GONE);
                    holder.icContainerFive.setVisibility(View.GONE);
                    holder.icContainerSix.setVisibility(View.GONE);


                    // Each branch loads the list's URLs in order into its own set of image views,
                    // so for three images, URLs 0, 1 and 2 go to the three views in the third
                    // group.
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(0), holder.rivDynamicOne);
                } else if (data.getImageUrl().size() == 2) {// 二张图片
                    holder.rivDynamicOne.setVisibility(View.GONE);
                    holder.icContainerTwo.setVisibility(View.VISIBLE);
                    holder.icContainerThree.setVisibility(View.GONE);
                    holder.icContainerFour.setVisibility(View.GONE);
                    holder.icContainerFive.setVisibility(View.GONE);
                    holder.icContainerSix.setVisibility(View.GONE);

                    BitmapLoader.ins().loadImage(data.getImageUrl().get(0), holder.rivDynamicTwo_one);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(1), holder.rivDynamicTwo_two);
                } else if (data.getImageUrl().size() == 3) {// 三张图片
                    holder.rivDynamicOne.setVisibility(View.GONE);
                    holder.icContainerTwo.setVisibility(View.GONE);
                    holder.icContainerThree.setVisibility(View.VISIBLE);
                    holder.icContainerFour.setVisibility(View.GONE);
                    holder.icContainerFive.setVisibility(View.GONE);
                    holder.icContainerSix.setVisibility(View.GONE);

                    BitmapLoader.ins().loadImage(data.getImageUrl().get(0), holder.rivDynamicThree_one);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(1), holder.rivDynamicThree_two);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(2), holder.rivDynamicThree_three);
                } else if (data.getImageUrl().size() == 4) {// 四张图片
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
                } else if (data.getImageUrl().size() == 5) {// 五张图片
                    holder.rivDynamicOne.setVisibility(View.GONE);
                    holder.icContainerTwo.setVisibility(View.GONE);
                    holder.icContainerThree.setVisibility(View.GONE);
                    holder.icContainerFour.setVisibility(View.VISIBLE);
                    holder.icContainerFive.setVisibility(View.VISIBLE);
                    holder.icContainerSix.setVisibility(View.GONE);

                    BitmapLoader.ins().loadImage(data.getImageUrl().get(0), holder.rivDynamicFive_one);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(1), holder.rivDynamicFive_two);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(2), holder.rivDynamicFive_three);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(3), holder.rivDynamicFive_four);
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(4), holder.rivDynamicFive_five);
                } else if (data.getImageUrl().size() == 6) {// 六张图片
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
     * Toggles the current user's like on a plain post. The branch depends on whether the item
     * already holds an agree state. The position argument is not read; the row to refresh is found
     * again when the response arrives.
     */
    public void addPriseOrCancelPrise(final View view, final Dynamic dynamic, final int position) {
        // The author's id only names whom the like notifies; an item without author info is
        // liked all the same.
        final String authorId = dynamic.getUserMsg() != null ? dynamic.getUserMsg().getUserId() : null;
        // The like icon stays disabled until the response comes back, so a second tap cannot send
        // another add or cancel while one is still pending; both callbacks enable it again first,
        // whatever the outcome.
        view.setEnabled(false);
        // A non-null agree state means this user has already liked the item; its value is the
        // action id the cancel request needs.
        if (dynamic.getActionStateMsg() != null && dynamic.getActionStateMsg().getAgreeState() != null) {
            int id = dynamic.getActionStateMsg().getAgreeState();// 状态id
            // The cancel request names the content kind "dynamic", the item id, the action "agree"
            // and the stored action id, together with the current user and the author id.
            API_User.ins().cancelPrise("HomeDynamicFragment", UserManager.ins().getUserId(), "dynamic", dynamic.getId(), "agree", id, authorId, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                    view.setEnabled(true);
                    // The item is changed only when errCode is 10000 and a body came back; any
                    // other reply shows errMsg as a toast and leaves the count and icon as they
                    // were.
                    if (errCode == 10000 && resultValue != null) {
                        // For example, an item with agreeCount 4 and an agree state drops to 3
                        // with a null state, so the next tap sends an add request.
                        dynamic.setAgreeCount(dynamic.getAgreeCount() - 1);
                        dynamic.getActionStateMsg().setAgreeState(null);
                        // The row is rebound where the item is now, so the icon and count reflect
                        // the change.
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
            // The add request carries no action id; the server's reply supplies the id that a
            // later cancel will need.
            API_User.ins().addPrise("HomeDynamicFragment", UserManager.ins().getUserId(), "dynamic", dynamic.getId(), "agree", authorId, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean formCache) {
                    view.setEnabled(true);
                    if (errCode == 10000 && resultValue != null) {
                        // The body is parsed into ActionResult, and the id of the returned action
                        // becomes the item's new agree state.
                        ActionResult result = new Gson().fromJson(resultValue, ActionResult.class);
                        if (result != null && result.getRes() != null) {
                            // 将返回的actionid,更新状态
                            if (dynamic.getActionStateMsg() == null) {
                                dynamic.setActionStateMsg(new ActionStateMsg());
                            }
                            dynamic.getActionStateMsg().setAgreeState(result.getRes().getAction().getId());
                            // For example, an item with agreeCount 4 becomes 5, holds the returned
                            // action id, and its icon is selected on rebind.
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
     * Article rows get a title, a description, the author, an optional cover, and the like and
     * comment counts; no click listener is set except on the author views.
     */
    private void updateArticleHolder(ArticleViewHolder holder, final int position, final Dynamic data) {
        // 设置标题
        if (!TextUtils.isEmpty(data.getTitle())) {
            holder.tvArticleTitle.setText(data.getTitle());
        } else {
            holder.tvArticleTitle.setText("");
        }

        // 设置内容
        if (!TextUtils.isEmpty(data.getContent())) {
            holder.tvArticleContent.setText(data.getContent());
        } else {
            holder.tvArticleContent.setText("");
        }

        // 设置用户数据
        if (data.getUserMsg() != null) {
            if (!TextUtils.isEmpty(data.getUserMsg().getName())) {
                holder.tvUserName.setText(data.getUserMsg().getName());
            } else {
                holder.tvUserName.setText("");
            }

            // An empty avatar URL is passed on as an empty string, so a recycled avatar view is
            // reloaded instead of keeping the previous image.
            if (!TextUtils.isEmpty(data.getUserMsg().getImage())) {
                BitmapLoader.ins().loadImage(data.getUserMsg().getImage(), holder.rivAvatar);
            } else {
                BitmapLoader.ins().loadImage("", holder.rivAvatar);
            }
            holder.rivAvatar.setTag(data.getUserMsg());
            holder.tvUserName.setTag(data.getUserMsg());
            holder.rivAvatar.setOnClickListener(onClickListener);
            holder.tvUserName.setOnClickListener(onClickListener);
        } else {
            holder.tvUserName.setText("");
            BitmapLoader.ins().loadImage("", holder.rivAvatar);
            holder.rivAvatar.setTag(null);
            holder.tvUserName.setTag(null);
        }

        // 设置封面
        if (!TextUtils.isEmpty(data.getImage())) {
            holder.rivArticleCover.setVisibility(View.VISIBLE);
            BitmapLoader.ins().loadImage(data.getImage(), holder.rivArticleCover);
        } else {
            holder.rivArticleCover.setVisibility(View.GONE);
        }

        // 赞、评论、发表时间
        holder.tvPriseNumber.setText(mContext.getString(R.string.selectPriseNumber, String.valueOf(data.getAgreeCount())));// 赞
        holder.tvCommentNumber.setText(mContext.getString(R.string.selectCommentNumber, String.valueOf(data.getCommentCount())));// 评论
        holder.tvPublishTime.setText(TimeUtil.formatTimeRuleTwo(mContext, data.getCreateTime()) + mContext.getString(R.string.pointPrompt));// 发表时间
    }

    /**
     * Question rows show the asker, the title, up to three images, and follower and answer counts
     * in place of likes and comments.
     */
    private void updateQuestionHolder(QusetionViewHolder holder, final int position, final Dynamic data) {
        // 设置用户数据
        if (data.getUserMsg() != null) {
            if (!TextUtils.isEmpty(data.getUserMsg().getName())) {
                holder.tvUserName.setText(data.getUserMsg().getName());
            } else {
                holder.tvUserName.setText("");
            }

            if (!TextUtils.isEmpty(data.getUserMsg().getImage())) {
                BitmapLoader.ins().loadImage(data.getUserMsg().getImage(), holder.rivAvatar);
            } else {
                BitmapLoader.ins().loadImage("", holder.rivAvatar);
            }

            holder.rivAvatar.setTag(data.getUserMsg());
            holder.tvUserName.setTag(data.getUserMsg());
            holder.rivAvatar.setOnClickListener(onClickListener);
            holder.tvUserName.setOnClickListener(onClickListener);
        } else {
            holder.tvUserName.setText("");
            BitmapLoader.ins().loadImage("", holder.rivAvatar);
            holder.rivAvatar.setTag(null);
            holder.tvUserName.setTag(null);
        }

        // 设置标题
        if (!TextUtils.isEmpty(data.getTitle())) {
            holder.tvQuestionTitle.setText(data.getTitle());
        } else {
            holder.tvQuestionTitle.setText("");
        }

        // 设置图片
        if (data.getImageUrl() != null && !data.getImageUrl().isEmpty()) {
            holder.llImageContainer.setVisibility(View.VISIBLE);
            if (data.getImageUrl().size() == 1) {// 一张图
                holder.llMoreImageContainer.setVisibility(View.GONE);
                holder.rivCover.setVisibility(View.VISIBLE);
                BitmapLoader.ins().loadImage(data.getImageUrl().get(0), holder.rivCover);
            } else {  // 多张图
                holder.llMoreImageContainer.setVisibility(View.VISIBLE);
                holder.rivCover.setVisibility(View.GONE);
                BitmapLoader.ins().loadImage(data.getImageUrl().get(0), holder.rivCoverOne);
                if (data.getImageUrl().size() > 1) {
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(1), holder.rivCoverTwo);
                }
                if (data.getImageUrl().size() > 2) {
                    BitmapLoader.ins().loadImage(data.getImageUrl().get(2), holder.rivCoverThree);
                }
            }
        } else {
            holder.llImageContainer.setVisibility(View.GONE);
        }

        // 关注、回答、发表时间
        holder.tvFollowNumber.setText(mContext.getString(R.string.selectFollowNumber, String.valueOf(data.getConcernCount())));// 关注
        holder.tvAnswerNumber.setText(mContext.getString(R.string.selectAnswerNumber, String.valueOf(data.getAnswerCount())));// 回答
        holder.tvPublishTime.setText(TimeUtil.formatTimeRuleTwo(mContext, data.getCreateTime()) + mContext.getString(R.string.pointPrompt));// 发表时间
    }

    /**
     * Answer rows show who answered, a fixed description line, the question title, the answer
     * text, up to three images and counts; tapping the title opens the question.
     */
    private void updateAnswerHolder(AnswerViewHolder holder, final int position, final Dynamic data) {
        // 设置用户数据
        if (data.getUserMsg() != null) {
            if (!TextUtils.isEmpty(data.getUserMsg().getName())) {
                holder.tvUserName.setText(data.getUserMsg().getName());
            } else {
                holder.tvUserName.setText("");
            }

            if (!TextUtils.isEmpty(data.getUserMsg().getImage())) {
                BitmapLoader.ins().loadImage(data.getUserMsg().getImage(), holder.rivAvatar);
            } else {
                BitmapLoader.ins().loadImage("", holder.rivAvatar);
            }

            holder.rivAvatar.setTag(data.getUserMsg());
            holder.tvUserName.setTag(data.getUserMsg());
            holder.rivAvatar.setOnClickListener(onClickListener);
            holder.tvUserName.setOnClickListener(onClickListener);
        } else {
            holder.tvUserName.setText("");
            BitmapLoader.ins().loadImage("", holder.rivAvatar);
            holder.rivAvatar.setTag(null);
            holder.tvUserName.setTag(null);
        }

        // 设置 动态描述
        holder.tvDynamicDesc.setText("回答了问题");

        // 设置 问题标题
        if (!TextUtils.isEmpty(data.getProblemTitle())) {
            holder.tvQuestionTitle.setText(data.getProblemTitle());
        } else {
            holder.tvQuestionTitle.setText("");
        }

        // 设置 回答内容
        if (!TextUtils.isEmpty(data.getContent())) {
            holder.tvQuestionContent.setText(data.getContent());
        } else {
            holder.tvQuestionContent.setText("");
        }

        // 设置 图片
        if (data.getImageUrl() != null && !data.getImageUrl().isEmpty()) {
            // The image list is read once into a local, and the same single or three-cover rule
            // used for question rows applies.
            final List<String> dataImageUrl = data.getImageUrl();
            holder.llImageContainer.setVisibility(View.VISIBLE);
            if (data.getImageUrl().size() == 1) {// 一张图
                holder.llMoreImageContainer.setVisibility(View.GONE);
                holder.rivCover.setVisibility(View.VISIBLE);
                BitmapLoader.ins().loadImage(dataImageUrl.get(0), holder.rivCover);
            } else {  // 多张图
                holder.llMoreImageContainer.setVisibility(View.VISIBLE);
                holder.rivCover.setVisibility(View.GONE);
                BitmapLoader.ins().loadImage(dataImageUrl.get(0), holder.rivCoverOne);
                if (dataImageUrl.size() > 1) {
                    BitmapLoader.ins().loadImage(dataImageUrl.get(1), holder.rivCoverTwo);
                }
                if (dataImageUrl.size() > 2) {
                    BitmapLoader.ins().loadImage(dataImageUrl.get(2), holder.rivCoverThree);
                }
            }
        } else {
            holder.llImageContainer.setVisibility(View.GONE);
        }

        // 问题标题
        holder.tvQuestionTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id of the Problem is filled in, taken from the item's problem id as a
                // string, before the question detail screen is opened with the flag false.
                Problem problem = new Problem();
                problem.setId(String.valueOf(data.getProblemId()));
                QuestionAndAnswerDetailActivity.start(mContext, problem, false);
            }
        });

        // 赞、评论、发表时间
        holder.tvPriseNumber.setText(mContext.getString(R.string.selectAnswerPriseNumber, String.valueOf(data.getAgreeCount())));// 赞
        holder.tvCommentNumber.setText(mContext.getString(R.string.selectCommentNumber, String.valueOf(data.getCommentCount())));// 评论
        holder.tvPublishTime.setText(TimeUtil.formatTimeRuleTwo(mContext, data.getCreateTime()) + mContext.getString(R.string.pointPrompt));// 发表时间
    }

    /**
     * Story rows show the author, the story title and the story image over a blurred copy of that
     * image, along with the counts; the author tags are set here, but no click listeners are
     * attached in this method.
     */
    private void updateStoryHolder(StoryViewHolder holder, final int position, final Dynamic data) {
        // 设置用户数据
        if (data.getUserMsg() != null) {
            if (!TextUtils.isEmpty(data.getUserMsg().getName())) {
                holder.tvUserName.setText(data.getUserMsg().getName());
            } else {
                holder.tvUserName.setText("");
            }
            // The avatar URL is passed to the loader as it is, with no empty check, unlike the
            // article, question and answer rows.
            BitmapLoader.ins().loadImage(data.getUserMsg().getImage(), holder.rivAvatar);
            holder.tvUserName.setTag(data.getUserMsg());
            holder.rivAvatar.setTag(data.getUserMsg());
        } else {
            BitmapLoader.ins().loadImage("", holder.rivAvatar);
            holder.tvUserName.setText("");
            holder.tvUserName.setTag(null);
            holder.rivAvatar.setTag(null);
        }

        // 设置 故事标题
        if (!TextUtils.isEmpty(data.getTitle())) {
            holder.tvStoryTitle.setText(data.getTitle());
        } else {
            holder.tvStoryTitle.setText("");
        }

        // 设置 故事 图片
        if (!TextUtils.isEmpty(data.getImage())) {
            BitmapLoader.ins().loadImage(data.getImage(), holder.rivStory);

            // The same image is loaded twice: sharp into the story view, and blurred with radius 5
            // into the background view behind it. When there is no image, both views are cleared.
            Glide.with(mContext).load(data.getImage())
                    .bitmapTransform(new BlurTransformation(mContext, 5))
                    .into(holder.rivStoryBg);
        } else {
            BitmapLoader.ins().loadImage("", holder.rivStory);
            // Clearing the Glide request before removing the drawable keeps a blur load started by
            // an earlier bind of this recycled view from finishing into it later.
            Glide.clear(holder.rivStoryBg);
            holder.rivStoryBg.setImageDrawable(null);
        }

        // 赞、评论、发表时间
        holder.tvPriseNumber.setText(mContext.getString(R.string.selectPriseNumber, String.valueOf(data.getAgreeCount())));// 赞
        holder.tvCommentNumber.setText(mContext.getString(R.string.selectCommentNumber, String.valueOf(data.getCommentCount())));// 评论
        holder.tvPublishTime.setText(TimeUtil.formatTimeRuleTwo(mContext, data.getCreateTime()) + mContext.getString(R.string.pointPrompt));// 发表时间
    }

    /**
     * One listener object is shared by every avatar and user-name view. It opens the homepage of
     * the User held in the clicked view's tag and ignores views whose tag is null.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The bind methods set these tags only to a User or to null, so the cast matches every
            // tag set in this adapter.
            User item = (User) v.getTag();
            if (item != null) {
                SomeoneHomepageActivity.start(mContext, item, false);
            }
        }
    };

    /**
     * 故事（直接展示故事封面、标题&描述、点赞&评论数）
     */
    class StoryViewHolder extends BaseRecyclerViewHolder {
        /**
         * Fields are filled once in the constructor from the story layout and reused on every
         * rebind of this holder.
         */
        RoundedImageView rivAvatar;// 头像  左上角
        TextView tvUserName;// 用户名  左上角
        RelativeLayout rlStory;
        /**
         * Receives the blurred copy of the story image that Glide loads; rivStory above it shows
         * the sharp image.
         */
        RoundedImageView rivStoryBg;
        RoundedImageView rivStory;// 故事图片  右上角
        TextView tvStoryTitle;
        TextView tvPriseNumber;
        TextView tvCommentNumber;
        TextView tvPublishTime;// 发表时间

        public StoryViewHolder(View itemView) {
            super(itemView);
            rivAvatar = (RoundedImageView) itemView.findViewById(R.id.rivAvatar);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);

            rlStory = (RelativeLayout) itemView.findViewById(R.id.rlStory);
            rivStoryBg = (RoundedImageView) itemView.findViewById(R.id.rivStoryBg);
            rivStory = (RoundedImageView) itemView.findViewById(R.id.rivStory);
            tvStoryTitle = (TextView) itemView.findViewById(R.id.tvStoryTitle);

            rivAvatar = (RoundedImageView) itemView.findViewById(R.id.rivAvatar);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            tvPriseNumber = (TextView) itemView.findViewById(R.id.tvPriseNumber);
            tvCommentNumber = (TextView) itemView.findViewById(R.id.tvCommentNumber);
            tvPublishTime = (TextView) itemView.findViewById(R.id.tvPublishTime);
        }
    }

    /**
     * 回答
     */
    class AnswerViewHolder extends BaseRecyclerViewHolder {
        /**
         * The answer layout keeps the same avatar, name and count ids as the other layouts, so the
         * shared avatar-tag logic works the same way here.
         */
        RoundedImageView rivAvatar;// 头像  左上角
        TextView tvUserName;// 用户名  左上角
        TextView tvDynamicDesc;// 状态描述 回答了问题
        TextView tvQuestionTitle;// 问题标题  中间偏上
        TextView tvQuestionContent;// 问题内容  中间偏中
        TextView tvPriseNumber;// 赞 底部
        TextView tvCommentNumber;// 评论 底部
        TextView tvPublishTime;// 发表时间 底部

        /**
         * This container is hidden when there are no images; inside it, rivCover serves a single
         * image, and llMoreImageContainer holds the three small covers used for two or more.
         */
        LinearLayout llImageContainer;
        RatioImageView rivCover;// 封面
        LinearLayout llMoreImageContainer;
        RatioImageView rivCoverOne;// 封面1
        RatioImageView rivCoverTwo;// 封面2
        RatioImageView rivCoverThree;// 封面3

        public AnswerViewHolder(View itemView) {
            super(itemView);
            rivAvatar = (RoundedImageView) itemView.findViewById(R.id.rivAvatar);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            tvDynamicDesc = (TextView) itemView.findViewById(R.id.tvDynamicDesc);
            tvQuestionTitle = (TextView) itemView.findViewById(R.id.tvQuestionTitle);
            tvQuestionContent = (TextView) itemView.findViewById(R.id.tvQuestionContent);
            tvPriseNumber = (TextView) itemView.findViewById(R.id.tvPriseNumber);
            tvCommentNumber = (TextView) itemView.findViewById(R.id.tvCommentNumber);
            tvPublishTime = (TextView) itemView.findViewById(R.id.tvPublishTime);

            llImageContainer = (LinearLayout) itemView.findViewById(R.id.llImageContainer);
            rivCover = (RatioImageView) itemView.findViewById(R.id.rivCover);
            llMoreImageContainer = (LinearLayout) itemView.findViewById(R.id.llMoreImageContainer);
            rivCoverOne = (RatioImageView) itemView.findViewById(R.id.rivCoverOne);
            rivCoverTwo = (RatioImageView) itemView.findViewById(R.id.rivCoverTwo);
            rivCoverThree = (RatioImageView) itemView.findViewById(R.id.rivCoverThree);
        }
    }

    /**
     * 问题
     */
    class QusetionViewHolder extends BaseRecyclerViewHolder {
        /**
         * Unlike the other holders, this one has follower and answer counts in place of like and
         * comment counts.
         */
        RoundedImageView rivAvatar;// 用户头像  左上角
        TextView tvUserName;// 用户名  左上角
        TextView tvQuestionTitle;// 问题标题  中间
        TextView tvPublishTime;// 发表时间 底部
        TextView tvFollowNumber;// 关注 底部
        TextView tvAnswerNumber;// 回答 底部
        /**
         * Same image arrangement as in the answer holder: one large cover, or a row of up to three
         * small covers.
         */
        LinearLayout llImageContainer;
        RatioImageView rivCover;// 封面
        LinearLayout llMoreImageContainer;
        RatioImageView rivCoverOne;// 封面1
        RatioImageView rivCoverTwo;// 封面2
        RatioImageView rivCoverThree;// 封面3


        public QusetionViewHolder(View itemView) {
            super(itemView);
            rivAvatar = (RoundedImageView) itemView.findViewById(R.id.rivAvatar);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            tvQuestionTitle = (TextView) itemView.findViewById(R.id.tvQuestionTitle);
            tvPublishTime = (TextView) itemView.findViewById(R.id.tvPublishTime);
            tvFollowNumber = (TextView) itemView.findViewById(R.id.tvFollowNumber);
            tvAnswerNumber = (TextView) itemView.findViewById(R.id.tvAnswerNumber);

            llImageContainer = (LinearLayout) itemView.findViewById(R.id.llImageContainer);
            rivCover = (RatioImageView) itemView.findViewById(R.id.rivCover);
            llMoreImageContainer = (LinearLayout) itemView.findViewById(R.id.llMoreImageContainer);
            rivCoverOne = (RatioImageView) itemView.findViewById(R.id.rivCoverOne);
            rivCoverTwo = (RatioImageView) itemView.findViewById(R.id.rivCoverTwo);
            rivCoverThree = (RatioImageView) itemView.findViewById(R.id.rivCoverThree);

        }
    }

    /**
     * 文章
     */
    class ArticleViewHolder extends BaseRecyclerViewHolder {
        /**
         * The cover here is a single optional image taken from the item's getImage, not from its
         * image list.
         */
        RoundedImageView rivAvatar;// 作者头像 左上角
        TextView tvUserName;// 作者名 左上角
        RatioImageView rivArticleCover;// 封面 右上角
        TextView tvArticleTitle;// 文章名 中间偏上
        TextView tvArticleContent;// 描述 中间
        TextView tvPriseNumber;// 赞 底部
        TextView tvCommentNumber;// 评论 底部
        TextView tvPublishTime;// 发表时间底部

        public ArticleViewHolder(View itemView) {
            super(itemView);
            rivAvatar = (RoundedImageView) itemView.findViewById(R.id.rivAvatar);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            rivArticleCover = (RatioImageView) itemView.findViewById(R.id.rivArticleCover);
            tvArticleTitle = (TextView) itemView.findViewById(R.id.tvArticleTitle);
            tvArticleContent = (TextView) itemView.findViewById(R.id.tvArticleContent);
            tvPriseNumber = (TextView) itemView.findViewById(R.id.tvPriseNumber);
            tvCommentNumber = (TextView) itemView.findViewById(R.id.tvCommentNumber);
            tvPublishTime = (TextView) itemView.findViewById(R.id.tvPublishTime);
        }
    }

    /**
     * 普通动态
     */
    class DynamicViewHolder extends BaseRecyclerViewHolder {
        /**
         * Only this holder has like and comment buttons; the like button's selected state shows
         * whether the current user has liked the entry.
         */
        RoundedImageView rivAvatar;// 用户头像
        TextView tvUserName;// 用户名
        TextView tvDynamicTitle;// 动态描述
        TextView tvPriseNumber;//赞
        TextView tvCommentNumber;// 评论
        TextView tvPublishTime;// 发表时间
        /**
         * Parent of every picture group; it is hidden when the item has no images.
         */
        RelativeLayout rlImageContainer;// 图片容器
        /**
         * A single image view, looked up by the id icContainerOne, whose visibility is toggled
         * directly, while the other counts toggle a whole container View.
         */
        RatioImageView rivDynamicOne;// 一张图片
        /**
         * The grouped containers are plain Views because only their visibility changes; the image
         * views inside them are looked up separately.
         */
        View icContainerTwo;
        RatioImageView rivDynamicTwo_one;// 两张图片
        RatioImageView rivDynamicTwo_two;
        View icContainerThree;
        RatioImageView rivDynamicThree_one;// 三张图片
        RatioImageView rivDynamicThree_two;
        RatioImageView rivDynamicThree_three;
        View icContainerFour;
        RatioImageView rivDynamicFour_one;// 四张图片
        RatioImageView rivDynamicFour_two;
        RatioImageView rivDynamicFour_three;
        RatioImageView rivDynamicFour_four;
        View icContainerFive;
        RatioImageView rivDynamicFive_one;// 五张图片
        RatioImageView rivDynamicFive_two;
        RatioImageView rivDynamicFive_three;
        RatioImageView rivDynamicFive_four;
        RatioImageView rivDynamicFive_five;
        View icContainerSix;
        RatioImageView rivDynamicSix_one;// 六张图片
        RatioImageView rivDynamicSix_two;
        RatioImageView rivDynamicSix_three;
        RatioImageView rivDynamicSix_four;
        RatioImageView rivDynamicSix_five;
        RatioImageView rivDynamicSix_six;
        /**
         * Used as both the button and its state indicator: it is disabled while a like request is
         * pending and selected while an agree state is held.
         */
        ImageView ivPrise;// 赞
        ImageView ivComment;// 评论

        public DynamicViewHolder(View itemView) {
            super(itemView);
            rivAvatar = (RoundedImageView) itemView.findViewById(R.id.rivAvatar);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            tvDynamicTitle = (TextView) itemView.findViewById(R.id.tvDynamicTitle);
            tvPriseNumber = (TextView) itemView.findViewById(R.id.tvPriseNumber);
            tvCommentNumber = (TextView) itemView.findViewById(R.id.tvCommentNumber);
            tvPublishTime = (TextView) itemView.findViewById(R.id.tvPublishTime);

            rlImageContainer = (RelativeLayout) itemView.findViewById(R.id.rlImageContainer);
            // The field name and the resource id differ here: rivDynamicOne is filled from
            // R.id.icContainerOne.
            rivDynamicOne = (RatioImageView) itemView.findViewById(R.id.icContainerOne);
            icContainerTwo = itemView.findViewById(R.id.icContainerTwo);
            rivDynamicTwo_one = (RatioImageView) itemView.findViewById(R.id.rivDynamicTwo_one);
            rivDynamicTwo_two = (RatioImageView) itemView.findViewById(R.id.rivDynamicTwo_two);
            icContainerThree = itemView.findViewById(R.id.icContainerThree);
            rivDynamicThree_one = (RatioImageView) itemView.findViewById(R.id.rivDynamicThree_one);
            rivDynamicThree_two = (RatioImageView) itemView.findViewById(R.id.rivDynamicThree_two);
            rivDynamicThree_three = (RatioImageView) itemView.findViewById(R.id.rivDynamicThree_three);
            icContainerFour = itemView.findViewById(R.id.icContainerFour);
            rivDynamicFour_one = (RatioImageView) itemView.findViewById(R.id.rivDynamicFour_one);
            rivDynamicFour_two = (RatioImageView) itemView.findViewById(R.id.rivDynamicFour_two);
            rivDynamicFour_three = (RatioImageView) itemView.findViewById(R.id.rivDynamicFour_three);
            rivDynamicFour_four = (RatioImageView) itemView.findViewById(R.id.rivDynamicFour_four);
            icContainerFive = itemView.findViewById(R.id.icContainerFive);
            rivDynamicFive_one = (RatioImageView) itemView.findViewById(R.id.rivDynamicFive_one);
            rivDynamicFive_two = (RatioImageView) itemView.findViewById(R.id.rivDynamicFive_two);
            rivDynamicFive_three = (RatioImageView) itemView.findViewById(R.id.rivDynamicFive_three);
            rivDynamicFive_four = (RatioImageView) itemView.findViewById(R.id.rivDynamicFive_four);
            rivDynamicFive_five = (RatioImageView) itemView.findViewById(R.id.rivDynamicFive_five);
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
}
