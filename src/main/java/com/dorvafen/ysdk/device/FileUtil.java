/*
 * File-system helpers on plain path strings: changing permissions by starting a chmod process,
 * creating an empty file when absent, reading a size, checking existence or readability, and
 * overwriting a file with bytes. Exceptions are caught and printed. chmodFile and
 * createFileIfAbsent report nothing back, while getFileSize and writeFile signal failure through 0
 * or false.
 */
package com.dorvafen.ysdk.device;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 文件工具类
 *
 */
public class FileUtil {

    public static void chmodFile(String path, String mod) {
        try {
            // Runtime.exec(String) splits on whitespace, so a path with spaces becomes several
            // arguments. The process is started but not waited for.
            String command = "chmod " + mod + " " + path;
            Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the same name whether the file existed, was created or could not be created.
     */
    public static String createFileIfAbsent(String fileName) {
        File file = new File(fileName);

        if (file.exists()) {
            return fileName;
        }

        try {
            file.createNewFile();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return fileName;
    }

    //得到文件长度
    public static int getFileSize(String originalFile) {
        FileInputStream fis = null;
        int fileSize = 0;
        try {
            fis = new FileInputStream(originalFile);
            Log.e("TAG","originalFile available="+fis.available());
            // available() is taken as the size. If opening fails the result stays 0, the same as
            // for an empty file.
            fileSize = fis.available();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return fileSize;
    }

    /**
     * A missing file reads as not readable.
     */
    public static boolean canReadFile(String file) {
        File fi = new File(file);
        return fi.canRead();
    }

    public static boolean fileExists(String fileName) {
        // A null or empty name returns false without touching the file system.
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        File file = new File(fileName);
        return file.exists();
    }

    /**
     * FileOutputStream replaces existing content rather than appending. A null array throws inside
     * the try and yields false.
     */
    public static boolean writeFile(String fileName, byte[] writeStr) {
        try {
            createFileIfAbsent(fileName);
            FileOutputStream fout = new FileOutputStream(fileName);
            fout.write(writeStr);
            fout.close();
            return true;
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return false;
    }
}
