/*
 * Shows a list of FriendBean or GroupMember items with checkboxes for picking people, and puts a
 * first-letter header on the first row of each letter. setList supplies the rows. onBindViewHolder
 * fills each row, and a click on a row adds its item to the shared selected list or removes it,
 * then reports the new count to the listener. Items whose id is in the uncheckable list have a
 * disabled checkbox and ignore clicks, yet getSelectedId still returns their ids after the ids of
 * the picked items. Name, avatar and header are set only for the two known item types.
 */
package com.sollavio.apple.chat.group.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.friend.vm.FriendBean;
import com.sollavio.apple.chat.group.bean.GroupMember;
import com.sollavio.apple.view.SelectableRoundedImageView;
import com.sollavio.base.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SelectFriendAdapter<T> extends RecyclerView.Adapter {
    /**
     * Rows shown, held by reference; while null the adapter reports zero items.
     */
    private List<T> mList;
    /**
     * Ids, in the form getIMId returns, that the user may not toggle; they are also appended to
     * getSelectedId's result.
     */
    private ArrayList<String> uncheckableIdList;
    /**
     * Items picked by the user; setList doesn't clear it, and contains and remove match items by
     * equals.
     */
    private List<T> selected = new ArrayList<>();
    private Context mContext;
    private OnSelectedListener mSelectedListener;

    public SelectFriendAdapter(Context context) {
        this.mContext = context;
    }

    public void setList(List<T> list) {
        this.mList = list;
        // Full refresh, since the new list may differ at any position.
        notifyDataSetChanged();
    }

    public void setUncheckableIdList(ArrayList<String> uncheckableIdList) {
        this.uncheckableIdList = uncheckableIdList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_group_select_friend, parent, false);
        GSFViewHolder holder = new GSFViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        GSFViewHolder viewHolder = (GSFViewHolder) holder;
        final T t = mList.get(position);
        if (t instanceof FriendBean) {
            FriendBean info = (FriendBean) t;
            viewHolder.mName.setText(info.getIMName());
            ImageLoader.getInstance().load(mContext, viewHolder.mIvPortrait, info.avatar, R.drawable.rc_default_portrait);
            //如果是第一个 或者 和上一个 字的首字母 不同
            if (getPositionForName(info.namePinyinFirst) == position) {
                viewHolder.mLlFirstchar.setVisibility(View.VISIBLE);
                viewHolder.mTvChar.setText(info.namePinyinFirst);
            } else {
                // GONE is needed because the holder may be recycled from a row that showed a
                // header.
                viewHolder.mLlFirstchar.setVisibility(View.GONE);
            }
        } else if (t instanceof GroupMember) {
            GroupMember info = (GroupMember) t;
            viewHolder.mName.setText(info.getIMNickname());
            ImageLoader.getInstance().load(mContext, viewHolder.mIvPortrait, info.avatar, R.drawable.rc_default_portrait);
            if (getPositionForName(info.namePinyinFirst) == position) {
                viewHolder.mLlFirstchar.setVisibility(View.VISIBLE);
                viewHolder.mTvChar.setText(info.namePinyinFirst);
            } else {
                viewHolder.mLlFirstchar.setVisibility(View.GONE);
            }
        }
        // This disables only the checkbox itself; row clicks are blocked separately inside the
        // listener.
        viewHolder.mCbSelect.setEnabled(!isUncheckable(t));
        // Recycled holders must reflect this item's selection state
        viewHolder.mCbSelect.setChecked(selected.contains(t));

        // A new listener on each bind captures this row's item, so a recycled holder toggles the
        // item it now shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUncheckable(t)) {
                    return;
                }
                if (selected.contains(t)) {
                    selected.remove(t);
                    viewHolder.mCbSelect.setChecked(false);
                } else {
                    selected.add(t);
                    viewHolder.mCbSelect.setChecked(true);
                }
                if (mSelectedListener != null) {
                    // The count covers picked items only; uncheckable ids aren't included.
                    mSelectedListener.onSelected(selected.size());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Returns the index of the first row whose first letter equals name, or -1 if none does;
     * TextUtils.equals treats two nulls as equal.
     */
    public int getPositionForName(String name) {
        for (int index = 0; index < getItemCount(); index++) {
            T t = mList.get(index);
            String sortStr = "";
            if (t instanceof FriendBean) {
                sortStr = ((FriendBean) t).namePinyinFirst;
            } else if (t instanceof GroupMember) {
                sortStr = ((GroupMember) t).namePinyinFirst;
            }
            if (TextUtils.equals(name, sortStr)) {
                return index;
            }
        }
        return -1;
    }

    private boolean isUncheckable(T t) {
        // With no uncheckable ids, every item may be toggled.
        if (uncheckableIdList == null || uncheckableIdList.isEmpty()) return false;
        String id = "";
        if (t instanceof FriendBean) {
            FriendBean info = (FriendBean) t;
            id = info.getIMId();
        } else if (t instanceof GroupMember) {
            GroupMember info = (GroupMember) t;
            id = info.getIMId();
        }
        return uncheckableIdList.contains(id);
    }


    /**
     * Builds a fresh list on each call: the mobilePhone or mobile of each picked item in pick
     * order, followed by all uncheckable ids.
     */
    public ArrayList<String> getSelectedId() {
        ArrayList<String> checkedList = new ArrayList<>();
        for (T t : selected) {
            if (t instanceof FriendBean) {
                checkedList.add(((FriendBean) t).mobilePhone);
            } else if (t instanceof GroupMember) {
                checkedList.add(((GroupMember) t).mobile);
            }
        }
        if (uncheckableIdList != null && !uncheckableIdList.isEmpty()) {
            checkedList.addAll(uncheckableIdList);
        }
        return checkedList;
    }

    static class GSFViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.group_select_iv_portrait)
        SelectableRoundedImageView mIvPortrait;
        @BindView(R.id.group_select_tv_friendname)
        TextView mName;
        @BindView(R.id.group_select_item_tv_char)
        TextView mTvChar;
        @BindView(R.id.group_select_item_ll_firstchar)
        LinearLayout mLlFirstchar;
        @BindView(R.id.group_select_cb_select)
        CheckBox mCbSelect;

        GSFViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mSelectedListener = listener;
    }

    public interface OnSelectedListener {
        /**
         * Called after each toggle with the number of items now picked.
         */
        void onSelected(int count);
    }
}
