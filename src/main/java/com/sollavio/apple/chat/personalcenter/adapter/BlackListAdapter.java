/*
 * A BaseAdapter that shows a list of UserBean rows, each with a name and an avatar. setList swaps
 * in the caller's list and remove deletes one row; both refresh the view. Rows reuse
 * UserInfoItemView instances when the list view hands one back.
 */
package com.sollavio.apple.chat.personalcenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sollavio.apple.R;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.ui.view.UserInfoItemView;
import com.sollavio.base.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单列表：头像和名字
 */
public class BlackListAdapter extends BaseAdapter {

    private Context mContext;
    private List<UserBean> mList = new ArrayList<>();

    public BlackListAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<UserBean> list) {
        // Stores the caller's list object itself, so remove later changes that list; a null list
        // makes getCount throw.
        mList = list;
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // A position outside the list throws IndexOutOfBoundsException; later rows move up one
        // position.
        mList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public UserBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift after a remove.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused only when it is already a UserInfoItemView; anything else,
        // including null, gets a new one.
        UserInfoItemView itemView = convertView instanceof UserInfoItemView
                ? (UserInfoItemView) convertView : new UserInfoItemView(mContext);
        UserBean bean = getItem(position);
        itemView.setName(bean.getIMName());
        // rc_default_portrait is passed to ImageLoader as the default image resource for the
        // avatar.
        ImageLoader.getInstance().load(mContext, itemView.getHeaderImageView(), bean.avatar, R.drawable.rc_default_portrait);
        return itemView;
    }
}
