/*
 * Reads and writes whole text files in UTF-8. Any failure is logged through LogMgr and reported as
 * null or false instead of being thrown.
 */
package com.garvotro.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();

    /**
     * Line listener for reading a text file line by line.
     */
    public interface ReadLineListenner {
        /**
         * Called once for each line.
         */
        void readLine(String line);
    }

    /**
     * The file's text (UTF-8), or null if it is missing or unreadable.
     */
    public static String readFile(String path) {
        // A null path, an empty path, a missing file or a folder gives null without logging.
        if (StringUtil.isEmpty(path) || !fileExists(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads until the end of the stream, where read returns -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Decoded once at the end, so a multi-byte character split across two reads stays
            // whole.
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            LogMgr.e(TAG, e);
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignore) {
            }
        }
    }

    public static boolean fileExists(String path) {
        return !StringUtil.isEmpty(path) && new File(path).isFile();
    }

    /**
     * Writes (or with append, adds to) the file in UTF-8, making its folder first.
     */
    public static boolean writeFile(String path, String content, boolean append) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            File dir = file.getParentFile();
            // mkdirs makes all missing parent folders; if that fails, opening the stream throws
            // and the method returns false.
            if (dir != null && !dir.isDirectory()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(file, append);
            // null content writes nothing, so without append it leaves an empty file.
            out.write((content == null ? "" : content).getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            LogMgr.e(TAG, e);
            return false;
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception ignore) {
            }
        }
    }
}
