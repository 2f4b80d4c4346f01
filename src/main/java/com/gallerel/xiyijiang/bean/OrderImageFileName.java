/*
 * Groups image entries under one order: a single file name for the order number and a list of
 * ImageFileCheck entries. The getter returns the stored list itself, so editing it changes this
 * object.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;
import java.util.List;

public class OrderImageFileName implements Serializable {

    private String orderNoFileName; //订单编号对应的图片名称
    private List<ImageFileCheck> orderImageFileNameList; //该订单编号对应的图片名称

    public String getOrderNoFileName() {
        return orderNoFileName;
    }

    public void setOrderNoFileName(String orderNoFileName) {
        this.orderNoFileName = orderNoFileName;
    }

    public List<ImageFileCheck> getOrderImageFileNameList() {
        return orderImageFileNameList;
    }

    public void setOrderImageFileNameList(List<ImageFileCheck> orderImageFileNameList) {
        this.orderImageFileNameList = orderImageFileNameList;
    }


}
