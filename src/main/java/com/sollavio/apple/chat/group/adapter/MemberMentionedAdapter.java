/*
 * Builds the member list for picking someone to mention in a group chat. setList puts one
 * synthetic entry first, marked by a mobile value of "-1" and a blank name initial, then appends
 * the given members in their order. Each bound row shows a name and portrait. A section letter
 * appears only on the first row with that initial, found by getPositionForName. The synthetic
 * entry's portrait is replaced with a mention icon, and taps go to an optional listener with the
 * row's member.
 */
package com.sollavio.apple.chat.group.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.group.bean.GroupMember;
import com.sollavio.base.utils.ImageLoader;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class MemberMentionedAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<GroupMember> mList;
    private OnItemClickedListener mItemClickedListener;

    public MemberMentionedAdapter(Context context) {

        mContext = context;
        // Starts empty and never null, so setList can clear it and getItemCount works before any
        // data arrives.
        mList = new ArrayList<>();
    }

    public void setList(List<GroupMember> list) {

        // Copies into the owned list rather than holding the caller's, so later changes to the
        // argument don't reach the adapter.
        mList.clear();

        // This entry sits at position 0 after every setList, even when the given list is null or
        // empty, so the count is at least 1.
        GroupMember groupMember = new GroupMember();
        groupMember.nickName = "\u6240\u6709\u4eba";
        groupMember.namePinyinFirst = " ";
        // "-1" is the marker onBindViewHolder checks to treat this row specially; a real member
        // with this mobile would get the same treatment.
        groupMember.mobile = "-1";
        groupMember.avatar = "";
        mList.add(groupMember);

        if (list != null && !list.isEmpty()) {
            mList.addAll(list);
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.rc_mention_list_item, parent, false);
        return new MMViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        MMViewHolder mmViewHolder = (MMViewHolder) holder;

        final GroupMember groupMember = mList.get(position);

        mmViewHolder.name.setText(groupMember.getIMNickname());

        ImageLoader.getInstance().load(mContext, mmViewHolder.portrait, groupMember.avatar, R.drawable.rc_default_portrait);

        // A letter header shows only on the first row with its initial. For example, members with
        // initials A, A, B at positions 1 to 3 get headers at 1 and 3. Nothing here sorts the
        // list, so the given order decides the grouping.
        if (getPositionForName(groupMember.namePinyinFirst) == position) {
            mmViewHolder.letter.setVisibility(View.VISIBLE);
            mmViewHolder.letter.setText(groupMember.namePinyinFirst);
        } else {
            mmViewHolder.letter.setVisibility(View.GONE);
        }

        // Runs after the header logic, so the synthetic entry never shows a letter even though it
        // is the first row with its blank initial.
        if (TextUtils.equals(groupMember.mobile, "-1")) {
            mmViewHolder.letter.setVisibility(View.GONE);
            mmViewHolder.portrait.setImageResource(R.drawable.seal_ic_mention_at);
        }

        mmViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickedListener != null) {
                    mItemClickedListener.onMemberClicked(groupMember);
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        return mList == null ? 0 : mList.size();
    }

    public int getPositionForName(String firstLetter) {
        // Linear scan from the top, so each bind costs up to one pass over the list.
        for (int i = 0; i < getItemCount(); i++) {
            final GroupMember groupMember = mList.get(i);
            String sortStr = groupMember.namePinyinFirst;
            if (TextUtils.equals(firstLetter, sortStr)) {
                return i;
            }
        }
        // -1 means no row has that initial; a listed member never gets it, because that member's
        // own row matches.
        return -1;

    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {

        mItemClickedListener = listener;
    }

    static class MMViewHolder extends RecyclerView.ViewHolder {

        TextView letter;

        AsyncImageView portrait;

        TextView name;

        MMViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnItemClickedListener {
        void onMemberClicked(GroupMember member);
    }
}
