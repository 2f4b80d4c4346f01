/*
 * Describes one member: ids as IdBean objects, contact and address text, long money amounts, group
 * and WeChat binding state, times as CreateTimeBean, and a nested MemberCount with current and
 * past order and clothes counts. Most fields are read-only. Setters exist for the ids, balance,
 * debtFee, defaultGroupType, fixedPhone, isBindWx, memberNum, name, openid, originalShopName,
 * path, phone, type and wxInfo, so code can patch a loaded member or build one. Java serialization
 * of a member also needs each non-null field value to be serializable.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

public class MemberBean implements Serializable {
    private IdBean _id;
    private String address;
    private String allAddress;
    private int annualcard;
    /**
     * balance, creditLine and debtFee are long amounts; only balance and debtFee have setters, so
     * creditLine stays as loaded.
     */
    private long balance;
    private String bindWechatImgParam;
    private String birth;
    private CreateTimeBean createTime;
    private long creditLine;
    private long debtFee;
    private int defaultGroupType;
    /**
     * fixPhone and fixedPhone are two separate fields; only fixedPhone has a setter, so
     * setFixedPhone leaves getFixPhone unchanged.
     */
    private String fixPhone;
    private String fixedPhone;
    private String groupName;
    private int hkMember;
    private CreateTimeBean importTime;
    /**
     * An int flag with a setter rather than a boolean; it reads 0 when never set.
     */
    private int isBindWx;
    private int lastCalcScore;
    /**
     * Null when never set, so callers check it before reading any of the counts.
     */
    private MemberCount memberCount;
    private String memberNum;
    private IdBean merchantId;
    private String name;
    private String note;
    private String openid;
    private String originalShopName;
    /**
     * Read through getpMid with a lowercase p, and it has no setter.
     */
    private IdBean pMid;
    private int path;
    private String phone;
    private PwdInfo pwdInfo;
    private int sex;
    private int type;
    private IdBean userId;
    private WxInfoBean wxInfo;

    public IdBean get_id() {
        return _id;
    }

    /**
     * Takes an IdBean, as setMerchantId and setUserId do; a raw id string has to be wrapped as new
     * IdBean(id) first.
     */
    public void set_id(IdBean _id) {
        this._id = _id;
    }

    public String getAddress() {
        return address;
    }

    public String getAllAddress() {
        return allAddress;
    }

    public int getAnnualcard() {
        return annualcard;
    }

    public long getBalance() {
        return balance;
    }

    /**
     * Replaces the stored amount outright; nothing here adds to the old value or checks its range.
     */
    public void setBalance(long balance) {
        this.balance = balance;
    }

    public String getBindWechatImgParam() {
        return bindWechatImgParam;
    }

    public String getBirth() {
        return birth;
    }

    public CreateTimeBean getCreateTime() {
        return createTime;
    }

    public long getCreditLine() {
        return creditLine;
    }

    public long getDebtFee() {
        return debtFee;
    }

    public void setDebtFee(long debtFee) {
        this.debtFee = debtFee;
    }

    public int getDefaultGroupType() {
        return defaultGroupType;
    }

    public void setDefaultGroupType(int defaultGroupType) {
        this.defaultGroupType = defaultGroupType;
    }

    public String getFixPhone() {
        return fixPhone;
    }

    public String getFixedPhone() {
        return fixedPhone;
    }

    public void setFixedPhone(String fixedPhone) {
        this.fixedPhone = fixedPhone;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getHkMember() {
        return hkMember;
    }

    public CreateTimeBean getImportTime() {
        return importTime;
    }

    public int getIsBindWx() {
        return isBindWx;
    }

    public void setIsBindWx(int isBindWx) {
        this.isBindWx = isBindWx;
    }

    public int getLastCalcScore() {
        return lastCalcScore;
    }

    public MemberCount getMemberCount() {
        return memberCount;
    }

    public String getMemberNum() {
        return memberNum;
    }

    public void setMemberNum(String memberNum) {
        this.memberNum = memberNum;
    }

    public IdBean getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(IdBean merchantId) {
        this.merchantId = merchantId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getOriginalShopName() {
        return originalShopName;
    }

    public void setOriginalShopName(String originalShopName) {
        this.originalShopName = originalShopName;
    }

    public IdBean getpMid() {
        return pMid;
    }

    public int getPath() {
        return path;
    }

    public void setPath(int path) {
        this.path = path;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public PwdInfo getPwdInfo() {
        return pwdInfo;
    }

    public int getSex() {
        return sex;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public IdBean getUserId() {
        return userId;
    }

    public void setUserId(IdBean userId) {
        this.userId = userId;
    }

    public WxInfoBean getWxInfo() {
        return wxInfo;
    }

    public void setWxInfo(WxInfoBean wxInfo) {
        this.wxInfo = wxInfo;
    }

    /**
     * Current and past counts are kept as separate ints; nothing here sums clothesCount with
     * pastClothesCount or orderCount with pastOrderCount.
     */
    public static class MemberCount implements Serializable {
        private int clothesCount;
        private int pastClothesCount;
        private int orderCount;
        private int pastOrderCount;

        public int getClothesCount() {
            return clothesCount;
        }

        public int getPastClothesCount() {
            return pastClothesCount;
        }

        public int getOrderCount() {
            return orderCount;
        }

        public int getPastOrderCount() {
            return pastOrderCount;
        }
    }
}
