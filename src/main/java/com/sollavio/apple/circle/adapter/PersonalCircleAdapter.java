/*
 * Feeds a RecyclerView with one person's timeline of circle entries and picks a row holder from
 * each item's viewHolderType. The caller passes a list through setList, which may add a today
 * placeholder row. getItemViewType reads the type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills the row. Row taps and the create button are sent to the
 * single registered OnItemClickedListener. Until setList runs, the adapter reports zero rows.
 */
package com.sollavio.apple.circle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollavio.apple.R;
import com.sollavio.apple.circle.model.ItemCircle;
import com.sollavio.apple.circle.model.ItemPersonalCircle;

import java.util.List;

public class PersonalCircleAdapter extends RecyclerView.Adapter {

    /**
     * These values are stored in each item's viewHolderType and checked in onCreateViewHolder.
     * Only 0 and 3 get their own layouts, so 1, 2 and any other value fall through to the moments
     * layout.
     */
    private static final int TYPE_YEAR_CIRCLE = 0; //年
    private static final int TYPE_PIC_CIRCLE = 1;  //图片
    private static final int TYPE_VIDEO_CIRCLE = 2;  //视频
    private static final int TYPE_TODAY_CIRCLE = 3;  //当前时间

    private List<ItemPersonalCircle> mList;

    /**
     * May stay null. Both click handlers check it before calling, so taps are ignored until a
     * listener is set.
     */
    private OnItemClickedListener mListener;
    private Context mContext;


    public PersonalCircleAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * The list must not be null, since isEmpty is called on it. When the current user's list is
     * empty, one today row is appended to the caller's own list object so the create button still
     * shows. Someone else's empty list shows nothing. The adapter keeps this reference, not a
     * copy.
     */
    public void setList(List<ItemPersonalCircle> list, boolean isMySelf) {
        if (list.isEmpty() && isMySelf){
            ItemPersonalCircle circle = new ItemPersonalCircle();
            circle.viewHolderType = TYPE_TODAY_CIRCLE;
            circle.isToday = true;
            circle.isFirstInDay = true;
            list.add(circle);
        }
        this.mList = list;
        notifyDataSetChanged();
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_YEAR_CIRCLE) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_personal_circle_year, viewGroup, false);
            return new PersonalCircleYearVH(itemView);
        } else if (viewType == TYPE_TODAY_CIRCLE) {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_personal_circle_today, viewGroup, false);
            return new PersonalCircleTodayVH(itemView);
        } else {
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_personal_circle, viewGroup, false);
            return new PersonalCircleMomentsVH(inflate);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The listener receives the position as it was when this row was bound.
        final ItemPersonalCircle info = mList.get(position);
        if (viewHolder instanceof PersonalCircleMomentsVH) {
            PersonalCircleMomentsVH holder = (PersonalCircleMomentsVH) viewHolder;
            holder.setData(info);
            holder.layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClicked(info, position);
                    }
                }
            });
        } else if (viewHolder instanceof PersonalCircleTodayVH) {
            PersonalCircleTodayVH holder = (PersonalCircleTodayVH) viewHolder;
            holder.setData(info);
            holder.imgCreate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onCreateNewCircle();
                    }
                }
            });
        } else {
            // Any holder that is neither moments nor today is cast to the year holder, which
            // matches the first branch of onCreateViewHolder.
            PersonalCircleYearVH holder = (PersonalCircleYearVH) viewHolder;
            holder.setData(info);
        }

    }

    @Override
    public int getItemCount() {
        // The list is null before setList, so RecyclerView asks for no rows and getItemViewType
        // and onBindViewHolder never index a missing list.
        return mList == null ? 0 : mList.size();
    }



    public void setOnItemClickedListener(OnItemClickedListener onActionListener) {
        this.mListener = onActionListener;
    }

    @Override
    public int getItemViewType(int position) {
        ItemPersonalCircle circle = mList.get(position);
        return circle.viewHolderType;
    }

    /**
     * onClicked is passed ItemPersonalCircle items, so that class is assignable to ItemCircle.
     */
    public interface OnItemClickedListener {
        void onClicked(ItemCircle item, int adapterPosition);
        void onCreateNewCircle();
    }



}
