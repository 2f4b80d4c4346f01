/*
 * Describes a shop as a set of read-only fields: names, phones, address and city, QR codes, Wi-Fi
 * name and password, flags and int codes. Three nested classes hold its structured parts.
 * DiscountRuleBean holds a count and a price with start and end times, UpdateTimeBean holds those
 * times, and HandoverBean holds two ShopBeanSwitch values. adList reuses WashResultBean for its
 * entries. No field has a setter, so each value keeps its default of null, 0 or false unless
 * something fills the object from outside.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class ShopBean {
    /**
     * No empty list is created by default, so getAdList returns null, not an empty list, when no
     * ads were filled in.
     */
    private List<WashResultBean> adList;
    private String address;
    private int advanceMerchant;
    private String city;
    private CreateTimeBean createTime;
    private ShopBean.DiscountRuleBean discountRule;
    private int employeeRole;
    private String exclusiveSaleQrCode;
    private ShopBean.HandoverBean handover;
    /**
     * The boolean getters here are named getHasRetailPoint and getRelationFactory, not with the
     * is-prefix that ShopBeanSwitch uses.
     */
    private boolean hasRetailPoint;
    private String no;
    private String phone;
    private String qrImg;
    private boolean relationFactory;
    private String serviceRegion;
    private String shopAvatar;
    private String shopName;
    private String shopPhone;
    private int shopType;
    private String shortName;
    /**
     * sourceType is a boxed Integer, unlike the other int codes, so it can be null; unboxing the
     * result of getSourceType into an int throws NullPointerException in that case.
     */
    private Integer sourceType;
    private String wifiName;
    private String wifiPwd;
    private int xyj_jd_discount;

    public List<WashResultBean> getAdList() {
        return adList;
    }

    public String getAddress() {
        return address;
    }

    public int getAdvanceMerchant() {
        return advanceMerchant;
    }

    public String getCity() {
        return city;
    }

    public CreateTimeBean getCreateTime() {
        return createTime;
    }

    public ShopBean.DiscountRuleBean getDiscountRule() {
        return discountRule;
    }

    public int getEmployeeRole() {
        return employeeRole;
    }

    public String getExclusiveSaleQrCode() {
        return exclusiveSaleQrCode;
    }

    public ShopBean.HandoverBean getHandover() {
        return handover;
    }

    public boolean getHasRetailPoint() {
        return hasRetailPoint;
    }

    public String getNo() {
        return no;
    }

    public String getPhone() {
        return phone;
    }

    public String getQrImg() {
        return qrImg;
    }

    public boolean getRelationFactory() {
        return relationFactory;
    }

    public String getServiceRegion() {
        return serviceRegion;
    }

    public String getShopAvatar() {
        return shopAvatar;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopPhone() {
        return shopPhone;
    }

    public int getShopType() {
        return shopType;
    }

    public String getShortName() {
        return shortName;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public String getWifiName() {
        return wifiName;
    }

    public String getWifiPwd() {
        return wifiPwd;
    }

    public int getXyj_jd_discount() {
        return xyj_jd_discount;
    }

    /**
     * A discount rule pairs an int count with a long price, bounded by startTime and endTime.
     * Either bound is null if it is absent.
     */
    public static class DiscountRuleBean {
        private int count;
        private ShopBean.UpdateTimeBean endTime;
        private long price;
        private ShopBean.UpdateTimeBean startTime;

        public int getCount() {
            return count;
        }

        public ShopBean.UpdateTimeBean getEndTime() {
            return endTime;
        }

        public long getPrice() {
            return price;
        }

        public ShopBean.UpdateTimeBean getStartTime() {
            return startTime;
        }
    }

    /**
     * Inside ShopBean the simple name UpdateTimeBean refers to this nested class, not to the
     * top-level UpdateTimeBean of the package. The discount times therefore use this version,
     * which, unlike the top-level one, does not implement Serializable.
     */
    public static class UpdateTimeBean {
        private long $date;

        public long get$date() {
            return $date;
        }
    }

    /**
     * Holds two ShopBeanSwitch values, atShop and onVisit, each carrying on and defaultX flags.
     */
    public static class HandoverBean {
        private ShopBeanSwitch atShop;
        private ShopBeanSwitch onVisit;

        public ShopBeanSwitch getAtShop() {
            return atShop;
        }

        public ShopBeanSwitch getOnVisit() {
            return onVisit;
        }
    }
}
