/*
 * Robolectric checks of ToolsUtil's device, network, app, storage and locale queries. Inputs are
 * set on shadows of the system services before each read. setUp keeps the TelephonyManager shadow
 * for IMEI, operator and SIM state, and apkWith writes a zip with one named entry so channel
 * lookup can run without a real APK.
 */
package com.qq.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() {
        ToolsUtil.init(app);
        telephony = shadowOf(app.getSystemService(TelephonyManager.class));
    }

    /**
     * Each call overwrites app.apk; the entry is empty and only its name matters.
     */
    private String apkWith(String entry) throws Exception {
        File apk = new File(app.getFilesDir(), "app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry(entry));
        }
        return apk.getPath();
    }

    @Test
    public void distinctId() {
        assertEquals("", ToolsUtil.getDistinctid());
        ToolsUtil.setDistinctId("user-7");
        assertEquals("user-7", ToolsUtil.getDistinctid());
    }

    @Test
    public void identifiers() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // With no IMEI available, getDeviceId returns the ANDROID_ID; once an IMEI is set below,
        // it returns that instead.
        assertEquals("a1b2", ToolsUtil.getDeviceId());
        assertEquals("a1b2", ToolsUtil.getAndroidId());
        telephony.setImei("356938035643809");
        assertEquals("356938035643809", ToolsUtil.getIMEI());
        assertEquals("356938035643809", ToolsUtil.getDeviceId());
        // 36 characters, the length of a UUID in its usual hyphenated form.
        assertEquals(36, ToolsUtil.getGpsAdId().length());
    }

    @Test
    public void network() throws Exception {
        telephony.setNetworkOperatorName("Operator");
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        // A connected Wi-Fi network reads as "wifi"; with no active network it reads as "none".
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("Operator", ToolsUtil.getNetworkOperatorName());
        assertEquals("wifi", ToolsUtil.getAPNType());
        // hasSim is private, so reflection reaches it; SIM_STATE_READY makes it true.
        Method hasSim = ToolsUtil.class.getDeclaredMethod("hasSim", Context.class);
        hasSim.setAccessible(true);
        assertEquals(true, hasSim.invoke(null, app));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("none", ToolsUtil.getAPNType());
    }

    @Test
    public void appInfo() throws Exception {
        PackageInfo market = new PackageInfo();
        market.packageName = "com.huawei.appmarket";
        // Installing the market package lets isAppInstall find it, while a package never installed
        // gives false.
        shadowOf(app.getPackageManager()).installPackage(market);
        // Recording the store package as installer makes ifGp return 1; emptyAndZeroPaths records
        // no installer and gets 0.
        shadowOf(app.getPackageManager()).setInstallSourceInfo("com.qq.example", "com.android.vending", "com.android.vending");
        assertEquals("com.qq.example", ToolsUtil.getPackageName());
        assertEquals("1.2.0", ToolsUtil.getVersionName());
        assertEquals(3, ToolsUtil.getVersionCode());
        assertEquals("App", ToolsUtil.getAppName());
        assertTrue(ToolsUtil.isAppInstall("com.huawei.appmarket"));
        assertFalse(ToolsUtil.isAppInstall("com.oppo.market"));
        // The channel is the text after channel_ in a META-INF entry name; with no such entry, or
        // no readable file, it is "".
        assertEquals("google", ToolsUtil.getChannelName(apkWith("META-INF/channel_google")));
        assertEquals(1, ToolsUtil.ifGp(app));
    }

    @Test
    public void emptyAndZeroPaths() throws Exception {
        telephony.setImei("356938035643809");
        // Without the phone-state permission, getIMEI returns "" even though an IMEI is set.
        telephony.setReadPhoneStatePermission(false);
        assertEquals("", ToolsUtil.getIMEI());
        assertEquals("", ToolsUtil.getChannelName(apkWith("META-INF/MANIFEST.MF")));
        assertEquals("", ToolsUtil.getChannelName("/no/such.apk"));
        assertEquals(0, ToolsUtil.ifGp(app));
    }

    @Test
    public void hardwareAndStorage() {
        shadowOf(app.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42);
        shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GiB; the result must match Formatter's rendering of that byte count
        // exactly.
        memory.totalMem = 4L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        assertEquals("42", ToolsUtil.getBatteryLevel());
        assertTrue(ToolsUtil.isPowerSave());
        assertEquals(Formatter.formatFileSize(app, 4L << 30), ToolsUtil.getTotalMemory());
        // Free space comes back as formatted text ending in a byte unit.
        assertTrue(ToolsUtil.getAvailSpace().endsWith("B"));
        assertEquals("false", ToolsUtil.isTablet());
        // The xlarge qualifier flips isTablet to "true", so it follows the screen size
        // configuration.
        RuntimeEnvironment.setQualifiers("xlarge");
        assertEquals("true", ToolsUtil.isTablet());
    }

    @Test
    public void locale() {
        // A German default locale gives de and DE, and DE counts as a GDPR country.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("de", ToolsUtil.getSystemLanguage());
        assertEquals("DE", ToolsUtil.getSystemCountry());
        assertTrue(ToolsUtil.checkGDPRCountry());
    }

    @Test
    public void vibrate() {
        ToolsUtil.vibrator(150);
        // The shadow vibrator records the requested duration.
        assertEquals(150, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
    }
}
