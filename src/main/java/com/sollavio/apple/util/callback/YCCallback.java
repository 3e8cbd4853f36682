/*
 * Callback that receives an untyped YCBaseResponse under the shared marker.
 */
package com.sollavio.apple.util.callback;

public interface YCCallback extends YCBaseCallback{
    void onResponse(YCBaseResponse response);
}
