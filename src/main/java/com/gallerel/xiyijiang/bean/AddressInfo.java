/*
 * Pairs the store's address with the customer's, plus an array of time-range strings. Every class
 * here implements Serializable, so the whole object can go through Java serialization with its
 * nested addresses. Both addresses can be replaced through setters, and the customer's fields can
 * be edited one by one; timeRange has only a getter.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

public class AddressInfo implements Serializable {
    private AddressInfo.MerchantAddrBean merchantAddr;
    private String[] timeRange;
    private AddressInfo.UserAddrBean userAddr;

    /**
     * Like userAddr, this is null until setMerchantAddr is called or the field is filled from
     * outside.
     */
    public AddressInfo.MerchantAddrBean getMerchantAddr() {
        return merchantAddr;
    }

    public void setMerchantAddr(AddressInfo.MerchantAddrBean merchantAddr) {
        this.merchantAddr = merchantAddr;
    }

    /**
     * Returns the array itself, not a copy, so writing into it changes this object's time ranges.
     */
    public String[] getTimeRange() {
        return timeRange;
    }

    public AddressInfo.UserAddrBean getUserAddr() {
        return userAddr;
    }

    public void setUserAddr(AddressInfo.UserAddrBean userAddr) {
        this.userAddr = userAddr;
    }

    /**
     * The customer's address. Each field has a getter and a setter, and MerchantAddrBean inherits
     * all of them.
     */
    public static class UserAddrBean implements Serializable {
        private String _id;
        private String address;
        private String city;
        private String district;
        private String name;
        private String province;
        private String tel;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }
    }

    /** The store's address: the same fields as the customer's. */
    public static class MerchantAddrBean extends UserAddrBean {
    }
}
