/*
 * Holds four IdBean references for an employee record. _id and pMid have getters but no setters,
 * so only reflection can set them, not these accessors.
 */
package com.gallerel.xiyijiang.bean;

public class EmployeeBean {

    private IdBean _id;
    private IdBean pMid;
    private IdBean workerId;
    private IdBean merchantId;

    public IdBean get_id() {
        return _id;
    }

    public IdBean getpMid() {
        return pMid;
    }

    public IdBean getWorkerId() {
        return workerId;
    }

    public void setWorkerId(IdBean workerId) {
        this.workerId = workerId;
    }

    public IdBean getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(IdBean merchantId) {
        this.merchantId = merchantId;
    }

}
