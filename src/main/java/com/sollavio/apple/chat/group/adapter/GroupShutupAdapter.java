/*
 * Lists muted group members followed by one trailing switch row in a RecyclerView. setList stores
 * the members and the switch state, then redraws. getItemViewType marks the position just past the
 * last member as the switch row, and onCreateViewHolder and onBindViewHolder pick the layout and
 * data by that type. Taps on a member's release text and flips of the switch go to one
 * OnItemClickedListener, which may be absent.
 */
package com.sollavio.apple.chat.group.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.group.bean.GroupMember;
import com.sollavio.apple.ui.view.SettingItemView;
import com.sollavio.base.utils.ImageLoader;

import java.util.List;

public class GroupShutupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<GroupMember> mList;
    private OnItemClickedListener mItemListener;
    /**
     * Checked state shown by the switch row; it changes only through setList.
     */
    private boolean ifforbidden;

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int NORMAL_ITEM_TYPE = 1;
    private static final int SWITCH_ITEM_TYPE = 2;

    public GroupShutupAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<GroupMember> list, boolean ifforbidden) {

        mList = list;
        this.ifforbidden = ifforbidden;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null for any type other than the two below; getItemViewType only returns those
        // two.
        RecyclerView.ViewHolder holder = null;

        if (viewType == NORMAL_ITEM_TYPE) {
            View normalView = LayoutInflater.from(mContext).inflate(R.layout.item_group_shutup_normal, parent, false);
            holder = new NormalViewHolder(normalView);
        } else if (viewType == SWITCH_ITEM_TYPE) {

            View switchView = LayoutInflater.from(mContext).inflate(R.layout.item_group_shutup_switch, parent, false);
            holder = new SwitchViewHolder(switchView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof NormalViewHolder) {

            // Only member rows index mList, and they exist only at positions below mList.size(),
            // so this get stays in range.
            final GroupMember groupMember = mList.get(position);
            NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
            normalViewHolder.mName.setText(groupMember.getIMNickname());
            ImageLoader.getInstance().load(mContext, normalViewHolder.mHeader, groupMember.avatar, R.drawable.rc_default_portrait);
            normalViewHolder.mTvRelease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mItemListener != null) {
                        mItemListener.onMemberClicked(groupMember);
                    }
                }
            });
        } else if (holder instanceof SwitchViewHolder) {

            SwitchViewHolder switchViewHolder = (SwitchViewHolder) holder;
            // Sets the switch from the stored state on each bind, so a recycled holder shows the
            // current value.
            switchViewHolder.mSivSwitch.setChecked(ifforbidden);

            // Only forwards the new state; ifforbidden is not updated here, so the next rebind
            // shows the stored value until setList changes it.
            switchViewHolder.mSivSwitch.setSwitchCheckListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mItemListener != null) {
                        mItemListener.onCheckedChanged(isChecked);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        // Always one more than the member count: a null or empty list gives 1 and shows only the
        // switch row; 3 members give 4.
        return mList == null ? 1 : mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // With 3 members, positions 0 to 2 are member rows and position 3 equals mList.size(), so
        // it becomes the switch row; a null list makes position 0 the switch row.
        if (mList == null || position == mList.size()) {
            return SWITCH_ITEM_TYPE;
        } else {
            return NORMAL_ITEM_TYPE;
        }
    }

    /**
     * Replaces any earlier listener; passing null silences both callbacks, since every call is
     * null-checked.
     */
    public void setOnItemClickedListener(OnItemClickedListener listener) {

        mItemListener = listener;
    }

    /**
     * Callbacks for the two row kinds: a member's release tap and the switch's new state.
     */
    public interface OnItemClickedListener {
        void onMemberClicked(GroupMember groupMember);

        void onCheckedChanged(boolean isChecked);
    }

    static class NormalViewHolder extends RecyclerView.ViewHolder {

        ImageView mHeader;

        TextView mName;

        TextView mTvRelease;

        NormalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static class SwitchViewHolder extends RecyclerView.ViewHolder {

        SettingItemView mSivSwitch;

        SwitchViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
