/*
 * Stand-in for blankj AndroidUtilCode's FileUtils (com.blankj.utilcode.util; the served 1.30.7 is
 * AndroidX bytecode and fails at run time here): moveFile renames, or copies and deletes, a file.
 * An existing target is replaced unless the listener says no (then nothing moves and the call
 * counts as done).
 */
package com.blankj.utilcode.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    public interface OnReplaceListener {
        boolean onReplace(File srcFile, File destFile);
    }

    private FileUtils() {
    }

    public static boolean moveFile(File srcFile, File destFile, OnReplaceListener listener) {
        if (srcFile == null || destFile == null || !srcFile.isFile()
                || srcFile.getAbsoluteFile().equals(destFile.getAbsoluteFile())) {
            return false;
        }
        if (destFile.exists()) {
            if (listener != null && !listener.onReplace(srcFile, destFile)) {
                return true;
            }
            if (!destFile.delete()) {
                return false;
            }
        }
        File parent = destFile.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        if (srcFile.renameTo(destFile)) {
            return true;
        }
        try (InputStream in = new FileInputStream(srcFile); OutputStream out = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            destFile.delete();
            return false;
        }
        return srcFile.delete();
    }
}
