/*
 * Lists editable person and company fields, each with a Chinese hint label, a numeric code and a
 * text length value. Person codes run from 100 to 106 and company codes from 201 to 204.
 */
package com.sollavio.apple.card.model;

public enum Type {

    Person_Name("昵称", 100, 10),
    Person_Sign("个性签名", 101, 50),
    Person_Phone("电话号码", 102, 30),
    Person_WX("微信号", 103, 30),
    Person_Email("邮箱号", 104, 20),
    Person_ID("我的ID", 105, 20),
    Person_Nick_Name("昵称", 106, 20),

    Company_Name("公司名称", 201, 20),
    Company_Address("公司地址", 202, 50),
    Company_Phone("公司电话", 203, 30),
    Company_Web("官网网址", 204, 30);

    public String hint;
    public int code;
    /**
     * Text length per field, between 10 and 50 here, e.g. 50 for a signature or company address.
     */
    public int txtLength;

    private Type(String hint, int code, int txtLength) {
        this.hint = hint;
        this.code = code;
        this.txtLength = txtLength;
    }
}
