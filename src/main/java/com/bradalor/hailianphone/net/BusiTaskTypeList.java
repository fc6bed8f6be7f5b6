package com.bradalor.hailianphone.net;

import java.util.List;

/**
 * Gson bean of one record of the server's JSON replies.
 */
public class BusiTaskTypeList {
    private NameValue parent;
    private List<NameValue> childList;

    public NameValue getParent() {
        return parent;
    }

    public List<NameValue> getChildList() {
        return childList;
    }

    public static class NameValue {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
