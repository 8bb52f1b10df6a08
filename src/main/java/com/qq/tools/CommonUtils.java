/*
 * Date helpers over the text format yyyy-MM-dd HH:mm:ss, plus small clipboard, permission, toast
 * and class-lookup helpers. Parse failures are logged and turned into null or 0 rather than
 * thrown, so callers such as ABTest treat bad text as a missing or zero date.
 */
package com.qq.tools;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DAY_FORMAT = "yyyy-MM-dd";
    private static final int PERMISSION_REQUEST_CODE = 1001;
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * A fresh formatter per call avoids sharing SimpleDateFormat, which is not thread-safe,
     * between threads. Locale.US keeps parsing the same under every device locale, and times use
     * the device's default time zone.
     */
    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    public static String getStringDate() {
        return getDate2String(System.currentTimeMillis());
    }

    public static String getDate2String(long time) {
        return format(DATE_FORMAT).format(new Date(time));
    }

    /** Null when the text is not a "yyyy-MM-dd HH:mm:ss" date. */
    public static Date getDate(String dateString) {
        try {
            return format(DATE_FORMAT).parse(dateString);
        } catch (ParseException | NullPointerException e) {
            Loggers.LogE("getDate error " + e);
            return null;
        }
    }

    /** The date's milliseconds, 0 when unparsable. */
    public static long getString2Date(String time) {
        Date date = getDate(time);
        return date == null ? 0 : date.getTime();
    }

    /** The milliseconds of a "yyyy-MM-dd" date, 0 when unparsable. */
    public static long getString3Date(String time) {
        try {
            return format(DAY_FORMAT).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            Loggers.LogE("getString3Date error " + e);
            return 0;
        }
    }

    /**
     * Compares the calendar year and day of year in the default time zone; if either date is
     * missing, the result is false.
     */
    public static boolean isTheSameDay(Date d1, String d2) {
        Date other = getDate(d2);
        if (d1 == null || other == null) {
            return false;
        }
        Calendar a = Calendar.getInstance();
        a.setTime(d1);
        Calendar b = Calendar.getInstance();
        b.setTime(other);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** True while less than 24 hours have passed since the given date. */
    public static boolean is24Hour(String dateString) {
        Date date = getDate(dateString);
        // Example: a date 23 hours ago leaves a difference below 86,400,000, so the result is
        // true. A future date also gives true, and unparsable text gives false.
        return date != null && System.currentTimeMillis() - date.getTime() < DAY_MILLIS;
    }

    public static void copyStringToClipboard(Context context, String data) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", data));
    }

    public static boolean checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission) {
        // The answer comes back to the activity's onRequestPermissionsResult with request code
        // 1001.
        activity.requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CODE);
    }

    public static void showToast(Activity activity, String text) {
        // Posted to the UI thread, so it can be called from any thread.
        activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
    }

    public static boolean checkClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
