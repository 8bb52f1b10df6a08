package com.qq.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    private static Bundle metaData(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        return info.metaData == null ? new Bundle() : info.metaData;
    }

    /**
     * The application's meta-data boolean; false when absent or without a context.
     */
    public static boolean readValueFromManifestForBool(Context context, String key) {
        if (context == null) {
            return false;
        }
        try {
            return metaData(context).getBoolean(key, false);
        } catch (Exception e) {
            Loggers.LogE("readValueFromManifestForBool error " + e);
            return false;
        }
    }

    /**
     * The application's meta-data value as text; "" when absent.
     */
    public static String readValueFromManifestToString(Context context, String key) {
        if (context == null) {
            return "";
        }
        try {
            Object value = metaData(context).get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            Loggers.LogE("readValueFromManifestToString error " + e);
            return "";
        }
    }

    /**
     * The text of an asset; "" when it can't be read.
     */
    public static String getJson(String fileName, Context context) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            Loggers.LogE("getJson error " + e);
            return "";
        }
    }

    /**
     * Copies the file at path into the public Pictures (type 0) or Movies (type 1) folder, in
     * albumName, as fileName, and has the media scanner add it.
     */
    public static void saveToAlbum(String path, String fileName, String albumName, int type) {
        String folder = type == 1 ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
        File album = new File(Environment.getExternalStoragePublicDirectory(folder), albumName);
        File target = new File(album, fileName);
        if (copyFile(ToolsUtil.getApplication(), path, target.getAbsolutePath()) == 0) {
            MediaScannerConnection.scanFile(ToolsUtil.getApplication(), new String[]{target.getAbsolutePath()}, null, null);
        }
    }

    /**
     * Copies source to target, making its folders: 0 when copied, -1 when not.
     */
    public static int copyFile(Context context, String sourcePath, String targetPath) {
        File source = new File(sourcePath);
        if (!source.isFile()) {
            Loggers.LogE("copyFile: no file " + sourcePath);
            return -1;
        }
        File target = new File(targetPath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return -1;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return 0;
        } catch (IOException e) {
            Loggers.LogE("copyFile error " + e);
            return -1;
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
