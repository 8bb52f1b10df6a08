/*
 * Each call turns its arguments into a JSONObject through record, whose varargs alternate key and
 * value; events and revenues keep these in static lists, and getAfConversionData returns a JSON
 * summary of the stored token, language, start flag and list counts.
 */
package com.qq.analytics;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the optional analytics library (an ad-attribution service) that QQSDKAttribution
 * and QQSDKAnalytics reach by reflection. It keeps what it is given; it sends nothing.
 */
public class Analytics {
    public static String token;
    public static String language;
    public static boolean started;
    public static final List<JSONObject> events = new ArrayList<>();
    public static final List<JSONObject> revenues = new ArrayList<>();

    public void initAppsFlyer(Context context, String qqSdkToken) {
        token = qqSdkToken;
    }

    public void intAttribution(Context context, String languageCode) {
        language = languageCode;
    }

    public void startAttribution() {
        started = true;
    }

    public void logAppFlyerEvent(String name, String value) {
        record(events, "name", name, "value", value);
    }

    public void logAppFlyerEvent(String name, Map<String, Object> params) {
        record(events, "name", name, "params", new JSONObject(params));
    }

    public void logAppFlyerEvent(String name) {
        record(events, "name", name);
    }

    public void logAppFlyerRevenue(String productId, String currency, double amount, String qqSdkToken) {
        record(revenues, "productId", productId, "currency", currency, "amount", amount, "token", qqSdkToken);
    }

    public void logAppFlyerRevenue(String introPrice, String freeTrial, String productId, boolean isSubscription, double amount, String currency) {
        record(revenues, "introPrice", introPrice, "freeTrial", freeTrial, "productId", productId,
                "isSubscription", isSubscription, "amount", amount, "currency", currency);
    }

    public void logTaskEventWithPage(String task, String page, String action, boolean result, String value) {
        record(events, "task", task, "page", page, "action", action, "result", result, "value", value);
    }

    public String getAfConversionData() {
        return String.valueOf(record(null, "token", token, "language", language, "started", started,
                "events", events.size(), "revenues", revenues.size()));
    }

    private static synchronized JSONObject record(List<JSONObject> into, Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        if (into != null) {
            into.add(json);
        }
        return json;
    }
}
