/*
 * Links one ClothesBean to dry-cleaning data, which is held either as a single DryCleanBean or as
 * a list of them. The single bean and the list are separate fields, and setting one does not
 * change the other. The fields are package-private, so classes in this package can reach them
 * without the accessors.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class ReceiveBeanInfo {
    ClothesBean clothesBean;
    DryCleanBean dryCleanBean;

    public List<DryCleanBean> getDryCleanBeans() {
        return dryCleanBeans;
    }

    public void setDryCleanBeans(List<DryCleanBean> dryCleanBeans) {
        this.dryCleanBeans = dryCleanBeans;
    }

    /**
     * null until set. The getter returns the stored list object, not a copy.
     */
    List<DryCleanBean> dryCleanBeans;

    public ClothesBean getClothesBean() {
        return clothesBean;
    }

    public void setClothesBean(ClothesBean clothesBean) {
        this.clothesBean = clothesBean;
    }


    public DryCleanBean getDryCleanBean() {
        return dryCleanBean;
    }

    public void setDryCleanBean(DryCleanBean dryCleanBean) {
        this.dryCleanBean = dryCleanBean;
    }
}
