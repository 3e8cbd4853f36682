/*
 * Stand-in for the RongCloud SDK's io.rong.message.GroupNotificationMessage (no registry serves the SDK).
 * Stored as JSON through encode() and the (byte[]) constructor; object name from @MessageTag.
 */
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the operator id, operation, data, message and extra. encode writes them with the base
 * fields as JSON, and the byte[] constructor reads them back, with a missing key giving null.
 * obtain leaves extra unset.
 */
@MessageTag(value = "RC:GrpNtf", flag = 1)
public class GroupNotificationMessage extends MessageContent {
    private String operatorUserId;
    private String operation;
    private String data;
    private String message;
    private String extra;

    public GroupNotificationMessage() {
    }

    public GroupNotificationMessage(byte[] data) {
        JSONObject json = parse(data);
        readBase(json);
        this.operatorUserId = json.optString("operatorUserId", null);
        this.operation = json.optString("operation", null);
        this.data = json.optString("data", null);
        this.message = json.optString("message", null);
        this.extra = json.optString("extra", null);
    }

    public static GroupNotificationMessage obtain(String operatorUserId, String operation, String data, String message) {
        GroupNotificationMessage obj = new GroupNotificationMessage();
        obj.operatorUserId = operatorUserId;
        obj.operation = operation;
        obj.data = data;
        obj.message = message;
        return obj;
    }

    public String getOperatorUserId() {
        return operatorUserId;
    }

    public void setOperatorUserId(String operatorUserId) {
        this.operatorUserId = operatorUserId;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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
            json.put("operatorUserId", operatorUserId);
            json.put("operation", operation);
            json.put("data", data);
            json.put("message", message);
            json.put("extra", extra);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        putBase(json);
        return toBytes(json);
    }
}
