package com.bradalor.hailianphone.business.incident;

/**
 * A second-level event type of the picker: the type value sent as eventtype2 and its name.
 */
public class PickerCityBean {

    private String id;

    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
