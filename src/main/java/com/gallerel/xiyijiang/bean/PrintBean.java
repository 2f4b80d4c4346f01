/*
 * Bundles what a print job needs: the order, the shop bean, and two member-card money values
 * already turned into strings. The four-argument constructor sets all of them. The two-argument
 * one leaves both money strings null until their setters run. There is no no-argument constructor,
 * so every PrintBean is built from an order and a shop argument, though either may be null.
 */
package com.gallerel.xiyijiang.bean;

public class PrintBean {
    private OrdersBean ordersBean;
    private ShopBean shopName;

    /**
     * Kept as a String, so the amount is formatted before the bean is built, and printing code
     * uses the text as given.
     */
    private String memberCardMoneyValue;

    private String memberSignCardMoneyValue;

    public void setOrdersBean(OrdersBean ordersBean) {
        this.ordersBean = ordersBean;
    }

    public void setShopName(ShopBean shopName) {
        this.shopName = shopName;
    }

    public String getMemberCardMoneyValue() {
        return memberCardMoneyValue;
    }

    public void setMemberCardMoneyValue(final String memberCardMoneyValue) {
        this.memberCardMoneyValue = memberCardMoneyValue;
    }

    public String getMemberSignCardMoneyValue() {
        return memberSignCardMoneyValue;
    }

    public void setMemberSignCardMoneyValue(final String memberSignCardMoneyValue) {
        this.memberSignCardMoneyValue = memberSignCardMoneyValue;
    }

    /**
     * Used when the member-card money lines are already known. All four fields are set at once.
     */
    public PrintBean(OrdersBean ordersBean, ShopBean shopName,
                     String memberCardMoneyValue,
                     String memberSignCardMoneyValue) {
        this.ordersBean = ordersBean;
        this.shopName = shopName;
        this.memberCardMoneyValue = memberCardMoneyValue;
        this.memberSignCardMoneyValue = memberSignCardMoneyValue;
    }

    /**
     * Sets only the order and shop. Both money getters return null until the matching setter is
     * called.
     */
    public PrintBean(OrdersBean ordersBean, ShopBean shopName) {
        this.ordersBean = ordersBean;
        this.shopName = shopName;
    }

    public OrdersBean getOrdersBean() {
        return ordersBean;
    }

    public ShopBean getShopName() {
        return shopName;
    }


}
