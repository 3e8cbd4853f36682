/*
 * Shared constant strings: storage keys for user credentials and settings, cache keys such as the
 * call-server key read and written through CacheUtil, and fixed host and app identifier values.
 */
package com.sollavio.apple.util;

public class Constants {

    public static final String SIP_HOST = "sip.voicelink.example";
    public static final String SP_USERID = "sp_userid";
    public static final String PASWWORD = "sp_password";
    public static final String TOKEN = "sp_token";
    public static final String TELPHONE = "sp_phone";
    public static final String RONGYUN_TOKEN = "sp_rytoken";
    public static final String KEYBORD_VOICE = "sp_keybordvoice";

    public static final String APP_ID ="YOUR_WECHAT_APP_ID";

    public static final String Cache_Key_DialPad_Notice = "Cache_Key_DialPad_Notice";
    public static final String Cache_Key_GPRS_NOTICE = "Cache_Key_GPRS_NOTICE";
    /**
     * Holds the first server value returned by Api.getServerList once ConfigService has fetched
     * it; an empty value makes ConfigService fetch again.
     */
    public static final String Cache_Key_CALL_SERVER = "Cache_Key_CALL_SERVER";
    public static final String Cache_Key_CALL_AUTO_RECEIVRE = "Cache_Key_CALL_AUTO_RECEIVRE";
    public static final String Cache_Key_CALL_WAY = "Cache_Key_CALL_WAY";
    public static final String Cache_Key_UserInfo="Cache_Key_UserInfo";

}
