/*
 * Fills a RecyclerView with mixed feed entries, choosing one of four row layouts for each
 * SelectInfo from its discover-type string. getItemViewType turns the string into a type constant,
 * and onCreateViewHolder inflates the matching layout and holder. onBindViewHolder picks the fill
 * method by holder class; each method sets text, counts and images, and wires taps that open other
 * screens. The shared avatar/name listener finds its User in the tapped view's tag, so binding
 * must set or clear that tag on every pass. Topic rows hold a nested horizontal list, which is
 * given a new adapter on each bind.
 */
package com.lanlevio.app.ui.adapter.selceted;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.library.widget.RatioImageView;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.recycle.VerticalDividerItemDecoration;
import com.application.library.widget.recycle.WrapRecyclerView;
import com.application.library.widget.roundimg.RoundedImageView;
import com.lanlevio.app.R;
import com.lanlevio.app.RT;
import com.lanlevio.app.server.entry.Problem;
import com.lanlevio.app.server.entry.SelectInfo;
import com.lanlevio.app.server.entry.Topic;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.ui.activity.selected.QuestionAndAnswerDetailActivity;
import com.lanlevio.app.ui.activity.selected.TopicDetailActivity;
import com.lanlevio.app.ui.activity.selected.TopicSquareActivity;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.util.BitmapLoader;

import java.util.List;

/**
 * Rows are typed by BaseRecyclerViewHolder and items by SelectInfo. Each row layout has its own
 * inner holder subclass, and binding tells them apart with instanceof.
 */
public class SelectedInfoItemAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, SelectInfo> {

    /**
     * The four values only need to be distinct and to agree between getItemViewType and
     * onCreateViewHolder. TYPE_PROBLEM is also the fallback for any unknown discover type.
     */
    private static final int TYPE_ARTICLE = 1;
    private static final int TYPE_ANSWER = 2;
    private static final int TYPE_PROBLEM = 3;
    private static final int TYPE_SUBJECT = 4;

    /**
     * Used to read string and color resources, to start other activities, and to build the spacer
     * views of the topic row.
     */
    private Context mContext;

    /**
     * The entry list goes to the base class, and getItemViewType reads entries back through
     * getDataList().
     */
    public SelectedInfoItemAdapter(Context context, List <SelectInfo> data) {
        super(data);
        mContext = context;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every value getItemViewType returns matches one of the cases below, so holder is set for
        // all of those types.
        BaseRecyclerViewHolder holder = null;
        switch (viewType) {
            case TYPE_ARTICLE:
                // Inflating with parent and attachToRoot false gives the row the parent's layout
                // params, while RecyclerView still attaches the view itself.
                holder = new ArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_select_article, parent, false));
                break;
            case TYPE_ANSWER:
                holder = new AnswerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_select_answer, parent, false));
                break;
            case TYPE_PROBLEM:
                holder = new ProblemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_select_problem, parent, false));
                break;
            case TYPE_SUBJECT:
                holder = new SubjectViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_select_subject, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The position must be a valid index into getDataList(). A null discover type is allowed,
        // because each test below calls equals on the constant rather than on the value.
        String type = getDataList().get(position).getDiscoverType();
        // Example: "topic" gives 4 and the subject layout, and "answer" gives 2. A null or
        // unrecognized value such as "video" matches no test and falls through to TYPE_PROBLEM, so
        // it is drawn with the problem layout.
        return "publish".equals(type) ? TYPE_ARTICLE : "answer".equals(type) ? TYPE_ANSWER :
                "problem".equals(type) ? TYPE_PROBLEM : "topic".equals(type) ? TYPE_SUBJECT : TYPE_PROBLEM;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, int position, SelectInfo data) {
        // A null entry skips binding altogether, so a recycled row keeps whatever the earlier
        // entry put in it.
        if (data != null) {
            // The branch is chosen by holder class, not by reading the view type again. This works
            // because onCreateViewHolder creates exactly one holder class per type.
            if (mHolder instanceof ArticleViewHolder) {
                ArticleViewHolder articleViewHolder = (ArticleViewHolder) mHolder;
                updateArticleViewHolder(articleViewHolder, position, data);
            } else if (mHolder instanceof AnswerViewHolder) {
                AnswerViewHolder answerViewHolder = (AnswerViewHolder) mHolder;
                updateAnswerViewHolder(answerViewHolder, position, data);
            } else if (mHolder instanceof ProblemViewHolder) {
                ProblemViewHolder problemViewHolder = (ProblemViewHolder) mHolder;
                updateProblemViewHolder(problemViewHolder, position, data);
            } else if (mHolder instanceof SubjectViewHolder) {
                SubjectViewHolder subjectViewHolder = (SubjectViewHolder) mHolder;
                updateSubjectViewHolder(subjectViewHolder, position, data);
            }
        }
    }

    /**
     * One listener is shared by every avatar and name view in every row. The update methods store
     * the row's User as the view tag. A null tag, set when an entry has no user, makes the tap do
     * nothing. Any tag here must be a User or null, or the cast fails.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            User user = (User)v.getTag();
            if(user != null){
                SomeoneHomepageActivity.start(mContext, user, false);
            }
        }
    };

    /**
     * 更新文章类型
     */
    private void updateArticleViewHolder(ArticleViewHolder holder, int position, SelectInfo data) {
        // Avatar and name clicks are wired only when there is a user. A row without one clears the
        // avatar, name and tags, so a reused view shows no one and taps on it do nothing.
        if (data.getUserMsg() != null) {
            // An empty image address still goes to the loader, so the avatar slot is refreshed
            // instead of keeping the image of a recycled row.
            if (!TextUtils.isEmpty(data.getUserMsg().getImage())) {
                BitmapLoader.ins().loadImage(data.getUserMsg().getImage(), holder.rivAvatar);
            } else {
                BitmapLoader.ins().loadImage("", holder.rivAvatar);
            }
            if (!TextUtils.isEmpty(data.getUserMsg().getName())) {
                holder.tvUserName.setText(data.getUserMsg().getName());
            } else {
                holder.tvUserName.setText("");
            }
            holder.rivAvatar.setTag(data.getUserMsg());
            holder.tvUserName.setTag(data.getUserMsg());
            holder.rivAvatar.setOnClickListener(onClickListener);
            holder.tvUserName.setOnClickListener(onClickListener);
        } else {
            BitmapLoader.ins().loadImage("", holder.rivAvatar);
            holder.tvUserName.setText("");
            holder.rivAvatar.setTag(null);
            holder.tvUserName.setTag(null);
        }
        // Articles get a fixed label from resources. Answers and problems instead format their
        // topic title into their label.
        holder.tvFromSuject.setText(mContext.getString(R.string.article));

        if (!TextUtils.isEmpty(data.getTitle())) {
            holder.tvTitle.setText(data.getTitle());
        } else {
            holder.tvTitle.setText("");
        }
        if (!TextUtils.isEmpty(data.getContent())) {
            holder.tvContent.setText(data.getContent());
        } else {
            holder.tvContent.setText("");
        }
        // The count is turned into text before formatting, so the resource placeholder receives a
        // string. For example, an agree count of 12 substitutes "12" into selectPriseNumber.
        holder.tvPriseNumber.setText(mContext.getString(R.string.selectPriseNumber, String.valueOf(data.getAgreeCount())));
        holder.tvCommentNumber.setText(mContext.getString(R.string.selectCommentNumber, String.valueOf(data.getCommentCount())));
        // The cover is set back to VISIBLE whenever there is an image, because a recycled row may
        // have hidden it earlier. GONE removes the cover's space from the layout, not just its
        // pixels.
        if (!TextUtils.isEmpty(data.getImage())) {
            holder.rivCover.setVisibility(View.VISIBLE);
            BitmapLoader.ins().loadImage(data.getImage(), holder.rivCover);
        } else {
            holder.rivCover.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up each child view once when the row is created, so binding only sets values. It is an
     * inner class and can reach the adapter's fields.
     */
    class ArticleViewHolder extends BaseRecyclerViewHolder {

        TextView tvFromSuject;
        RoundedImageView rivAvatar;
        TextView tvUserName;
        TextView tvTitle;
        TextView tvContent;
        TextView tvPriseNumber;
        TextView tvCommentNumber;
        RatioImageView rivCover;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            tvFromSuject = (TextView) itemView.findViewById(R.id.tvFromSuject);
            rivAvatar = (RoundedImageView) itemView.findViewById(R.id.rivAvatar);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
            tvPriseNumber = (TextView) itemView.findViewById(R.id.tvPriseNumber);
            tvCommentNumber = (TextView) itemView.findViewById(R.id.tvCommentNumber);
            rivCover = (RatioImageView) itemView.findViewById(R.id.rivCover);
        }
    }

    /**
     * 更新答案类型
     */
    private void updateAnswerViewHolder(AnswerViewHolder holder, int position, SelectInfo data) {
        // Unlike the article row, the avatar address goes to the loader without an emptiness
        // check.
        if (data.getUserMsg() != null) {
            BitmapLoader.ins().loadImage(data.getUserMsg().getImage(), holder.rivAvatar);
            if (!TextUtils.isEmpty(data.getUserMsg().getName())) {
                holder.tvUserName.setText(data.getUserMsg().getName());
            } else {
                holder.tvUserName.setText("");
            }
            holder.rivAvatar.setTag(data.getUserMsg());
            holder.tvUserName.setTag(data.getUserMsg());
            holder.rivAvatar.setOnClickListener(onClickListener);
            holder.tvUserName.setOnClickListener(onClickListener);
        } else {
            BitmapLoader.ins().loadImage("", holder.rivAvatar);
            holder.tvUserName.setText("");
            holder.rivAvatar.setTag(null);
            holder.tvUserName.setTag(null);
        }
        // A null list hides the whole image area. A list of exactly one image uses the single
        // large cover. Any other size, including an empty list, uses the three-slot row. Example:
        // two addresses fill slots one and two and send "" to slot three, and five addresses show
        // only the first three.
        if (data.getImageUrl() != null) {
            List<String> dataImageUrl = data.getImageUrl();
            holder.llImageContainer.setVisibility(View.VISIBLE);
            if (data.getImageUrl().size() == 1) {
                holder.llMoreImageContainer.setVisibility(View.GONE);
                holder.rivCover.setVisibility(View.VISIBLE);
                BitmapLoader.ins().loadImage(dataImageUrl.get(0), holder.rivCover);
            } else {
                holder.llMoreImageContainer.setVisibility(View.VISIBLE);
                holder.rivCover.setVisibility(View.GONE);
                // the list may hold fewer than three images
                BitmapLoader.ins().loadImage(dataImageUrl.size() > 0 ? dataImageUrl.get(0) : "", holder.rivCoverOne);
                BitmapLoader.ins().loadImage(dataImageUrl.size() > 1 ? dataImageUrl.get(1) : "", holder.rivCoverTwo);
                BitmapLoader.ins().loadImage(dataImageUrl.size() > 2 ? dataImageUrl.get(2) : "", holder.rivCoverThree);
            }
        } else {
            // Only the outer container is hidden. The inner single and multi containers keep their
            // last state until the next entry with images sets them.
            holder.llImageContainer.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(data.getTopicTitle())) {
            // The topic title is formatted into the answer label. A missing title passes "" so the
            // label text from resources is still shown.
            holder.tvFromSuject.setText(mContext.getString(R.string.answer, data.getTopicTitle()));
        } else {
            holder.tvFromSuject.setText(mContext.getString(R.string.answer, ""));
        }
        if (!TextUtils.isEmpty(data.getProblemTitle())) {
            holder.tvTitle.setText(data.getProblemTitle());
        } else {
            holder.tvTitle.setText("");
        }
        if (!TextUtils.isEmpty(data.getContent())) {
            holder.tvContent.setText(data.getContent());
        } else {
            holder.tvContent.setText("");
        }
        holder.tvPriseNumber.setText(mContext.getString(R.string.selectAnswerPriseNumber, String.valueOf(data.getAgreeCount())));
        holder.tvCommentNumber.setText(mContext.getString(R.string.selectCommentNumber, String.valueOf(data.getCommentCount())));
        // The listener is replaced on each bind and holds this bind's data, so a recycled row
        // opens the topic of the entry it shows now. The tap opens a topic only when the entry has
        // a topic id, and it builds a Topic with just the name and id.
        holder.tvFromSuject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(data.getTopicId())) {
                    Topic subject = new Topic();
                    subject.setTopicName(data.getTopicTitle());
                    String topicId = data.getTopicId();
                    subject.setId(topicId);
                    TopicDetailActivity.start(mContext, subject, false);
                }
            }
        });
        // The title tap always opens the question screen. It builds a Problem that carries only
        // the problem id, turned into text with String.valueOf.
        holder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Problem problem = new Problem();
                problem.setId(String.valueOf(data.getProblemId()));
                QuestionAndAnswerDetailActivity.start(mContext, problem, false);
            }
        });
    }

    /**
     * Has both a single large cover and a three-slot row. updateAnswerViewHolder shows one of
     * them, depending on how many image addresses the entry has.
     */
    class AnswerViewHolder extends BaseRecyclerViewHolder {

        TextView tvFromSuject;
        RoundedImageView rivAvatar;
        TextView tvUserName;
        TextView tvTitle;
        TextView tvContent;
        TextView tvPriseNumber;
        TextView tvCommentNumber;
        LinearLayout llImageContainer;
        RatioImageView rivCover;
        LinearLayout llMoreImageContainer;
        RatioImageView rivCoverOne;
        RatioImageView rivCoverTwo;
        RatioImageView rivCoverThree;

        public AnswerViewHolder(View itemView) {
            super(itemView);

            tvFromSuject = (TextView) itemView.findViewById(R.id.tvFromSuject);
            rivAvatar = (RoundedImageView) itemView.findViewById(R.id.rivAvatar);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
            tvPriseNumber = (TextView) itemView.findViewById(R.id.tvPriseNumber);
            tvCommentNumber = (TextView) itemView.findViewById(R.id.tvCommentNumber);
            llImageContainer = (LinearLayout) itemView.findViewById(R.id.llImageContainer);
            rivCover = (RatioImageView) itemView.findViewById(R.id.rivCover);
            llMoreImageContainer = (LinearLayout) itemView.findViewById(R.id.llMoreImageContainer);
            rivCoverOne = (RatioImageView) itemView.findViewById(R.id.rivCoverOne);
            rivCoverTwo = (RatioImageView) itemView.findViewById(R.id.rivCoverTwo);
            rivCoverThree = (RatioImageView) itemView.findViewById(R.id.rivCoverThree);
        }
    }

    /**
     * 更新问题类型
     */
    private void updateProblemViewHolder(ProblemViewHolder holder, int position, SelectInfo data) {
        // The user block works like the answer row: the avatar is loaded directly, and the tag on
        // each view is set or cleared for the shared listener.
        if (data.getUserMsg() != null) {
            BitmapLoader.ins().loadImage(data.getUserMsg().getImage(), holder.rivAvatar);
            if (!TextUtils.isEmpty(data.getUserMsg().getName())) {
                holder.tvUserName.setText(data.getUserMsg().getName());
            } else {
                holder.tvUserName.setText("");
            }
            holder.rivAvatar.setTag(data.getUserMsg());
            holder.tvUserName.setTag(data.getUserMsg());
            holder.rivAvatar.setOnClickListener(onClickListener);
            holder.tvUserName.setOnClickListener(onClickListener);
        } else {
            BitmapLoader.ins().loadImage("", holder.rivAvatar);
            holder.tvUserName.setText("");
            holder.rivAvatar.setTag(null);
            holder.tvUserName.setTag(null);
        }
        if (data.getImageUrl() != null) {
            // 题目中图片
            holder.llImageContainer.setVisibility(View.VISIBLE);
            // Same size rule as answers: exactly one image uses the large cover, and zero, two or
            // more use the three slots with blanks for missing entries.
            if (data.getImageUrl().size() == 1) {
                holder.llMoreImageContainer.setVisibility(View.GONE);
                holder.rivCover.setVisibility(View.VISIBLE);
                BitmapLoader.ins().loadImage(data.getImageUrl().get(0), holder.rivCover);
            } else {
                holder.llMoreImageContainer.setVisibility(View.VISIBLE);
                holder.rivCover.setVisibility(View.GONE);
                // the list may hold fewer than three images
                BitmapLoader.ins().loadImage(data.getImageUrl().size() > 0 ? data.getImageUrl().get(0) : "", holder.rivCoverOne);
                BitmapLoader.ins().loadImage(data.getImageUrl().size() > 1 ? data.getImageUrl().get(1) : "", holder.rivCoverTwo);
                BitmapLoader.ins().loadImage(data.getImageUrl().size() > 2 ? data.getImageUrl().get(2) : "", holder.rivCoverThree);
            }
        } else {
            holder.llImageContainer.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(data.getTopicTitle())) {
            // The topic title is formatted into the question label, and an empty title passes "".
            holder.tvFromSuject.setText(mContext.getString(R.string.question, data.getTopicTitle()));
        } else {
            holder.tvFromSuject.setText(mContext.getString(R.string.question, ""));
        }
        if (!TextUtils.isEmpty(data.getTitle())) {
            holder.tvTitle.setText(data.getTitle());
        } else {
            holder.tvTitle.setText("");
        }
        // Problems show follow and answer counts where articles and answers show agree and comment
        // counts.
        holder.tvFollowNumber.setText(mContext.getString(R.string.selectFollowNumber, String.valueOf(data.getConcernCount())));
        holder.tvAnswerNumber.setText(mContext.getString(R.string.selectAnswerNumber, String.valueOf(data.getAnswerCount())));
        holder.tvFromSuject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Problem rows read the plural getTopicIds field, which can hold several ids
                // joined by commas. With no ids the tap does nothing.
                String topicId = data.getTopicIds();
                if (TextUtils.isEmpty(topicId)) {
                    return;
                }
                Topic subject = new Topic();
                subject.setTopicName(data.getTopicTitle());
                // Only the first id is used. Example: "12,40" opens topic "12", and "12" with no
                // comma is used as is. The name shown is still the entry's single topic title.
                if (topicId.contains(",")) {
                    subject.setId(topicId.split(",")[0]);
                } else {
                    subject.setId(topicId);
                }
                TopicDetailActivity.start(mContext, subject, false);
            }
        });
    }

    /**
     * Holds follow and answer counters instead of the content and comment views that the article
     * and answer holders use.
     */
    class ProblemViewHolder extends BaseRecyclerViewHolder {

        TextView tvFromSuject;
        RoundedImageView rivAvatar;
        TextView tvUserName;
        TextView tvTitle;
        TextView tvFollowNumber;
        TextView tvAnswerNumber;
        LinearLayout llImageContainer;
        RatioImageView rivCover;
        LinearLayout llMoreImageContainer;
        RatioImageView rivCoverOne;
        RatioImageView rivCoverTwo;
        RatioImageView rivCoverThree;

        public ProblemViewHolder(View itemView) {
            super(itemView);
            tvFromSuject = (TextView) itemView.findViewById(R.id.tvFromSuject);
            rivAvatar = (RoundedImageView) itemView.findViewById(R.id.rivAvatar);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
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
     * 更新热门话题
     */
    private void updateSubjectViewHolder(SubjectViewHolder holder, int position, SelectInfo data) {
        // A new nested adapter is made on every bind, which replaces the one a recycled row had
        // before. The layout manager, spacer views and spacing are set once in the holder
        // constructor, so binding only swaps the data.
        SelectSubjcetAdapter adapter = new SelectSubjcetAdapter(mContext, data.getSubjectList());
        holder.wrvSubject.setAdapter(adapter);
        // The "more" link opens the topic square screen without any entry data, so every topic row
        // sends the user to the same place.
        holder.tvMoreSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicSquareActivity.start(mContext);
            }
        });
    }

    /**
     * Prepares the nested topic list once, when the row is created. Binding then only swaps in a
     * new adapter.
     */
    class SubjectViewHolder extends BaseRecyclerViewHolder {

        WrapRecyclerView wrvSubject;
        TextView tvMoreSubject;

        public SubjectViewHolder(View itemView) {
            super(itemView);
            wrvSubject = (WrapRecyclerView) itemView.findViewById(R.id.wrvSubject);
            tvMoreSubject = (TextView) itemView.findViewById(R.id.tvMoreSubject);
            // Topics scroll sideways inside the row instead of stacking vertically.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            // The header is an empty transparent view that only adds leading space before the
            // first topic. Its width is 9 multiplied by the screen density, so the gap is about
            // the same size on every screen.
            View headerView = new View(mContext);
            // The multiply happens before the cast. A density of 2.75 gives 24 px wide, and 3.0
            // gives 27 px.
            headerView.setLayoutParams(new RecyclerView.LayoutParams((int) (RT.getDensity() * 9), RecyclerView.LayoutParams.MATCH_PARENT));
            headerView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            wrvSubject.addHeaderView(headerView);
            // A footer view with no layout params is added to balance the header.
            wrvSubject.addFootView(new View(mContext));
            // The divider is drawn in the transparent color, so between topics it shows only as
            // empty space. That space is the splitLineWidth dimension, cut to whole pixels.
            wrvSubject.addItemDecoration(new VerticalDividerItemDecoration.Builder(mContext).
                    color(mContext.getResources().getColor(R.color.transparent)).
                    size((int) mContext.getResources().getDimension(R.dimen.splitLineWidth)).
                    build());
            // The horizontal layout manager is attached after the header, footer and decoration
            // have been set up.
            wrvSubject.setLayoutManager(layoutManager);
        }
    }
}
