/*
 * Forwards attribution calls by reflection to an optional `com.qq.analytics.Analytics` class, so
 * the SDK still builds and runs when that library is absent. `checkAttribution` must run first. It
 * reads the attribution config, records whether the first platform is AF, loads and instantiates
 * the class, and marks the package as present. Each forwarding method then checks both static
 * flags. It looks up the target method by name and exact parameter types, invokes it on the shared
 * instance, and logs the exception message on any failure. When either flag is false, it logs that
 * the attribution dependency is not integrated.
 */
package com.qq.control;

import android.content.Context;

import com.qq.control.bean.AttributionList;
import com.qq.tools.Loggers;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QQSDKAttribution {

    /**
     * Created lazily on the first `instance()` call and reused afterwards.
     */
    private static QQSDKAttribution instance;

    /**
     * True once the analytics class has been loaded and constructed, or once set through the
     * public setter; it keeps its previous value when loading fails.
     */
    private static boolean contentPackages;
    /**
     * Set only by `checkAttribution`; false until then, so every forwarding call is skipped before
     * that method runs.
     */
    private static boolean afEnable;
    /**
     * Stays null until `checkAttribution` loads the class by name.
     */
    Class analyticsClass = null;
    //注册的构造方法
    Constructor constructor = null;
    //反射对象
    Object analyticsObject = new Object();



    public static boolean isContentPackages() {
        return contentPackages;
    }

    public static void setContentPackages(boolean contentPackages) {
        QQSDKAttribution.contentPackages = contentPackages;
    }

    /**
     * Builds the instance on first use; later calls return the same object.
     */
    public static QQSDKAttribution instance() {

        if (instance == null) {
            instance = new QQSDKAttribution();
        }
        return instance;
    }



    // 配置中是否开启归因功能以及服务平台
    public boolean checkAttribution() {
        // Both values come from the current configuration bean, so configuration must be loaded
        // before this call.
        boolean enable = ConfigurationList.getJsonRootBean().getAttribution().getIsEnable();
        List<AttributionList> list = ConfigurationList.getJsonRootBean().getAttribution().getList();
        // 只看第一个归因平台是否为 AF
        afEnable = !list.isEmpty() && list.get(0).getType().toLowerCase(Locale.ROOT).contains("af");
        //注册类
        try {
            // A missing library lands in the `ClassNotFoundException` branch, leaving
            // `analyticsClass` null and `contentPackages` unchanged.
            analyticsClass = Class.forName("com.qq.analytics.Analytics");
            //注册的构造方法
            constructor = analyticsClass.getConstructor();
            //反射对象
            analyticsObject = constructor.newInstance();
            // Reached only after the class loaded and its public no-arg constructor ran, so
            // `contentPackages` is set and the result depends only on `enable`.
            if (analyticsClass != null) {
                //来判断library工程的类路径下是否返回Class类
                QQSDKAttribution.setContentPackages(true);
                return isContentPackages() && enable;
            }
        } catch (ClassNotFoundException e) {
            // Each failure is only printed; control falls through to the return below with
            // whatever `contentPackages` already held.
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        // With config enabled but the class missing and the setter never called, this returns
        // false && true = false.
        return isContentPackages() && enable;
    }

    //初始化AppsFlyer
    public void initAppsFlyer(Context context, String qqSdkToken) {
        if (isContentPackages() && afEnable) {
            try {
                // `getMethod` finds only public methods whose parameter types are exactly
                // `(Context, String)`; any other signature throws `NoSuchMethodException`, which
                // is logged below.
                Method method = analyticsClass.getMethod("initAppsFlyer", Context.class, String.class);  //传入类的参数
                method.invoke(analyticsObject, context, qqSdkToken);
            } catch (Exception e) {
                Loggers.LogE(" initAppsFlyer Exception = " + e.getMessage());
            }
        } else {
            Loggers.LogE("initAppsFlyer failed ,归因依赖未接入！");
        }
    }
    public void intAttribution(Context context, String languageCode) {
        if (isContentPackages() && afEnable) {
            try {
                Method method = analyticsClass.getMethod("intAttribution", Context.class, String.class);  //传入类的参数
                method.invoke(analyticsObject, context, languageCode);
            } catch (Exception e) {
                Loggers.LogE(" intAttribution Exception = " + e.getMessage());
            }
            
        } else {
            Loggers.LogE("intAttribution failed ,归因依赖未接入！");
        }
    }
    public void startAttribution() {
        if (isContentPackages() && afEnable) {
            try {
                // Looks up the no-argument overload, so the target must declare
                // `startAttribution()` with no parameters.
                Method method = analyticsClass.getMethod("startAttribution");
                method.invoke(analyticsObject);
            } catch (Exception e) {
                Loggers.LogE(" startAttribution Exception = " + e.getMessage());
            }
        } else {
            Loggers.LogE("startAttribution failed ,归因依赖未接入！");
        }
    }
    /**
     * The three `logAppFlyerEvent` overloads each look up the target overload with the same
     * parameter list, so the Java overload chosen here decides which target method runs.
     */
    public void logAppFlyerEvent(String eventName, String language) {
        if (isContentPackages() && afEnable) {
            try {
                Method method = analyticsClass.getMethod("logAppFlyerEvent", String.class, String.class);  //传入类的参数
                method.invoke(analyticsObject, eventName,language);
            } catch (Exception e) {
                Loggers.LogE(" logAppFlyerEvent Exception = " + e.getMessage());
            }
        } else {
            Loggers.LogE("logAppFlyerEvent failed ,归因依赖未接入！");
        }
    }
    public void logAppFlyerEvent(String eventName, Map<String, Object> params) {
        if (isContentPackages() && afEnable) {
            try {
                Method method = analyticsClass.getMethod("logAppFlyerEvent", String.class, Map.class);  //传入类的参数
                method.invoke(analyticsObject, eventName,params);
            } catch (Exception e) {
                Loggers.LogE(" logAppFlyerEvent Exception = " + e.getMessage());
            }
        } else {
            Loggers.LogE("logAppFlyerEvent failed ,归因依赖未接入！");
        }
    }
    public void logAppFlyerEvent(String eventName) {
        if (isContentPackages() && afEnable) {
            try {
                Method method = analyticsClass.getMethod("logAppFlyerEvent", String.class);  //传入类的参数
                method.invoke(analyticsObject, eventName);
            } catch (Exception e) {
                Loggers.LogE(" logAppFlyerEvent Exception = " + e.getMessage());
            }
        } else {
            Loggers.LogE("logAppFlyerEvent failed ,归因依赖未接入！");
        }
    }
    /**
     * The primitive `double.class` in the lookup matches only a target declared with `double`, not
     * `Double`; `invoke` boxes `amount` and unboxes it for the call.
     */
    public void logAppFlyerRevenue(String productId, String currency, double amount, String qqSdkToken) {
        if (isContentPackages() && afEnable) {
            try {
                Method method = analyticsClass.getMethod("logAppFlyerRevenue", String.class, String.class, double.class, String.class);  //传入类的参数
                method.invoke(analyticsObject, productId, currency,amount,qqSdkToken);
            } catch (Exception e) {
                Loggers.LogE(" logAppFlyerRevenue Exception = " + e.getMessage());
            }
        } else {
            Loggers.LogE("logAppFlyerRevenue failed ,归因依赖未接入！");
        }
    }
    public void logAppFlyerRevenue(String introPrice, String freeTrial, String productId, boolean isSubscription, double amount, String currency) {
        if (isContentPackages() && afEnable) {
            try {
                // Parameter types and order must match the target exactly: three Strings, then
                // `boolean`, `double` and `String`; the arguments are passed in that same order.
                Method method = analyticsClass.getMethod("logAppFlyerRevenue", String.class, String.class, String.class, boolean.class, double.class, String.class);  //传入类的参数
                method.invoke(analyticsObject, introPrice,freeTrial,productId,isSubscription,amount,currency);
            } catch (Exception e) {
                Loggers.LogE(" logAppFlyerRevenue Exception = " + e.getMessage());
            }
        } else {
            Loggers.LogE("logAppFlyerRevenue failed ,归因依赖未接入！");
        }
    }
    public String getAfConversionData() {
        if (isContentPackages() && afEnable) {
            try {
                Method method = analyticsClass.getMethod("getAfConversionData");
                // A null returned by the target passes through the cast as null.
                return (String) method.invoke(analyticsObject);
            } catch (Exception e) {
                Loggers.LogE(" getAfConversionData Exception = " + e.getMessage());
            }
        } else {
            Loggers.LogE("getAfConversionData failed ,归因依赖未接入！");
        }
        // Reached when the flags are off or the call threw, so callers get `""` rather than null
        // in those cases.
        return "";
    }
}
