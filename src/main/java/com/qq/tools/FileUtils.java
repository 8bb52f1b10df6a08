/*
 * File helpers: read manifest meta-data and assets as text, copy files, and save one into a public
 * media folder. Failures are logged or turned into empty text, false or -1 rather than thrown.
 * Every stream copy goes through copy with an 8 KB buffer.
 */
package com.qq.tools;

import android.content.Context;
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

    /** The application's meta-data; empty without a context or when it has none. */
    private static Bundle metaData(Context context) {
        try {
            // Without GET_META_DATA, metaData comes back null; a missing package or a null context
            // lands in the catch.
            Bundle data = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return data == null ? Bundle.EMPTY : data;
        } catch (Exception e) {
            return Bundle.EMPTY;
        }
    }

    public static boolean readValueFromManifestForBool(Context context, String key) {
        // A missing key or a non-boolean value gives false.
        return metaData(context).getBoolean(key, false);
    }

    /** The meta-data value as text; "" when absent. */
    public static String readValueFromManifestToString(Context context, String key) {
        // Any value type is turned into text; for example, integer meta-data 42 gives "42".
        Object value = metaData(context).get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** The text of an asset; "" when it can't be read. */
    public static String getJson(String fileName, Context context) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // Decoded as UTF-8; try-with-resources closes the asset stream even on error.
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
        // Any type other than 1 goes to Pictures.
        String folder = type == 1 ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
        File album = new File(Environment.getExternalStoragePublicDirectory(folder), albumName);
        File target = new File(album, fileName);
        // The media scanner is asked only after a copy that returned 0, so a failed copy leaves
        // the gallery untouched.
        if (copyFile(ToolsUtil.getApplication(), path, target.getAbsolutePath()) == 0) {
            MediaScannerConnection.scanFile(ToolsUtil.getApplication(), new String[]{target.getAbsolutePath()}, null, null);
        }
    }

    /** Copies source to target, making its folders: 0 when copied, -1 when not. */
    public static int copyFile(Context context, String sourcePath, String targetPath) {
        File source = new File(sourcePath);
        if (!source.isFile()) {
            Loggers.LogE("copyFile: no file " + sourcePath);
            return -1;
        }
        File target = new File(targetPath);
        File parent = target.getParentFile();
        // Parent folders are created first; if they cannot be made, the copy stops with -1.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return -1;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            // Opening the target with FileOutputStream replaces any existing file there.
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
        // read returns -1 at the end of the stream and may return fewer bytes than the buffer
        // holds, so only n bytes are written each round.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
