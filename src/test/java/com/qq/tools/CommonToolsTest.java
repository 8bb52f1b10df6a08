/*
 * Robolectric checks of ToolsUtil's general helpers, each driven through real or shadowed
 * framework objects and read back from them: date strings, asset JSON, share intents, clipboard,
 * permissions, toasts and file copies. file() writes the five bytes into the app's files directory
 * for the tests that copy a file.
 */
package com.qq.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CommonToolsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] bytes = {1, 2, 3, 0, 4};

    @Before
    public void setUp() {
        ToolsUtil.init(app);
    }

    private File file() throws Exception {
        return Files.write(new File(app.getFilesDir(), "in.png").toPath(), bytes).toFile();
    }

    @Test
    public void dates() throws Exception {
        // A full timestamp string survives the round trip through epoch milliseconds unchanged.
        long time = ToolsUtil.getString2Date("2026-12-16 10:20:30");
        assertEquals("2026-12-16 10:20:30", ToolsUtil.getDate2String(time));
        // getString3Date reads a date-only string as that day's midnight.
        assertEquals(ToolsUtil.getString2Date("2026-12-16 00:00:00"), ToolsUtil.getString3Date("2026-12-16"));
        // isTheSameDay compares calendar days, not a 24-hour span: the last and first second of
        // one day match, while one second across midnight does not.
        assertTrue(ToolsUtil.isTheSameDay(ToolsUtil.getDate("2026-12-16 23:59:59"), "2026-12-16 00:00:00"));
        assertFalse(ToolsUtil.isTheSameDay(ToolsUtil.getDate("2026-12-17 00:00:00"), "2026-12-16 23:59:59"));
        // is24Hour is private, so reflection reaches it; now counts as within 24 hours and 25
        // hours ago does not.
        Method is24Hour = ToolsUtil.class.getDeclaredMethod("is24Hour", String.class);
        is24Hour.setAccessible(true);
        assertEquals(true, is24Hour.invoke(null, ToolsUtil.getStringDate()));
        assertEquals(false, is24Hour.invoke(null, ToolsUtil.getDate2String(System.currentTimeMillis() - 25 * 3600_000L)));
        // Unparseable text gives null from getDate and 0 from getString2Date rather than an
        // exception.
        assertNull(ToolsUtil.getDate("16.12.2026"));
        assertEquals(0, ToolsUtil.getString2Date("16.12.2026"));
    }

    @Test
    public void assetJson() {
        assertTrue(ToolsUtil.getJsonStr("qq_sdk_config.json", app).contains("\"attribution\""));
        // A missing asset gives "" instead of throwing.
        assertEquals("", ToolsUtil.getJsonStr("absent.json", app));
    }

    @Test
    public void share() {
        ToolsUtil.shareInstagram("look", "/sdcard/clip.mp4", "com.instagram.android");
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("video/*", sent.getType());
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals("look", sent.getStringExtra(Intent.EXTRA_TEXT));
        ToolsUtil.shareNative("com.whatsapp", "Share", "hello", null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // shareNative wraps its intent in a chooser, so type, package and text are read from
        // EXTRA_INTENT; a null path gives text/plain.
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", inner.getType());
        assertEquals("com.whatsapp", inner.getPackage());
        assertEquals("hello", inner.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void clipboard() {
        ToolsUtil.copyStringToClipboard("copied");
        assertEquals("copied", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void permissions() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(ToolsUtil.checkPermission(Manifest.permission.CAMERA));
        // Only CAMERA is granted, so RECORD_AUDIO must read as denied.
        assertFalse(ToolsUtil.checkPermission(Manifest.permission.RECORD_AUDIO));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToolsUtil.requestPermission(activity, Manifest.permission.RECORD_AUDIO);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void toast() {
        ToolsUtil.showToast(Robolectric.buildActivity(Activity.class).setup().get(), "saved");
        // Idling the main looper runs anything showToast posted before the text is read.
        ShadowLooper.idleMainLooper();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveToAlbum() throws Exception {
        // With 1 as the last argument, the file goes into Album under the public Movies directory,
        // where the next line reads it.
        ToolsUtil.saveToAlbum(file().getPath(), "out.mp4", "Album", 1);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Album/out.mp4");
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void copyFile() throws Exception {
        File target = new File(app.getCacheDir(), "a/b/out.png");
        // copyFile creates the missing a/b directories and returns 0; a missing source returns -1
        // instead of throwing.
        assertEquals(0, ToolsUtil.copyFile(file().getPath(), target.getPath()));
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
        assertEquals(-1, ToolsUtil.copyFile("/no/such/file", target.getPath()));
    }

    @Test
    public void checkClass() {
        assertTrue(ToolsUtil.checkClass("com.qq.tools.ToolsUtil"));
        assertFalse(ToolsUtil.checkClass("com.qq.tools.Absent"));
    }
}
