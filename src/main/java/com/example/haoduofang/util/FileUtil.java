/*
 * Reads, writes and checks for text files under the app's internal files directory. Every name is
 * resolved against getFilesDir, and I/O failures are only reported in the log.
 */
package com.example.haoduofang.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// 应用内部存储(getFilesDir)下的文件, 文件名可带子目录, 如 "my_files/metro.txt"
public class FileUtil {
    private static final String TAG = "FileUtil";

    public static void createInternalDir(Context context, String dirName) {
        File dir = new File(context.getFilesDir(), dirName);
        // An existing directory is left alone, and mkdirs also creates missing parents.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "createInternalDir fail: " + dir);
        }
    }

    public static boolean fileInternalIsExist(Context context, String fileName) {
        // isFile returns false when the name belongs to a directory.
        return new File(context.getFilesDir(), fileName).isFile();
    }

    // 文件不存在或读取失败时返回 ""
    public static String readInternalTextFile(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.isFile()) {
            return "";
        }
        try {
            // Reads the whole file into memory and decodes it as UTF-8.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "readInternalTextFile " + fileName + ": " + e);
            return "";
        }
    }

    public static void writeInternalTextFile(Context context, String fileName, String content) {
        File file = new File(context.getFilesDir(), fileName);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // Parents are created so nested names work; if mkdirs fails, the write below fails
            // with an IOException.
            parent.mkdirs();
        }
        try {
            // Overwrites any existing file with the new content.
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "writeInternalTextFile " + fileName + ": " + e);
        }
    }
}
