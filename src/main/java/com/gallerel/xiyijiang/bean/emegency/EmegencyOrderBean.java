/*
 * Read-only snapshot of one order: its customer, clothes, the workers that billed and settled it,
 * card and coupon discounts, fees, payment state, pickup and delivery details and WeChat info.
 * Every field is private with only a getter, so values come from reflection, such as a JSON
 * converter matching keys to field names. The getters return the bean's own lists and arrays, not
 * copies.
 */
package com.gallerel.xiyijiang.bean.emegency;

import com.gallerel.xiyijiang.bean.OrdersBean;
import com.gallerel.xiyijiang.bean.WxInfoBean;
import java.util.List;

public class EmegencyOrderBean {
    /**
     * The getter is getCReceivedTime with a capital C, but a converter matching by field name
     * still needs the key cReceivedTime.
     */
    private String cReceivedTime;
    private String _id;
    private String address;
    private String billingNote;
    /**
     * billingWorker and settlementWorker are separate EmegencyWorkerBean objects, and either stays
     * null unless set.
     */
    private EmegencyWorkerBean billingWorker;
    /**
     * This list, cardNames and couponNames are each null unless set, so check before iterating.
     */
    private List<Double> cardDiscount;
    private String cardName;
    private List<String> cardNames;
    private int cardSubCount;
    private int cardType;
    private List<EmegencyClotheBean> clothes;
    private String contact;
    private List<String> couponNames;
    /**
     * Times come in two forms: createTime, payTime, receiveClothesTime and cReceivedTime are
     * Strings, while orderStartTime and orderEndTime are longs, so compare or format them
     * accordingly.
     */
    private String createTime;
    private String currentPlace;
    private int deliverType;
    /**
     * The money fields (discountMoney, divFee, onAccountFee, the onVisitFee group, price, realFee,
     * payedFee, unPayedFee, urgentFee) are primitive longs, so a missing value reads as 0 and
     * cannot be told apart from a real zero.
     */
    private long discountMoney;
    private String discountName;
    private long divFee;
    private String freeDesc;
    private String gatherNote;
    private String getCode;
    /**
     * Field and getter keep the is prefix, so a converter matching by field name expects the key
     * isShowWxQr.
     */
    private boolean isShowWxQr;
    private String noticeLight;
    private String noticeMode;
    private long onAccountFee;
    private long onVisitFee;
    private long onVisitFeeBackSum;
    private long onVisitFeeBak;
    private long orderEndTime;
    private int orderMark;
    private long orderNo;
    private String orderNote;
    private long orderStartTime;
    private int overTime;
    private int pathFlag;
    private int payFlag;
    private String payTime;
    private int payType;
    /**
     * A primitive array whose length is not fixed here; getPayWays hands out this same array, so
     * writing into it changes the order.
     */
    private boolean[] payWays;
    private long payedFee;
    private String phone;
    /**
     * No length is enforced on pickupTimeRange or sendExpressTimeRange, so check the length before
     * reading an index.
     */
    private String[] pickupTimeRange;
    private int pickupWay;
    private String pointName;
    private boolean pointOrder;
    private int pointStatus;
    private long price;
    private long realFee;
    private String receiveClothesTime;
    private String[] sendExpressTimeRange;
    /**
     * Reuses the nested SendInfo type of OrdersBean rather than a type of its own.
     */
    private OrdersBean.SendInfo sendInfo;
    private EmegencyWorkerBean settlementWorker;
    private int settlingMethod;
    private int status;
    private int subCashType;
    /**
     * The underscore names stay as they are in fields and getters (getThird_config and so on), so
     * keys must match them exactly for name-based conversion.
     */
    private boolean third_config;
    private String third_product_name;
    /**
     * Boxed, unlike the other amounts: getThird_product_real_amount returns null when unset, and
     * unboxing it to long then throws NullPointerException.
     */
    private Long third_product_real_amount;
    private long unPayedFee;
    private String uniqueCode;
    private boolean urgent;
    private long urgentFee;
    private int usedClothesPay;
    private boolean visitFeeModify;
    private int writeOffPayType;
    /**
     * WxInfoBean is Serializable but this class is not, so only the wxInfo part can be put into an
     * Intent as a Serializable extra.
     */
    private WxInfoBean wxInfo;
    private String wxQr;

    public String getCReceivedTime() {
        return cReceivedTime;
    }

    public String get_id() {
        return _id;
    }

    public String getAddress() {
        return address;
    }

    public String getBillingNote() {
        return billingNote;
    }

    public EmegencyWorkerBean getBillingWorker() {
        return billingWorker;
    }

    public List<Double> getCardDiscount() {
        return cardDiscount;
    }

    public String getCardName() {
        return cardName;
    }

    public List<String> getCardNames() {
        return cardNames;
    }

    public int getCardSubCount() {
        return cardSubCount;
    }

    public int getCardType() {
        return cardType;
    }

    public List<EmegencyClotheBean> getClothes() {
        return clothes;
    }

    public String getContact() {
        return contact;
    }

    public List<String> getCouponNames() {
        return couponNames;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCurrentPlace() {
        return currentPlace;
    }

    public int getDeliverType() {
        return deliverType;
    }

    public long getDiscountMoney() {
        return discountMoney;
    }

    public String getDiscountName() {
        return discountName;
    }

    public long getDivFee() {
        return divFee;
    }

    public String getFreeDesc() {
        return freeDesc;
    }

    public String getGatherNote() {
        return gatherNote;
    }

    public String getGetCode() {
        return getCode;
    }

    public boolean getIsShowWxQr() {
        return isShowWxQr;
    }

    public String getNoticeLight() {
        return noticeLight;
    }

    public String getNoticeMode() {
        return noticeMode;
    }

    public long getOnAccountFee() {
        return onAccountFee;
    }

    public long getOnVisitFee() {
        return onVisitFee;
    }

    public long getOnVisitFeeBackSum() {
        return onVisitFeeBackSum;
    }

    public long getOnVisitFeeBak() {
        return onVisitFeeBak;
    }

    public long getOrderEndTime() {
        return orderEndTime;
    }

    public int getOrderMark() {
        return orderMark;
    }

    public long getOrderNo() {
        return orderNo;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public long getOrderStartTime() {
        return orderStartTime;
    }

    public int getOverTime() {
        return overTime;
    }

    public int getPathFlag() {
        return pathFlag;
    }

    public int getPayFlag() {
        return payFlag;
    }

    public String getPayTime() {
        return payTime;
    }

    public int getPayType() {
        return payType;
    }

    public boolean[] getPayWays() {
        return payWays;
    }

    public long getPayedFee() {
        return payedFee;
    }

    public String getPhone() {
        return phone;
    }

    public String[] getPickupTimeRange() {
        return pickupTimeRange;
    }

    public int getPickupWay() {
        return pickupWay;
    }

    public String getPointName() {
        return pointName;
    }

    public boolean isPointOrder() {
        return pointOrder;
    }

    public int getPointStatus() {
        return pointStatus;
    }

    public long getPrice() {
        return price;
    }

    public long getRealFee() {
        return realFee;
    }

    public String getReceiveClothesTime() {
        return receiveClothesTime;
    }

    public String[] getSendExpressTimeRange() {
        return sendExpressTimeRange;
    }

    public OrdersBean.SendInfo getSendInfo() {
        return sendInfo;
    }

    public EmegencyWorkerBean getSettlementWorker() {
        return settlementWorker;
    }

    public int getSettlingMethod() {
        return settlingMethod;
    }

    public int getStatus() {
        return status;
    }

    public int getSubCashType() {
        return subCashType;
    }

    public boolean getThird_config() {
        return third_config;
    }

    public String getThird_product_name() {
        return third_product_name;
    }

    public Long getThird_product_real_amount() {
        return third_product_real_amount;
    }

    public long getUnPayedFee() {
        return unPayedFee;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public long getUrgentFee() {
        return urgentFee;
    }

    public int getUsedClothesPay() {
        return usedClothesPay;
    }

    public boolean isVisitFeeModify() {
        return visitFeeModify;
    }

    public int getWriteOffPayType() {
        return writeOffPayType;
    }

    public WxInfoBean getWxInfo() {
        return wxInfo;
    }

    public String getWxQr() {
        return wxQr;
    }
}
