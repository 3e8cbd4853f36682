/*
 * Builds immutable records for one local file to upload, holding a key, its FileType and the local
 * path. The values sit in a generic three-value holder, which Params fixes to concrete types.
 */
package com.sollavio.base.utils;

import com.sollavio.apple.card.model.FileType;

/**
 * 上传参数：一个待上传的本地文件
 */
public class ParamsUtil {

    /**
     * The class holds no state, so one shared instance serves every caller.
     */
    private static final ParamsUtil instance = new ParamsUtil();

    public static ParamsUtil getInstance() {
        return instance;
    }

    public Params create(String key, FileType fileType, String localPath) {
        return new Params(key, fileType, localPath);
    }

    /**
     * Three values of one upload: the key its result comes back under, the file type, the path.
     */
    public static class ParamsThree<K, T, P> {
        public final K key;
        public final T fileType;
        public final P localPath;

        ParamsThree(K key, T fileType, P localPath) {
            this.key = key;
            this.fileType = fileType;
            this.localPath = localPath;
        }
    }

    public static class Params extends ParamsThree<String, FileType, String> {

        /**
         * Package-private, so callers outside this package build records through create().
         */
        Params(String key, FileType fileType, String localPath) {
            super(key, fileType, localPath);
        }
    }
}
