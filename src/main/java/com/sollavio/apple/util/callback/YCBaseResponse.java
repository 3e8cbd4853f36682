/*
 * Holds a success flag, a numeric code and a message. All three are set once in the constructor
 * and are only read through getters afterwards.
 */
package com.sollavio.apple.util.callback;

/**
 * Result handed to a YCCallback: whether the call succeeded, a code and a message.
 */
public class YCBaseResponse {
    private boolean success;
    private int code;
    private String msg;

    public YCBaseResponse(boolean success, int code, String msg) {
        this.success = success;
        this.code = code;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
