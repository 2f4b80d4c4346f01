/*
 * One saved address: id, contact name and tel, province, city, district, street address and an int
 * isDefault. No setter or constructor writes the fields, so each getter returns what was filled in
 * from outside, or null and 0 by default.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

public class AddressBookList implements Serializable {
    private String _id;
    private String address;
    private String city;
    private String district;
    private int isDefault;
    private String name;
    private String province;
    private String tel;

    public String get_id() {
        return _id;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public String getName() {
        return name;
    }

    public String getProvince() {
        return province;
    }

    public String getTel() {
        return tel;
    }
}
