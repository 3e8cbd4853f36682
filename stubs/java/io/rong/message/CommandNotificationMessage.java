/*
 * Stand-in for the RongCloud SDK's io.rong.message.CommandNotificationMessage (no registry serves the SDK).
 * Stored as JSON through encode() and the (byte[]) constructor; object name from @MessageTag.
 */
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:CmdNtf", flag = 1)
public class CommandNotificationMessage extends MessageContent {
    private String name;
    private String data;

    public CommandNotificationMessage() {
    }

    public CommandNotificationMessage(byte[] data) {
        JSONObject json = parse(data);
        readBase(json);
        this.name = json.optString("name", null);
        this.data = json.optString("data", null);
    }

    public static CommandNotificationMessage obtain(String name, String data) {
        CommandNotificationMessage obj = new CommandNotificationMessage();
        obj.name = name;
        obj.data = data;
        return obj;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        putBase(json);
        return toBytes(json);
    }
}
