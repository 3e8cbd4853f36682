/*
 * Stand-in for the camera library's MediaInfo (com.cjt2325.cameralibrary.model, the app's own fork
 * of cjt2325 CameraLibrary), which no registry serves: what CameraActivity returns under the extra
 * "media". type 0 = photo, 1 = video; w and h in pixels; url the file; urlcover the photo itself
 * or the video's first frame.
 */
package com.cjt2325.cameralibrary.model;

import java.io.Serializable;

public class MediaInfo implements Serializable {

    public int type;
    public int w;
    public int h;
    public String url;
    public String urlcover;

    @Override
    public String toString() {
        return "MediaInfo{type=" + type + ", w=" + w + ", h=" + h + ", url=" + url + ", urlcover=" + urlcover + "}";
    }
}
