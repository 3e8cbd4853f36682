/*
 * Stand-in for DKPlayer's VideoViewManager (com.dueeeke.videoplayer.player), which no registry
 * serves: players kept by tag; a new player under a tag releases the one it replaces.
 */
package com.dueeeke.videoplayer.player;

import java.util.HashMap;
import java.util.Map;

public class VideoViewManager {

    private static VideoViewManager instance;
    private final Map<String, VideoView> videoViews = new HashMap<>();

    public static synchronized VideoViewManager instance() {
        if (instance == null) {
            instance = new VideoViewManager();
        }
        return instance;
    }

    public void add(VideoView videoView, String tag) {
        VideoView old = videoViews.put(tag, videoView);
        if (old != null && old != videoView) {
            old.release();
        }
    }
}
