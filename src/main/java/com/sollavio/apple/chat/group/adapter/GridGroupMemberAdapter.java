/*
 * Feeds a grid of group members in which each real member shows a nickname and avatar. One or two
 * icon-only tiles are appended after the members: "add", plus "delete" when deletion is allowed.
 * Tiles and members share one list and are told apart by addOrDeleteType. getView uses that field
 * to choose how to draw each cell. Its click handler uses the same field to choose which listener
 * callback fires.
 */
package com.sollavio.apple.chat.group.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.group.bean.GroupMember;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.ui.widget.SelectableRoundedImageView;
import com.sollavio.base.utils.ImageLoader;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class GridGroupMemberAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * This is the adapter's own list. setList copies into it, so the tiles appended here never
     * change the caller's list.
     */
    private List<GroupMember> mList = new ArrayList<>();
    private OnItemClickedListener mItemClickedListener;
    private static final int ADD_TYPE = 1;
    private static final int DELETE_TYPE = 2;
    /**
     * getCount truncates to this many cells. When the list is longer, setAdd and setAddAndDelete
     * place the tiles just inside this bound instead of at the end.
     */
    private static final int MEMBER_LIMIT = Integer.MAX_VALUE;

    public GridGroupMemberAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Any earlier content, including old tiles, is dropped first. For example, 3 members with
     * deletion allowed give 5 cells: members at 0 to 2, add at 3, delete at 4. A null or empty
     * list gives 0 cells, because both tile helpers return early on an empty list.
     */
    public void setList(List<GroupMember> list, boolean isAllowDelete) {
        mList.clear();
        if (list != null) mList.addAll(list);
        if (isAllowDelete) {
            setAddAndDelete();
        } else {
            setAdd();
        }
        notifyDataSetChanged();
    }

    /**
     * Only the first member whose mobile equals the signed-in user's phone is renamed, and the
     * grid redraws once. If nobody matches, nothing changes and nothing redraws.
     */
    public void refreshNickname(String nickname) {
        if (mList == null || mList.isEmpty())
            return;
        for (int i = 0; i < mList.size(); i++) {
            GroupMember groupMember = mList.get(i);
            if (TextUtils.equals(groupMember.mobile, UserInfoManger.getUserInfo().mobilePhone)) {
                groupMember.qunnickname = nickname;
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * The add tile always comes before the delete tile. Callers must clear the list first, as
     * setList does, or a second set of tiles would be appended.
     */
    private void setAddAndDelete() {
        if (mList == null || mList.isEmpty()) return;
        GroupMember addBean = new GroupMember();
        addBean.addOrDeleteType = ADD_TYPE;
        addBean.resId = R.drawable.ic_grid_member_add;

        GroupMember deleteBean = new GroupMember();
        deleteBean.addOrDeleteType = DELETE_TYPE;
        deleteBean.resId = R.drawable.ic_grid_member_delete;

        if (mList.size() > MEMBER_LIMIT - 2) {
            mList.add(MEMBER_LIMIT - 2, addBean);
            mList.add(MEMBER_LIMIT - 1, deleteBean);
        } else {
            mList.add(addBean);
            mList.add(deleteBean);
        }
    }

    private void setAdd() {
        if (mList == null || mList.isEmpty()) return;
        GroupMember addBean = new GroupMember();
        addBean.addOrDeleteType = ADD_TYPE;
        addBean.resId = R.drawable.ic_grid_member_add;

        if (mList.size() > MEMBER_LIMIT - 1) {
            mList.add(MEMBER_LIMIT - 1, addBean);
        } else {
            mList.add(addBean);
        }
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : Math.min(mList.size(), MEMBER_LIMIT);
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_group_member, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.avatarView = (SelectableRoundedImageView) convertView.findViewById(R.id.grid_member_avatar);
            viewHolder.usernameTv = (TextView) convertView.findViewById(R.id.grid_member_username);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SelectableRoundedImageView avatarView = viewHolder.avatarView;
        TextView usernameTv = viewHolder.usernameTv;
        final GroupMember groupMember = mList.get(position);
        // Any type other than the two tile constants counts as a real member.
        if (groupMember.addOrDeleteType != ADD_TYPE && groupMember.addOrDeleteType != DELETE_TYPE) {
            usernameTv.setText(groupMember.getIMNickname());
            ImageLoader.getInstance().load(mContext, avatarView, groupMember.avatar, R.drawable.rc_default_portrait);
        } else {
            // The label is blanked because a recycled cell may still show a member's name.
            usernameTv.setText("");
            // Any Glide request tied to this recycled view is cleared first, so a late avatar load
            // cannot replace the tile icon.
            Glide.with(mContext).clear(avatarView);
            avatarView.setImageResource(groupMember.resId);
        }
        // The listener is set again on every bind so that it captures the member now at this
        // position, not the one the recycled view last showed.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupMember.addOrDeleteType == ADD_TYPE) {
                    if (mItemClickedListener != null)
                        mItemClickedListener.onAddOrDeleteMemberClicked(true);
                } else if (groupMember.addOrDeleteType == DELETE_TYPE) {
                    if (mItemClickedListener != null)
                        mItemClickedListener.onAddOrDeleteMemberClicked(false);
                } else {
                    if (mItemClickedListener != null)
                        mItemClickedListener.onMemberClicked(groupMember);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        SelectableRoundedImageView avatarView;
        TextView usernameTv;
    }

    public void setOnItemClickedListener(OnItemClickedListener it) {
        this.mItemClickedListener = it;
    }

    /**
     * Callbacks for taps on the grid. A member tile passes that member, and the add and delete
     * tiles pass only a flag.
     */
    public interface OnItemClickedListener {
        void onMemberClicked(GroupMember groupMember);

        /**
         * @param isAdd true:增加, false:删除
         */
        void onAddOrDeleteMemberClicked(boolean isAdd);
    }
}
