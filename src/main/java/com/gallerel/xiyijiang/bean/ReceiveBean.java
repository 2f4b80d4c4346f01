/*
 * Pairs a clothes id with its dry-cleaning info, both kept as strings. The fields are
 * package-private, so other classes in this package can also read and write them directly.
 */
package com.gallerel.xiyijiang.bean;

public class ReceiveBean {
    String clothesId;
    String dryCleanInfo;

    public String getClothesId() {
        return clothesId;
    }

    public void setClothesId(String clothesId) {
        this.clothesId = clothesId;
    }

    public String getDryCleanInfo() {
        return dryCleanInfo;
    }

    public void setDryCleanInfo(String dryCleanInfo) {
        this.dryCleanInfo = dryCleanInfo;
    }
}
