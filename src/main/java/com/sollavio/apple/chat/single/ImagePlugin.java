/*
 * Replaces the IM kit's image plugin to give it its own icon and title. Before running the
 * library's picker on click, it first applies a friend-status check in private chats and then
 * requires camera, write-storage and read-storage permissions.
 */
package com.sollavio.apple.chat.single;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.widget.Toast;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.base.RongHelper;

import io.rong.imkit.RongExtension;
import io.rong.imlib.model.Conversation;

public class ImagePlugin extends io.rong.imkit.plugin.ImagePlugin {
    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.icon_plugin_image);
    }

    @Override
    public String obtainTitle(Context context) {
        return "照片";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        // Only private chats are checked; a true result from RongHelper ends the click here
        // without opening the picker.
        if (extension.getConversationType() == Conversation.ConversationType.PRIVATE) {
            if (RongHelper.getInstance().isFriendButUnableChat(extension.getTargetId(), true, false)) {
                return;
            }
        }
        // Permissions are only checked, never requested, so when one is missing the user just sees
        // a toast.
        boolean bCamera = PermissionChecker.checkSelfPermission(currentFragment.getActivity(),
                Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED;
        boolean bRealWrite = PermissionChecker.checkSelfPermission(currentFragment.getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED;
        boolean bRealRead = PermissionChecker.checkSelfPermission(currentFragment.getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED;
        // All three permissions are required. If camera and storage are both missing, both toasts
        // are shown.
        if (bCamera && bRealWrite && bRealRead) {
            super.onClick(currentFragment, extension);
        } else {
            if (!bCamera)
                Toast.makeText(currentFragment.getActivity(), "请检查摄像头相关权限", Toast.LENGTH_SHORT).show();
            if (!bRealWrite || !bRealRead)
                Toast.makeText(currentFragment.getActivity(), "请检查文件存储相关权限", Toast.LENGTH_SHORT).show();
        }
    }
}
