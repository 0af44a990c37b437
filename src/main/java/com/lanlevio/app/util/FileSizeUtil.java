package com.lanlevio.app.util;

import java.io.File;

public class FileSizeUtil {

    /**
     * Size of a file, or of all files under a folder.
     *
     * @param sizeType 1 bytes, 2 KB, 3 MB, 4 GB
     */
    public static double getFileOrFilesSize(String path, int sizeType) {
        double size = length(new File(path));
        for (int i = 1; i < sizeType; i++) {
            size /= 1024;
        }
        return size;
    }

    private static long length(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += length(child);
            }
        }
        return total;
    }
}
