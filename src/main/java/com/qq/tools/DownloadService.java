/*
 * Fetches the APK named by the start intent's data URI with OkHttp on a worker thread and writes
 * it to download.apk in the app's external Download folder. Back on the main thread, it clears
 * DownLoadTask's flag, opens the installer if the download worked, and stops itself for that start
 * id.
 */
package com.qq.tools;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the APK at the intent's data into the app's external Download folder, then opens it
 * for install.
 */
public class DownloadService extends Service {
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without a URI, or a restart with a null intent, has nothing to fetch, so only
        // this start id is stopped.
        if (intent == null || intent.getData() == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Uri url = intent.getData();
        File apk = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "download.apk");
        // Set before the worker starts, so the flag is true for the whole download.
        DownLoadTask.instance().setDownLoadState(true);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean done = download(url.toString(), apk);
            // Posted to the main thread: clears the flag, opens the installer and stops the
            // service, in that order, after success and failure alike.
            main.post(() -> {
                DownLoadTask.instance().setDownLoadState(false);
                if (done) {
                    install(apk);
                }
                stopSelf(startId);
            });
        }).start();
        // With START_NOT_STICKY, the system does not restart the service if the process dies, so
        // the download is not retried.
        return START_NOT_STICKY;
    }

    private boolean download(String url, File apk) {
        File parent = apk.getParentFile();
        // Creates the Download folder when it is missing; if mkdirs fails, opening the file throws
        // and is logged below.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // A non-2xx status writes nothing and returns false.
            if (!response.isSuccessful()) {
                Loggers.LogE("download failed, code " + response.code());
                return false;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
                FileUtils.copy(in, out);
            }
            return true;
        } catch (Exception e) {
            Loggers.LogE("download error " + e);
            return false;
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), APK_TYPE);
        // NEW_TASK is required to start an activity from a service, and the read grant lets the
        // installer open the file.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
