/*
 * Holder for the A/B config list. It starts empty, so a payload without list yields no experiments
 * rather than null.
 */
package com.qq.control.configBean;

import java.util.ArrayList;
import java.util.List;

/** The A/B config that Gson fills from the image payload. */
public class TestConfigBean {
    private List<AbTest> list = new ArrayList<>();

    public List<AbTest> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "TestConfigBean{list=" + list + '}';
    }
}
