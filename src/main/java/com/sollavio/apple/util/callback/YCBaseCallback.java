/*
 * Empty marker supertype shared by YCCallback and YCDataCallback.
 */
package com.sollavio.apple.util.callback;

public interface YCBaseCallback {
}
