/*
 * Holds two payment status values, an internal int and a third-party string. Since there are no
 * setters, only deserialization or reflection fills them.
 */
package com.gallerel.xiyijiang.bean;

public class PayFlagBean {

    private int tradeStatus;
    private String thirdTradeStatus;//第三方交易状态

    public int getTradeStatus() {
        return tradeStatus;
    }

    public String getThirdTradeStatus() {
        return thirdTradeStatus;
    }
}
