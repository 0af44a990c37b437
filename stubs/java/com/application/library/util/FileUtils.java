/*
 * Replacement of the in-house library com.application.library (not served by any registry):
 * file helpers.
 */
package com.application.library.util;

import java.io.File;

public class FileUtils {

    /** Deletes a file, or a directory with everything in it. */
    public static void deleteFile(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
