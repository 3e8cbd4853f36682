/*
 * View helpers for the circle screens: detaching a view from its parent, and showing a popup menu
 * whose items are chosen by PopupType. Menu clicks are routed by item id to an
 * OnPopupMenuListener. SimpleListener supplies empty callbacks, so a caller overrides only the
 * actions it needs.
 */
package com.sollavio.apple.circle.tools;

import android.content.Context;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.sollavio.apple.R;

public class Utils {

    public static void removeViewFormParent(View view) {
        if (view == null) return;
        ViewParent v = view.getParent();
        // Only a FrameLayout parent is handled; a view inside any other kind of parent stays
        // attached.
        if (v instanceof FrameLayout) {
            ((FrameLayout) v).removeView(view);
        }
    }

    public static void showPopupMenu(Context context, final OnPopupMenuListener listener, View anchor, PopupType popupType) {
        if (popupType == null) return;
        PopupMenu popup = new PopupMenu(context, anchor);
        MenuInflater inflater = popup.getMenuInflater();
        // Each PopupType picks one menu resource. The handler below matches the ids forward, edit,
        // collect and play, so any other item id is consumed without a callback.
        if(popupType == PopupType.circle_edit_collect){
            inflater.inflate(R.menu.popup_menu_circle_edit_collect, popup.getMenu());
        }else if(popupType == PopupType.circle_forward_collect){
            inflater.inflate(R.menu.popup_menu_circle_forward_collect, popup.getMenu());
        }else if(popupType == PopupType.circle_play_collect){
            inflater.inflate(R.menu.popup_menu_circle_play_collect, popup.getMenu());
        }else if (popupType == PopupType.circle_forward) {
            inflater.inflate(R.menu.popup_menu_circle_forward, popup.getMenu());
        }
        // The listener is checked at click time, so with a null listener the menu still shows but
        // its items do nothing. Returning true marks every click as handled.
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.forward:
                    if (listener != null) listener.onForward();
                    break;
                case R.id.edit:
                    if (listener != null) listener.onEdit();
                    break;
                case R.id.collect:
                    if (listener != null) listener.onCollect();
                    break;
                case R.id.play:
                    if (listener != null) listener.onPlay();
                    break;
                default:
            }
            return true;
        });
        popup.show();
    }

    public interface OnPopupMenuListener {
        void onForward();

        void onCollect();

        void onEdit();

        void onPlay();
    }

    public static class SimpleListener implements OnPopupMenuListener {

        @Override
        public void onForward() {
        }

        @Override
        public void onCollect() {
        }

        @Override
        public void onEdit() {
        }

        @Override
        public void onPlay() {
        }
    }
}
