/*
 * Shows a list of group join records, and each record's status picks both the sentence and the
 * buttons. Statuses 20, 21 and 22 use the invitation sentence with the inviter and group name.
 * Statuses 10, 11 and 12 use the application sentence, which also names the first invitee. Status
 * 20 or 10 shows agree and ignore buttons that report to the listener. 12 or 22 shows a grey "已拒绝"
 * label, and 11 or 21 shows a grey "已同意" label. A long press reports the record with its current
 * row position, which removeItem can then take out.
 */
package com.sollavio.apple.chat.group.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.group.bean.GroupInviteInfo;
import com.sollavio.apple.chat.group.bean.InviteeBean;
import com.sollavio.apple.ui.widget.SelectableRoundedImageView;
import com.sollavio.base.utils.ImageLoader;

import java.util.List;

public class GroupInviteAdapter extends RecyclerView.Adapter<GroupInviteAdapter.GIViewHolder> {
    private Context mContext;
    private List<GroupInviteInfo> mList;
    private OnItemClickedListener mListener;

    public GroupInviteAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * The caller's list is kept by reference, not copied, so removeItem changes that same list.
     */
    public void setList(List<GroupInviteInfo> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    /**
     * Removes the row and animates its removal without rebinding the rows below. Rows after it
     * shift up by one, and the same, now shorter, list is returned.
     */
    public List<GroupInviteInfo> removeItem(int layoutPosition) {
        mList.remove(layoutPosition);
        notifyItemRemoved(layoutPosition);
        return mList;
    }

    @Override
    public GIViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_group_invite, viewGroup, false);
        return new GIViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final GIViewHolder viewHolder, int i) {
        final GroupInviteInfo info = mList.get(i);
        ImageLoader.getInstance().load(mContext, viewHolder.mAvater, info.groupAvatar, R.drawable.rc_default_group_portrait);
        if (TextUtils.equals(info.status, "20")
                || TextUtils.equals(info.status, "21")
                || TextUtils.equals(info.status, "22")) {
            //邀请添加群
            viewHolder.mName.setText(mContext.getString(R.string.group_invite_hint, info.inviterUser.nickName, info.groupName));
        } else if (TextUtils.equals(info.status, "10")
                || TextUtils.equals(info.status, "11")
                || TextUtils.equals(info.status, "12")) {
            //申请加群
            InviteeBean inviteeBean = info.inviteeList.get(0);
            viewHolder.mName.setText(mContext.getString(R.string.group_apply_hint, info.inviterUser.nickName, inviteeBean.nickName, info.groupName));
        }
        if (TextUtils.equals(info.status, "20") || TextUtils.equals(info.status, "10")) {
            viewHolder.tvAdd.setVisibility(View.VISIBLE);
            viewHolder.tvAdd.setText("同意");
            viewHolder.tvAdd.setTextColor(Color.WHITE);
            // These settings are applied again on each bind because the handled states below
            // change the text colour and background of a recycled holder.
            viewHolder.tvAdd.setBackgroundResource(R.drawable.share_0022ff_16dp);
            viewHolder.tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) mListener.onAddOrIgnoreClicked(true, info);
                }
            });
            viewHolder.tvIgnore.setVisibility(View.VISIBLE);
            viewHolder.tvIgnore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) mListener.onAddOrIgnoreClicked(false, info);
                }
            });
        } else if (TextUtils.equals(info.status, "12") || TextUtils.equals(info.status, "22")) {
            viewHolder.tvAdd.setVisibility(View.VISIBLE);
            viewHolder.tvAdd.setText("已拒绝");
            viewHolder.tvAdd.setTextColor(0xff999999);
            // Resource id 0 removes the button background that a pending row may have left on this
            // recycled view.
            viewHolder.tvAdd.setBackgroundResource(0);
            // The click handler is removed so that a recycled view cannot still send an agree for
            // an already handled record.
            viewHolder.tvAdd.setOnClickListener(null);
            // Finished records show only the status label, not the ignore button.
            viewHolder.tvIgnore.setVisibility(View.GONE);
        } else if (TextUtils.equals(info.status, "11") || TextUtils.equals(info.status, "21")) {
            viewHolder.tvAdd.setVisibility(View.VISIBLE);
            viewHolder.tvAdd.setText("已同意");
            viewHolder.tvAdd.setTextColor(0xff999999);
            viewHolder.tvAdd.setBackgroundResource(0);
            viewHolder.tvAdd.setOnClickListener(null);
            viewHolder.tvIgnore.setVisibility(View.GONE);
        }
        // The position is read when the long press happens rather than taken from the bind-time
        // index. After removeItem shifts rows without rebinding, the index i captured here could
        // point at the wrong row.
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null)
                    mListener.onItemLongClicked(info, viewHolder.getLayoutPosition());
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    static class GIViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.group_invite_avater)
        SelectableRoundedImageView mAvater;
        @BindView(R.id.group_invite_name)
        TextView mName;
        @BindView(R.id.tv_ignore)
        TextView tvIgnore;
        @BindView(R.id.tv_add)
        TextView tvAdd;

        GIViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.mListener = listener;
    }

    public interface OnItemClickedListener {
        void onItemLongClicked(GroupInviteInfo info, int layoutPosition);

        /**
         * @param isAdd true:添加, false:忽略
         */
        void onAddOrIgnoreClicked(boolean isAdd, GroupInviteInfo info);
    }
}
