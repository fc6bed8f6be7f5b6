package com.bradalor.hailianphone.business.incident;

import java.util.List;

/**
 * A first-level event type of the picker: the type value sent as eventtype1, its name and its
 * second-level types.
 */
public class PickerProvinceBean {

    private String id;

    private String name;

    private List<PickerCityBean> cityList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PickerCityBean> getCityList() {
        return cityList;
    }

    public void setCityList(List<PickerCityBean> cityList) {
        this.cityList = cityList;
    }
}
