// Small replacement of the CityPickerView library's CityBean, written for this project from the calls its code makes.
package com.lljjcoder.bean;

import java.util.ArrayList;
import java.util.List;

/** A city of the picker's data file, with its districts. */
public class CityBean {

    private final String name;
    private final List<DistrictBean> cityList = new ArrayList<>();

    public CityBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The districts of this city. */
    public List<DistrictBean> getCityList() {
        return cityList;
    }

    @Override
    public String toString() {
        return name;
    }
}
