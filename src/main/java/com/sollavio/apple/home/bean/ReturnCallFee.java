/*
 * Public-field record pairing a mobile phone with a type, a party flag and tips text.
 */
package com.sollavio.apple.home.bean;

public class ReturnCallFee {
    public String mobilePhone;
    public int type;
    public boolean jionedParty;
    public String tips;
}
