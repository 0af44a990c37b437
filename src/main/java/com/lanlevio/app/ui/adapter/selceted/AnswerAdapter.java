/*
 * Binds a list of Answer items into rows of R.layout.cell_answer, filling in the author's avatar
 * and name, the answer text, the agree and comment counts, the publish time and up to three
 * images. Tapping the avatar or the name goes through one shared listener, which reads the Answer
 * back from the view tag set during binding and opens that author's homepage. Only the first row
 * shows the ordering label. Tapping it opens a ListPopupWindow whose two entries relabel the label
 * and send an ordering event through EventManager; any reordering is left to whoever listens for
 * that event. The popup is built on the first tap, kept in a field and reused after that.
 */
package com.lanlevio.app.ui.adapter.selceted;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.application.library.runtime.event.EventManager;
import com.application.library.util.TimeUtil;
import com.application.library.widget.RatioImageView;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.roundimg.RoundedImageView;
import com.lanlevio.app.R;
import com.lanlevio.app.constant.EventTag;
import com.lanlevio.app.server.entry.Answer;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.util.BitmapLoader;

import java.util.List;

public class AnswerAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, Answer> {


    /**
     * Used for string resources, for building the popup and its adapter, and as the context passed
     * when starting the homepage activity.
     */
    private Context mContext;

    public AnswerAdapter(Context mContext, List<Answer> mDataList) {
        super(mDataList);
        this.mContext = mContext;

    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the root's layout_ attributes be resolved
        // against the RecyclerView while leaving attachment to the RecyclerView.
        BaseRecyclerViewHolder holder = new ViewHolder(LayoutInflater.from(parent
                .getContext()).inflate(R.layout.cell_answer, parent, false));
        return holder;
    }


    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, final int position, final Answer data) {
        // A null item skips every step below, so the holder keeps whatever an earlier bind put
        // into it.
        if (data != null) {

            final ViewHolder holder = (ViewHolder) mHolder;

            // Both branches call the loader, so each bind issues a load for the avatar view even
            // when the author or the image URL is missing.
            if (data.getUserMsg() != null && !TextUtils.isEmpty(data.getUserMsg().getImage())) {
                BitmapLoader.ins().loadImage(data.getUserMsg().getImage(), holder.rivAvatar);
            } else {
                BitmapLoader.ins().loadImage("", holder.rivAvatar);
            }

            // Setting an empty string in the else branches clears text left in a recycled holder
            // by an earlier item.
            if (data.getUserMsg() != null && !TextUtils.isEmpty(data.getUserMsg().getName())) {
                holder.tvUserName.setText(data.getUserMsg().getName());
            } else {
                holder.tvUserName.setText("");
            }

            if (!TextUtils.isEmpty(data.getContent())) {
                holder.tvAnswerDesc.setText(data.getContent());
            } else {
                holder.tvAnswerDesc.setText("");
            }

            // The counts are turned into strings and used as format arguments of their string
            // resources, and the creation time is formatted by TimeUtil.formatCircleTime before it
            // goes into R.string.point.
            holder.tvPriseNumber.setText(mContext.getString(R.string.tvPriseNumber, String.valueOf(data.getAgreeCount())));
            holder.tvCommentNumber.setText(mContext.getString(R.string.tvCommentNumber, String.valueOf(data.getCommentCount())));
            holder.tvPublishTime.setText(mContext.getString(R.string.point, TimeUtil.formatCircleTime(data.getCreateTime())));


            // One URL uses the single large cover and hides the grid. Any other non-empty list uses
            // the grid, which loads at most the first three URLs; later URLs are not shown.
            if (data.getImageUrl() != null && !data.getImageUrl().isEmpty()) {

                List<String> dataImageUrl = data.getImageUrl();
                holder.llImageContainer.setVisibility(View.VISIBLE);
                // Example: with one URL the grid is hidden and rivCover shows it. With two URLs
                // the grid shows them in slots one and two, and slot three gets an empty-string
                // load. With five URLs only the first three are loaded.
                if (data.getImageUrl().size() == 1) {

                    holder.llMoreImageContainer.setVisibility(View.GONE);
                    holder.rivCover.setVisibility(View.VISIBLE);
                    BitmapLoader.ins().loadImage(dataImageUrl.get(0), holder.rivCover);
                } else {
                    holder.llMoreImageContainer.setVisibility(View.VISIBLE);
                    holder.rivCover.setVisibility(View.GONE);
                    BitmapLoader.ins().loadImage(dataImageUrl.get(0), holder.rivCoverOne);
                    if (dataImageUrl.size() > 1) {
                        BitmapLoader.ins().loadImage(dataImageUrl.get(1), holder.rivCoverTwo);
                    }
                    if (dataImageUrl.size() > 2) {
                        BitmapLoader.ins().loadImage(dataImageUrl.get(2), holder.rivCoverThree);
                    } else {
                        BitmapLoader.ins().loadImage("", holder.rivCoverThree);
                    }
                }
            } else {
                holder.llImageContainer.setVisibility(View.GONE);
            }

            // The tags are reset on every bind, so a recycled view always points the shared
            // listener at the Answer it currently shows.
            holder.tvUserName.setTag(data);
            holder.rivAvatar.setTag(data);

            holder.tvUserName.setOnClickListener(onClickListener);
            holder.rivAvatar.setOnClickListener(onClickListener);



            // Position 0 is the only row that shows the ordering label; every other row hides it,
            // because the label's visibility is recycled along with the row.
            if (position == 0) {
                holder.tvOrderBy.setVisibility(View.VISIBLE);
            } else {
                holder.tvOrderBy.setVisibility(View.GONE);
            }


            // A new listener is set on each bind and captures this holder, so the popup anchors to
            // this row's label.
            holder.tvOrderBy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    showListPopup(holder.tvOrderBy);
                }
            });

        }
    }

    /**
     * Null until the first showListPopup call. It is then kept for the adapter's lifetime, so the
     * item list and its adapter are built only once.
     */
    ListPopupWindow listPopupWindow;

    /**
     * The first call builds the popup. Every call anchors it to textView and uses textView for
     * label updates.
     */
    public void showListPopup(final TextView textView) {

        if (listPopupWindow == null) {
            //1.准备popu中的数据
            String[] data = {"最新排序", "最热排序"};
            //2.创建对象
            listPopupWindow = new ListPopupWindow(mContext);
            //2,1.为listPopupWindow添加数据  设置数据源
            ArrayAdapter arrayAdapter = new ArrayAdapter(mContext, R.layout.pop_order_list_item, data);

            listPopupWindow.setAdapter(arrayAdapter);
        }
            // The listener is replaced on every call. Entry 0 maps to ORDER_BY_TIME and any other
            // entry maps to ORDER_BY_QUALITY. Both events carry 0, 0 and null, so listeners learn
            // only the tag.
            listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 发送排序方式事件：按时间 / 按热度
                    if (position == 0) {
                        textView.setText("最新");
                        EventManager.ins().sendEvent(EventTag.ORDER_BY_TIME, 0, 0, null);
                    } else {
                        textView.setText("最热");
                        EventManager.ins().sendEvent(EventTag.ORDER_BY_QUALITY, 0, 0, null);
                    }
                    // Dismissing after each choice means the next tap goes through showListPopup
                    // again and picks up the current anchor.
                    listPopupWindow.dismiss();
                }
            });
            //3.创建出来的ListPopupWindow 相对于哪个控件来显示-->TextView
            listPopupWindow.setAnchorView(textView);
            //4.设置控件间的距离
            listPopupWindow.setHorizontalOffset(0);// 水平方向的偏移量
            // Shifts the popup up by the anchor's height so it overlaps the anchor. The height is
            // read on each call; an anchor not yet laid out gives an offset of 0.
            listPopupWindow.setVerticalOffset(-textView.getHeight());// 垂直方向的偏移量
            // 设置宽度
            listPopupWindow.setWidth(300);
            // 设置高度
            listPopupWindow.setHeight(300);
            // 设置ListPopupWindow外部是否可以点击
            listPopupWindow.setModal(false);

        // show runs on every call, whether or not the popup was just built. The size set above is
        // 300 by 300 pixels, not scaled by density, and a non-modal popup does not take all touch
        // and key input.
        listPopupWindow.show();

    }


    /**
     * Shared by the avatar and name views of every row. It depends on the view's tag being the
     * Answer stored during binding.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Answer answer = (Answer) v.getTag();
            SomeoneHomepageActivity.start(mContext, answer.getUserMsg(), false);
        }
    };

    /**
     * Looks up each child view once, when the row is inflated, so binds only set content. rivCover
     * serves the single-image case, and the three numbered covers form the grid.
     */
    public class ViewHolder extends BaseRecyclerViewHolder {

        LinearLayout llUserInfo;
        RoundedImageView rivAvatar;
        TextView tvUserName;
        TextView tvAnswerDesc;
        TextView tvPriseNumber;
        TextView tvCommentNumber;
        TextView tvPublishTime;
        TextView tvOrderBy;

        LinearLayout llImageContainer;
        RatioImageView rivCover;
        LinearLayout llMoreImageContainer;
        RatioImageView rivCoverOne;
        RatioImageView rivCoverTwo;
        RatioImageView rivCoverThree;


        public ViewHolder(View itemView) {
            super(itemView);

            llUserInfo = (LinearLayout) itemView.findViewById(R.id.llUserInfo);
            rivAvatar = (RoundedImageView) itemView.findViewById(R.id.rivAvatar);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            tvAnswerDesc = (TextView) itemView.findViewById(R.id.tvAnswerDesc);
            tvPriseNumber = (TextView) itemView.findViewById(R.id.tvPriseNumber);
            tvCommentNumber = (TextView) itemView.findViewById(R.id.tvCommentNumber);
            tvPublishTime = (TextView) itemView.findViewById(R.id.tvPublishTime);
            tvOrderBy = (TextView) itemView.findViewById(R.id.tvOrderBy);

            llImageContainer = (LinearLayout) itemView.findViewById(R.id.llImageContainer);
            rivCover = (RatioImageView) itemView.findViewById(R.id.rivCover);
            llMoreImageContainer = (LinearLayout) itemView.findViewById(R.id.llMoreImageContainer);
            rivCoverOne = (RatioImageView) itemView.findViewById(R.id.rivCoverOne);
            rivCoverTwo = (RatioImageView) itemView.findViewById(R.id.rivCoverTwo);
            rivCoverThree = (RatioImageView) itemView.findViewById(R.id.rivCoverThree);
        }
    }
}
