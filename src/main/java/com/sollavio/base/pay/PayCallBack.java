/*
 * A payer reports a payment outcome here as a status string plus detail text.
 */
package com.sollavio.base.pay;

public interface PayCallBack {
    void payResult(String status,String errorInfo);
}
