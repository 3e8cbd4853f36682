/*
 * Public-field record of one charge entry, holding its time both as long values (dealTime,
 * createtime) and as a String time.
 */
package com.sollavio.apple.home.bean;

public class ChargeLog {
    public String id;
    public String mobilePhone;
    public float money;
    public String ordernum;
    public long dealTime;
    public String time;
    public int cardtype;
    public String gdaccount;

    public int status;
    public long createtime;
    public String credit;

    public String optStatus;

    public String chargeStatus;
}
