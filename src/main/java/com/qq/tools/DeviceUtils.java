/*
 * Reads facts about the device and the installed app, mostly through the application from
 * ToolsUtil.getApplication(). It covers ids, network type, version, storage, memory, locale, CPU,
 * install channel and source, and the advertising id. Several lookups that can fail for a missing
 * permission, package or library return empty text or 0 instead of throwing.
 */
package com.qq.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DeviceUtils {
    /**
     * The channel is the rest of an APK entry's name after this prefix; for example,
     * META-INF/channel_store1 gives store1.
     */
    private static final String CHANNEL_ENTRY = "META-INF/channel_";
    private static final String GOOGLE_PLAY = "com.android.vending";

    private static Context context() {
        return ToolsUtil.getApplication();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** Null when the package is not installed. */
    private static PackageInfo packageInfo(String pkgName) {
        try {
            return context().getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getPackageName() {
        return context().getPackageName();
    }

    public static String getAndroidId() {
        // ANDROID_ID comes from secure settings and needs no permission.
        return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** "" when the permission is refused or there is none. */
    public static String getIMEI() {
        // A null id from the platform is also turned into empty text.
        try {
            String imei = telephony(context()).getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            Loggers.LogE("getIMEI error " + e);
            return "";
        }
    }

    public static String getDeviceId() {
        String imei = getIMEI();
        // Falls back to ANDROID_ID when no IMEI could be read.
        return TextUtils.isEmpty(imei) ? getAndroidId() : imei;
    }

    public static String getNetworkOperatorName() {
        return telephony(context()).getNetworkOperatorName();
    }

    public static boolean hasSim(Context ctx) {
        // Only SIM_STATE_READY counts; an absent, locked or unknown SIM gives false.
        return telephony(ctx).getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /** The active network's kind: wifi, mobile or none. */
    public static String getAPNType() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is still connecting, gives none; network types other than
        // wifi and mobile, such as ethernet, also report none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        int type = info.getType();
        return type == ConnectivityManager.TYPE_WIFI ? "wifi" : type == ConnectivityManager.TYPE_MOBILE ? "mobile" : "none";
    }

    public static String getVersionName() {
        // Read from the package manager for this app's own package.
        return packageInfo(getPackageName()).versionName;
    }

    public static int getVersionCode() {
        return packageInfo(getPackageName()).versionCode;
    }

    public static String getAppName() {
        PackageManager pm = context().getPackageManager();
        return pm.getApplicationLabel(context().getApplicationInfo()).toString();
    }

    public static boolean isAppInstall(String pkgName) {
        return packageInfo(pkgName) != null;
    }

    /** The channel from an entry META-INF/channel_&lt;name&gt; of the APK; "" when none. */
    public static String getChannelName(String apkPath) {
        // Scans the APK file as a zip and returns the first matching entry; a missing or
        // unreadable file is logged and falls through to the empty result.
        try (ZipFile zip = new ZipFile(apkPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(CHANNEL_ENTRY)) {
                    return name.substring(CHANNEL_ENTRY.length());
                }
            }
        } catch (Exception e) {
            Loggers.LogE("getChannelName error " + e);
        }
        return "";
    }

    /** 1 when the Play Store installed the app, else 0. */
    public static int ifGp(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // From Android R on, the installer comes from getInstallSourceInfo; older versions use
            // getInstallerPackageName. A null installer or any exception gives 0.
            String installer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? pm.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName()
                    : pm.getInstallerPackageName(context.getPackageName());
            return GOOGLE_PLAY.equals(installer) ? 1 : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getBatteryLevel() {
        BatteryManager manager = (BatteryManager) context().getSystemService(Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CAPACITY is the remaining charge in percent, returned as text such as
        // 85.
        return String.valueOf(manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
    }

    public static boolean isPowerSave() {
        return ((PowerManager) context().getSystemService(Context.POWER_SERVICE)).isPowerSaveMode();
    }

    public static String forMateFileSize(Context context, long size) {
        // Formats a byte count as readable text for the context's locale, such as 1.5 GB.
        return Formatter.formatFileSize(context, size);
    }

    public static String getAvailTotalSpace() {
        // Both space methods measure the data partition: getAvailTotalSpace reports its total
        // size, and getAvailSpace the bytes free to apps.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return forMateFileSize(context(), statFs.getTotalBytes());
    }

    public static String getAvailSpace() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return forMateFileSize(context(), statFs.getAvailableBytes());
    }

    private static ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager manager = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the object passed in; totalMem and availMem are bytes of RAM.
        manager.getMemoryInfo(info);
        return info;
    }

    public static String getTotalMemory() {
        return forMateFileSize(context(), memoryInfo().totalMem);
    }

    public static String getAvailMemory() {
        return forMateFileSize(context(), memoryInfo().availMem);
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemCountry() {
        return Locale.getDefault().getCountry();
    }

    public static boolean is64bit() {
        // True when the device lists any 64-bit ABI.
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    public static String getCpuType() {
        // The first supported ABI is the preferred one, such as arm64-v8a; empty when the list is
        // empty.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static int getNumberOfCPUCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String isTablet() {
        // The screen-size bits of screenLayout are masked out; LARGE or XLARGE counts as a tablet,
        // and the answer is the text true or false.
        int size = context().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return String.valueOf(size >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /** The Google advertising id, read by reflection; "" when that library is absent or fails. */
    public static String getGpsAdId() {
        try {
            // The class is loaded by name, so the SDK runs without the Play services ads library.
            // getAdvertisingIdInfo throws when called on the main thread, which ends here as empty
            // text.
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context());
            Method getId = info.getClass().getMethod("getId");
            Object id = getId.invoke(info);
            return id == null ? "" : id.toString();
        } catch (Exception e) {
            Loggers.LogE("getGpsAdId error " + e);
            return "";
        }
    }

    public static void vibrator(Context context, long time) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(time);
    }
}
