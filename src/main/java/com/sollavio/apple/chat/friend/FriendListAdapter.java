/*
 * RecyclerView adapter for the contacts list. Each FriendBeanVM is either a friend, with
 * friendBean set, or a header entry, with friendBean null and flags choosing group verify, new
 * friend or group chat. onBindViewHolder fills one shared row layout differently for the two
 * kinds: friends show the letter divider where showWord is set, and only headers show an unread
 * badge. getList returns the very list that setList stored, so callers can update counts in place
 * and then redraw.
 */
package com.sollavio.apple.chat.friend;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.friend.vm.FriendBean;
import com.sollavio.apple.chat.friend.vm.FriendBeanVM;
import com.sollavio.base.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录列表：头部条目（群验证、新的朋友带未读数，群聊），再是好友（头像、备注或昵称，首字母分界）
 */
public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.FriendVH> {

    private List<FriendBeanVM> mList = new ArrayList<>();
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(FriendBeanVM vm);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public void setList(List<FriendBeanVM> list) {
        // Stores the caller's list itself, not a copy, so later changes to it appear on the next
        // bind.
        this.mList = list;
        notifyDataSetChanged();
    }

    public List<FriendBeanVM> getList() {
        return mList;
    }

    /**
     * 字母对应的第一个好友的位置，没有时返回-1
     */
    public int getPositionForLetter(String letter) {
        // A linear scan returns the first match; if the list is sorted by letter, that is the
        // start of the letter's section. Headers have no friendBean and never match.
        for (int i = 0; i < mList.size(); i++) {
            FriendBean bean = mList.get(i).friendBean;
            if (bean != null && TextUtils.equals(letter, bean.namePinyinFirst)) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public FriendVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_list, parent, false);
        return new FriendVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FriendVH vh, int position) {
        final FriendBeanVM vm = mList.get(position);
        if (vm.friendBean != null) {
            // Every branch sets visibility and text explicitly, because a recycled holder still
            // carries the previous row's state.
            vh.tvLetter.setVisibility(vm.friendBean.showWord ? View.VISIBLE : View.GONE);
            vh.tvLetter.setText(vm.friendBean.namePinyinFirst);
            vh.tvName.setText(vm.friendBean.getIMName());
            ImageLoader.getInstance().load(vh.itemView.getContext(), vh.ivAvatar, vm.friendBean.avatar, R.drawable.rc_default_portrait);
            vh.tvCount.setVisibility(View.GONE);
        } else {
            vh.tvLetter.setVisibility(View.GONE);
            // Flags are checked in this order, so an entry with both isGroupVerify and isNewFriend
            // shows as group verify; with no flag set, the entry shows as group chat.
            if (vm.isGroupVerify) {
                vh.tvName.setText("群验证");
            } else if (vm.isNewFriend) {
                vh.tvName.setText("新的朋友");
            } else {
                vh.tvName.setText("群聊");
            }
            // Only new friend uses the person icon; group verify and group chat share the group
            // icon.
            vh.ivAvatar.setImageResource(vm.isNewFriend ? R.drawable.rc_default_portrait : R.drawable.rc_default_group_portrait);
            // 未读数为0时不显示角标
            vh.tvCount.setVisibility(vm.unreadCount > 0 ? View.VISIBLE : View.GONE);
            vh.tvCount.setText(String.valueOf(vm.unreadCount));
        }
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(vm);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    static class FriendVH extends RecyclerView.ViewHolder {
        TextView tvLetter;
        ImageView ivAvatar;
        TextView tvName;
        TextView tvCount;

        FriendVH(View itemView) {
            super(itemView);
            tvLetter = itemView.findViewById(R.id.friend_item_letter);
            ivAvatar = itemView.findViewById(R.id.friend_item_avatar);
            tvName = itemView.findViewById(R.id.friend_item_name);
            tvCount = itemView.findViewById(R.id.friend_item_count);
        }
    }
}
