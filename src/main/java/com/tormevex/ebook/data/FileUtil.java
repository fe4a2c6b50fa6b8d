/*
 * Reads and writes whole text files as UTF-8. Reading gathers 4 KB chunks in memory and returns
 * null for a missing file or any I/O error. Writing replaces the file's contents and ignores
 * errors, so a failed write is silent.
 */
package com.tormevex.ebook.data;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class FileUtil {
    /**
     * Returns null when the file is missing or unreadable.
     */
    static String getStrByFile(String fileName) {
        File file = new File(fileName);
        if (!file.exists()) return null;
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Stops at -1, the end of the file; a read into a non-empty buffer never returns 0.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("utf-8");
        } catch (IOException e) {
            return null;
        }
    }

    static void writeFileString(String content, String fileName) {
        try {
            FileOutputStream out = new FileOutputStream(fileName);
            out.write(content.getBytes("utf-8"));
            out.close();
        } catch (IOException e) {
        }
    }
}
