package com.sollavio.base.utils;

import com.sollavio.apple.card.model.FileType;

/**
 * 上传参数：一个待上传的本地文件
 */
public class ParamsUtil {

    private static final ParamsUtil instance = new ParamsUtil();

    public static ParamsUtil getInstance() {
        return instance;
    }

    public Params create(String key, FileType fileType, String localPath) {
        return new Params(key, fileType, localPath);
    }

    public static class Params {
        public final String key;
        public final FileType fileType;
        public final String localPath;

        Params(String key, FileType fileType, String localPath) {
            this.key = key;
            this.fileType = fileType;
            this.localPath = localPath;
        }
    }
}
