/*
 * Video-capture plugin for the chat input extension that keeps SightPlugin's behaviour but adds
 * two gates before it. In private conversations, a click ends at once when
 * RongHelper.isFriendButUnableChat returns true for the target. It then checks camera, microphone,
 * storage write and storage read permissions, and recording starts only when all four are granted.
 * Otherwise it shows one or two toasts and does not request anything.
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
import io.rong.sight.SightPlugin;

public class ShortVideoPlugin extends SightPlugin {

    @Override
    public Drawable obtainDrawable(Context context) {
        // Stores the context in the inherited context field as well as using it to load the icon.
        this.context = context;
        return ContextCompat.getDrawable(context, R.drawable.icon_plugin_video);
    }

    @Override
    public String obtainTitle(Context context) {
        return "拍摄";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        Conversation.ConversationType type = extension.getConversationType();
        String targetId = extension.getTargetId();
        // Only private conversations are checked, and a true result ends the click silently here.
        if (type == Conversation.ConversationType.PRIVATE && RongHelper.getInstance().isFriendButUnableChat(targetId, true, false)) {
            return;
        }
        boolean hasCameraPermission = (PermissionChecker.checkSelfPermission(currentFragment.getActivity(), Manifest.permission.CAMERA)
                == PermissionChecker.PERMISSION_GRANTED);

        boolean hasRecordAudioPermission = (PermissionChecker.checkSelfPermission(currentFragment.getActivity(), Manifest.permission.RECORD_AUDIO)
                == PermissionChecker.PERMISSION_GRANTED);

        boolean hasWriteStoragePermisiion = (PermissionChecker.checkSelfPermission(currentFragment.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PermissionChecker.PERMISSION_GRANTED);

        boolean hasReadStoragePermisiion = (PermissionChecker.checkSelfPermission(currentFragment.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PermissionChecker.PERMISSION_GRANTED);

        // Missing permissions are reported per group. For example, with the microphone denied and
        // both storage permissions granted, only the camera/audio toast shows; if a storage
        // permission is also missing, both toasts appear.
        if (hasCameraPermission && hasRecordAudioPermission && hasWriteStoragePermisiion && hasReadStoragePermisiion) {
            super.onClick(currentFragment, extension);
        } else {
            if (!hasCameraPermission || !hasRecordAudioPermission) {
                Toast.makeText(currentFragment.getActivity(), "请检查摄像头，录音等相关权限", Toast.LENGTH_SHORT).show();
            }
            if (!hasWriteStoragePermisiion || !hasReadStoragePermisiion) {
                Toast.makeText(currentFragment.getActivity(), "请检查文件存储相关权限", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
