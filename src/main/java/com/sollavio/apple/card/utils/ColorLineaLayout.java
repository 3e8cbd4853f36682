/*
 * Horizontal row of seven fixed color swatches spread across the screen width. Tapping a swatch
 * selects it, deselects all the others, and then passes its hex string to the optional listener.
 * Selection lives only in the ColorView children.
 */
package com.sollavio.apple.card.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.sollavio.base.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ColorLineaLayout extends LinearLayout {
    private List<String> allList = new ArrayList<>();
    private ClickListener colorClickListener;
    /**
     * One dp in pixels; each swatch is a 30dp square.
     */
    private int dp = ScreenUtil.dip2px(1);
    private int size = dp * 30;

    public ColorLineaLayout(Context context) {
        this(context, null);
    }

    public ColorLineaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The 45dp value is used only in the spacing formula as a side margin; the view's own
        // padding is 5dp.
        int screenWidth = ScreenUtil.getScreenWidth(context);
        int padding = ScreenUtil.dip2px(45);

        setPadding(dp * 5,dp * 5,dp * 5,dp * 5);
        setGravity(Gravity.CENTER);

        allList.add("#000000");
        allList.add("#808080");
        allList.add("#ee2207");
        allList.add("#ff8901");
        allList.add("#37b549");
        allList.add("#157ff7");
        allList.add("#b14ebb");

        // 平分剩余宽度作为色块间距
        float diff = ((screenWidth - allList.size() * size - padding * 2) * 1.0f) / allList.size();

        // One ColorView per list entry, added in list order.
        for (int i = 0; i < allList.size(); i++) {
            final String color = allList.get(i);
            ColorView colorView = new ColorView(context);
            // The handler reads the color back from the tapped view, so it does not depend on the
            // loop variable.
            colorView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColorView colorView = (ColorView) v;
                    notifySelected(colorView);

                    // The listener is optional; with none set, tapping only changes the highlight.
                    if (colorClickListener != null)
                        colorClickListener.click(colorView.getColor());
                }
            });

            colorView.setColor(color);

            // Gaps go in as left margins on every swatch except the first. For example, at width
            // 1080 px and 3 px per dp: (1080 − 7×90 − 2×135) / 7 = 180 / 7 ≈ 25.7, cast to 25.
            LayoutParams params = new LayoutParams(size,size);
            if (i != 0)
                params.leftMargin = (int) diff;

            addView(colorView, params);
        }
    }

    public void setColorClickListener(ClickListener colorClickListener) {
        this.colorClickListener = colorClickListener;
    }

    /**
     * Casts every child to ColorView, so only ColorView children may be added to this layout.
     */
    private void notifySelected(ColorView selectedView) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            ColorView view = (ColorView) getChildAt(i);
            if (view == selectedView) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    public interface ClickListener {
        void click(String color);
    }
}
