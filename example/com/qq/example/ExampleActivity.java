/*
 * Drives the SDK from one activity: sets up ToolsUtil, prints app and device facts, asks for GDPR
 * consent, starts attribution and logs two events, then fetches the A/B config. Every result goes
 * to standard output through print, so a test can read it there.
 */
package com.qq.example;

import android.app.Activity;
import android.os.Bundle;

import com.qq.control.QQSDKAttribution;
import com.qq.control.http.HttpAbTestManager;
import com.qq.tools.ToolsUtil;

/**
 * The host app: starts the SDK from onCreate and calls a few methods of each area.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes before every other SDK call in onCreate; the tools in this document reach the app
        // through ToolsUtil.getApplication().
        ToolsUtil.init(this);
        print("package", ToolsUtil.getPackageName() + " " + ToolsUtil.getVersionName() + " (" + ToolsUtil.getVersionCode() + ")");
        print("app name", ToolsUtil.getAppName());
        print("network", ToolsUtil.getAPNType());
        print("locale", ToolsUtil.getSystemLanguage() + "-" + ToolsUtil.getSystemCountry() + " GDPR=" + ToolsUtil.checkGDPRCountry());

        // The listener is set before showGDPR, so a result coming back from the dialog is printed.
        ToolsUtil.setGDPRListener(result -> print("GDPR result", String.valueOf(result)));
        ToolsUtil.showGDPR(this, "https://example.com/privacy");

        QQSDKAttribution attribution = QQSDKAttribution.instance();
        print("attribution enabled", String.valueOf(attribution.checkAttribution()));
        attribution.initAppsFlyer(this, "example-token");
        attribution.intAttribution(this, ToolsUtil.getSystemLanguage());
        attribution.startAttribution();
        attribution.logAppFlyerEvent("login");
        attribution.logAppFlyerRevenue("coins_100", "USD", 0.99, "example-token");
        print("conversion data", attribution.getAfConversionData());

        // The download may throw; catching it here lets onCreate finish, so the activity still
        // starts.
        try {
            HttpAbTestManager.getSingleInstance().getImage(HttpAbTestManager.getSingleInstance().getApi());
        } catch (Exception e) {
            print("A/B download", "failed " + e);
        }
    }

    static void print(String what, String value) {
        System.out.println("[example] " + what + ": " + value);
    }
}
