/*
 * Fixed sample data built once in a static block: SOURCE holds thirty generated names and
 * IMAGE_URL holds fifty relative avatar paths, both numbered from 1, so index 0 gives item number
 * 1.
 */
package com.sollavio.apple.circle.tools;

/**
 * 生成测试数据用的名字和头像（TagChooseOptActivity.makeName / makeImage）
 */
public class Constants {

    /** 30 个名字 */
    public static final String[] SOURCE = new String[30];

    /** 50 个头像地址，指向应用服务器上的 files/avatar-N.png */
    public static final String[] IMAGE_URL = new String[50];

    static {
        for (int i = 0; i < SOURCE.length; i++) {
            SOURCE[i] = "好友" + (i + 1);
        }
        for (int i = 0; i < IMAGE_URL.length; i++) {
            IMAGE_URL[i] = "files/avatar-" + (i + 1) + ".png";
        }
    }
}
