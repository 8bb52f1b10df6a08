/*
 * Static facade for an Android app's utility layer. Most methods forward straight to DeviceUtils,
 * CommonUtils, FileUtils, CommPrefersUtils, ShareToBaseAction or DownLoadTask, and several pass in
 * the Application found by getApplication. init reads a debug flag from the manifest, switches
 * logging on or off, caches the application context and loads a native library. The logic kept
 * here is a reflection fallback for finding the Application, a consent popup gated by the locale
 * country and a saved preference, and intents that open this app's page in a store. The
 * application reference, the listener and the popup views are static, so all callers share them.
 */
package com.qq.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tapque.tools.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Has only static members, so every caller shares one application reference, one consent listener
 * and at most one popup at a time.
 */
public class ToolsUtil {
    private static final String TAG = "ToolsUtil";
    /**
     * Holds the manifest DEBUG_MODEL value read in init; init also passes it to Loggers.
     */
    private static boolean mDebug;
    /**
     * Set only by init; until then getApplication falls back to reflection on every call.
     */
    private static Application application;
    private static ShowGDPRListener showGDPRListener;
    /**
     * Non-null while a consent popup has been built and its view has not yet detached; showGDPR
     * uses this to avoid stacking a second popup.
     */
    private static PopupWindow mGdprPopupWindow;
    /**
     * These three view fields are filled when the popup is built and set back to null when its
     * view detaches.
     */
    private static ImageView mAppIcon;
    private static ImageView mBackgroundIcon;
    private static TextView mAppName;

    /**
     * Order matters: jumpToCommentCN uses the first package in this list that isInstalled reports
     * as present.
     */
    private static List<String> ShopMarketName = new ArrayList<>(Arrays.asList("com.xiaomi.market", "com.huawei.appmarket", "com.oppo.market", "com.bbk.appstore"));

    /**
     * Runs the manifest read before application is assigned, so that read goes through
     * getApplication's reflection lookup. System.loadLibrary throws UnsatisfiedLinkError if the
     * library is not packaged, so init does not return normally in that case.
     */
    public static void init(Context context) {
        mDebug = readValueFromManifestForDebugModel("DEBUG_MODEL");
        Loggers.enableDebug(mDebug);// 是否debug模式
        application = (Application) context.getApplicationContext();
        // 加载本地库
        System.loadLibrary("msaoaidsec");
    }

    /**
     * Kept as an alias: it does exactly what init does, including loading the native library
     * again.
     */
    public static void setApplication(Context context) {
        init(context);
    }

    /**
     * Returns the cached Application when init has run. Otherwise it tries
     * ActivityThread.currentApplication, then AppGlobals.getInitialApplication, both by
     * reflection, and returns null if both throw. The result of a reflection lookup is not stored,
     * so each call before init repeats the lookup.
     */
    public static Application getApplication() {
        if (application != null) {
            return application;
        }

        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThread.getMethod("currentApplication");
            return (Application) currentApplication.invoke(null);
        } catch (Exception e1) {
            Log.e("Ads", "getApplication error" + e1.getMessage());
            try {
                Class<?> appGlobals = Class.forName("android.app.AppGlobals");
                Method initialApplication = appGlobals.getMethod("getInitialApplication");
                return (Application) initialApplication.invoke(null);
            } catch (Exception e2) {
                Log.e("Ads", "getApplication error" + e2.getMessage());
            }
        }

        return null;
    }

    public static void setDistinctId(String distinctId) {
        CommPrefersUtils.setDistinctId(distinctId);
    }

    public static String getDistinctid() {
        return CommPrefersUtils.getDistinctid();
    }

    // 包名
    public static String getPackageName() {
        return DeviceUtils.getPackageName();
    }

    /**
     * 获得ANDROID_ID
     */
    public static String getAndroidId() {
        return DeviceUtils.getAndroidId();
    }

    /**
     * 获取IMEI号
     */
    public static String getIMEI() {
        return DeviceUtils.getIMEI();
    }

    public static String getDeviceId() {
        return DeviceUtils.getDeviceId();
    }

    /**
     * 获取运营商号
     */
    public static String getNetworkOperatorName() {
        return DeviceUtils.getNetworkOperatorName();
    }

    /**
     * 判断是否存在sim卡
     */
    private static boolean hasSim(Context ctx) {
        return DeviceUtils.hasSim(ctx);
    }

    public static String getAPNType() {
        return DeviceUtils.getAPNType();
    }

    /**
     * 获取版本名
     */
    public static String getVersionName() {
        return DeviceUtils.getVersionName();
    }

    public static String getBatteryLevel() {
        return DeviceUtils.getBatteryLevel();
    }

    public static boolean isPowerSave() {
        return DeviceUtils.isPowerSave();
    }

    public static String forMateFileSize(Context context, long size) {
        return DeviceUtils.forMateFileSize(context, size);
    }

    // 手机内存总量
    public static String getAvailTotalSpace() {
        return DeviceUtils.getAvailTotalSpace();
    }

    // 手机可用的内存量
    public static String getAvailSpace() {
        return DeviceUtils.getAvailSpace();
    }

    public static String getTotalMemory() {
        return DeviceUtils.getTotalMemory();
    }
    public static String getAvailMemory() {
        return DeviceUtils.getAvailMemory();
    }

    public static String getSystemLanguage() {
        return DeviceUtils.getSystemLanguage();
    }

    public static String getSystemCountry() {
        return DeviceUtils.getSystemCountry();
    }

    /**
     * 获取手机是32位还是64位系统
     */
    public static boolean is64bit() {
        return DeviceUtils.is64bit();
    }

    /**
     * 获取CPU架构
     */
    public static String getCpuType() {
        return DeviceUtils.getCpuType();
    }

    /**
     * CPU 核数
     */
    public static int getNumberOfCPUCores() {
        return DeviceUtils.getNumberOfCPUCores();
    }

    /**
     * GPS_AD
     *
     * @return String
     */
    public static String getGpsAdId() {
        return DeviceUtils.getGpsAdId();
    }

    public static boolean isAppInstall(String pkgName) {
        return DeviceUtils.isAppInstall(pkgName);
    }

    public static int getVersionCode() {
        return DeviceUtils.getVersionCode();
    }

    public static String getChannelName(String apkPath) {
        return DeviceUtils.getChannelName(apkPath);
    }

    public static String isTablet() {
        return DeviceUtils.isTablet();
    }


    /**
     * 获取string数据
     */
    public static String readValueFromManifestToString(String flags) {
        // Passes getApplication(), which can be null if init never ran and both reflection lookups
        // failed.
        return FileUtils.readValueFromManifestToString(getApplication(), flags);
    }

    /**
     * Called from init to fill mDebug from the manifest key passed as debugModel.
     */
    public static boolean readValueFromManifestForDebugModel(String debugModel) {
        return FileUtils.readValueFromManifestForBool(getApplication(), debugModel);
    }

    public static boolean isTheSameDay(Date d1, String d2) {
        return CommonUtils.isTheSameDay(d1, d2);
    }

    public static Date getDate(String dateString) {
        return CommonUtils.getDate(dateString);
    }

    private static boolean is24Hour(String dateString) {
        return CommonUtils.is24Hour(dateString);
    }

    public static String getStringDate() {
        return CommonUtils.getStringDate();
    }

    /**
     * 获取json
     */
    public static String getJsonStr(String fileName, Context context) {
        return FileUtils.getJson(fileName, context);
    }

    public static String getDate2String(long time) {
        return CommonUtils.getDate2String(time);
    }

    public static long getString2Date(String time) {
        return CommonUtils.getString2Date(time);
    }

    public static long getString3Date(String time) {
        return CommonUtils.getString3Date(time);
    }

    public static int ifGp(Context context) {
        return DeviceUtils.ifGp(context);
    }

    /**
     * ins分享图片或视频
     */
    public static void shareInstagram(String content, String path, String packageName) {
        ShareToBaseAction.shareInstagram(content, path, packageName);
    }

    /**
     * 分享文字 or 图片 or 视频
     */
    public static void shareNative(String packageName, String title, String content, String path) {
        ShareToBaseAction.shareNative(packageName, title, content, path);
    }

    /**
     * 复制字符串到剪贴板
     */
    public static void copyStringToClipboard(String data) {
        // Uses getApplication rather than a caller-supplied context, so it works without an
        // Activity.
        CommonUtils.copyStringToClipboard(getApplication(), data);
    }

    /**
     * 震动 ( 震动时间)
     */
    public static void vibrator(long time  /*震动时间*/) {
        // The duration is handed on unchanged along with the application context.
        DeviceUtils.vibrator(getApplication(), time);
    }

    public static boolean checkPermission(String permission)/*权限*/ {
        return CommonUtils.checkPermission(getApplication(), permission);
    }

    public static void requestPermission(Activity activity, String permission)/*权限*/ {
        CommonUtils.requestPermission(activity, permission);
    }

    public static void showToast(Activity activity, String text) {
        CommonUtils.showToast(activity, text);
    }


    /**
     * 批量添加gdpr
     */
    private static final String[] countryArr = {"BE", "BG", "CZ", "DK", "DE", "EE", "IE", "GR",
            "ES", "FR", "HR", "IT", "CY", "LV", "LT", "LU", "HU", "MT", "NL", "AT", "PL",
            "PT", "RO", "SI", "SK", "FI", "SE", "GB", "UK"};

    /**
     * 设置回调
     */
    public static void setGDPRListener(ShowGDPRListener show) {
        // Only one listener is kept: each call replaces the previous one, and passing null means
        // showGDPR results are dropped.
        showGDPRListener = show;
    }

    /**
     * Reports 0 to the listener without any popup when activity is null, the locale country is not
     * in countryArr, or GDPRState is already saved. Otherwise the popup is built and shown. While
     * it is up, later calls do nothing and report nothing.
     */
    public static void showGDPR(Activity activity, String url) {
        // 显示弹窗
        if (activity == null || !checkGDPRCountry() || CommPrefersUtils.getBoolean("GDPRState", false)) {
            // The early exit still reports a result, so a caller waiting on the listener is not
            // left hanging when no popup is needed.
            if (showGDPRListener != null) {
                showGDPRListener.onGDPRResult(0);
            }
        } else {
            // The popup is built only when none is held, so a repeated call while it is up returns
            // without building or reporting.
            if (mGdprPopupWindow == null) {
                View view = LayoutInflater.from(activity).inflate(R.layout.popupwindow_gdpr, null);

                // The orientation picks the layout: landscape replaces the view with the
                // horizontal layout. Portrait, or any other value such as undefined, keeps the
                // portrait layout.
                int screenOrientation = activity.getResources().getConfiguration().orientation;
                Loggers.LogE(screenOrientation + "屏幕方向==========");
                if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {//横向
                    view = LayoutInflater.from(activity).inflate(R.layout.popupwindow_gdpr_heng, null);
                } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {//竖向
                    view = LayoutInflater.from(activity).inflate(R.layout.popupwindow_gdpr, null);
                }

                // MATCH_PARENT in both directions, together with the disabled clipping below, lets
                // the popup cover the whole window.
                mGdprPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // 允许窗口超出屏幕边界
                mGdprPopupWindow.setClippingEnabled(false);
                // 设置动画效果
                mGdprPopupWindow.setAnimationStyle(R.style.anim_popupWindow);

                // The app icon and the background image both use the same app_icon drawable as
                // their background.
                mAppIcon = view.findViewById(R.id.app_icon);
                mAppIcon.setBackgroundResource(R.drawable.app_icon);
                mBackgroundIcon = view.findViewById(R.id.background_icon);
                mBackgroundIcon.setBackgroundResource(R.drawable.app_icon);
                // The privacy button is the only accept path. It saves GDPRState as true, so later
                // showGDPR calls take the early exit, then hides the popup and reports 0.
                view.findViewById(R.id.privacy_btn).setOnClickListener(v -> {
                    CommPrefersUtils.putBoolean("GDPRState", true);
                    hideGdprMsgWindow(activity);
                    if (showGDPRListener != null) {
                        showGDPRListener.onGDPRResult(0);
                    }
                });
                // The title comes from the app_name string resource, not from
                // DeviceUtils.getAppName.
                mAppName = view.findViewById(R.id.app_name);
                mAppName.setText(R.string.app_name);
                // Lets go of the popup and its activity once its window goes (dismiss or destroy).
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // Clearing the static fields means a later showGDPR call, with GDPRState
                        // still unset, builds a fresh popup instead of reusing a detached one.
                        mGdprPopupWindow = null;
                        mAppIcon = null;
                        mBackgroundIcon = null;
                        mAppName = null;
                    }
                });

                // Opens the policy URL passed to showGDPR with an ACTION_VIEW intent started from
                // the activity. A null url, which makes Uri.parse throw, or an
                // ActivityNotFoundException is caught and logged, so the popup stays up.
                view.findViewById(R.id.privacy_policy_info).setOnClickListener(v -> {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // The activity is started only when getApplication finds an Application;
                        // otherwise the tap does nothing.
                        if (getApplication() != null) {
                            activity.startActivity(intent);
                        }
                    } catch (Exception e) {
                        Loggers.LogE("showGDPR error" + e);
                        e.printStackTrace();
                    }
                });

                // The popup is anchored at offset (0,0) over the activity's decor view. Making it
                // focusable after showAtLocation only takes effect on the next update or show,
                // which is why update() follows.
                mGdprPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
                mGdprPopupWindow.setFocusable(true);
                mGdprPopupWindow.update();
            }
        }
    }


    private static void hideGdprMsgWindow(Activity activity) {
        // Dismisses only a popup that is showing and whose activity is not finishing. Dismissing
        // detaches the view, which runs the cleanup that nulls the static fields.
        if (mGdprPopupWindow != null && mGdprPopupWindow.isShowing() && !activity.isFinishing()) {
            mGdprPopupWindow.setFocusable(false);
            mGdprPopupWindow.dismiss();
        }
    }

    /**
     * 存储到特定相册
     */
    public static void saveToAlbum(String path, String fileName, String albumName, int type) {
        FileUtils.saveToAlbum(path, fileName, albumName, type);
    }

    /**
     * 复制文件
     *
     * @param sourcePath 原文件路径
     * @param addToPath  新文件路径
     */
    public static int copyFile(String sourcePath, String addToPath) {
        return FileUtils.copyFile(getApplication(), sourcePath, addToPath);
    }

    /**
     * 下载apk注册下载任务
     */
    public static void registerDownloadApk(Activity context) {
        DownLoadTask.instance().registerDownloadApk(context);
    }

    /**
     * 下载apk
     */
    private static void downloadApk(String url) {
        // If DownLoadTask reports a download in progress, only a toast is shown. Otherwise
        // DownloadService is started with the URL as intent data, using the activity stored by
        // registerDownloadApk.
        if (DownLoadTask.instance().downLoadState()) {
            Toast.makeText(DownLoadTask.instance().getActivity(), "下载中！", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(DownLoadTask.instance().getActivity(), "开始下载", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(DownLoadTask.instance().getActivity(), DownloadService.class);
            intent.setData(Uri.parse(url));
            DownLoadTask.instance().getActivity().startService(intent);
        }
    }

    /**
     * 中文评论
     * 在已安装的国内应用市场中打开本应用的详情页面
     */
    public static void jumpToCommentCN() {
        // Example of the store choice: if only the third listed market package is installed, the
        // loop skips the first two and marketPkgType becomes the third one.
        String appPkg = getPackageName();
        String marketPkgType = "";
        //查找第一个已安装的应用市场
        for (String name : ShopMarketName) {
            if (isAppInstall(name)) {
                marketPkgType = name;
                break;
            }
        }

        // An empty marketPkgType means no listed market was found, so the intent below is left for
        // the system to resolve.
        if (!TextUtils.isEmpty(marketPkgType)) {
            //在指定的应用市场中打开详情页面
            try {
                Uri uri = Uri.parse("market://details?id=" + appPkg);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage(marketPkgType);
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Inside the try, a null getApplication() or a store that cannot handle the link
                // is caught and logged.
                getApplication().startActivity(intent);
            } catch (Exception e) {
                Loggers.LogE("open shop failed", e.getMessage());
            }
        } else {
            //未找到列表中的应用市场，交由系统选择能处理market链接的应用
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This call is outside any try, so if no installed app handles market links the
            // exception reaches the caller.
            getApplication().startActivity(intent);
        }
    }


    /**
     * gp商店评论
     */
    public static void jumpToCommentGP() {
        //在应用市场环境下，跳转到评论
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Pinning the intent to the com.android.vending package means no chooser appears. If that
        // package is absent, startActivity throws to the caller.
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
    }


    /**
     * Every call made in this class passes 0, whether the popup was skipped or accepted.
     */
    public interface ShowGDPRListener {
        void onGDPRResult(int result);
    }

    /**
     * Linear, case-insensitive scan of the array. A null targetValue matches nothing, because
     * equalsIgnoreCase returns false for null.
     */
    private static boolean containsIgnoreCase(String[] arr, String targetValue) {
        for (String s : arr) {
            if (s.equalsIgnoreCase(targetValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides only from the default Locale's country, not from SIM or network data. For example, a
     * de_DE locale gives DE, which is in countryArr, so the result is true; en_US gives US, so the
     * result is false. Both GB and UK are listed, so either code matches.
     */
    public static boolean checkGDPRCountry() {
        Locale defaultLocale = Locale.getDefault();
        String country = defaultLocale.getCountry();
        Loggers.LogE("checkGDPRCountry" + country);
        return containsIgnoreCase(countryArr, country);
    }

    public static String getAppName() {
        return DeviceUtils.getAppName();
    }

    /**
     * 检测类名是否存在
     */
    public static boolean checkClass(String name) {
        // Forwards the name unchanged; the answer comes from CommonUtils.checkClass.
        return CommonUtils.checkClass(name);
    }
}
