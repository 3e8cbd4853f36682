/*
 * Adapts a list for a RecyclerView whose rows come either from one layout resource or from a
 * ViewInter factory, while subclasses fill each row in convert. Each bind first attaches click and
 * long-click handlers, unless clickability was turned off, then calls convert with the row view,
 * position and view type. The handlers report the holder's current position and type to whichever
 * item listeners are registered at click time.
 */
package com.sollavio.base.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView通用适配器：子类在convert里绑定数据
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only its size is read here. A null list gives zero rows, and the adapter does not watch it,
     * so the caller must notify after changing it.
     */
    protected List<T> mList;
    private int mLayoutId;
    /**
     * When set, this factory builds every row and mLayoutId is not used.
     */
    private ViewInter mViewInter;
    /**
     * When false, no handlers are attached at bind time, so both item listeners stay silent.
     */
    private boolean mClickable = true;
    private OnItemClickListener mOnItemClickListener;
    private OnItemClickListener mOnItemLongClickListener;

    public BaseAdapter(int layoutId, List<T> list) {
        mLayoutId = layoutId;
        mList = list;
    }

    public BaseAdapter(int layoutId, List<T> list, boolean clickable) {
        this(layoutId, list);
        mClickable = clickable;
    }

    public BaseAdapter(ViewInter viewInter, List<T> list) {
        mViewInter = viewInter;
        mList = list;
    }

    /**
     * Called last in every bind. The subclass reads mList.get(position) itself.
     */
    protected abstract void convert(View view, int position, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false to inflate leaves attaching the row to RecyclerView, while the layout
        // params still come from parent.
        View view = mViewInter != null ? mViewInter.createView(parent, viewType)
                : LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final View view = holder.itemView;
        // Handlers are replaced on every bind and read getAdapterPosition() at click time, so a
        // row that moved after binding reports where it is now.
        if (mClickable) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, holder.getAdapterPosition(), getItemViewType(holder.getAdapterPosition()));
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false with no listener lets the long press fall through to normal
                    // handling.
                    if (mOnItemLongClickListener == null) {
                        return false;
                    }
                    mOnItemLongClickListener.onItemClick(v, holder.getAdapterPosition(), getItemViewType(holder.getAdapterPosition()));
                    return true;
                }
            });
        }
        convert(view, position, getItemViewType(position));
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public BaseAdapter<T> setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public void setOnItemLongClickListener(OnItemClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, int viewType);
    }

    public interface ViewInter {
        View createView(ViewGroup parent, int viewType);
    }
}
