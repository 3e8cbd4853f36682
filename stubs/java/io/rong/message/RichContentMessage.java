/*
 * Stand-in for the RongCloud SDK's io.rong.message.RichContentMessage (no registry serves the SDK).
 * Stored as JSON through encode() and the (byte[]) constructor; object name from @MessageTag.
 */
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds title, content, image URL, link URL and extra, written as JSON with the base fields by
 * encode and read back by the byte[] constructor, with null for missing keys. The three-argument
 * obtain leaves url null.
 */
@MessageTag(value = "RC:ImgTextMsg", flag = 3)
public class RichContentMessage extends MessageContent {
    private String title;
    private String content;
    private String imgUrl;
    private String url;
    private String extra;

    public RichContentMessage() {
    }

    public RichContentMessage(byte[] data) {
        JSONObject json = parse(data);
        readBase(json);
        this.title = json.optString("title", null);
        this.content = json.optString("content", null);
        this.imgUrl = json.optString("imgUrl", null);
        this.url = json.optString("url", null);
        this.extra = json.optString("extra", null);
    }

    public static RichContentMessage obtain(String title, String content, String imgUrl) {
        RichContentMessage obj = new RichContentMessage();
        obj.title = title;
        obj.content = content;
        obj.imgUrl = imgUrl;
        return obj;
    }

    public static RichContentMessage obtain(String title, String content, String imgUrl, String url) {
        RichContentMessage obj = new RichContentMessage();
        obj.title = title;
        obj.content = content;
        obj.imgUrl = imgUrl;
        obj.url = url;
        return obj;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
            json.put("title", title);
            json.put("content", content);
            json.put("imgUrl", imgUrl);
            json.put("url", url);
            json.put("extra", extra);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        putBase(json);
        return toBytes(json);
    }
}
