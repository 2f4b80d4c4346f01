// Small replacement of the CityPickerView library's DistrictBean, written for this project from the calls its code makes.
package com.lljjcoder.bean;

/** A district of the picker's data file. */
public class DistrictBean {

    private final String name;

    public DistrictBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
