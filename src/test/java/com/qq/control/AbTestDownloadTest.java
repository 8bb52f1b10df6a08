package com.qq.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.qq.analytics.Analytics;
import com.qq.cdn.AbImageCdn;
import com.qq.control.configBean.TestConfigBean;
import com.qq.control.http.HttpAbTestManager;
import com.qq.tools.CommPrefersUtils;
import com.qq.tools.ToolsUtil;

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
    private static final int CDN_PORT = 8765;

    @Before
    public void setUp() {
        ToolsUtil.init(RuntimeEnvironment.getApplication());
    }

    /** Runs getImage(getApi()) as an app does and returns the report that reached Analytics. */
    private static JSONObject download() throws Exception {
        int seen = Analytics.events.size();
        HttpAbTestManager.getSingleInstance().getImage(HttpAbTestManager.getSingleInstance().getApi());
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = seen; j < Analytics.events.size(); j++) {
                if ("abtest".equals(Analytics.events.get(j).optString("task"))) {
                    JSONObject report = Analytics.events.get(j);
                    report.put("report", new org.json.JSONArray(report.getString("value")).getJSONObject(0));
                    return report;
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no A/B report");
    }

    private static String group(String exName) {
        return CommPrefersUtils.getString(ABTest.KEY_GROUP_NAME + exName, null);
    }

    @Test
    public void downloadsTheConfigAndKeepsTheMatchingGroup() throws Exception {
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
            assertEquals(null, group("elsewhere"));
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

        cdn = AbImageCdn.start(CDN_PORT, "");
        JSONObject noPayload = download();
        cdn.shutdown();
        assertEquals(-200, noPayload.getJSONObject("report").getInt("code"));

        JSONObject noServer = download();
        assertEquals(false, noServer.getBoolean("result"));
        assertEquals(9999, noServer.getJSONObject("report").getInt("code"));
    }

    @Test
    public void comparisonRules() throws Exception {
        CommPrefersUtils.putInt(ABTest.KEY_RANDOM + "shares", 50);
        CommPrefersUtils.putString(ABTest.KEY_GROUP_NAME + "recover", "old");
        CommPrefersUtils.putString(ABTest.KEY_GROUP_NAME + "keep", "old");
        HttpAbTestManager.setTestConfigBean(new Gson().fromJson("""
                {"list":[{"exName":"closed","groupName":"g","open":0,"random":100},
                {"exName":"country","groupName":"g","open":1,"random":100,"countryCode":"de, us"},
                {"exName":"otherCountry","groupName":"g","open":1,"random":100,"countryCode":"DE,FR"},
                {"exName":"verBelow","groupName":"g","open":1,"random":100,"ver":"1.10","verComparator":"<"},
                {"exName":"verAtLeast","groupName":"g","open":1,"random":100,"ver":"1.3","verComparator":">="},
                {"exName":"ended","groupName":"g","open":1,"random":100,"eTime":"2020-01-01 00:00:00"},
                {"exName":"running","groupName":"g","open":1,"random":100,"sTime":"2020-01-01 00:00:00"},
                {"exName":"shares","groupName":"a","open":1,"random":30},
                {"exName":"shares","groupName":"b","open":1,"random":70},
                {"exName":"recover","groupName":"g","open":0,"random":100,"recover":1},
                {"exName":"keep","groupName":"g","open":0,"random":100,"recover":0}]}""", TestConfigBean.class));
        ABTest.instance().ABTest();
        assertEquals(null, group("closed"));
        assertEquals("g", group("country"));
        assertEquals(null, group("otherCountry"));
        assertEquals("g", group("verBelow"));
        assertEquals(null, group("verAtLeast"));
        assertEquals(null, group("ended"));
        assertEquals("g", group("running"));
        assertEquals("b", group("shares"));
        assertEquals(null, group("recover"));
        assertEquals("old", group("keep"));
    }
}
