/*
 * Process-wide holder of the activity registered for APK downloads and of a flag that
 * DownloadService sets while a download runs.
 */
package com.qq.tools;

import android.app.Activity;

/**
 * Holds the activity that registered for APK downloads and whether DownloadService is running one.
 */
public class DownLoadTask {
    private static DownLoadTask instance;
    private Activity activity;
    /**
     * volatile, so a reader on any thread sees the latest value; DownloadService clears it once a
     * download ends, whether it worked or not.
     */
    private volatile boolean downloading;

    public static DownLoadTask instance() {
        if (instance == null) {
            instance = new DownLoadTask();
        }
        return instance;
    }

    public void registerDownloadApk(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean downLoadState() {
        return downloading;
    }

    /**
     * Package-private, so only classes in com.qq.tools, such as DownloadService, change the state.
     */
    void setDownLoadState(boolean downloading) {
        this.downloading = downloading;
    }
}
