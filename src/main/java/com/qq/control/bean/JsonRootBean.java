/*
 * Plain holder for the SDK config. Every field starts non-null, so values missing from the JSON
 * read as empty text or an empty Attribution.
 */
package com.qq.control.bean;

/** The SDK's config, filled by Gson from the config asset. */
public class JsonRootBean {
    private String domain = "";
    private String packageName = "";
    private String uri = "";
    private Attribution attribution = new Attribution();

    public String getDomain() {
        return domain;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUri() {
        return uri;
    }

    public Attribution getAttribution() {
        return attribution;
    }
}
