/*
 * Read-only payment record: seven string fields with getters and no setters, so code can read its
 * values but not change them.
 */
package com.sollavio.apple.home.bean;

import java.io.Serializable;

/**
 * One pay record of orderQuery, passed on to the detail screen as a Serializable extra.
 */
public class PayRecordBean implements Serializable {
    private String orderNo;
    private String bizType;
    private String bizStatusDesp;
    private String desp;
    private String goods;
    private String price;
    private String createTime;

    public String getOrderNo() {
        return orderNo;
    }

    public String getBizType() {
        return bizType;
    }

    public String getBizStatusDesp() {
        return bizStatusDesp;
    }

    public String getDesp() {
        return desp;
    }

    public String getGoods() {
        return goods;
    }

    public String getPrice() {
        return price;
    }

    public String getCreateTime() {
        return createTime;
    }
}
