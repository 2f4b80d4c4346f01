/*
 * Models a coupon record as a serializable bean, with several identifiers and times wrapped in
 * small objects that each hold one $oid or $date string. isCheck and selectCount start at false
 * and 0 on every new instance. equals compares two coupons only by the $oid inside their couponId,
 * so list contains and remove match any coupon that shares that string.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;
import java.util.List;

public class CouponBean implements Serializable {
    private String name;
    private int fee;
    private int type;
    private int status;
    private int startUseFee;
    private String serviceName;
    private String cleanName;
    private int count;
    /**
     * The value is wrapped in EndTimeEntity rather than held as a String, so reading it takes
     * getEndTime().get$date(), and the wrapper itself is null until it is set.
     */
    private EndTimeEntity endTime;
    private _idEntity _id;
    private ActivityIdEntity activityId;
    private MerchantIdEntity merchantId;
    private CreateTimeEntity createTime;
    private String desc;
    /**
     * Each element is a separate wrapper holding one $oid string. The list is stored as given by
     * setCardId.
     */
    private List<CardIdEntity> cardId;
    private UserIdEntity userId;
    private CouponIdEntity couponId;
    /**
     * The accessor pair isCheck/setCheck makes bean introspection see a property named check.
     * equals ignores this field.
     */
    private boolean isCheck = false;

    public int getStartUseFee() {
        return startUseFee;
    }

    public void setStartUseFee(int startUseFee) {
        this.startUseFee = startUseFee;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }


    /**
     * Starts at 0 on each instance and changes only through setSelectCount; equals never reads it.
     */
    private int selectCount = 0;

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public void setCouponId(CouponIdEntity couponId) {
        this.couponId = couponId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setUserId(UserIdEntity userId) {
        this.userId = userId;
    }

    public void setCleanName(String cleanName) {
        this.cleanName = cleanName;
    }

    public void setActivityId(ActivityIdEntity activityId) {
        this.activityId = activityId;
    }

    public void setMerchantId(MerchantIdEntity merchantId) {
        this.merchantId = merchantId;
    }

    public void setCreateTime(CreateTimeEntity createTime) {
        this.createTime = createTime;
    }

    public void setCardId(List<CardIdEntity> cardId) {
        this.cardId = cardId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void set_id(_idEntity _id) {
        this._id = _id;
    }

    public void setEndTime(EndTimeEntity endTime) {
        this.endTime = endTime;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFee() {
        return fee;
    }

    public CouponIdEntity getCouponId() {
        return couponId;
    }

    public int getType() {
        return type;
    }

    public String getServiceName() {
        return serviceName;
    }

    public UserIdEntity getUserId() {
        return userId;
    }

    public String getCleanName() {
        return cleanName;
    }

    public ActivityIdEntity getActivityId() {
        return activityId;
    }

    public MerchantIdEntity getMerchantId() {
        return merchantId;
    }

    public CreateTimeEntity getCreateTime() {
        return createTime;
    }

    public List<CardIdEntity> getCardId() {
        return cardId;
    }

    public String getName() {
        return name;
    }

    public _idEntity get_id() {
        return _id;
    }

    public EndTimeEntity getEndTime() {
        return endTime;
    }

    public String getDesc() {
        return desc;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Casts obj straight to CouponBean, so an argument of another type throws ClassCastException.
     * Only the couponId $oid strings are compared; for example, two coupons whose $oid is "c1" are
     * equal even if their fee or status differ.
     */
    @Override
    public boolean equals(Object obj) {
        CouponBean couponBean = (CouponBean) obj;
        // Reads the argument's id string first. A null couponId on either side throws a
        // NullPointerException instead of returning false.
        String tempId = couponBean.getCouponId().get$oid();
        // String.equals is called on this side, so a null $oid here throws, while a null tempId
        // just gives false.
        return this.getCouponId().get$oid().equals(tempId);
    }

    /**
     * The entity classes are inner (non-static) and Serializable. Creating one needs an
     * enclosing CouponBean, which Java serialization writes along with each of them.
     */
    public class EndTimeEntity implements Serializable {
        /**
         * $ is a legal character in Java identifiers, so the field and accessor names keep it as
         * written.
         */
        private String $date;

        public void set$date(String $date) {
            this.$date = $date;
        }

        public String get$date() {
            return $date;
        }
    }

    /**
     * Has the same shape as the other $oid wrappers, but the types are distinct, so one cannot be
     * passed where another is expected.
     */
    public class _idEntity implements Serializable {
        private String $oid;

        public void set$oid(String $oid) {
            this.$oid = $oid;
        }

        public String get$oid() {
            return $oid;
        }
    }

    public class ActivityIdEntity implements Serializable {
        private String $oid;

        public void set$oid(String $oid) {
            this.$oid = $oid;
        }

        public String get$oid() {
            return $oid;
        }
    }

    public class MerchantIdEntity implements Serializable {
        private String $oid;

        public void set$oid(String $oid) {
            this.$oid = $oid;
        }

        public String get$oid() {
            return $oid;
        }
    }

    public class CreateTimeEntity implements Serializable {
        private String $date;

        public void set$date(String $date) {
            this.$date = $date;
        }

        public String get$date() {
            return $date;
        }
    }

    public class CardIdEntity implements Serializable {
        private String $oid;

        public void set$oid(String $oid) {
            this.$oid = $oid;
        }

        public String get$oid() {
            return $oid;
        }
    }

    public class UserIdEntity implements Serializable {
        private String $oid;

        public void set$oid(String $oid) {
            this.$oid = $oid;
        }

        public String get$oid() {
            return $oid;
        }
    }

    /**
     * Its $oid is the only value that CouponBean.equals reads.
     */
    public class CouponIdEntity implements Serializable {
        private String $oid;

        public void set$oid(String $oid) {
            this.$oid = $oid;
        }

        public String get$oid() {
            return $oid;
        }
    }
}
