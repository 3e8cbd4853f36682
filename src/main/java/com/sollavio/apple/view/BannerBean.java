/*
 * Data for one banner slide. The type given to the constructor decides which single source field
 * is filled: a resource id, a file path or a URL. The getters expose that source together with the
 * default image, error image and jump target.
 */
package com.sollavio.apple.view;

/**
 * One DBannerView item: an app resource, a local file or a network image (the server sends url
 * and jumpUrl), with optional placeholder and error images.
 */
public class BannerBean {

    public enum ImageType {
        APP_RESOURCE, LOCAL_FILE, NET_IMAGE
    }

    private ImageType type;
    private String url;
    private String path;
    private int iconResId;
    private int defaultImg;
    private int errorImg;
    private String jumpUrl;

    /**
     * APP_RESOURCE requires an Integer and fails on a cast for anything else, including null. The
     * other two types store String.valueOf(res), so a null source becomes the text "null".
     */
    public BannerBean(ImageType type, Object res) {
        this.type = type;
        if (type == ImageType.APP_RESOURCE) {
            iconResId = (Integer) res;
        } else if (type == ImageType.LOCAL_FILE) {
            path = String.valueOf(res);
        } else {
            url = String.valueOf(res);
        }
    }

    public ImageType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getDefaultImg() {
        return defaultImg;
    }

    public int getErrorImg() {
        return errorImg;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
