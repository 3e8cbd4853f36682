/*
 * RecyclerView form of the same seven-color picker, laid out horizontally. The adapter stores the
 * selected color as a string. A tap records that string, calls notifyDataSetChanged so every
 * visible swatch rebinds, and then reports the color to the listener. Because selection is matched
 * by color value rather than position, a repeated color would highlight every copy.
 */
package com.sollavio.apple.card.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sollavio.base.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 颜色选择器
 */

public class ColorListView extends RecyclerView {

    private List<String> allList = new ArrayList<>();
    private ColorAdapter colorAdapter;
    private int dp = ScreenUtil.dip2px(1);
    private int size = dp * 30;

    public ColorListView(Context context) {
        this(context, null);
    }

    public ColorListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setPadding(dp * 15,dp * 5,dp * 15,dp * 5);
        // Items are created without layout params, so RecyclerView falls back to this override and
        // gives each swatch a fixed 30dp square.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(size, size);
            }
        });

        allList.add("#000000");
        allList.add("#808080");
        allList.add("#ee2207");
        allList.add("#ff8901");
        allList.add("#37b549");
        allList.add("#157ff7");
        allList.add("#b14ebb");

        // The adapter keeps a reference to this same list, not a copy.
        colorAdapter = new ColorAdapter(allList);
        setAdapter(colorAdapter);
        colorAdapter.notifyDataSetChanged();
    }


    /**
     * Delegates to the adapter. The adapter is created in the constructor, so it is already
     * present when this is called.
     */
    public void setColorClickListener(ClickListener colorClickListener) {
        colorAdapter.setColorClickListener(colorClickListener);
    }

    public interface ClickListener {
        void click(String color);
    }

    private class ColorAdapter extends Adapter<ColorHolder> {
        private List<String> allList;
        private ClickListener colorClickListener;
        /**
         * Starts as an empty string that equals no color in the list, so no swatch is highlighted
         * at first.
         */
        private String selected = "";

        public ColorAdapter(List<String> allList) {
            this.allList = allList;
        }

        @Override
        public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ColorView colorView = new ColorView(parent.getContext());
            colorView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColorView colorView = (ColorView) v;
                    selected = colorView.getColor();
                    // Rebinds all items so the previous selection is cleared and the new one is
                    // drawn.
                    notifyDataSetChanged();

                    if (colorClickListener != null)
                        colorClickListener.click(selected);
                }
            });

            return new ColorHolder(colorView);
        }

        @Override
        public void onBindViewHolder(ColorHolder holder, int position) {
            // Sets both the color and the selected state on every bind, because a recycled view
            // still carries the state of its last position.
            String color = allList.get(position);

            ColorView colorView = (ColorView) holder.itemView;
            colorView.setColor(color);

            if (TextUtils.equals(selected, color)) {
                colorView.setSelected(true);
            } else {
                colorView.setSelected(false);
            }
        }

        @Override
        public int getItemCount() {
            return allList.size();
        }

        public void setColorClickListener(ClickListener colorClickListener) {
            this.colorClickListener = colorClickListener;
        }
    }

    private class ColorHolder extends ViewHolder {
        public ColorHolder(View itemView) {
            super(itemView);
        }
    }
}
