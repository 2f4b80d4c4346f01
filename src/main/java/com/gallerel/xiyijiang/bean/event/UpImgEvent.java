package com.gallerel.xiyijiang.bean.event;

import com.gallerel.xiyijiang.bean.ClothesBean;

/**
 * A garment whose images changed, with its position in the list.
 */
public class UpImgEvent {
    private ClothesBean clothesBean;
    private int position;

    public ClothesBean getClothesBean() {
        return clothesBean;
    }

    public void setClothesBean(ClothesBean clothesBean) {
        this.clothesBean = clothesBean;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
