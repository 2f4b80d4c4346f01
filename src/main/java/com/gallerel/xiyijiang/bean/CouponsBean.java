/*
 * One coupon: id, name, description, type, discount, fee, start-use fee, count and limit, expiry
 * settings, start, end and create times, the services it applies to, card names, a map from card
 * names to lists, and a vipCardCoupon string. choose is the one field with a setter; everything
 * else is read-only.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;
import java.util.Map;

public class CouponsBean {
    private IdBean _id;
    private List<AvailableService> availableService;
    private List<String> cardName;
    private Map<String, List<String>> cardNameList;
    private boolean choose;
    private int count;
    private CreateTimeBean createTime;
    private String desc;
    /**
     * discount is a double here, while CancelDocInfo's coupon entries hold it as an int.
     */
    private double discount;
    private int effectiveDays;
    private int effectiveTime;
    /**
     * Start, end and create times are CreateTimeBean wrappers. The milliseconds come from
     * get$date() on each, which throws NullPointerException if the wrapper itself is null.
     */
    private CreateTimeBean endTime;
    private int expireType;
    private long fee;
    private int limitCount;
    private String name;
    private CreateTimeBean startTime;
    /**
     * A plain long that defaults to 0 when absent, unlike the nullable Long startUseFee in
     * CancelDocInfo.
     */
    private long startUseFee;
    private int type;
    private String vipCardCoupon;

    public IdBean get_id() {
        return _id;
    }

    public List<AvailableService> getAvailableService() {
        return availableService;
    }

    public List<String> getCardName() {
        return cardName;
    }

    public Map<String, List<String>> getCardNameList() {
        return cardNameList;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public int getCount() {
        return count;
    }

    public CreateTimeBean getCreateTime() {
        return createTime;
    }

    public String getDesc() {
        return desc;
    }

    public double getDiscount() {
        return discount;
    }

    public int getEffectiveDays() {
        return effectiveDays;
    }

    public int getEffectiveTime() {
        return effectiveTime;
    }

    public CreateTimeBean getEndTime() {
        return endTime;
    }

    public int getExpireType() {
        return expireType;
    }

    public long getFee() {
        return fee;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public String getName() {
        return name;
    }

    public CreateTimeBean getStartTime() {
        return startTime;
    }

    public long getStartUseFee() {
        return startUseFee;
    }

    public int getType() {
        return type;
    }

    public String getVipCardCoupon() {
        return vipCardCoupon;
    }
}
