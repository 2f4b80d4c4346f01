/*
 * Read-only Serializable record of one sent message log entry: recipient mobile, content, type and
 * state codes, timing strings, and order and merchant references. The class has getters only, no
 * setters and no constructor arguments, so its private fields can be filled only reflectively, for
 * example by a JSON mapper. Until then every String reads null, every int reads 0 and isWxMsg
 * reads false.
 */
package com.gallerel.xiyijiang.bean.response;

import java.io.Serializable;

public class MessageLogBean implements Serializable {

    private String _id;
    private String mobile;
    private int type;
    private String content;
    private String smsNo;
    /**
     * Year, month and the three time fields below are kept as raw strings; nothing here parses
     * them or does date arithmetic.
     */
    private String year;
    private String month;
    private String merchantId;
    private int bizType;
    private String pMid;
    private int smsChannelType;
    private String orderNo;
    private boolean isWxMsg;
    private String state;
    private String sendTime;
    private String stateTime;
    private String createTime;

    public String get_id() {
        return _id;
    }

    public String getMobile() {
        return mobile;
    }

    public int getType() {
        return type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public String getSmsNo() {
        return smsNo;
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public int getBizType() {
        return bizType;
    }

    public String getpMid() {
        return pMid;
    }

    public int getSmsChannelType() {
        return smsChannelType;
    }

    public String getOrderNo() {
        return orderNo;
    }

    /**
     * Returns the primitive flag, so an entry whose data never set it reads as false.
     */
    public boolean getIsWxMsg() {
        return isWxMsg;
    }

    public String getState() {
        return state;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getStateTime() {
        return stateTime;
    }
}
