/*
 * Serializable holder for three lists of HomeMenu items, monitor, duty and file, with a getter and
 * setter for each and a toString that prints all three.
 */
package com.bradalor.hailianphone.objectbox;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页模块列表实体类
 */
public class HomeMenuList implements Serializable {

    private ArrayList<HomeMenu> monitor = new ArrayList<HomeMenu>();
    private ArrayList<HomeMenu> duty = new ArrayList<HomeMenu>(); // 注意这里不要忘记初始化
    private ArrayList<HomeMenu> file = new ArrayList<HomeMenu>(); // 注意这里不要忘记初始化

    public HomeMenuList() {

    }

    /**
     * Takes the lists as given; a null argument is kept, and toString then throws
     * NullPointerException.
     */
    public HomeMenuList(ArrayList<HomeMenu> monitor, ArrayList<HomeMenu> duty,ArrayList<HomeMenu> file) {
        super();
        this.monitor = monitor;
        this.duty = duty;
        this.file = file;
    }

    /**
     * Returns the held list itself, so changes the caller makes show up in this object; the other
     * two getters work the same way.
     */
    public ArrayList<HomeMenu> getMonitorMenuList() {
        return monitor;
    }

    public ArrayList<HomeMenu> getDutyMenuList() {
        return duty;
    }

    public ArrayList<HomeMenu> getFileMenuList() {
        return file;
    }

    public void setMonitorMenuList(ArrayList<HomeMenu> monitor) {
        this.monitor = monitor;
    }

    public void setDutyMenuList(ArrayList<HomeMenu> duty) {
        this.duty = duty;
    }

    public void setFileMenuList(ArrayList<HomeMenu> file) {
        this.file = file;
    }

    @Override
    public String toString() {
        return "HomeMenuList { monitor list ='" + monitor.toString()
                + ", duty list ='" + duty.toString() + ", file list ='" + file.toString() + "}";
    }
}
