/*
 * Describes one priced dry-clean item: its identifiers, names, price, compensation amount, check
 * and TC flags, plus a transient tprice and tName set by the caller. getPrice falls back to
 * compensateMoney when price is 0. Equality and hashing key on id, or on dcpId when id is null, so
 * list and set lookups treat two beans with the same key as one item.
 */
package com.gallerel.xiyijiang.bean.emegency;

import java.io.Serializable;

public class EmegencyDryCleanPriceBean implements Serializable {

    /**
     * 单位
     */
    private String unit;

    /**
     * 是否固定价格
     */
    private boolean fix;
    /**
     * 单项说明
     */
    private String note;
    /**
     * 是否为主洗
     */
    public boolean isMainDry() {
        return isMainDry;
    }

    /**
     * unit, fix, note and isMainDry have getters but no setters in this class.
     */
    private boolean isMainDry;
    private String id;
    private String dcpId;
    /**
     * 单项名称
     */
    private String dcName;
    /**
     * 单项价钱
     */
    private long price;
    /**
     * 工艺类型
     */
    private int type;
    /**
     * 工艺名称
     */
    private String name;
    /**
     * 单项补偿金额
     */
    private long compensateMoney;
    /**
     * 勾选状态
     */
    private boolean isCheck = false;


    /**
     * 是否有TC
     */
    private boolean markTc;

    public void setTprice(long tprice) {
        this.tprice = tprice;
    }

    /**
     * Transient, so Java serialization drops tprice and tName; after a restore tprice reads 0
     * until setTprice is called again.
     */
    private transient long tprice;

    public long getTprice() {
        return tprice;
    }

    private transient String tName;

    public String getUnit() {
        return unit;
    }

    public String getNote() {
        return note;
    }

    public boolean isFix() {
        return fix;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isMarkTc() {
        return markTc;
    }

    public void setMarkTc(boolean markTc) {
        this.markTc = markTc;
    }

    public String gettName() {
        return tName;
    }

    public void settName(String tName) {
        this.tName = tName;
    }

    public String getDcName() {
        return dcName;
    }

    public void setDcName(String dcName) {
        this.dcName = dcName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getDcpId() {
        return dcpId;
    }

    public void setDcpId(String dcpId) {
        this.dcpId = dcpId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Example: price 0 with compensateMoney 500 returns 500, while price 200 returns 200 whatever
     * compensateMoney is.
     */
    public long getPrice() {
        if (this.price == 0) {
            return compensateMoney;
        }
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    /**
     * The argument must be a non-null EmegencyDryCleanPriceBean, or the cast or getId call throws.
     * This bean must have an id or a dcpId, or key.equals throws. Keys from different fields can
     * match: a bean with only dcpId x equals one whose id is x.
     */
    @Override
    public boolean equals(Object obj) {
        EmegencyDryCleanPriceBean bean = (EmegencyDryCleanPriceBean) obj;
        String otherKey;
        String key;
        if (bean.getId() != null) {
            otherKey = bean.getId();
        } else {
            otherKey = bean.getDcpId();
        }
        if (getId() != null) {
            key = getId();
        } else {
            key = getDcpId();
        }
        return key.equals(otherKey);
    }

    /**
     * Uses the same id-then-dcpId key as equals, with 0 when both are null, so equal beans hash
     * alike.
     */
    @Override
    public int hashCode() {
        String key = getId() != null ? getId() : getDcpId();
        return key != null ? key.hashCode() : 0;
    }


    /**
     * Prints the raw price field, not the compensateMoney fallback that getPrice returns.
     */
    @Override
    public String toString() {
        return "DryCleanPriceBean{" +
                "unit='" + unit + '\'' +
                ", fix=" + fix +
                ", note='" + note + '\'' +
                ", isMainDry=" + isMainDry +
                ", id=" + id +
                ", dcpId=" + dcpId +
                ", dcName='" + dcName + '\'' +
                ", price=" + price +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", compensateMoney=" + compensateMoney +
                ", isCheck=" + isCheck +
                ", markTc=" + markTc +
                ", tprice=" + tprice +
                ", tName='" + tName + '\'' +
                '}';
    }
}
