/*
 * Carries a list of rich media items, plus a token and a phone number, for one dynamic post.
 */
package com.sollavio.apple.card.model;

import java.util.ArrayList;

/**
 * 名片动态
 */

public class DynamicInfo {
    public ArrayList<RichInfo> list;// 多媒体
    public String token;
    public String mobilePhone;// 电话号码
}
