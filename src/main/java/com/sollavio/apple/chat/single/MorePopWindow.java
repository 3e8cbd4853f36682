/*
 * Builds the "more" drop-down menu, which has three items. Each item tells the optional listener
 * what was picked and then closes the menu. showPopupWindow acts as a toggle on the same anchor.
 */
package com.sollavio.apple.chat.single;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sollavio.apple.R;

/**
 * Description: 创建更多 popupWindow
 */
public class MorePopWindow extends PopupWindow {
    /**
     * Inflated without a parent, so the WRAP_CONTENT width and height set below decide the window
     * size.
     */
    private View contentView;//PopupWindow 填充的布局
    private OnPopWindowItemClickListener listener;

    public MorePopWindow(Activity context, final OnPopWindowItemClickListener listener) {
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_chat_popup_message_list_more, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);//pop显示，外部可以点击
        update();//刷新
        // A transparent background drawable is set so that, together with focus and outside
        // touchability, tapping outside or pressing back dismisses the window on older platform
        // versions.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        // Each item works the same way: notify the listener if there is one, then always dismiss,
        // so a null listener just closes the menu.
        contentView.findViewById(R.id.item1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener)
                    listener.onStartGroupChatClick();
                dismiss();
            }
        });
        contentView.findViewById(R.id.item2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener)
                    listener.onAddFriendClick();
                dismiss();
            }
        });
        contentView.findViewById(R.id.item3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener)
                    listener.onSwipeClick();
                dismiss();
            }
        });
    }

    /**
     * A second call while the menu is showing closes it instead of opening it again; the menu
     * opens directly below the anchor with no offset.
     */
    public void showPopupWindow(View anchorView) {
        if (!isShowing()) {
            showAsDropDown(anchorView, 0, 0);
        } else {
            dismiss();
        }
    }

    public interface OnPopWindowItemClickListener {
        void onStartGroupChatClick();

        void onAddFriendClick();

        void onSwipeClick();
    }
}
