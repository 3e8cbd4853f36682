/*
 * Stand-in for the RongCloud SDK's io.rong.message.FileMessage (no registry serves the SDK).
 * Stored as JSON through encode() and the (byte[]) constructor; object name from @MessageTag.
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In this stub FileMessage extends MessageContent directly, unlike the RongCloud SDK, where it
 * extends MediaMessageContent, so code testing for MediaMessageContent does not match it here.
 */
@MessageTag(value = "RC:FileMsg", flag = 3)
public class FileMessage extends MessageContent {
    private String name;
    private long size;
    private String type;
    private Uri localPath;
    private Uri fileUrl;
    private String extra;

    public FileMessage() {
    }

    public FileMessage(byte[] data) {
        JSONObject json = parse(data);
        readBase(json);
        this.name = json.optString("name", null);
        this.size = json.optLong("size");
        this.type = json.optString("type", null);
        this.localPath = toUri(json, "localPath");
        this.fileUrl = toUri(json, "fileUrl");
        this.extra = json.optString("extra", null);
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Uri getLocalPath() {
        return localPath;
    }

    public void setLocalPath(Uri localPath) {
        this.localPath = localPath;
    }

    public Uri getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(Uri fileUrl) {
        this.fileUrl = fileUrl;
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
            json.put("name", name);
            json.put("size", size);
            json.put("type", type);
            json.put("localPath", uriString(localPath));
            json.put("fileUrl", uriString(fileUrl));
            json.put("extra", extra);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        putBase(json);
        return toBytes(json);
    }
}
