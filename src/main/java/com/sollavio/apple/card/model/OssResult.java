/*
 * Records the outcome of one file upload: its media kind, status, local source path and remote
 * address. toString reads status.msg, so status must be set before it is called.
 */
package com.sollavio.apple.card.model;

public class OssResult {
    public FileType fileType;// 文件类型
    public Status status;// 上传状态
    public String ossUrl;// oss 地址
    public String srcUrl;//file 地址

    @Override
    public String toString() {
        return "AliData{" +
               ", fileType=" + fileType +
               ", status=" + status.msg +
               ", srcUrl='" + srcUrl + '\'' +
               ", ossUrl='" + ossUrl + '\'' +
            '}';
    }
}
