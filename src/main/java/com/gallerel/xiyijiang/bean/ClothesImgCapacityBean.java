/*
 * Carries an image count, a maximum image count, an end time kept as a String and an int named
 * universal. Every field has a setter except universal, which has only a getter, so it stays 0
 * unless reflection or deserialization writes it.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

public class ClothesImgCapacityBean implements Serializable {

    private int clothesImgCount;


    private int maxClothesImgCount;

    private String endTime;

    private int universal;


    public int getClothesImgCount() {
        return clothesImgCount;
    }

    public void setClothesImgCount(int clothesImgCount) {
        this.clothesImgCount = clothesImgCount;
    }

    public int getMaxClothesImgCount() {
        return maxClothesImgCount;
    }

    public void setMaxClothesImgCount(int maxClothesImgCount) {
        this.maxClothesImgCount = maxClothesImgCount;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getUniversal() {
        return universal;
    }

}
