/*
 * Plain public-field holder for a card record with amount and time.
 */
package com.sollavio.apple.home.bean;

public class ChargeCard {
    public String id;
    public String sign;
    public float money;
    public long time;
}
