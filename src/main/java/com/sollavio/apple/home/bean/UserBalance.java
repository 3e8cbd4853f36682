/*
 * Public-field record of a phone's balance: description, type, day and minute counts.
 */
package com.sollavio.apple.home.bean;

public class UserBalance {
    public int id;
    public String mobilePhone;
    public String balanceDesc;
    public int type;
    public int day;
    public int minute;
    public int initMinute;
}
