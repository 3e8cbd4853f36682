/*
 * Enumerates image, audio and video uploads, each with a fixed path string such as "photos".
 */
package com.sollavio.apple.card.model;

/**
 * 文件类型
 */

public enum FileType {

    Image("photos"),
    Audio("audios"),
    Video("videos");

    public final String path;

    private FileType(String path) {
        this.path = path;
    }

}
