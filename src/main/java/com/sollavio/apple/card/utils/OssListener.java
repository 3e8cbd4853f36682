/*
 * When these maps come from OssClient.update they are never null; a type with no files arrives as
 * an empty map, and an entry without a path is absent from all three.
 */
package com.sollavio.apple.card.utils;

import com.sollavio.apple.card.model.OssResult;

import java.util.Map;

/**
 * Called once on the main thread when every file of an OssClient.update call is done; each map
 * holds the results of one file type, keyed by the key the file was given.
 */
public interface OssListener {
    void onComplete(Map<String, OssResult> videoMap, Map<String, OssResult> imageMap, Map<String, OssResult> audioMap);
}
