package com.bradalor.hailianphone.business.incident;

import java.io.Serializable;

/**
 * One attachment shown as a tab: the file path or URL, its type ("image" or "video") and the tab
 * title. Handed to TabContentFragment as a Serializable argument.
 */
public class TabContentBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path;

    private String type;

    private String title;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
