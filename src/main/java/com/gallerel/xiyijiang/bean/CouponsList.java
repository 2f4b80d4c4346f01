/*
 * Holds CouponsBean entries under the key coupons, not couponList.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class CouponsList {
    private List<CouponsBean> coupons;

    public List<CouponsBean> getCoupons() {
        return coupons;
    }
}
