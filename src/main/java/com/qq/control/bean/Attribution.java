/*
 * The attribution part of the SDK config: an enable flag and a list of entries, empty by default.
 */
package com.qq.control.bean;

import java.util.ArrayList;
import java.util.List;

public class Attribution {
    private boolean isEnable;
    private List<AttributionList> list = new ArrayList<>();

    public boolean getIsEnable() {
        return isEnable;
    }

    public List<AttributionList> getList() {
        return list;
    }
}
