package com.bradalor.hailianphone.objectbox;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One entry of the home menu grid as the server sends it (/home/app/menus). It travels to the edit
 * screen as a Parcelable and sits in HomeMenuList, which is Serializable.
 */
public class HomeMenu implements Parcelable, Serializable {
    private String modelCode;
    private String modelName;
    private String icon;
    private String menuAction;
    private String showType;
    private int no;
    private int orderNum;
    private String menuCode;
    private String menuName;

    public HomeMenu() {
    }

    protected HomeMenu(Parcel in) {
        modelCode = in.readString();
        modelName = in.readString();
        icon = in.readString();
        menuAction = in.readString();
        showType = in.readString();
        no = in.readInt();
        orderNum = in.readInt();
        menuCode = in.readString();
        menuName = in.readString();
    }

    public static final Creator<HomeMenu> CREATOR = new Creator<HomeMenu>() {
        @Override
        public HomeMenu createFromParcel(Parcel in) {
            return new HomeMenu(in);
        }

        @Override
        public HomeMenu[] newArray(int size) {
            return new HomeMenu[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(modelCode);
        dest.writeString(modelName);
        dest.writeString(icon);
        dest.writeString(menuAction);
        dest.writeString(showType);
        dest.writeInt(no);
        dest.writeInt(orderNum);
        dest.writeString(menuCode);
        dest.writeString(menuName);
    }

    public String getModelCode() {
        return modelCode;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMenuAction(String menuAction) {
        this.menuAction = menuAction;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public String getMenuCode() {
        return menuCode;
    }

    public void setMenuCode(String menuCode) {
        this.menuCode = menuCode;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }
}
