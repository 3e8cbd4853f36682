/*
 * Adds a typed payload to the base result. FileUtils, for example, fills it with the path of the
 * saved image.
 */
package com.sollavio.apple.util.callback;

/**
 * Result handed to a YCDataCallback, carrying data of type T.
 */
public class YCResponse<T> extends YCBaseResponse {
    private T result;

    public YCResponse(boolean success, int code, T result, String msg) {
        super(success, code, msg);
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
