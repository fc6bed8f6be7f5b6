package com.bradalor.hailianphone.util;

/** One storage volume: its path, mount state (an Environment.MEDIA_* value) and whether it is removable. */
public class StorageBean {
    private String path;
    private String mounted;
    private boolean removable;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMounted() {
        return mounted;
    }

    public void setMounted(String mounted) {
        this.mounted = mounted;
    }

    public boolean getRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }
}
