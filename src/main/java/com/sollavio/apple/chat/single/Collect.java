package com.sollavio.apple.chat.single;

import java.io.Serializable;

/**
 * Serializable so it can be passed in an Intent or Bundle; all fields are public and may be null.
 */
public class Collect implements Serializable {

    public String avatar;//头像
    public int media_type;
    public String content;//内容
    public String avatar1;//来源地头像
    public String sourceFrom;//来源
    public String title;//文件名字
    /**
     * Time the item was collected.
     */
    public long createtime;//收藏时间
    public String typename;//收藏来源
    public String mobilePhone;
    public String id;//收藏id
}
