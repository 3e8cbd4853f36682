/*
 * Holds one notice record: text, read flag and creation time.
 */
package com.sollavio.apple.mine.model;

public class Notice {
    public String id;
    public String content;
    public String title;
    public long createTime;
    public int ifread;
}
