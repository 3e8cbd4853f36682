/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.emoticon.EmojiTab (no registry serves the SDK):
 * a grid of emoji plus a delete key, built in code.
 */
package io.rong.imkit.emoticon;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

public class EmojiTab implements IEmoticonTab {
    private IEmojiItemClickListener mListener;

    public EmojiTab() {
    }

    public void setOnItemClickListener(IEmojiItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public View obtainTabPager(final Context context) {
        // This builds one scrolling grid of system-font characters with a single delete key at the
        // end, whereas IMKit's emoji tab splits its own emoji images into pages with a delete key
        // on each page.
        GridView grid = new GridView(context);
        grid.setNumColumns(8);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return AndroidEmoji.EMOJI.length + 1;
            }

            @Override
            public Object getItem(int position) {
                return position < AndroidEmoji.EMOJI.length ? new String(Character.toChars(AndroidEmoji.EMOJI[position])) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
                view.setGravity(Gravity.CENTER);
                view.setTextSize(22);
                view.setPadding(0, 12, 0, 12);
                Object item = getItem(position);
                view.setText(item == null ? "⌫" : (String) item);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener == null) {
                    return;
                }
                Object item = parent.getAdapter().getItem(position);
                if (item == null) {
                    mListener.onDeleteClick();
                } else {
                    mListener.onEmojiClick((String) item);
                }
            }
        });
        return grid;
    }
}
