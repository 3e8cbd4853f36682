/*
 * Lists group members under a section header for each namePinyinFirst value, in one of two modes
 * set by setUseCheck. In check mode each tap toggles a member in the shared selected list and
 * redraws its check box. Otherwise a tap replaces the selection with that one member. Either way
 * the listener receives the count and the same live list that getSelectedMember returns.
 */
package com.sollavio.apple.chat.group.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.group.bean.GroupMember;
import com.sollavio.apple.chat.group.view.GroupManagerItemView;

import java.util.ArrayList;
import java.util.List;

public class GroupManagerAdapter extends RecyclerView.Adapter<GroupManagerAdapter.GMViewHolder> {
    private Context mContext;
    private List<GroupMember> mList;
    private boolean isUseCheck = false;

    /**
     * This list outlives binds, and onBindViewHolder uses it to restore each recycled row's check
     * state.
     */
    private List<GroupMember> selected = new ArrayList<>();
    private OnGroupManagerListener listener;

    public GroupManagerAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setList(List<GroupMember> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    /**
     * Only rows bound after this call use the new mode, because no refresh is started here.
     */
    public void setUseCheck(boolean useCheck) {
        isUseCheck = useCheck;
    }

    @Override
    public GMViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_group_manager, viewGroup, false);
        return new GMViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GMViewHolder gmViewHolder, int position) {
        final GroupManagerItemView mainView = gmViewHolder.mainView;
        final GroupMember groupMember = mList.get(position);
        // The header shows only on the first row with a given namePinyinFirst. For first letters
        // A, A, B, the rows at 0 and 2 get headers and row 1 does not. Each bind scans the list
        // from the start.
        mainView.setData(groupMember, position == getPositionForName(groupMember.namePinyinFirst));
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUseCheck) {
                    // contains and remove depend on how GroupMember defines equals.
                    if (selected.contains(groupMember)) {
                        selected.remove(groupMember);
                        mainView.setChecked(false);
                    } else {
                        selected.add(groupMember);
                        mainView.setChecked(true);
                    }
                    if (listener != null) listener.onSelected(selected.size(), selected);
                } else {
                    // Without a listener this mode does nothing, not even change the selection.
                    // With one, it always reports a list holding exactly one member.
                    if (listener != null) {
                        selected.clear();
                        selected.add(groupMember);
                        listener.onSelected(selected.size(), selected);
                    }
                }
            }
        });
        if (isUseCheck) {
            mainView.setCheckVisibility(View.VISIBLE);
            // The check state is set from selected on each bind, so a recycled view never shows
            // another member's mark.
            mainView.setChecked(selected.contains(groupMember));
        } else {
            mainView.setCheckVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Returns the first index whose namePinyinFirst equals the argument, or -1 if there is none.
     * TextUtils.equals counts two nulls as equal, so a null header matches the first member whose
     * value is null.
     */
    public int getPositionForName(String headerWord) {
        for (int i = 0; i < getItemCount(); i++) {
            GroupMember groupMember = mList.get(i);
            String sortStr = groupMember.namePinyinFirst;
            if (TextUtils.equals(headerWord, sortStr)) {
                return i;
            }
        }
        return -1;
    }

    static class GMViewHolder extends RecyclerView.ViewHolder {
        GroupManagerItemView mainView;

        GMViewHolder(View itemView) {
            super(itemView);
            // The root of the item layout must be a GroupManagerItemView, or this cast throws.
            this.mainView = (GroupManagerItemView) itemView;
        }
    }

    /**
     * This is the live list, so later taps keep changing what a caller holds.
     */
    public List<GroupMember> getSelectedMember() {
        return selected;
    }

    public void setOnGroupManagerListener(OnGroupManagerListener it) {
        this.listener = it;
    }

    public interface OnGroupManagerListener {
        void onSelected(int count, List<GroupMember> selected);
    }
}
