/*
 * Starts media capture and gallery selection from an Activity, with results returning to that
 * Activity's onActivityResult. The three take methods open CameraActivity with differing mode
 * values and the shared request code request_code_ImageTake. choose opens the PictureSelector
 * gallery with PictureConfig.CHOOSE_REQUEST, so the caller tells the two flows apart by request
 * code.
 */
package com.sollavio.apple.circle.tools;

import android.app.Activity;
import android.content.Intent;

import com.sollavio.apple.R;
import com.cjt2325.cameralibrary.CameraActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;

public class MediaChooseUtils {

    /**
     * This is public and not final, so any code can change it. The result handler must compare
     * against the value that was in effect when the camera was started.
     */
    public static int request_code_ImageTake = 9527;

    public static void takeBoth(Activity activity) {
        CameraActivity.start(activity, 259, request_code_ImageTake);
    }

    public static void takeVideo(Activity activity) {
        CameraActivity.start(activity, 258, request_code_ImageTake);
    }

    public static void takeImage(Activity activity) {
        CameraActivity.start(activity, 257, request_code_ImageTake);
    }

    public static void obtainData(Intent data) {
        if (data != null) {
            data.getStringExtra("path");
            data.getStringExtra("videoPath");
        }
    }

    /**
     * mediaType goes straight to openGallery. Selection is capped at maxCount and needs at least
     * one item, compressed images under 100 KB are left uncompressed, and only clips of 3 to 120
     * seconds are listed.
     */
    public static void choose(Activity activity, int maxCount, int mediaType) {
        PictureSelector.create(activity)
                .openGallery(mediaType)//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .videoMaxSecond(120)//显示多少秒以内的视频or音频也可适用
                .videoMinSecond(3)//显示多少秒以上的视频or音频也可适用
                .theme(R.style.picture_default_style)//主题样式设置
                .maxSelectNum(maxCount)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(true) // 是否可播放音频
                .isCamera(false)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .enableCrop(false)// 是否裁剪
                .compress(true)//是否压缩 true or false
                .synOrAsy(true)//同步true或异步false 压缩
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);// 结果回调onActivityResult code
    }
}
