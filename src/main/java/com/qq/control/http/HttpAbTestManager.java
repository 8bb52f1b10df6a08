/*
 * Fetches an A/B test configuration that is carried inside an image file and applies it. `getApi`
 * builds an OkHttp call whose URL is assembled from the loaded configuration bean. `getImage`
 * stamps the request time on `ABTest`, then posts an async enqueue through a Handler. In the
 * response callback, the body is read by `ImageMasker`, decoded by `StringEncoder` and parsed by
 * Gson into a `TestConfigBean`. That bean is stored in a static field before `ABTest` runs. Every
 * outcome reports a result code, a message and the elapsed time as an analytics event.
 */
package com.qq.control.http;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qq.control.ABTest;
import com.qq.control.ConfigurationList;
import com.qq.control.QQSDKAnalytics;
import com.qq.control.bean.JsonRootBean;
import com.qq.control.configBean.TestConfigBean;
import com.qq.tools.FileUtils;
import com.qq.tools.HashUtil;
import com.qq.tools.ImageMasker;
import com.qq.tools.Loggers;
import com.qq.tools.StringEncoder;
import com.qq.tools.ToolsUtil;
import com.tapque.tools.BuildConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpAbTestManager {

    private static HttpAbTestManager instance;
    /**
     * Public and static, so it can be read directly; it holds an empty bean until a download
     * parses successfully and is then replaced wholesale.
     */
    public static TestConfigBean testConfigBean = new TestConfigBean();

    public static HttpAbTestManager getSingleInstance() {
        if (instance == null) {
            instance = new HttpAbTestManager();
        }
        return instance;
    }

    private HttpAbTestManager() {
    }

    public static TestConfigBean getTestConfigBean() {
        return testConfigBean;
    }

    public static void setTestConfigBean(TestConfigBean testConfigBean) {
        HttpAbTestManager.testConfigBean = testConfigBean;
    }

    /**
     * Each call builds a new client and a new `Call`; an OkHttp `Call` can be executed only once,
     * so a fresh one is needed per download.
     */
    public Call getApi() {
        return getSingleInstance().createHttpApi();
    }

    private Call createHttpApi() {
        //创建并配置okhttp的client
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                //设置连接超时
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        // false 为正包  true 为测试包
        if (!BuildConfig.DEBUG) {
            // Release builds bypass any system proxy; debug builds instead log full request and
            // response bodies.
            builder.proxy(Proxy.NO_PROXY);
        } else {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }
        // 设置缓存
        CacheControl cacheControl = new CacheControl.Builder().noStore().maxStale(5, TimeUnit.SECONDS).build();
        // If assembling the URL throws, the error is logged and `request` is still null when it
        // reaches `newCall`.
        Request request = null;
        try {
            // The manifest flag `DEBUG_MODEL` only chooses the file name; the rest of the URL is
            // the same in both branches.
            boolean debugMode = FileUtils.readValueFromManifestForBool(ToolsUtil.getApplication(), "DEBUG_MODEL");

            JsonRootBean jsonRootBean = ConfigurationList.getJsonRootBean();
            String dataUrl = "";
            if (debugMode) {
                // The URL is domain + `generateUniqueId(packageName, 6)` + uri + file name, joined
                // with no separators, so the domain and uri must carry their own slashes.
                dataUrl = jsonRootBean.getDomain() + HashUtil.generateUniqueId(jsonRootBean.getPackageName(), 6) + jsonRootBean.getUri() + "icon_test.png";
            } else {
                dataUrl = jsonRootBean.getDomain() + HashUtil.generateUniqueId(jsonRootBean.getPackageName(), 6) + jsonRootBean.getUri() + "icon.png";
            }

            Loggers.LogE("HttpAbTestManager data url===" + dataUrl);
            request = new Request.Builder()
                    .get()
                    .cacheControl(cacheControl)
                    .url(dataUrl)
                    .build();
        } catch (Exception ex) {
            Loggers.LogE("拼接图片请求地址异常==" + ex);
            ex.printStackTrace();
        }
        return builder.build().newCall(request);
    }

    //下载图片数据
    public void getImage(Call call) throws Exception {
        // The no-argument `Handler` binds to the calling thread's Looper, so `getImage` must be
        // called on a thread that has one.
        Handler handler = new Handler();
        // Set before the call is queued, so the duration reported later includes queueing and the
        // network round trip.
        ABTest.instance().setRequestTime(System.currentTimeMillis());
        handler.post(new Runnable() {
            @Override
            public void run() {
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Report codes: 9999 for a network failure, the HTTP status for a non-200
                        // reply, -200 for a blank payload, -100 when it does not parse or ABTest
                        // throws.
                        reportDuration(false, 9999, e.getMessage());
                        Loggers.LogE("下载图片异常==" + e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            // Any status other than exactly 200, including other 2xx codes, is
                            // reported as a failure with that status and message.
                            if (response.code() != 200) {
                                reportDuration(false, response.code(), response.message());
                                Loggers.LogE("下载图片异常==404");
                                return;
                            }
                            InputStream inputStream = response.body().byteStream();
                            ImageMasker masker = new ImageMasker();
                            // The decoder reads the config text out of the image bytes, and
                            // `content` holds the extracted data for decoding.
                            masker.read(inputStream);
                            String msg = StringEncoder.decodeString(masker.content);
                            // `TextUtils.isEmpty` catches null and `""`, and the trim check
                            // catches text that is only whitespace.
                            if (TextUtils.isEmpty(msg) || msg.trim().isEmpty()) {
                                reportDuration(false, -200, "msg is null");
                                Loggers.LogE("msg===“”" + msg + ",不进行abtest初始化");
                                return;
                            }
                            String contentString = msg.trim();
                            Loggers.LogE("onResponse===" + contentString);
                            //明文
                            try {
                                TestConfigBean testConfigBean = new Gson().fromJson(contentString, TestConfigBean.class);
                                // The bean is stored before `ABTest()` runs, so it is already in
                                // place during that call.
                                HttpAbTestManager.setTestConfigBean(testConfigBean);
                                Loggers.LogE(testConfigBean.toString());
                                ABTest.instance().ABTest();
                                // The success flag is set only if `ABTest()` returned without
                                // throwing.
                                ABTest.instance().setInitABSuccess(true);
                                // On this path the code reported is always 200.
                                reportDuration(true, response.code(), "");
                            } catch (Exception e) {
                                reportDuration(false, -100, e.getMessage());
                                Loggers.LogE("ABTest数据对比异常==" + e);
                            }
                        } finally {
                            // Runs on every path, including the early returns above, so the
                            // response is closed each time.
                            response.close();
                        }
                    }
                });
            }
        });
    }

    // 上报数据时长
    private void reportDuration(boolean resultStates, int code, String msg) {
        // Elapsed time since `getImage` stamped the request; for example, stamped at 1000 ms and
        // reported at 1350 ms gives 350.
        long duration = System.currentTimeMillis() - ABTest.instance().getRequestTime();
        Loggers.LogE("resultStates" + resultStates + "code" + code + "msg" + msg + "duration" + duration);

        // The payload is a one-element array such as `[{"code":200,"msg":"","duration":350}]`.
        // With org.json, putting a null `msg` (for example, an exception with no message) removes
        // that key, so it is then absent.
        JSONArray value = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("msg", msg);
            jsonObject.put("duration", duration);
            value.put(jsonObject);
        } catch (Exception e) {
        }
        // Logged under task "abtest", page "content" and event "result", with the success flag and
        // the serialized array.
        QQSDKAnalytics.instance().logTaskEventWithPage("abtest","content","result",resultStates,value.toString());
    }
}
