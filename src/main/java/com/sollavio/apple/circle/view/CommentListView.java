/*
 * Vertical list of comment rows built as plain TextViews, one per entry in mDatas. setDatas or
 * notifyDataSetChanged removes every row and rebuilds them with getView, which joins clickable
 * names, an optional reply target and the content into one spannable text. Name taps reach
 * OnCommentClickListener through the span, while row taps and long presses report the row position
 * to the other two listeners.
 */
package com.sollavio.apple.circle.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollavio.apple.circle.model.ItemComment;
import com.sollavio.apple.circle.tools.CircleMovementMethod;
import com.sollavio.apple.circle.tools.SpannableClickable;

import java.util.List;

/**
 * 评论列表：每条一行，“名字: 内容”或“名字 回复 名字: 内容”，名字可点击
 */
public class CommentListView extends LinearLayout {

    /**
     * The list is held by reference, so changes to it show only after notifyDataSetChanged.
     */
    private List<? extends ItemComment> mDatas;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private OnCommentClickListener onCommentClickListener;

    public CommentListView(Context context) {
        this(context, null);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setOnCommentClickListener(OnCommentClickListener onCommentClickListener) {
        this.onCommentClickListener = onCommentClickListener;
    }

    public void setDatas(List<? extends ItemComment> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    public List<? extends ItemComment> getDatas() {
        return mDatas;
    }

    public void notifyDataSetChanged() {
        // There is no recycling: all rows are discarded and recreated, and a null list leaves the
        // view empty.
        removeAllViews();
        if (mDatas == null) {
            return;
        }
        for (int i = 0; i < mDatas.size(); i++) {
            addView(getView(i), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * position is captured as final, so each row's listeners report the index the row had when it
     * was built.
     */
    private View getView(final int position) {
        ItemComment comment = mDatas.get(position);
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.parseColor("#333333"));
        // Two dp of vertical padding, for example 6 px at density 3, truncated by the cast.
        int padding = (int) (2 * getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding, 0, padding);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(clickableName(comment.name(), comment.id()));
        // The reply part appears only when both the replied-to id and name are present; otherwise
        // the row reads "name: content".
        if (comment.beId() != null && comment.beName() != null) {
            builder.append(" 回复 ");
            builder.append(clickableName(comment.beName(), comment.beId()));
        }
        builder.append(": ");
        if (comment.content() != null) {
            builder.append(comment.content());
        }
        textView.setText(builder);
        // 点在名字以外的地方，交给整行的点击
        textView.setMovementMethod(new CircleMovementMethod(getContext(), true));
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        textView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener, the long press is reported as unhandled by returning false.
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(position);
                    return true;
                }
                return false;
            }
        });
        return textView;
    }

    private SpannableString clickableName(final String name, final String id) {
        // A null name becomes an empty, zero-length span, but the listener still receives the
        // original name and id.
        String text = name == null ? "" : name;
        SpannableString span = new SpannableString(text);
        span.setSpan(new SpannableClickable(getContext()) {
            @Override
            public void onClick(View widget) {
                if (onCommentClickListener != null) {
                    onCommentClickListener.onCommentClick(name, id);
                }
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public interface OnCommentClickListener {
        void onCommentClick(String textStr, String id);
    }
}
