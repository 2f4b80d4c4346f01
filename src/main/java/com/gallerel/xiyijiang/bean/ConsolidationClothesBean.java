/*
 * Holds one clothing item's record as a serializable data bean. It carries identifiers, hanger and
 * region placement, a status, receipt and print times, three image lists, and a list of nested
 * DryCleanBean items. The accessors only store and return fields and check nothing, so a field
 * that was never set reads as null, 0 or 0L.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;
import java.util.List;

public class ConsolidationClothesBean implements Serializable {

    /**
     * cid : string
     * flawImg : []
     * frontImg : [{"img":"string","name":"string"}]
     * markImg : []
     * name : test
     * status : 9
     * cReceivedTime : 1
     * dryClean : [{"dcName":"string","dcpId":"string","price":0,"type":1}]
     */
    private long pressCodeTime;  //PC打印时间
    private String hangerCode;//条码
    private String region;//指定区域
    /**
     * An int defaults to 0, so an unset hangerType reads the same as the 0 case listed in the
     * trailing note.
     */
    private int hangerType;//1先上线、0不需要上线、-1已上线
    private String color;
    private String washingMark;//玩洗标识
    private String cid;
    private String name;
    private String id;
    private int status;
    /**
     * Java Beans introspection derives the property name CReceivedTime from
     * getCReceivedTime/setCReceivedTime, which differs from the field name cReceivedTime.
     */
    private long cReceivedTime;
    /**
     * The element type is a wildcard, so elements read back as Object and callers must cast them.
     * The sample in the class comment shows this list empty.
     */
    private List<?> flawImg;
    private List<?> markImg;
    /**
     * setFrontImg stores the list reference it is given, so later changes to that list show
     * through getFrontImg.
     */
    private List<FrontImgBean> frontImg;
    /**
     * The elements are the nested DryCleanBean declared below, not the top-level class of the same
     * name. Here price is an int and no equals is defined.
     */
    private List<DryCleanBean> dryClean;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getHangerCode() {
        return hangerCode;
    }

    public void setHangerCode(String hangerCode) {
        this.hangerCode = hangerCode;
    }

    public int getHangerType() {
        return hangerType;
    }

    public void setHangerType(int hangerType) {
        this.hangerType = hangerType;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public long getPressCodeTime() {
        return pressCodeTime;
    }

    public void setPressCodeTime(long pressCodeTime) {
        this.pressCodeTime = pressCodeTime;
    }

    public String getWashingMark() {
        return washingMark;
    }

    public void setWashingMark(String washingMark) {
        this.washingMark = washingMark;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public List<?> getFlawImg() {
        return flawImg;
    }

    public void setFlawImg(List<?> flawImg) {
        this.flawImg = flawImg;
    }

    public List<FrontImgBean> getFrontImg() {
        return frontImg;
    }

    public void setFrontImg(List<FrontImgBean> frontImg) {
        this.frontImg = frontImg;
    }

    public List<?> getMarkImg() {
        return markImg;
    }

    public void setMarkImg(List<?> markImg) {
        this.markImg = markImg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCReceivedTime() {
        return cReceivedTime;
    }

    public void setCReceivedTime(long cReceivedTime) {
        this.cReceivedTime = cReceivedTime;
    }

    public List<DryCleanBean> getDryClean() {
        return dryClean;
    }

    public void setDryClean(List<DryCleanBean> dryClean) {
        this.dryClean = dryClean;
    }

    /**
     * The class is static nested, so an instance can be created or deserialized without an
     * enclosing ConsolidationClothesBean.
     */
    public static class FrontImgBean implements Serializable {

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        private String img;
        private String name;
    }

    /**
     * Shadows com.gallerel.xiyijiang.bean.DryCleanBean within this file. It keeps Object equality, so
     * list contains and remove match only the same instance, not the same dcpId.
     */
    public static class DryCleanBean implements Serializable {
        /**
         * dcName : string
         * dcpId : string
         * price : 0
         * type : 1
         */

        private String dcName;
        /**
         * price is an int here, while the top-level DryCleanBean keeps price as a long, so copying
         * a value from there into here narrows it.
         */
        private int price;
        /**
         * An unset type reads as 0, while the sample above shows 1.
         */
        private int type;
        private String dcpId;

        public String getDcName() {
            return dcName;
        }

        public void setDcName(String dcName) {
            this.dcName = dcName;
        }

        public String getDcpId() {
            return dcpId;
        }

        public void setDcpId(String dcpId) {
            this.dcpId = dcpId;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
