/*
 * Renders each PhoneContactViewModel as a row with an optional letter header, a one-character
 * avatar, the name and one action. The action is a grey added label for friends, an add button for
 * registered users, or an invite button for everyone else. Taps go to the
 * OnPhoneContactItemClickListener that the activity installs, which sends the friend request or
 * the SMS invite. setData keeps the caller's list by reference, so flag changes the activity makes
 * later show up after notifyDataSetChanged.
 */
package com.sollavio.apple.chat.friend.phonecontact;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.base.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PhoneContactAdapter extends RecyclerView.Adapter<PhoneContactAdapter.PhoneContactViewHolder> {
    private List<PhoneContactViewModel> allContactList = new ArrayList<>();
    private OnPhoneContactItemClickListener itemClickListener;
    public static class PhoneContactViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvIndex)
        TextView tvIndex;
        @BindView(R.id.tvHead)
        TextView tvHead;
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.tvStatus)
        TextView tvStatus;
        @BindView(R.id.tvInvite)
        TextView tvInvite;

        public PhoneContactViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
    public void setItemClickListener(OnPhoneContactItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    /**
     * Stores the caller's list itself rather than a copy, and the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setData(List<PhoneContactViewModel> allContactList) {
        this.allContactList = allContactList;
    }

    /**
     * Ten avatar backgrounds; getColor picks an index from 0 to 9 with nextInt(10), so the array
     * must keep at least ten entries.
     */
    private static final int colors[] = {R.drawable.radom1,R.drawable.radom2,R.drawable.radom3,R.drawable.radom4,R.drawable.radom5,R.drawable.radom6,R.drawable.radom7,R.drawable.radom8,R.drawable.radom9,R.drawable.radom10,};
    /**
     * Picks a new random background on every bind, so a row's avatar colour can change when the
     * row is rebound or scrolled back into view.
     */
    private int getColor() {
        Random random = new Random();
        int index = random.nextInt(10);
        return colors[index];
    }
    @NonNull
    @Override
    public PhoneContactViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_phone_contact,viewGroup,false);
        PhoneContactViewHolder viewHolder = new PhoneContactViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull PhoneContactViewHolder holder, int i) {
        PhoneContactViewModel current = get(allContactList,i);
        // For i = 0, get returns null, so the first row always shows its header. Later rows show a
        // header only when their initial differs from the row above, which relies on the list
        // being sorted.
        PhoneContactViewModel pre = get(allContactList,i - 1);
        if (pre != null && StringUtil.equal(pre.contact.namePinYinFirst,current.contact.namePinYinFirst)) {
            holder.tvIndex.setVisibility(View.GONE);
        } else {
            holder.tvIndex.setVisibility(View.VISIBLE);
        }
        holder.tvIndex.setText(current.contact.namePinYinFirst);
        if (StringUtil.isEmpty(current.contact.name)) {
            holder.tvHead.setText("未");
        } else {
            // The avatar shows the last character of the name, and an empty name gets a fixed
            // placeholder character instead.
            holder.tvHead.setText(current.contact.name.substring(current.contact.name.length() - 1));
        }
        holder.tvHead.setBackgroundResource(getColor());
        holder.tvName.setText(current.contact.name);
        // 此处应该绑定是否是好友
        // 此处应该绑定点击事件
        if (current.isFriend) {
            // The friend state takes priority over the install state. In the third state the
            // status view is hidden and the separate invite view is shown.
            holder.tvInvite.setVisibility(View.GONE);
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText("已添加");
            holder.tvStatus.setBackgroundResource(0);
            holder.tvStatus.setTextColor(0xFF999999);
        } else if (current.isInstall) {
            holder.tvInvite.setVisibility(View.GONE);
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText("添加");
            holder.tvStatus.setBackgroundResource(R.drawable.share_0022ff_16dp);
            holder.tvStatus.setTextColor(0xFFFFFFFF);
        } else {
            holder.tvInvite.setVisibility(View.VISIBLE);
            holder.tvStatus.setVisibility(View.GONE);
            holder.tvStatus.setText("邀请");
            holder.tvStatus.setBackgroundResource(R.drawable.share_0022ff_16dp);
            holder.tvStatus.setTextColor(0xFFFFFFFF);
        }
        // The listener captures this position's model and holder and is reattached on every bind,
        // so recycled views never keep an earlier row's action.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener == null) {
                    return;
                }
                if (!current.isFriend) {
                    if (current.isInstall) {
                        itemClickListener.onAdd(current.contact.number);
                        // The applied label is set only on the view and the model's flags stay
                        // unchanged, so a later bind draws the add button again.
                        holder.tvStatus.setText("已申请");
                        holder.tvStatus.setBackgroundResource(0);
                        holder.tvStatus.setTextColor(0xFF999999);
                    } else {
                        itemClickListener.onInvite(current.contact.number);
                    }
                }
            }
        };
        holder.tvStatus.setOnClickListener(onClickListener);
        holder.tvInvite.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        return null == allContactList ? 0 : allContactList.size();
    }

    /**
     * Returns null for a null or empty list or for an index out of range, which lets callers ask
     * for position -1 without an exception.
     */
    private PhoneContactViewModel get(List<PhoneContactViewModel> alist,int i) {
        if (alist == null || alist.size() == 0){
            return null;
        } else if (i < 0 || i >= alist.size()){
            return null;
        } else {
            return alist.get(i);
        }
    }
    /**
     * Both callbacks receive the contact's number as stored, spaces included, and the activity
     * strips the spaces before sending a friend request.
     */
    public interface OnPhoneContactItemClickListener {
        void onInvite(String phoneNum);
        void onAdd(String phoneNum);
    }
}
