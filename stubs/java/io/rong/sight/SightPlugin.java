/*
 * Stand-in for RongCloud's io.rong.sight.SightPlugin (no registry serves the SDK): records a short
 * video with SightRecordActivity and sends it as a SightMessage.
 */
package io.rong.sight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import io.rong.common.FileUtils;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.SightMessage;
import io.rong.sight.record.SightRecordActivity;

import java.io.File;

/**
 * Click saves the conversation and opens SightRecordActivity with the media download folder and
 * maxRecordDuration 10. An OK result carrying a file path is sent to that conversation as a
 * SightMessage with the returned duration.
 */
public class SightPlugin implements IPluginModule {
    private static final int REQUEST_SIGHT = 1;

    protected Context context;
    private Conversation.ConversationType mType;
    private String mTargetId;

    @Override
    public Drawable obtainDrawable(Context context) {
        this.context = context;
        return ContextCompat.getDrawable(context, android.R.drawable.ic_menu_camera);
    }

    @Override
    public String obtainTitle(Context context) {
        return "小视频";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        mType = extension.getConversationType();
        mTargetId = extension.getTargetId();
        Intent intent = new Intent(currentFragment.getContext(), SightRecordActivity.class);
        intent.putExtra("recordSightDir", FileUtils.getMediaDownloadDir(currentFragment.getContext()));
        intent.putExtra("maxRecordDuration", 10);
        extension.startActivityForPluginResult(intent, REQUEST_SIGHT, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SIGHT || resultCode != Activity.RESULT_OK || data == null || mTargetId == null) {
            return;
        }
        String path = data.getStringExtra("recordSightUrl");
        if (path == null) {
            return;
        }
        int duration = data.getIntExtra("recordSightTime", 0);
        SightMessage content = SightMessage.obtain(Uri.fromFile(new File(path)), duration);
        RongIM.getInstance().sendMediaMessage(Message.obtain(mTargetId, mType, content), "[小视频]", null, null);
    }
}
