/*
 * Lists upload outcomes, each with a Chinese message string that OssResult.toString prints.
 */
package com.sollavio.apple.card.model;

public enum Status {

    Error_Oss("上传至云服务器失败"),
    Error_File("上传文件失败"),
    Skip("跳过"),
    Success("上传成功"),
    ;

    public final String msg;

    private Status(String msg) {
        this.msg = msg;
    }

}
