/*
 * Stand-in for the RongCloud SDK's io.rong.contactcard.message.ContactMessage (no registry serves the SDK).
 * Stored as JSON through encode() and the (byte[]) constructor; object name from @MessageTag.
 */
package io.rong.contactcard.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:CardMsg", flag = 3)
public class ContactMessage extends MessageContent {
    private String id;
    private String name;
    private String imgUrl;
    private String sendUserId;
    private String sendUserName;
    private String extra;

    public ContactMessage() {
    }

    public ContactMessage(byte[] data) {
        JSONObject json = parse(data);
        readBase(json);
        this.id = json.optString("id", null);
        this.name = json.optString("name", null);
        this.imgUrl = json.optString("imgUrl", null);
        this.sendUserId = json.optString("sendUserId", null);
        this.sendUserName = json.optString("sendUserName", null);
        this.extra = json.optString("extra", null);
    }

    public static ContactMessage obtain(String id, String name, String imgUrl, String sendUserId, String sendUserName, String extra) {
        ContactMessage obj = new ContactMessage();
        obj.id = id;
        obj.name = name;
        obj.imgUrl = imgUrl;
        obj.sendUserId = sendUserId;
        obj.sendUserName = sendUserName;
        obj.extra = extra;
        return obj;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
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
            json.put("id", id);
            json.put("name", name);
            json.put("imgUrl", imgUrl);
            json.put("sendUserId", sendUserId);
            json.put("sendUserName", sendUserName);
            json.put("extra", extra);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        putBase(json);
        return toBytes(json);
    }
}
