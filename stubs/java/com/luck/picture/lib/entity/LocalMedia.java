/*
 * Stand-in for PictureSelector 2.x's com.luck.picture.lib.entity.LocalMedia (served only from JitPack).
 */
package com.luck.picture.lib.entity;

import java.io.Serializable;

/**
 * Serializable here, unlike the real Parcelable LocalMedia, and without its compressed or cropped
 * paths.
 */
public class LocalMedia implements Serializable {
    private String path;
    private String pictureType;
    private int width;
    private int height;
    private long duration;

    public LocalMedia(String path, String pictureType, int width, int height, long duration) {
        this.path = path;
        this.pictureType = pictureType;
        this.width = width;
        this.height = height;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    /** The mime type, e.g. "image/jpeg" or "video/mp4". */
    public String getPictureType() {
        return pictureType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "LocalMedia{path='" + path + "', pictureType='" + pictureType + "', width=" + width
                + ", height=" + height + ", duration=" + duration + '}';
    }
}
