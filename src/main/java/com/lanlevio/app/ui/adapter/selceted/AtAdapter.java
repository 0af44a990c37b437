/*
 * Binds User items into rows of R.layout.cell_at, with an avatar, a name, an introduction, a
 * divider and a follow toggle. onBindViewHolder fills each row from its User and from mFollowed,
 * the set of users whose toggle is on. It also installs a listener on the follow area that changes
 * the set entry and the label together. Because mFollowed is an instance field, the toggle states
 * last as long as this adapter.
 */
package com.lanlevio.app.ui.adapter.selceted;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.library.widget.recycle.BaseRecyclerAdapter;
import com.application.library.widget.roundimg.RoundedImageView;
import com.lanlevio.app.R;
import com.lanlevio.app.server.entry.User;
import com.lanlevio.app.util.BitmapLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AtAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, User> {


    private Context mContext;

    /**
     * Because mFollowed is a HashSet, membership follows User's equals and hashCode. Each user is
     * listed at most once, however many times the toggle is switched on.
     */
    private final Set<User> mFollowed = new HashSet<User>();

    public AtAdapter(Context mContext, List<User> mDataList) {
        super(mDataList);
        this.mContext = mContext;

    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent the inflater does not apply the root element's layout_ attributes, so
        // the RecyclerView gives the row its own default layout params.
        BaseRecyclerViewHolder holder = new ViewHolder(LayoutInflater.from(parent
                .getContext()).inflate(R.layout.cell_at, null));
        return holder;
    }


    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder mHolder, int position, final User data) {
        if (data != null) {

            final ViewHolder holder = (ViewHolder) mHolder;

            if (!TextUtils.isEmpty(data.getImage())) {
                BitmapLoader.ins().loadImage(data.getImage(), holder.rivAvatar);
            } else {
                BitmapLoader.ins().loadImage("", holder.rivAvatar);
            }

            if (!TextUtils.isEmpty(data.getName())) {
                holder.tvUserName.setText(data.getName());
            } else {
                holder.tvUserName.setText("");
            }

            if (!TextUtils.isEmpty(data.getIntroduce())) {
                holder.tvUserDesc.setText(data.getIntroduce());
            } else {
                holder.tvUserDesc.setText("");
            }

            // The divider is hidden only on the last row. Example: with five users, position 4
            // hides it and positions 0 to 3 show it; with a single user, position 0 hides it.
            if (position == getDataList().size() - 1) {
                holder.vLine.setVisibility(View.GONE);
            } else {
                holder.vLine.setVisibility(View.VISIBLE);
            }

            // The toggle only flips the view's selected state and label. Nothing is sent or stored
            // on the User; the state is kept per user in the adapter and restored on bind.
            boolean followed = mFollowed.contains(data);
            holder.tvFollow.setSelected(followed);
            holder.tvFollow.setText(mContext.getString(followed ? R.string.hasFollow : R.string.unFollow));
            holder.llFollow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The selected state is flipped first and then read back, so the set and the
                    // label both follow the new state. The captured data is the User from this
                    // bind.
                    holder.tvFollow.setSelected(!holder.tvFollow.isSelected());
                    if (holder.tvFollow.isSelected()) {
                        mFollowed.add(data);
                        holder.tvFollow.setText(mContext.getString(R.string.hasFollow));
                    } else {
                        mFollowed.remove(data);
                        holder.tvFollow.setText(mContext.getString(R.string.unFollow));
                    }
                }
            });
        }
    }


    public class ViewHolder extends BaseRecyclerViewHolder {

        RoundedImageView rivAvatar;
        TextView tvUserName;
        TextView tvUserDesc;
        LinearLayout llFollow;
        TextView tvFollow;
        View vLine;


        public ViewHolder(View itemView) {
            super(itemView);
            rivAvatar = (RoundedImageView) itemView.findViewById(R.id.rivAvatar);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            tvUserDesc = (TextView) itemView.findViewById(R.id.tvUserDesc);

            llFollow = (LinearLayout) itemView.findViewById(R.id.llFollow);
            tvFollow = (TextView) itemView.findViewById(R.id.tvFollow);
            vLine = itemView.findViewById(R.id.vLine);


        }
    }
}
