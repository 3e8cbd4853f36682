/*
 * Shows group search results in a RecyclerView. setList swaps in a list of GroupInfo and redraws
 * every row. Each row shows the group name and avatar through a UserInfoItemView, and tapping it
 * opens that group's chat through RongIM. The list reference is held as given, so the caller's
 * later edits appear on the next bind.
 */
package com.sollavio.apple.chat.group.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.group.bean.GroupInfo;
import com.sollavio.apple.ui.view.UserInfoItemView;
import com.sollavio.base.utils.ImageLoader;

import io.rong.imkit.RongIM;

import java.util.List;

public class GroupSearchAdapter extends RecyclerView.Adapter<GroupSearchAdapter.GLViewHolder> {

    private List<GroupInfo> mList;
    private Context mContext;

    public GroupSearchAdapter(Context context) {

        mContext = context;
    }

    public void setList(List<GroupInfo> list) {

        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public GLViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_group_search, parent, false);
        return new GLViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GLViewHolder holder, int position) {

        // mList is read without a null check; getItemCount returns 0 while it is null, so no bind
        // happens before setList.
        final GroupInfo groupInfo = mList.get(position);

        holder.mainView.setName(groupInfo.groupName);
        ImageLoader.getInstance().load(mContext, holder.mainView.getHeaderImageView(), groupInfo.avatar, R.drawable.rc_default_group_portrait);

        // A new listener replaces the old one on each bind, so a recycled row opens the group it
        // currently shows.
        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.getInstance().startGroupChat(mContext, groupInfo.groupId, groupInfo.groupName);
            }
        });
    }

    @Override
    public int getItemCount() {

        // A null list means no rows rather than an error.
        return mList == null ? 0 : mList.size();
    }

    static class GLViewHolder extends RecyclerView.ViewHolder {

        UserInfoItemView mainView;

        GLViewHolder(View itemView) {
            super(itemView);
            // Fills mainView from the item layout by id; the layout must contain
            // group_search_item_main or the bind fails.
            ButterKnife.bind(this, itemView);
        }
    }
}
