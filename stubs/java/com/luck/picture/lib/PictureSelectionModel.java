/*
 * Stand-in for PictureSelector 2.x's com.luck.picture.lib.PictureSelectionModel (served only from
 * JitPack). The picking itself is the system picker (ACTION_GET_CONTENT, several items in multiple
 * selection mode); the display and compression options are kept but have no picker to act on.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;

public class PictureSelectionModel {
    private final Activity activity;
    private final int mimeType;
    private int maxSelectNum = 9;
    private int minSelectNum;
    private int selectionMode = PictureConfig.MULTIPLE;
    private int videoMaxSecond;
    private int videoMinSecond;
    private int themeId;
    private int imageSpanCount = 4;
    private boolean previewImage;
    private boolean previewVideo;
    private boolean enablePreviewAudio;
    private boolean isCamera;
    private boolean zoomAnim;
    private boolean enableCrop;
    private boolean compress;
    private boolean synOrAsy;
    private int overrideWidth;
    private int overrideHeight;
    private boolean freeStyleCropEnabled;
    private int minimumCompressSize;

    PictureSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel videoMaxSecond(int seconds) {
        videoMaxSecond = seconds;
        return this;
    }

    public PictureSelectionModel videoMinSecond(int seconds) {
        videoMinSecond = seconds;
        return this;
    }

    public PictureSelectionModel theme(int themeStyleId) {
        themeId = themeStyleId;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int num) {
        maxSelectNum = num;
        return this;
    }

    public PictureSelectionModel minSelectNum(int num) {
        minSelectNum = num;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int count) {
        imageSpanCount = count;
        return this;
    }

    public PictureSelectionModel selectionMode(int mode) {
        selectionMode = mode;
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        previewImage = enable;
        return this;
    }

    public PictureSelectionModel previewVideo(boolean enable) {
        previewVideo = enable;
        return this;
    }

    public PictureSelectionModel enablePreviewAudio(boolean enable) {
        enablePreviewAudio = enable;
        return this;
    }

    public PictureSelectionModel isCamera(boolean enable) {
        isCamera = enable;
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean enable) {
        zoomAnim = enable;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enable) {
        // Stored only: no crop screen ever runs, so a returned path is never a cropped copy as it
        // can be with the real library.
        enableCrop = enable;
        return this;
    }

    public PictureSelectionModel compress(boolean enable) {
        compress = enable;
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean sync) {
        synOrAsy = sync;
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean enable) {
        freeStyleCropEnabled = enable;
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int kb) {
        minimumCompressSize = kb;
        return this;
    }

    /** Opens the picker; the choice comes back to the activity's onActivityResult with requestCode. */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (mimeType == PictureConfig.TYPE_IMAGE) {
            intent.setType("image/*");
        } else if (mimeType == PictureConfig.TYPE_VIDEO) {
            intent.setType("video/*");
        } else if (mimeType == PictureConfig.TYPE_AUDIO) {
            intent.setType("audio/*");
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        // The real library enforces maxSelectNum and minSelectNum inside its own gallery. The
        // system picker cannot cap the count, so this only switches multi-select on, and
        // obtainMultipleResult drops the extra items afterwards. minSelectNum is never checked
        // here.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionMode == PictureConfig.MULTIPLE && maxSelectNum > 1);
        PictureSelector.sMaxSelectNum = selectionMode == PictureConfig.MULTIPLE ? maxSelectNum : 1;
        activity.startActivityForResult(intent, requestCode);
    }
}
