/*
 * Tests the A/B-test flow end to end. HttpAbTestManager fetches the experiment list from a mock
 * server, ABTest matches each experiment to the device and stores group and argument in
 * CommPrefersUtils, and the outcome reaches Analytics.events as an abtest task event.
 * comparisonRules skips the network by injecting the list with setTestConfigBean.
 */
package com.qq.control;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.qq.analytics.Analytics;
import com.qq.cdn.AbImageCdn;
import com.qq.control.configBean.TestConfigBean;
import com.qq.control.http.HttpAbTestManager;
import com.qq.tools.CommPrefersUtils;
import com.qq.tools.ToolsUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AbTestDownloadTest {
    /**
     * Every mock server binds this port, which getApi's address reaches; with nothing bound, the
     * download reports code 9999.
     */
    private static final int CDN_PORT = 8765;

    @Before
    public void setUp() {
        ToolsUtil.init(RuntimeEnvironment.getApplication());
    }

    /** Runs getImage(getApi()) as an app does; the report that reached Analytics, with its code. */
    private static JSONObject download() throws Exception {
        // Remembering the size makes index seen the new report, even when earlier tests left
        // events in the list.
        int seen = Analytics.events.size();
        HttpAbTestManager.getSingleInstance().getImage(HttpAbTestManager.getSingleInstance().getApi());
        // Polls at most 400 times 25 ms, idling the main looper so posted work runs; with no new
        // event, get(seen) throws.
        for (int i = 0; i < 400 && Analytics.events.size() == seen; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        JSONObject event = Analytics.events.get(seen);
        assertEquals("abtest", event.getString("task"));
        // value is a JSON array string; its first object, with code and duration, goes on the
        // event as report.
        return event.put("report", new JSONArray(event.getString("value")).getJSONObject(0));
    }

    private static String group(String exName) {
        return CommPrefersUtils.getString(ABTest.KEY_GROUP_NAME + exName, null);
    }

    @Test
    public void downloadsTheConfigAndKeepsTheMatchingGroup() throws Exception {
        // The second entry asks only for country XX, which the device lacks, so only color gets a
        // group.
        MockWebServer cdn = AbImageCdn.start(CDN_PORT, """
                {"list":[{"exName":"color","groupName":"blue","groupArg":"#00f","open":1,"random":100},
                {"exName":"elsewhere","groupName":"b","open":1,"random":100,"countryCode":"XX"}]}""");
        try {
            JSONObject report = download();
            assertTrue(report.getBoolean("result"));
            assertEquals(200, report.getJSONObject("report").getInt("code"));
            assertTrue(report.getJSONObject("report").getLong("duration") < 60_000);
            assertTrue(cdn.takeRequest().getPath().matches("/[0-9a-f]{6}/abtest/icon_test.png"));
            assertEquals("blue", group("color"));
            assertEquals("#00f", CommPrefersUtils.getString(ABTest.KEY_GROUP_ARG + "color", null));
            assertNull(group("elsewhere"));
        } finally {
            cdn.shutdown();
        }
    }

    @Test
    public void failuresAreReportedWithTheirCodes() throws Exception {
        MockWebServer cdn = new MockWebServer();
        cdn.enqueue(new MockResponse().setResponseCode(404));
        cdn.start(CDN_PORT);
        assertEquals(404, download().getJSONObject("report").getInt("code"));
        cdn.shutdown();

        // Empty and whitespace-only bodies both give -200, unlike the -100 for the truncated JSON
        // below.
        for (String blank : new String[]{"", " \n"}) {
            cdn = AbImageCdn.start(CDN_PORT, blank);
            assertEquals(-200, download().getJSONObject("report").getInt("code"));
            cdn.shutdown();
        }

        cdn = AbImageCdn.start(CDN_PORT, "{\"list\":");
        assertEquals(-100, download().getJSONObject("report").getInt("code"));
        cdn.shutdown();

        JSONObject noServer = download();
        assertFalse(noServer.getBoolean("result"));
        assertEquals(9999, noServer.getJSONObject("report").getInt("code"));
    }

    @Test
    public void comparisonRules() throws Exception {
        // The preset roll of 50 lies past group a's share of 30 and within b's 70, so shares ends
        // in b, whatever a fresh roll would give.
        CommPrefersUtils.putString(ABTest.KEY_RANDOM + "shares", "50");
        // Both start in group old; once closed, recover 1 clears the stored group and recover 0
        // keeps it.
        CommPrefersUtils.putString(ABTest.KEY_GROUP_NAME + "recover", "old");
        CommPrefersUtils.putString(ABTest.KEY_GROUP_NAME + "keep", "old");
        HttpAbTestManager.setTestConfigBean(new Gson().fromJson("""
                {"list":[{"exName":"closed","open":0,"random":100},
                {"exName":"country","open":1,"random":100,"countryCode":"de, us"},
                {"exName":"otherCountry","open":1,"random":100,"countryCode":"DE,FR"},
                {"exName":"verBelow","open":1,"random":100,"ver":"1.10","verComparator":"<"},
                {"exName":"verAtLeast","open":1,"random":100,"ver":"1.3","verComparator":">="},
                {"exName":"ended","open":1,"random":100,"eTime":"2020-01-01 00:00:00"},
                {"exName":"running","open":1,"random":100,"sTime":"2020-01-01 00:00:00"},
                {"exName":"shares","groupName":"a","open":1,"random":30},
                {"exName":"shares","groupName":"b","open":1,"random":70},
                {"exName":"recover","open":0,"random":100,"recover":1},
                {"exName":"keep","open":0,"random":100,"recover":0}]}""", TestConfigBean.class));
        ABTest.instance().ABTest();
        assertNull(group("closed"));
        // A chosen experiment without groupName stores "", so "" means chosen and null means
        // skipped. Country matching here ignores case and the space after the comma.
        assertEquals("", group("country"));
        assertNull(group("otherCountry"));
        // With the app at version 1.2.0, verBelow matching shows that versions compare part by
        // part as numbers: 2 is below 10.
        assertEquals("", group("verBelow"));
        assertNull(group("verAtLeast"));
        // ended has an end time in the past and is skipped; running has a past start and no end,
        // so it is chosen.
        assertNull(group("ended"));
        assertEquals("", group("running"));
        assertEquals("b", group("shares"));
        assertNull(group("recover"));
        assertEquals("old", group("keep"));
    }
}
