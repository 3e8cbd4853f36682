/*
 * Plain holder for the WeiXin payment parameters that the backend returns, all kept as strings.
 * The fields are public and set directly, and the getters only read them back.
 */
package com.sollavio.base.pay.weixin;

/**
 * 类说明:后台返回微信支付信息
 */
public class WeiXinPayInfo {
    public String appId;
    public String nonceStr;
    public String packageStr;
    public String partnerId;
    public String sign;
    public String prepayId;
    public String timestamp;
    public String getAppId() {
        return appId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getPackageStr() {
        return packageStr;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getSign() {
        return sign;
    }

    public String getPrepayId() {
        return prepayId;
    }


    public String getTimestamp() {
        return timestamp;
    }


}
