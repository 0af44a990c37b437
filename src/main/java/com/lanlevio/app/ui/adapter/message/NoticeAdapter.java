/*
 * Binds notice rows in a RecyclerView, each Notice giving the sender's avatar and nickname,
 * content, title, digest, read state and time. onCreateViewHolder inflates cell_notice into a
 * ViewHolder, and onBindViewHolder fills the views and hides the title or digest depending on the
 * notice's type. The notice is stored as a tag on the avatar and nickname, whose shared click
 * listener opens the sender's homepage.
 */
package com.lanlevio.app.ui.adapter.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.library.util.TimeUtil;
import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.roundimg.RoundedImageView;
import com.lanlevio.app.R;
import com.lanlevio.app.server.entry.Notice;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.ui.activity.some_homepage.SomeoneHomepageActivity;
import com.lanlevio.app.util.BitmapLoader;

import java.util.List;

/**
 * 消息
 */
public class NoticeAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, Notice> {

    private Context mContext;

    public NoticeAdapter(Context mContext, List<Notice> mDataList) {
        super(mDataList);
        this.mContext = mContext;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.cell_notice, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, int position, Notice data) {
        if (data != null) {
            ViewHolder holder = (ViewHolder) mHolder;
            // When there is no user or image the loader is still called, with an empty address,
            // instead of leaving the view untouched.
            if (data.getUser() != null && !TextUtils.isEmpty(data.getUser().getImg())) {
                BitmapLoader.ins().loadImage(data.getUser().getImg(), holder.rivAvatar);
            } else {
                BitmapLoader.ins().loadImage("", holder.rivAvatar);
            }
            if (data.getUser() != null && !TextUtils.isEmpty(data.getUser().getNick())) {
                holder.tvNoticeTitle.setText(data.getUser().getNick());
            } else {
                holder.tvNoticeTitle.setText("");
            }

            if (!TextUtils.isEmpty(data.getContent())) {
                holder.tvNoticeTitleDetail.setText(data.getContent());
            } else {
                holder.tvNoticeTitleDetail.setText("");
            }

            // The title line shows only when the title is non-empty and the type is not "dynamic",
            // e.g. a "dynamic" notice with a title hides it.
            if (!TextUtils.isEmpty(data.getTitle()) && !data.getType().equals("dynamic")) {
                holder.tvNoticeContent.setVisibility(View.VISIBLE);
                holder.tvNoticeContent.setText(data.getTitle());
            } else {
                holder.tvNoticeContent.setText("");
                holder.tvNoticeContent.setVisibility(View.GONE);
            }

            // The digest line is hidden for "publish" notices and when the digest is empty.
            if (!TextUtils.isEmpty(data.getDigest()) && !data.getType().equals("publish")) {
                holder.tvNoticeDesc.setVisibility(View.VISIBLE);
                holder.tvNoticeDesc.setText(data.getDigest());
            } else {
                holder.tvNoticeDesc.setText("");
                holder.tvNoticeDesc.setVisibility(View.GONE);
            }

            // Unread notices set the container selected, so its selected state marks them as
            // unread.
            if (data.isRead()) {
                holder.rlContainer.setSelected(false);
            } else {
                holder.rlContainer.setSelected(true);
            }
            holder.tvNoticeTime.setText(TimeUtil.formatTimeRuleTwo(mContext, data.getTime()));

            // Tags let the shared listener find the notice behind the tapped view.
            holder.rivAvatar.setTag(data);
            holder.tvNoticeTitle.setTag(data);
            holder.rivAvatar.setOnClickListener(onClickListener);
            holder.tvNoticeTitle.setOnClickListener(onClickListener);
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Notice data = (Notice) view.getTag();

            // Only the nickname and id are copied into a fresh User for the homepage. A notice
            // without a user opens nothing.
            if (data == null || data.getUser() == null) {
                return;
            }
            User user = new User();
            user.setName(data.getUser().getNick());
            user.setUserId(data.getUser().getUserId());
            SomeoneHomepageActivity.start(mContext, user, false);
        }
    };

    /**
     * Holds the row's views, looked up once per inflated cell.
     */
    public class ViewHolder extends BaseRecyclerViewHolder {
        RelativeLayout rlContainer;
        RoundedImageView rivAvatar;
        TextView tvNoticeTitle;
        TextView tvNoticeTitleDetail;
        TextView tvNoticeContent;
        TextView tvNoticeDesc;
        TextView tvNoticeTime;

        public ViewHolder(View itemView) {
            super(itemView);
            rlContainer = (RelativeLayout) itemView.findViewById(R.id.rlContainer);
            rivAvatar = (RoundedImageView) itemView.findViewById(R.id.rivAvatar);
            tvNoticeTitle = (TextView) itemView.findViewById(R.id.tvNoticeTitle);
            tvNoticeTitleDetail = (TextView) itemView.findViewById(R.id.tvNoticeTitleDetail);
            tvNoticeContent = (TextView) itemView.findViewById(R.id.tvNoticeContent);
            tvNoticeDesc = (TextView) itemView.findViewById(R.id.tvNoticeDesc);
            tvNoticeTime = (TextView) itemView.findViewById(R.id.tvNoticeTime);

        }
    }
}
