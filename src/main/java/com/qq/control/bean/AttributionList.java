/*
 * One attribution entry of the config, holding only its type, which defaults to empty text.
 */
package com.qq.control.bean;

public class AttributionList {
    private String type = "";

    public String getType() {
        return type;
    }
}
