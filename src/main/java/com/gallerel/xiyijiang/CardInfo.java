package com.gallerel.xiyijiang;

import java.util.List;

/**
 * One group of a member card's coupons with the same name: how many there are and their ids.
 */
public class CardInfo {

    private String name;
    private int num;
    private List<String> vipCardCouponIdList;

    public CardInfo(String name, int num, List<String> vipCardCouponIdList) {
        this.name = name;
        this.num = num;
        this.vipCardCouponIdList = vipCardCouponIdList;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public List<String> getVipCardCouponIdList() {
        return vipCardCouponIdList;
    }

    public void setVipCardCouponIdList(List<String> vipCardCouponIdList) {
        this.vipCardCouponIdList = vipCardCouponIdList;
    }
}
