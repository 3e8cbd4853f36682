package com.sollavio.apple.card.model;

/**
 * Rich Text
 */

public class RichText {
    public String text;// 文本
    public String hexColor;// 文本颜色
    public float size; //字体大小
    public int textAlignment;// 对齐方式
}
