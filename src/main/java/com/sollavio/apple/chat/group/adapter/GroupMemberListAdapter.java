/*
 * Shows group members as rows, each with an avatar and nickname. The member whose mobile equals
 * the phone given to setList gets the "群主" role label. A tap on a row hands that member to the
 * listener.
 */
package com.sollavio.apple.chat.group.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.group.bean.GroupMember;
import com.sollavio.apple.ui.view.UserInfoItemView;
import com.sollavio.base.utils.ImageLoader;

import java.util.List;

public class GroupMemberListAdapter extends RecyclerView.Adapter<GroupMemberListAdapter.GMLViewHolder> {
    private Context mContext;
    private List<GroupMember> mList;
    private String groupManagerMobilePhone;

    private OnItemClickedListener mItemClickedListener;

    public GroupMemberListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The list is kept by reference, not copied. The phone is compared with each member's mobile
     * on every bind.
     */
    public void setList(List<GroupMember> mList, String groupManagerMobilePhone) {
        this.mList = mList;
        this.groupManagerMobilePhone = groupManagerMobilePhone;
        notifyDataSetChanged();
    }

    @Override
    public GMLViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_group_member_list, viewGroup, false);
        return new GMLViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GMLViewHolder gmlViewHolder, int i) {
        final GroupMember groupMember = mList.get(i);
        // Two nulls count as equal here. The label is set to an empty string in the other branch
        // because holders are recycled and could still show the label from an earlier row.
        if (TextUtils.equals(groupManagerMobilePhone, groupMember.mobile)) {
            gmlViewHolder.mTvRole.setText("群主");
        } else {
            gmlViewHolder.mTvRole.setText("");
        }
        gmlViewHolder.mUserItemView.setName(groupMember.getIMNickname());
        ImageLoader.getInstance().load(mContext, gmlViewHolder.mUserItemView.getHeaderImageView(),
                groupMember.avatar, R.drawable.rc_default_portrait);
        // The listener is set again on each bind to capture the member now at this position. It is
        // read when the tap happens, so one set later still takes effect.
        gmlViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickedListener != null)
                    mItemClickedListener.onMemberClicked(groupMember);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    static class GMLViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.gml_uiv_userinfo)
        UserInfoItemView mUserItemView;
        @BindView(R.id.gml_tv_role)
        TextView mTvRole;

        GMLViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public void setOnItemClickedListener(OnItemClickedListener it) {
        this.mItemClickedListener = it;
    }

    public interface OnItemClickedListener {
        void onMemberClicked(GroupMember groupMember);
    }
}
