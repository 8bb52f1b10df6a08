/*
 * Runs ExampleActivity under Robolectric against a local server that serves AB_CONFIG. It waits
 * for the A/B report event, then prints the report and the group stored for each experiment. The
 * server is shut down in finally, so its port is freed even when a step throws.
 */
package com.qq.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qq.analytics.Analytics;
import com.qq.cdn.AbImageCdn;
import com.qq.control.ABTest;
import com.qq.tools.CommPrefersUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockWebServer;

/**
 * Runs ExampleActivity under Robolectric, with the CDN stand-in serving an A/B config: one
 * experiment for every device, one for another country.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    /**
     * button_color's random of 100 covers every draw from 0 to 99, so a device that passes its
     * checks always lands in blue; other_country also needs the device country to be XX.
     */
    private static final String AB_CONFIG = """
            {"list":[{"exName":"button_color","groupName":"blue","groupArg":"#2196F3","open":1,"random":100},
            {"exName":"other_country","groupName":"b","open":1,"random":100,"countryCode":"XX"}]}""";

    @Test
    public void run() throws Exception {
        MockWebServer cdn = AbImageCdn.start(8765, AB_CONFIG);
        try {
            Robolectric.buildActivity(ExampleActivity.class).setup();
            // Polls at most 200 times, 50 ms apart (about 10 seconds). Each round idles the main
            // looper so that posted work runs, and polling stops once any event's text contains
            // abtest.
            for (int i = 0; i < 200 && !Analytics.events.toString().contains("abtest"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            ExampleActivity.print("A/B report", Analytics.events.get(Analytics.events.size() - 1).toString());
            for (String exName : new String[]{"button_color", "other_country"}) {
                ExampleActivity.print("A/B group of " + exName, CommPrefersUtils.getString(ABTest.KEY_GROUP_NAME + exName, "(none)"));
            }
        } finally {
            cdn.shutdown();
        }
    }
}
