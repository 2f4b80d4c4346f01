/*
 * Read-only record of a pushed logout: the employee id, the merchant id and the long value lt.
 */
package com.gallerel.xiyijiang.bean;

public class PushOutLoginBean {
    private IdBean employeeId;
    private long lt;
    private IdBean merchantId;

    public IdBean getEmployeeId() {
        return employeeId;
    }

    public long getLt() {
        return lt;
    }

    public IdBean getMerchantId() {
        return merchantId;
    }
}
