/*
 * Deletes or copies a directory tree depth first, handling each child before its parent. Both
 * methods stop at the first failure with an IOException, which can leave the tree partly deleted
 * or partly copied.
 */
package com.privotix.unityplugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Recursive delete and copy; both throw on failure so that callers can retry.
 */
public class DirectoryUtil {
    /**
     * Children go first because a directory must be empty before it can be deleted. listFiles is
     * null for a plain file, so a file goes straight to the delete below.
     */
    public static void DeleteDirectory(File dir) throws IOException {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                DeleteDirectory(child);
            }
        }
        // A path that is already gone is not an error.
        if (dir.exists() && !dir.delete()) {
            throw new IOException("can not delete " + dir);
        }
    }

    public static void CopyDirectory(File from, File to) throws IOException {
        if (from.isDirectory()) {
            // An existing target directory is reused, and files in it that have other names are
            // kept.
            if (!to.isDirectory() && !to.mkdirs()) {
                throw new IOException("can not create " + to);
            }
            String[] names = from.list();
            if (names != null) {
                for (String name : names) {
                    CopyDirectory(new File(from, name), new File(to, name));
                }
            }
            return;
        }
        // FileOutputStream truncates an existing target file before the copy is written in 64 KiB
        // chunks.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}
