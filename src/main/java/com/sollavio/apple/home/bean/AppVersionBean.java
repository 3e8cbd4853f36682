/*
 * Plain holder for the version check reply: version, force and data as strings next to the
 * envelope fields statusmsg, code and flag.
 */
package com.sollavio.apple.home.bean;

/**
 * Reply of the version check (appservice/service/update), same fields as Version.
 */
public class AppVersionBean {
    public String version;
    public String force;
    public String data;
    public String statusmsg;
    public int code;
    public boolean flag;
}
