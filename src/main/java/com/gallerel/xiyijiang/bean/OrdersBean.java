/*
 * Describes one order as loaded: ids as IdBean objects, money amounts as long, times as
 * CreateTimeBean, customer and address text, clothes and image lists, and payment, card and coupon
 * details, plus the nested SendInfo address block and the Btn display flag. Almost every member is
 * a plain getter over a field that no constructor writes. A few setters let code patch status, pay
 * flags, fees, contact details and ids on a loaded order. getOriginalMid is the one derived value:
 * it takes a Context so it can fall back to a stored preference when the order has no originalMid.
 */
package com.gallerel.xiyijiang.bean;

import android.content.Context;
import android.text.TextUtils;
import com.gallerel.xiyijiang.bean.request.PinCardIidBean;
import com.gallerel.xiyijiang.utils.SPUtils;
import java.io.Serializable;
import java.util.List;

/**
 * Serializable, as are SendInfo and Btn; writing an order this way also needs every non-null field
 * value, such as the CreateTimeBean and WorkerBean objects, to be serializable.
 */
public class OrdersBean implements Serializable {
    /**
     * A CReceivedTimeBean read through getCReceivedTime, while preCReceivedTime below is a
     * CreateTimeBean; neither has a setter.
     */
    private CReceivedTimeBean cReceivedTime;
    /**
     * The order's id object; set_id replaces it, and a raw string has to be wrapped as new
     * IdBean(id) first.
     */
    private IdBean _id;
    private String aboutClothesNum;
    private String address;
    /**
     * autograph and clothesImg are both FlawImgBwan lists; only clothesImg can be replaced,
     * through setClothesImg.
     */
    private List<FlawImgBwan> autograph;
    private int billingMode;
    private String billingNote;
    /**
     * billingWorker and settlementWorker are separate WorkerBean objects, each null when never
     * set.
     */
    private WorkerBean billingWorker;
    /**
     * Null when never set, so check getBtn before reading its waybill-query flag.
     */
    private Btn btn;
    /**
     * A list of boxed Doubles; an element can be null, and unboxing a null element throws
     * NullPointerException.
     */
    private List<Double> cardDiscount;
    private IdBean cardId;
    private String cardName;
    private List<String> cardNames;
    /**
     * cardRealPayFee is the only card amount with a setter; cardSubMoney, cardSubCount and
     * cardType stay as loaded.
     */
    private long cardRealPayFee;
    private int cardSubCount;
    private long cardSubMoney;
    private int cardType;
    private long cashNeedPayFee;
    private String city;
    /**
     * Returned as the same list object, so a caller's changes to it show on this order.
     */
    private List<ClothesBean> clothes;
    private List<FlawImgBwan> clothesImg;
    private int codeOnVisitSmsFlag;
    private int compensateCount;
    private String compensateDesc;
    private long compensateFee;
    private int compensateType;
    private String contact;
    private long couponDiscountMoney;
    private IdBean couponId;
    /**
     * Like cardName and cardNames, couponName and couponNames are stored apart; nothing here keeps
     * the single name in step with the list.
     */
    private String couponName;
    private List<String> couponNames;
    private int createSmsFlag;
    private CreateTimeBean createTime;
    private String currentPlace;
    private int deliverType;
    private String desc;
    private long discountMoney;
    private String discountName;
    private String district;
    private long divFee;
    /**
     * finishTime, fixImgTime, orderStartTime, orderEndTime, payTime and receiveClothesTime are
     * read-only CreateTimeBean values, each null when never set; only createTime has a setter.
     */
    private CreateTimeBean finishTime;
    private CreateTimeBean fixImgTime;
    private int fixing;
    private String freeDesc;
    private String gatherNote;
    private String getCode;
    private long givefee;
    private int isFile;
    /**
     * Because the field is named isShowWxQr, its getter keeps the prefix and is called
     * getIsShowWxQr.
     */
    private boolean isShowWxQr;
    private String noticeLight;
    private String noticeMode;
    private long onAccountFee;
    private long onVisitFee;
    private long onVisitFeeBackSum;
    private long onVisitFeeBak;
    private CreateTimeBean orderEndTime;
    private int orderMark;
    /**
     * A long, separate from the IdBean _id and the uniqueCode string; none of the three is derived
     * from another here.
     */
    private long orderNo;
    private String orderNote;
    private CreateTimeBean orderStartTime;
    /**
     * Has no plain getter; it is read through getOriginalMid(Context), which substitutes a stored
     * value when this one is null or empty.
     */
    private String originalMid;
    private String originalShortName;
    private int overTime;
    private int overTimeOrderTips;
    private int pathFlag;
    private int payFlag;
    private CreateTimeBean payTime;
    private int payType;
    /**
     * A primitive boolean array; getPayWays hands back the array itself, so writes to it change
     * this order.
     */
    private boolean[] payWays;
    private int paydUrgentFee;
    /**
     * payedFee and unPayedFee are stored apart; nothing here keeps their sum equal to price or
     * realFee.
     */
    private long payedFee;
    private String phone;
    /**
     * Null when never set; the getter returns the array itself, as the getters for
     * sendExpressTimeRange and waybillNo do.
     */
    private String[] pickupTimeRange;
    /**
     * A boxed Integer, so it stays null when never set; unboxing getPickupWay() into an int then
     * throws NullPointerException.
     */
    private Integer pickupWay;
    /**
     * Its type comes from the bean.request package, so this field has the same shape as that
     * request object.
     */
    private PinCardIidBean pinCardId;
    private String pointName;
    private boolean pointOrder;
    private int pointStatus;
    private CreateTimeBean preCReceivedTime;
    private long price;
    private String province;
    private String qrCode;
    private long realFee;
    private CreateTimeBean receiveClothesTime;
    private int rechargeCount;
    private int rechargeType;
    private String recordClothesCount;
    private IdBean ruleId;
    private String[] sendExpressTimeRange;
    private SendInfo sendInfo;
    private String sendMsgMode;
    private int sendStatus;
    private WorkerBean settlementWorker;
    private int settlingMethod;
    private String shopName;
    private boolean showPayUrl;
    private boolean signPart;
    private int status;
    /**
     * A list of boxed Integers kept apart from status; setStatus does not append to it.
     */
    private List<Integer> statusLog;
    private int subCashType;
    /**
     * A primitive boolean, false when never set, read through getThird_config.
     */
    private boolean third_config;
    private String third_product_name;
    /**
     * A boxed Long, so unlike the primitive long amounts it can be null, and unboxing a null value
     * throws NullPointerException.
     */
    private Long third_product_real_amount;
    private TmpPayResultBean tmpPayResult;
    /**
     * Returned as the same list object, or null when never set.
     */
    private List<TransactionIdBean> tradeNoArr;
    private int type;
    private long unPayedFee;
    private String uniqueCode;
    /**
     * The urgent flag, the long urgentFee and the int paydUrgentFee are separate fields; nothing
     * here derives one from another.
     */
    private boolean urgent;
    private long urgentFee;
    private int usedClothesPay;
    private IdBean userId;
    private boolean visitFeeModify;
    private boolean washPart;
    private List<String> washingMarks;
    private String[] waybillNo;
    private int writeOffPayType;
    private boolean wxMsgHasBinded;
    private String wxQr;

    /**
     * The member's merchant id sent as originalMid. An order without one belongs to this shop's
     * parent merchant, the pMid stored at login.
     */
    public String getOriginalMid(Context context) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one triggers the fallback.
        if (TextUtils.isEmpty(originalMid)) {
            // The result is not stored back into originalMid, so every call looks the key up again
            // and the field stays empty.
            return (String) SPUtils.get(context, "pMid", "");
        }
        return originalMid;
    }

    public CReceivedTimeBean getCReceivedTime() {
        return cReceivedTime;
    }

    public IdBean get_id() {
        return _id;
    }

    public void set_id(IdBean _id) {
        this._id = _id;
    }

    public String getAboutClothesNum() {
        return aboutClothesNum;
    }

    public String getAddress() {
        return address;
    }

    public List<FlawImgBwan> getAutograph() {
        return autograph;
    }

    public int getBillingMode() {
        return billingMode;
    }

    public String getBillingNote() {
        return billingNote;
    }

    public WorkerBean getBillingWorker() {
        return billingWorker;
    }

    public Btn getBtn() {
        return btn;
    }

    public List<Double> getCardDiscount() {
        return cardDiscount;
    }

    public IdBean getCardId() {
        return cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public List<String> getCardNames() {
        return cardNames;
    }

    public long getCardRealPayFee() {
        return cardRealPayFee;
    }

    /**
     * Overwrites this amount only; the other card fields and the order totals are not recomputed.
     */
    public void setCardRealPayFee(long cardRealPayFee) {
        this.cardRealPayFee = cardRealPayFee;
    }

    public int getCardSubCount() {
        return cardSubCount;
    }

    public long getCardSubMoney() {
        return cardSubMoney;
    }

    public int getCardType() {
        return cardType;
    }

    public long getCashNeedPayFee() {
        return cashNeedPayFee;
    }

    public String getCity() {
        return city;
    }

    public List<ClothesBean> getClothes() {
        return clothes;
    }

    public List<FlawImgBwan> getClothesImg() {
        return clothesImg;
    }

    public void setClothesImg(List<FlawImgBwan> clothesImg) {
        this.clothesImg = clothesImg;
    }

    public int getCodeOnVisitSmsFlag() {
        return codeOnVisitSmsFlag;
    }

    public int getCompensateCount() {
        return compensateCount;
    }

    public String getCompensateDesc() {
        return compensateDesc;
    }

    public long getCompensateFee() {
        return compensateFee;
    }

    public int getCompensateType() {
        return compensateType;
    }

    public String getContact() {
        return contact;
    }

    /**
     * Sets contact only; phone has its own setter and is left as it was.
     */
    public void setContact(String contact) {
        this.contact = contact;
    }

    public long getCouponDiscountMoney() {
        return couponDiscountMoney;
    }

    public IdBean getCouponId() {
        return couponId;
    }

    public String getCouponName() {
        return couponName;
    }

    public List<String> getCouponNames() {
        return couponNames;
    }

    public int getCreateSmsFlag() {
        return createSmsFlag;
    }

    public CreateTimeBean getCreateTime() {
        return createTime;
    }

    public void setCreateTime(CreateTimeBean createTime) {
        this.createTime = createTime;
    }

    public String getCurrentPlace() {
        return currentPlace;
    }

    public int getDeliverType() {
        return deliverType;
    }

    public void setDeliverType(int deliverType) {
        this.deliverType = deliverType;
    }

    public String getDesc() {
        return desc;
    }

    public long getDiscountMoney() {
        return discountMoney;
    }

    public String getDiscountName() {
        return discountName;
    }

    public String getDistrict() {
        return district;
    }

    public long getDivFee() {
        return divFee;
    }

    public CreateTimeBean getFinishTime() {
        return finishTime;
    }

    public CreateTimeBean getFixImgTime() {
        return fixImgTime;
    }

    public int getFixing() {
        return fixing;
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

    public long getGivefee() {
        return givefee;
    }

    public int getIsFile() {
        return isFile;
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

    /**
     * onVisitFee and onVisitFeeBak are independent fields; setting one never changes the other.
     */
    public void setOnVisitFee(long onVisitFee) {
        this.onVisitFee = onVisitFee;
    }

    public long getOnVisitFeeBackSum() {
        return onVisitFeeBackSum;
    }

    public long getOnVisitFeeBak() {
        return onVisitFeeBak;
    }

    public void setOnVisitFeeBak(long onVisitFeeBak) {
        this.onVisitFeeBak = onVisitFeeBak;
    }

    public CreateTimeBean getOrderEndTime() {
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

    public CreateTimeBean getOrderStartTime() {
        return orderStartTime;
    }

    /**
     * Setting null or "" makes getOriginalMid fall back to the stored pMid again on its next call.
     */
    public void setOriginalMid(String originalMid) {
        this.originalMid = originalMid;
    }

    public String getOriginalShortName() {
        return originalShortName;
    }

    public int getOverTime() {
        return overTime;
    }

    public int getOverTimeOrderTips() {
        return overTimeOrderTips;
    }

    public int getPathFlag() {
        return pathFlag;
    }

    public int getPayFlag() {
        return payFlag;
    }

    /**
     * Overwrites the flag only; payTime, payType and the paid and unpaid amounts keep their loaded
     * values.
     */
    public void setPayFlag(int payFlag) {
        this.payFlag = payFlag;
    }

    public CreateTimeBean getPayTime() {
        return payTime;
    }

    public int getPayType() {
        return payType;
    }

    public boolean[] getPayWays() {
        return payWays;
    }

    public int getPaydUrgentFee() {
        return paydUrgentFee;
    }

    public long getPayedFee() {
        return payedFee;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String[] getPickupTimeRange() {
        return pickupTimeRange;
    }

    public Integer getPickupWay() {
        return pickupWay;
    }

    public PinCardIidBean getPinCardId() {
        return pinCardId;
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

    public CreateTimeBean getPreCReceivedTime() {
        return preCReceivedTime;
    }

    public long getPrice() {
        return price;
    }

    public String getProvince() {
        return province;
    }

    public String getQrCode() {
        return qrCode;
    }

    public long getRealFee() {
        return realFee;
    }

    public CreateTimeBean getReceiveClothesTime() {
        return receiveClothesTime;
    }

    public int getRechargeCount() {
        return rechargeCount;
    }

    public int getRechargeType() {
        return rechargeType;
    }

    public String getRecordClothesCount() {
        return recordClothesCount;
    }

    public IdBean getRuleId() {
        return ruleId;
    }

    public String[] getSendExpressTimeRange() {
        return sendExpressTimeRange;
    }

    public SendInfo getSendInfo() {
        return sendInfo;
    }

    public String getSendMsgMode() {
        return sendMsgMode;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public WorkerBean getSettlementWorker() {
        return settlementWorker;
    }

    public int getSettlingMethod() {
        return settlingMethod;
    }

    public void setSettlingMethod(int settlingMethod) {
        this.settlingMethod = settlingMethod;
    }

    public String getShopName() {
        return shopName;
    }

    public boolean isShowPayUrl() {
        return showPayUrl;
    }

    public boolean isSignPart() {
        return signPart;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Changes only this in-memory order; statusLog and the time fields are left as they were.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public List<Integer> getStatusLog() {
        return statusLog;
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

    public TmpPayResultBean getTmpPayResult() {
        return tmpPayResult;
    }

    public List<TransactionIdBean> getTradeNoArr() {
        return tradeNoArr;
    }

    public int getType() {
        return type;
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

    public IdBean getUserId() {
        return userId;
    }

    public void setUserId(IdBean userId) {
        this.userId = userId;
    }

    public boolean isVisitFeeModify() {
        return visitFeeModify;
    }

    public boolean isWashPart() {
        return washPart;
    }

    public List<String> getWashingMarks() {
        return washingMarks;
    }

    public String[] getWaybillNo() {
        return waybillNo;
    }

    public int getWriteOffPayType() {
        return writeOffPayType;
    }

    public boolean getWxMsgHasBinded() {
        return wxMsgHasBinded;
    }

    public String getWxQr() {
        return wxQr;
    }

    /**
     * A second address block beside the order's own province, city, district and address fields,
     * with its own time_str, desc and sendAddress text; getSendInfo returns null when it was never
     * set.
     */
    public static class SendInfo implements Serializable {
        private String address;
        private String city;
        private String district;
        private String province;
        private String time_str;
        private String desc;
        private String sendAddress;

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
        }

        public String getDistrict() {
            return district;
        }

        public String getProvince() {
            return province;
        }

        public String getTime_str() {
            return time_str;
        }

        public String getDesc() {
            return desc;
        }

        public String getSendAddress() {
            return sendAddress;
        }
    }

    /**
     * Holds only show_express_waybill_query, which is false when never set.
     */
    public static class Btn implements Serializable {
        private boolean show_express_waybill_query;

        public boolean isShow_express_waybill_query() {
            return show_express_waybill_query;
        }
    }
}
