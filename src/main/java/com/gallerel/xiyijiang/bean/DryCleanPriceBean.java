/*
 * Describes a priced dry-clean option, with its identifiers wrapped in IdBean, along with display
 * fields and a check flag. getPrice falls back to compensateMoney when price is 0. equals keys an
 * option on the $oid of id, or on the $oid of dcpId when id is null. tName and tprice are
 * transient, so Java serialization drops them and a deserialized copy reads null and 0.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

public class DryCleanPriceBean implements Serializable {
    private long compensateMoney;
    private String dcName;
    private IdBean dcpId;
    private IdBean id;
    private String name;
    private long price;
    private int type;
    private String unit;
    private boolean fix;
    private String note;
    private boolean markTc;
    private boolean isMainDry;//true 主单 false 副单
    private transient String tName;
    private transient long tprice;


    /**
     * Starts false on each instance. toString prints it, but equals ignores it.
     */
    private boolean isCheck = false;

    public boolean isMainDry() {
        return isMainDry;
    }

    public void setTprice(long tprice) {
        this.tprice = tprice;
    }

    public long getTprice() {
        return tprice;
    }

    public String getUnit() {
        return unit;
    }

    public String getNote() {
        return note;
    }

    public boolean isFix() {
        return fix;
    }

    public IdBean getId() {
        return id;
    }

    public void setId(IdBean id) {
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

    public IdBean getDcpId() {
        return dcpId;
    }

    public void setDcpId(IdBean dcpId) {
        this.dcpId = dcpId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * For example, price 0 with compensateMoney 1500 returns 1500, while price 800 returns 800
     * whatever compensateMoney holds. A real price of 0 therefore cannot be told apart from an
     * unset one.
     */
    public long getPrice() {
        if (price == 0) {
            return compensateMoney;
        }
        return price;
    }


    /**
     * Setting 0 makes getPrice return compensateMoney instead, and compensateMoney has no setter
     * here.
     */
    public void setPrice(long price) {
        this.price = price;
    }

    @Override
    public boolean equals(Object obj) {
        DryCleanPriceBean dryCleanBean = (DryCleanPriceBean) obj;
        // Chooses the argument's key as the $oid of id when id is present, otherwise the $oid of
        // dcpId. One bean keyed by id can therefore equal another keyed by dcpId when the two
        // strings match.
        String otherStr = dryCleanBean.getId() != null ? dryCleanBean.getId().get$oid() : dryCleanBean.getDcpId().get$oid();
        String tempStr = this.getId() != null ? this.getId().get$oid() : this.getDcpId().get$oid();
        // A null tempStr throws here, while a null otherStr just gives false.
        return tempStr.equals(otherStr);
    }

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
