/*
 * Holds CouponBean entries under couponList, the key that CouponListBean uses for CouponsBean.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class CouponsListBean {
    private List<CouponBean> couponList;

    public List<CouponBean> getCouponList() {
        return couponList;
    }
}
