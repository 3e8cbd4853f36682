/*
 * Renders each friend application as a row with an avatar, a nickname, an optional message and
 * action buttons whose text, look and clicks depend on the application's status. The hosting
 * screen supplies the list through setData or empties it with clearAndNotify, and it receives
 * button and row taps through the OnActionListener it registers. The adapter itself makes no
 * server calls. Each bind resets click listeners for the row's status, since a recycled holder
 * would otherwise keep a listener pointing at an earlier bean.
 */
package com.sollavio.apple.chat.friend.newfriend;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.friend.vm.ApplyBean;
import com.sollavio.apple.chat.friend.vm.FriendBean;
import com.sollavio.base.utils.ImageLoader;

import java.util.ArrayList;

public class NewFriendAdapter extends RecyclerView.Adapter<NewFriendAdapter.NewFriendVH> {

    /**
     * Null until setData is called, and getItemCount treats null as zero rows. It holds the
     * caller's list object directly.
     */
    private ArrayList<ApplyBean> data;
    /**
     * May be null, so every click handler checks it before forwarding.
     */
    public OnActionListener onActionListener;

    public void setData(ArrayList<ApplyBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Clears the held list in place, which also empties the list object the caller passed to
     * setData; with no list yet it only refreshes the view.
     */
    public void clearAndNotify() {
        if (data != null) {
            data.clear();
        }
        notifyDataSetChanged();
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    @Override
    public NewFriendVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_friend, parent, false);
        return new NewFriendVH(itemView);
    }

    @Override
    public void onBindViewHolder(NewFriendVH holder, int position) {
        // position is below data.size() because getItemCount reports that size, so data is
        // non-null whenever a row is bound.
        final ApplyBean bean = data.get(position);
        ImageLoader.getInstance().showCenterCropRound(bean.avatar, holder.imageFriendIcon, 5);
        holder.tvFriendName.setText(bean.nickName);
        // A null or empty message hides the line with GONE, so it takes no space instead of
        // leaving a blank gap.
        if (bean.message != null && bean.message.length() > 0) {
            holder.tvFriendMsg.setText(bean.message);
            holder.tvFriendMsg.setVisibility(View.VISIBLE);
        } else {
            holder.tvFriendMsg.setVisibility(View.GONE);
        }

        // These statuses get an Agree label in opaque white on a drawable background, plus a
        // visible Ignore button, and both forward this row's bean.
        if (bean.status == FriendBean.SEND_APPLY || bean.status == FriendBean.RECV_APPLY || bean.status == FriendBean.HAS_DEL) {
            holder.tvAdd.setVisibility(View.VISIBLE);
            holder.tvAdd.setText("同意");
            holder.tvAdd.setTextColor(0xFFFFFFFF);
            holder.tvAdd.setBackgroundResource(R.drawable.share_0022ff_16dp);
            holder.tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onActionListener != null) {
                        onActionListener.onAdd(bean);
                    }
                }
            });
            holder.tvIgnore.setVisibility(View.VISIBLE);
            holder.tvIgnore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onActionListener != null) {
                        onActionListener.onIgnore(bean);
                    }
                }
            });
            // Clears a row click that a recycled holder may still carry from an earlier HAS_ADD
            // bind.
            holder.itemView.setOnClickListener(null);
        } else if (bean.status == FriendBean.IGNORE_APPLY) {
            holder.tvAdd.setVisibility(View.VISIBLE);
            holder.tvIgnore.setVisibility(View.GONE);
            holder.tvIgnore.setOnClickListener(null);
            holder.tvAdd.setText("已忽略");
            holder.tvAdd.setTextColor(0xFF999999);
            holder.tvAdd.setBackgroundResource(0);
            holder.tvAdd.setOnClickListener(null);
            holder.itemView.setOnClickListener(null);
        } else if (bean.status == FriendBean.HAS_ADD) {
            holder.tvAdd.setVisibility(View.VISIBLE);
            holder.tvAdd.setText("已添加");
            holder.tvAdd.setTextColor(0xFF999999);
            holder.tvAdd.setBackgroundResource(0);
            holder.tvAdd.setOnClickListener(null);
            holder.tvIgnore.setVisibility(View.GONE);
            holder.tvIgnore.setOnClickListener(null);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onActionListener != null) {
                        onActionListener.onAgreeItemClick(bean);
                    }
                }
            });
        } else {
            // Other statuses only drop the listeners, while the visibility, text and colours from
            // the holder's previous bind stay as they were.
            holder.tvAdd.setOnClickListener(null);
            holder.tvIgnore.setOnClickListener(null);
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Holds one row's views; ButterKnife.bind fills the fields in the constructor, and
     * onBindViewHolder reads them on each bind.
     */
    public class NewFriendVH extends RecyclerView.ViewHolder {
        @BindView(R.id.img_friend_icon)
        ImageView imageFriendIcon;
        @BindView(R.id.tv_friend_name)
        TextView tvFriendName;
        @BindView(R.id.tv_friend_msg)
        TextView tvFriendMsg;
        @BindView(R.id.tv_ignore)
        TextView tvIgnore;
        @BindView(R.id.tv_add)
        TextView tvAdd;
        public NewFriendVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Callbacks for the three row actions, each given the bean of the row that was tapped.
     */
    public interface OnActionListener {
        void onAdd(ApplyBean bean);
        void onAgreeItemClick(ApplyBean bean);
        void onIgnore(ApplyBean bean);
    }
}
