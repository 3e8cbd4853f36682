/*
 * Serializable wrapper holding a list of PayRecordBean entries in dataList.
 */
package com.sollavio.apple.home.bean;

import java.io.Serializable;
import java.util.List;

public class PayRecordList implements Serializable {
    public List<PayRecordBean> dataList;
}
