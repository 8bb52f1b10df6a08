/*
 * Builds ACTION_SEND intents for a file or plain text and launches them from ToolsUtil's
 * application context. Both public methods share the extension-based MIME choice and the launch
 * step.
 */
package com.qq.tools;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class ShareToBaseAction {
    private static String mimeType(String path) {
        return path.matches("(?i).*\\.(mp4|3gp|mov|mkv|avi|webm)") ? "video/*" : "image/*";
    }

    private static void start(Intent intent) {
        // The context is an Application, not an Activity, so startActivity needs the new-task
        // flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ToolsUtil.getApplication().startActivity(intent);
    }

    /** Sends the image or video at path, with content as text, to packageName. */
    public static void shareInstagram(String content, String path, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType(path));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setPackage(packageName);
        start(intent);
    }

    /**
     * Sends the text, or the file when path is given, through a chooser titled title, to
     * packageName when given.
     */
    public static void shareNative(String packageName, String title, String content, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (TextUtils.isEmpty(path)) {
            intent.setType("text/plain");
        } else {
            intent.setType(mimeType(path));
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        }
        intent.putExtra(Intent.EXTRA_TEXT, content);
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        // The chooser wraps the built intent, which then sits under EXTRA_INTENT.
        start(Intent.createChooser(intent, title));
    }
}
