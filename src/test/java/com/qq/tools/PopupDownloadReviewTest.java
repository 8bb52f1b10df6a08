/*
 * Robolectric checks of three ToolsUtil flows: the GDPR consent popup and its listener, the APK
 * download through DownloadService, and store review links. setUp installs a listener that appends
 * every GDPR result to results and builds a fresh Activity. Popups are found through the
 * application shadow after the main looper has run.
 */
package com.qq.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tapque.tools.R;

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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class PopupDownloadReviewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> results = new ArrayList<>();
    private final String url = "https://example.com/privacy";
    private Activity activity;

    @Before
    public void setUp() {
        ToolsUtil.init(app);
        ToolsUtil.setGDPRListener(results::add);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void gdprPopupShowsAndAccepts() {
        Locale.setDefault(Locale.GERMANY);
        ToolsUtil.showGDPR(activity, url);
        ShadowLooper.idleMainLooper();
        // Dismissing and calling again checks that a popup closed the normal way does not block
        // the next one.
        shadowOf(app).getLatestPopupWindow().dismiss();
        ToolsUtil.showGDPR(activity, url);
        ShadowLooper.idleMainLooper();
        PopupWindow shown = shadowOf(app).getLatestPopupWindow();
        // As on rotation: the destroyed activity's windows go, with no dismiss.
        activity.getWindowManager().removeViewImmediate(shown.getContentView().getRootView());
        // A landscape German configuration and a new activity mimic recreation after rotation; the
        // earlier popup was never dismissed, so a new one must still show.
        RuntimeEnvironment.setQualifiers("de-rDE-land");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToolsUtil.showGDPR(activity, url);
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View view = popup.getContentView();
        // Label and button text come from the app's resources for this configuration.
        assertEquals("App", ((TextView) view.findViewById(R.id.app_name)).getText().toString());
        assertEquals("Accept", ((Button) view.findViewById(R.id.privacy_btn)).getText().toString());
        view.findViewById(R.id.privacy_policy_info).performClick();
        // The policy link opens a view intent whose data is exactly the url given.
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
        view.findViewById(R.id.privacy_btn).performClick();
        // Accepting stores GDPRState true and closes the popup.
        assertTrue(CommPrefersUtils.getBoolean("GDPRState", false));
        assertFalse(popup.isShowing());
        ToolsUtil.showGDPR(activity, url);
        assertEquals(List.of(0, 0), results);
    }

    @Test
    public void gdprSkipCases() {
        Locale.setDefault(Locale.GERMANY);
        // A null activity and a non-GDPR locale both skip the popup yet still report 0.
        ToolsUtil.showGDPR(null, "");
        Locale.setDefault(Locale.US);
        ToolsUtil.showGDPR(activity, "");
        assertEquals(List.of(0, 0), results);
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void apkDownload() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("APK-BYTES"));
        server.start();
        ToolsUtil.registerDownloadApk(activity);
        Method downloadApk = ToolsUtil.class.getDeclaredMethod("downloadApk", String.class);
        downloadApk.setAccessible(true);
        // downloadApk is private. The first call only starts DownloadService, which Robolectric
        // records instead of running, so the next line creates the service and delivers the start
        // command.
        downloadApk.invoke(null, server.url("/app.apk").toString());
        Intent start = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // A second call while a download runs shows a toast and starts no service.
        downloadApk.invoke(null, server.url("/app.apk").toString());
        assertEquals("下载中！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());
        // Polls for about 10 s at most, idling the main looper, until DownLoadTask reports the
        // download finished.
        for (int i = 0; i < 400 && DownLoadTask.instance().downLoadState(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        Intent install = shadowOf(app).getNextStartedActivity();
        // When done, an install intent opens the saved file as an APK; its bytes must equal the
        // server's body.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals("APK-BYTES".getBytes(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        server.shutdown();
    }

    @Test
    public void storeReview() {
        ToolsUtil.jumpToCommentGP();
        Intent gp = shadowOf(app).getNextStartedActivity();
        // Store review opens the store details URI for this app, pinned to the store package.
        assertEquals("market://details?id=com.qq.example", gp.getDataString());
        assertEquals("com.android.vending", gp.getPackage());
        ToolsUtil.jumpToCommentCN();
        // With no known store installed, the CN intent has no package, so any handler may take it;
        // once one is installed, it targets that store.
        assertNull(shadowOf(app).getNextStartedActivity().getPackage());
        PackageInfo market = new PackageInfo();
        market.packageName = "com.oppo.market";
        shadowOf(app.getPackageManager()).installPackage(market);
        ToolsUtil.jumpToCommentCN();
        assertEquals("com.oppo.market", shadowOf(app).getNextStartedActivity().getPackage());
    }
}
