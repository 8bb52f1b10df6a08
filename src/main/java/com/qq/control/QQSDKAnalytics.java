/*
 * Forwards task events by reflection to com.qq.analytics.Analytics, so the SDK compiles and runs
 * without that class.
 */
package com.qq.control;

import com.qq.tools.Loggers;

import java.lang.reflect.Method;

/**
 * Forwards events to the optional class com.qq.analytics.Analytics through reflection, as
 * QQSDKAttribution does. Without that class the event is only logged.
 */
public class QQSDKAnalytics {
    private static QQSDKAnalytics instance;
    private Object analyticsObject;

    public static QQSDKAnalytics instance() {
        if (instance == null) {
            instance = new QQSDKAnalytics();
        }
        return instance;
    }

    public void logTaskEventWithPage(String task, String page, String action, boolean result, String value) {
        try {
            // The target is built once with its public no-argument constructor and then reused;
            // while the class is missing, every call tries again and fails.
            if (analyticsObject == null) {
                analyticsObject = Class.forName("com.qq.analytics.Analytics").getConstructor().newInstance();
            }
            // The method is looked up on every call; boolean.class matches a primitive boolean
            // parameter, not Boolean.
            Method method = analyticsObject.getClass().getMethod("logTaskEventWithPage", String.class, String.class, String.class, boolean.class, String.class);
            method.invoke(analyticsObject, task, page, action, result, value);
        } catch (Exception e) {
            Loggers.LogE("logTaskEventWithPage not sent: " + e);
        }
    }
}
