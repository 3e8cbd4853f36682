/*
 * Update-check response whose helpers read the raw fields: isSuccess needs both flag and code 200.
 * The force string picks the prompt mode: "0" makes notIgnore false and "2" makes force() true.
 */
package com.sollavio.apple.home.bean;

import android.text.TextUtils;

public class Version {
    public String version;
    public String force;
    public String data;
    public String statusmsg;
    public int code;
    public boolean flag;

    public String getUrl() {
        return data;
    }

    public String getNote() {
        return statusmsg;
    }

    public String getVersion() {
        return version;
    }

    public boolean isSuccess() {
        return flag && code == 200;
    }
    /**
     * Any value other than "0", null included, counts as not ignorable.
     */
    public boolean notIgnore() {
        return !TextUtils.equals("0", force);
    }
    public boolean force() {
        return TextUtils.equals("2", force);
    }
}
