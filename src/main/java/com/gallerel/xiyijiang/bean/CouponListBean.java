/*
 * Holds CouponsBean entries under couponList; CouponsListBean uses the same key for CouponBean.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class CouponListBean {
    private List<CouponsBean> couponList;

    public List<CouponsBean> getCouponList() {
        return couponList;
    }
}
