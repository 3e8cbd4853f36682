/*
 * Stand-in for the RongCloud SDK's io.rong.message.SightMessage (no registry serves the SDK).
 * Stored as JSON through encode() and the (byte[]) constructor; object name from @MessageTag.
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In this stub SightMessage extends MessageContent directly, unlike the RongCloud SDK, where it
 * extends MediaMessageContent, so code testing for MediaMessageContent does not match it here.
 */
@MessageTag(value = "RC:SightMsg", flag = 3)
public class SightMessage extends MessageContent {
    private Uri localPath;
    private int duration;
    private Uri mediaUrl;
    private String name;
    private long size;
    private String extra;

    public SightMessage() {
    }

    public SightMessage(byte[] data) {
        JSONObject json = parse(data);
        readBase(json);
        this.localPath = toUri(json, "localPath");
        this.duration = json.optInt("duration");
        this.mediaUrl = toUri(json, "mediaUrl");
        this.name = json.optString("name", null);
        this.size = json.optLong("size");
        this.extra = json.optString("extra", null);
    }

    public static SightMessage obtain(Uri localPath, int duration) {
        SightMessage obj = new SightMessage();
        obj.localPath = localPath;
        obj.duration = duration;
        return obj;
    }

    public Uri getLocalPath() {
        return localPath;
    }

    public void setLocalPath(Uri localPath) {
        this.localPath = localPath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(Uri mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("localPath", uriString(localPath));
            json.put("duration", duration);
            json.put("mediaUrl", uriString(mediaUrl));
            json.put("name", name);
            json.put("size", size);
            json.put("extra", extra);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        putBase(json);
        return toBytes(json);
    }
}
