/*
 * RecyclerView adapter that shows search matches as rows with avatar and nickname. setFriendBean
 * swaps in a new list and redraws every row. Row clicks go to the listener's onItemClick; the add
 * view would call onAdd, but every bound row hides it.
 */
package com.sollavio.apple.chat.friend.localsearch;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.friend.vm.FriendBean;
import com.sollavio.base.utils.ImageLoader;

import java.util.ArrayList;

public class LocalSearchResultAdapter extends RecyclerView.Adapter<LocalSearchResultAdapter.SearchVH> {

    /**
     * May be null; both click paths check it before calling.
     */
    private OnSearchActionListener onSearchActionListener;

    public void setOnSearchActionListener(OnSearchActionListener onSearchActionListener) {
        this.onSearchActionListener = onSearchActionListener;
    }

    public interface OnSearchActionListener {
        void onItemClick(FriendBean bean);

        void onAdd(FriendBean bean);
    }

    /**
     * Null means zero rows. The list is stored as passed, so later changes to it show only after
     * another notify.
     */
    private ArrayList<FriendBean> friendBeanList;

    public void setFriendBean(ArrayList<FriendBean> friendBean) {
        this.friendBeanList = friendBean;
        // Redraws all rows whatever changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SearchVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches each row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_result, viewGroup, false);
        SearchVH vh = new SearchVH(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull SearchVH vh, int i) {
        // i is below getItemCount, so the list is non-null whenever this runs.
        final FriendBean bean = friendBeanList.get(i);
        ImageLoader.getInstance().load(vh.itemView.getContext(), bean.avatar, vh.imageFriendIcon);
        // The add view is hidden in every search row.
        vh.tvAdd.setVisibility(View.GONE);

        vh.tvFriendName.setText(bean.nickName);
        // Stores the bean so clickAdd can report which friend the row shows.
        vh.setData(bean);

        // A fresh listener per bind captures this position's bean, so a recycled row reports its
        // new friend.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSearchActionListener != null) {
                    onSearchActionListener.onItemClick(bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return friendBeanList == null ? 0 : friendBeanList.size();
    }

    /**
     * Inner class so clickAdd can reach the adapter's listener.
     */
    public class SearchVH extends RecyclerView.ViewHolder {
        @BindView(R.id.img_friend_icon)
        ImageView imageFriendIcon;
        @BindView(R.id.tv_friend_name)
        TextView tvFriendName;
        @BindView(R.id.tv_add)
        TextView tvAdd;

        FriendBean bean;

        public SearchVH(View itemView) {
            super(itemView);
            // Fills the annotated fields through the generated SearchVH_ViewBinding.
            ButterKnife.bind(this, itemView);
        }

        void setData(FriendBean bean) {
            this.bean = bean;
        }

        @OnClick(R.id.tv_add)
        public void clickAdd(View view) {
            // bean is whatever setData last stored; null if the row was never bound.
            if (LocalSearchResultAdapter.this.onSearchActionListener != null) {
                onSearchActionListener.onAdd(bean);
            }
        }
    }
}
