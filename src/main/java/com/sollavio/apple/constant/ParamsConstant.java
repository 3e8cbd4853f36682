/*
 * Holds a shared key string that names the flag for whether the privacy notice is shown.
 */
package com.sollavio.apple.constant;

public class ParamsConstant {
    /**
     * 是否显示隐私协议
     */
    public static final String APP_SHOW_PRIVATE_NOTICE = "KEY_APP_SHOW_PRIVATE_NOTICE";

}
