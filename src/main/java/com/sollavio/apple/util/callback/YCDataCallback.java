/*
 * Callback that receives a YCResponse typed by T under the shared marker.
 */
package com.sollavio.apple.util.callback;

public interface YCDataCallback<T> extends YCBaseCallback {
    void onResponse(YCResponse<T> response);
}
