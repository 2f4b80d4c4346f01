/*
 * Wraps a list of ClothesBean under the key clothes.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class ClotheListBean {
    private List<ClothesBean> clothes;

    public List<ClothesBean> getClothes() {
        return clothes;
    }
}
