/*
 * One order's circulation entry: id, creation time as a string, current place, getCode value,
 * order number, phone, point name, status, unique code, and its garments, each with a hanger code
 * and type, region and status.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class CirculationBean {
    private String _id;
    /**
     * ClothesBean here is the nested CirculationBean.ClothesBean, which shadows any top-level
     * class of that name in this package. Moving the list's type out of this class would change
     * which class is used.
     */
    private List<ClothesBean> clothes;
    private String createTime;
    private String currentPlace;
    private String getCode;
    /**
     * The only field with a setter: a flag that starts false.
     */
    private boolean ischeck;
    private long orderNo;
    private String phone;
    private String pointName;
    private int status;
    private String uniqueCode;

    public String get_id() {
        return _id;
    }

    public List<ClothesBean> getClothes() {
        return clothes;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCurrentPlace() {
        return currentPlace;
    }

    public String getGetCode() {
        return getCode;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public long getOrderNo() {
        return orderNo;
    }

    public String getPhone() {
        return phone;
    }

    public String getPointName() {
        return pointName;
    }

    public int getStatus() {
        return status;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public static class ClothesBean {
        private String hangerCode;
        private int hangerType;
        private String region;
        private int status;

        public String getHangerCode() {
            return hangerCode;
        }

        public int getHangerType() {
            return hangerType;
        }

        public String getRegion() {
            return region;
        }

        public int getStatus() {
            return status;
        }
    }
}
