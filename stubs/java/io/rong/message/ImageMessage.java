/*
 * Stand-in for the RongCloud SDK's io.rong.message.ImageMessage (no registry serves the SDK).
 * Stored as JSON through encode() and the (byte[]) constructor; object name from @MessageTag.
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In this stub ImageMessage extends MessageContent directly, unlike the RongCloud SDK, where it
 * extends MediaMessageContent, so code testing for MediaMessageContent does not match it here.
 */
@MessageTag(value = "RC:ImgMsg", flag = 3)
public class ImageMessage extends MessageContent {
    private Uri thumUri;
    private Uri localUri;
    private boolean full;
    private Uri remoteUri;
    private String extra;

    public ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        JSONObject json = parse(data);
        readBase(json);
        this.thumUri = toUri(json, "thumUri");
        this.localUri = toUri(json, "localUri");
        this.full = json.optBoolean("full");
        this.remoteUri = toUri(json, "remoteUri");
        this.extra = json.optString("extra", null);
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri, boolean full) {
        ImageMessage obj = new ImageMessage();
        obj.thumUri = thumUri;
        obj.localUri = localUri;
        obj.full = full;
        return obj;
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        ImageMessage obj = new ImageMessage();
        obj.thumUri = thumUri;
        obj.localUri = localUri;
        return obj;
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public void setThumUri(Uri thumUri) {
        this.thumUri = thumUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public void setLocalUri(Uri localUri) {
        this.localUri = localUri;
    }

    public boolean isFull() {
        return full;
    }

    public void setFull(boolean full) {
        this.full = full;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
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
            json.put("thumUri", uriString(thumUri));
            json.put("localUri", uriString(localUri));
            json.put("full", full);
            json.put("remoteUri", uriString(remoteUri));
            json.put("extra", extra);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        putBase(json);
        return toBytes(json);
    }
}
