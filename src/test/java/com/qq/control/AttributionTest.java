/*
 * Checks that QQSDKAttribution passes each call on to the analytics library, read back from the
 * static fields and lists of Analytics. It also checks that the calls are dropped when the config
 * turns attribution off or lists only another type. useConfig swaps the config by setting
 * ConfigurationList's private static jsonRootBean through reflection.
 */
package com.qq.control;

import static org.junit.Assert.*;

import android.app.Application;

import com.google.gson.Gson;
import com.qq.analytics.Analytics;
import com.qq.control.bean.JsonRootBean;
import com.qq.tools.ToolsUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * instance() is shared and Analytics keeps static state, so each test sees what earlier ones
     * left.
     */
    private final QQSDKAttribution attribution = QQSDKAttribution.instance();

    @Before
    public void setUp() {
        ToolsUtil.init(app);
    }

    private static void useConfig(String json) throws Exception {
        Field field = ConfigurationList.class.getDeclaredField("jsonRootBean");
        field.setAccessible(true);
        // null clears the override; offCases ends with it so that other tests, run in any order,
        // read attribution as enabled.
        field.set(null, json == null ? null : new Gson().fromJson(json, JsonRootBean.class));
    }

    private static JSONObject last(List<JSONObject> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void startReachesTheLibrary() {
        // Each test calls checkAttribution first, since it decides whether the calls after it are
        // forwarded, as offCases shows.
        assertTrue(attribution.checkAttribution());
        attribution.initAppsFlyer(app, "token-1");
        attribution.intAttribution(app, "de");
        attribution.startAttribution();
        assertEquals("token-1", Analytics.token);
        assertEquals("de", Analytics.language);
        assertTrue(Analytics.started);
    }

    @Test
    public void eventsAndRevenuesReachTheirOverloads() throws Exception {
        attribution.checkAttribution();
        attribution.logAppFlyerEvent("register", "en");
        assertEquals("en", last(Analytics.events).getString("value"));
        // The (Object) cast gives a Map<String, Object>, matching the map overload's parameter
        // type.
        attribution.logAppFlyerEvent("login", Collections.singletonMap("level", (Object) 3));
        assertEquals(3, last(Analytics.events).getJSONObject("params").getInt("level"));
        attribution.logAppFlyerEvent("logout");
        assertEquals("logout", last(Analytics.events).getString("name"));
        attribution.logAppFlyerRevenue("coins", "USD", 0.99, "t");
        // A delta of 0 demands exactly the double that was passed.
        assertEquals(0.99, last(Analytics.revenues).getDouble("amount"), 0);
        attribution.logAppFlyerRevenue("1.99", "7d", "vip", true, 4.99, "EUR");
        assertTrue(last(Analytics.revenues).getBoolean("isSubscription"));
        assertEquals("EUR", last(Analytics.revenues).getString("currency"));
    }

    @Test
    public void conversionDataComesFromTheLibrary() throws Exception {
        attribution.checkAttribution();
        attribution.initAppsFlyer(app, "token-2");
        assertEquals("token-2", new JSONObject(attribution.getAfConversionData()).getString("token"));
    }

    @Test
    public void offCases() throws Exception {
        useConfig("{\"attribution\":{\"isEnable\":false,\"list\":[{\"type\":\"AF\"}]}}");
        assertFalse(attribution.checkAttribution());
        // Attribution is on but lists only a type other than AF: calls are dropped, and
        // getAfConversionData returns "" instead of the library's JSON.
        useConfig("{\"attribution\":{\"isEnable\":true,\"list\":[{\"type\":\"Adjust\"}]}}");
        attribution.checkAttribution();
        int events = Analytics.events.size();
        attribution.initAppsFlyer(app, "not-sent");
        attribution.logAppFlyerEvent("not-sent");
        // The token is only checked to differ, since earlier tests may have left any value.
        assertFalse("not-sent".equals(Analytics.token));
        assertEquals(events, Analytics.events.size());
        assertEquals("", attribution.getAfConversionData());
        useConfig(null);
    }
}
