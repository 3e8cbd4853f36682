/*
 * RecyclerView adapter for search results, which the search screen passes as a one-row list. Each
 * row shows an avatar, a nickname and an add or added button. Taps are reported through
 * OnSearchActionListener: onAdd comes from an addable row's button and onItemClick from an added
 * row. setFriendBean swaps in the given list by reference and redraws everything.
 */
package com.sollavio.apple.chat.friend.searchadd;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.friend.vm.FriendBean;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.base.utils.ImageLoader;

import java.util.ArrayList;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchVH> {
    /**
     * Null until the first setFriendBean; getItemCount treats null as empty.
     */
    private ArrayList<FriendBean> friendBeanList;

    private OnSearchActionListener onSearchActionListener;

    public void setOnSearchActionListener(OnSearchActionListener onSearchActionListener) {
        this.onSearchActionListener = onSearchActionListener;
    }

    public void setFriendBean(ArrayList<FriendBean> friendBean) {
        friendBeanList = friendBean;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SearchResultAdapter.SearchVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_result, viewGroup, false);
        SearchVH vh = new SearchVH(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull SearchVH vh, int i) {
        FriendBean bean = friendBeanList.get(i);
        ImageLoader.getInstance().load(vh.itemView.getContext(),bean.avatar,vh.imageFriendIcon);
        // The addable check comes first, so a bean that has friendstatus 0 shows "添加" even when
        // isYourFriend is set; any other row that is no friend (a request received or ignored, a
        // deleted friend) can be added too.
        if (bean.status == 0 || bean.status == FriendBean.SEND_APPLY || bean.friendstatus == 0
                || !(bean.isYourFriend || bean.status == FriendBean.HAS_ADD)) {
            vh.tvAdd.setVisibility(View.VISIBLE);
            vh.tvAdd.setTextColor(Color.WHITE);
            vh.tvAdd.setText("添加");
            vh.tvAdd.setBackgroundResource(R.drawable.share_0022ff_16dp);
            // Holders are recycled, so a row click left by an earlier added row must be cleared
            // here.
            vh.itemView.setOnClickListener(null);
            // This replaces the listener SearchVH's binding put on the button, so taps after a
            // bind go through here.
            vh.tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSearchActionListener != null)
                        onSearchActionListener.onAdd(bean);
                }
            });
        } else if (bean.isYourFriend || bean.status == FriendBean.HAS_ADD) {
            vh.tvAdd.setVisibility(View.VISIBLE);
            vh.tvAdd.setText("已添加");
            vh.tvAdd.setTextColor(0xFF333333);
            vh.tvAdd.setBackgroundResource(0);
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSearchActionListener != null)
                        onSearchActionListener.onItemClick(bean);
                }
            });
            vh.tvAdd.setOnClickListener(null);
        }

        // The user's own row keeps the button's space but hides it; setting VISIBLE in the other
        // case undoes that on recycled holders.
        if (bean.mobilePhone != null && bean.mobilePhone.equals(UserInfoManger.getUserInfo().mobilePhone)) {
            vh.tvAdd.setVisibility(View.INVISIBLE);
        } else {
            vh.tvAdd.setVisibility(View.VISIBLE);
        }
        vh.tvFriendName.setText(bean.nickName);
        // Keeps the bean on the holder for clickAdd.
        vh.setData(bean);
    }

    @Override
    public int getItemCount() {
        // Stays 0 until setFriendBean supplies a list.
        return friendBeanList == null ? 0 : friendBeanList.size();
    }

    public class SearchVH extends RecyclerView.ViewHolder {
        @BindView(R.id.img_friend_icon)
        ImageView imageFriendIcon;
        @BindView(R.id.tv_friend_name)
        TextView tvFriendName;
        @BindView(R.id.tv_add)
        TextView tvAdd;

        FriendBean bean;

        public SearchVH(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void setData(FriendBean bean) {
            this.bean = bean;
        }

        @OnClick(R.id.tv_add)
        public void clickAdd(View view) {
            if (onSearchActionListener != null)
                onSearchActionListener.onAdd(bean);
        }
    }

    /**
     * Set through setOnSearchActionListener; with no listener set, taps do nothing.
     */
    public interface OnSearchActionListener {
        void onAdd(FriendBean bean);

        void onItemClick(FriendBean bean);
    }
}
