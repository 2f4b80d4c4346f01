/*
 * Write-only holder of a userId: with no getter, the value is read only by reflection, such as
 * when the object is serialized.
 */
package com.gallerel.xiyijiang.bean.receiver;

public class ScanCodeGetOrderListBean {
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
