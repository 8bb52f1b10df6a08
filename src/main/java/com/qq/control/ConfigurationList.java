/*
 * Reads the SDK config from the asset CONFIG_FILE on the first call and caches it; later calls
 * return the same object.
 */
package com.qq.control;

import com.google.gson.Gson;
import com.qq.control.bean.JsonRootBean;
import com.qq.tools.FileUtils;
import com.qq.tools.ToolsUtil;

/**
 * Loads the SDK's config once from the asset CONFIG_FILE; an app ships its own asset of that name.
 */
public class ConfigurationList {
    public static final String CONFIG_FILE = "qq_sdk_config.json";
    private static JsonRootBean jsonRootBean;

    public static JsonRootBean getJsonRootBean() {
        if (jsonRootBean == null) {
            JsonRootBean bean = new Gson().fromJson(FileUtils.getJson(CONFIG_FILE, ToolsUtil.getApplication()), JsonRootBean.class);
            // An empty or unreadable asset makes Gson return null. A default bean with empty
            // fields is kept instead, so callers never get null and the asset is not read again.
            jsonRootBean = bean == null ? new JsonRootBean() : bean;
        }
        return jsonRootBean;
    }
}
