/*
 * Text view that lists who praised an item as one line of clickable names after a heart icon.
 * setDatas stores the list and rebuilds the whole text. When a name is tapped, its span reports
 * that name's list index to the OnItemClickListener.
 */
package com.sollavio.apple.circle.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;

import com.sollavio.apple.R;
import com.sollavio.apple.circle.model.ItemPraise;
import com.sollavio.apple.circle.tools.CircleMovementMethod;
import com.sollavio.apple.circle.tools.SpannableClickable;

import java.util.List;

public class PraiseListView extends AppCompatTextView {
    private List<? extends ItemPraise> datas;

    private OnItemClickListener onItemClickListener;

    public PraiseListView(Context context) {
        super(context);
    }

    public PraiseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PraiseListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public List<? extends ItemPraise> getDatas() {
        return datas;
    }

    public void setDatas(List<? extends ItemPraise> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @SuppressLint("RestrictedApi")
    public void notifyDataSetChanged() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A null or empty list gives empty text, with no icon.
        if (datas != null && datas.size() > 0) {
            builder.append(setImageSpan());
            // Example: items A, B and C give the icon, then "A, B, C" and a trailing space.
            for (int i = 0; i < this.datas.size(); i++) {
                ItemPraise item = datas.get(i);
                // Null items are skipped, but i still counts them, so the position sent on a click
                // matches the item's index in datas.
                if (item != null) {
                    builder.append(setClickableSpan(item.name(), i));
                    if (i != datas.size() - 1) {
                        builder.append(", ");
                    }
                }
            }
            builder.append((" "));
        }
        this.setText(builder);
        // A movement method routes touches to the clickable spans, and a new one is set on every
        // rebuild.
        this.setMovementMethod(new CircleMovementMethod(getContext(), false));
    }

    private SpannableString setImageSpan() {
        // Two spaces: the icon replaces the first, and the second stays as a gap before the first
        // name.
        String imgText = "  ";
        SpannableString imgSpanText = new SpannableString(imgText);
        imgSpanText.setSpan(new VerticalImageSpan(ContextCompat.getDrawable(getContext(), R.drawable.heart_drawable_blue)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return imgSpanText;
    }

    private SpannableString setClickableSpan(String textStr, final int position) {
        SpannableString subjectSpanText = new SpannableString(textStr);
        // position is captured for each span, so every name reports its own index. Taps do nothing
        // while no listener is set.
        subjectSpanText.setSpan(new SpannableClickable(getContext()) {
            @Override
            public void onClick(View widget) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(position);
                }
            }
        }, 0, subjectSpanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return subjectSpanText;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
