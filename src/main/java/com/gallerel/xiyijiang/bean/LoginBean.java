/*
 * Carries the account data returned at login: role and mode as ints, several identifiers wrapped
 * in IdBean, the store list, a ServiceStatus, phone, app_wxNickName and the appWXBind flag. It is
 * a pure getter and setter holder with no checks. Any reference field may be null, and any numeric
 * field may be 0, when it was never set.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class LoginBean {

    private int role;
    private IdBean merchantId;
    /**
     * employeeId and employee_id are separate fields with separate accessors; setting one leaves
     * the other unchanged.
     */
    private IdBean employeeId;
    private List<StoreBean> store;
    private ServiceStatus serviceStatus;
    private int mode;
    private String phone;
    private String app_wxNickName;
    private IdBean employee_id;
    private IdBean pMid;
    private boolean appWXBind;

    public boolean isAppWXBind() {
        return appWXBind;
    }

    public void setAppWXBind(boolean appWXBind) {
        this.appWXBind = appWXBind;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getApp_wxNickName() {
        return app_wxNickName;
    }

    public void setApp_wxNickName(String app_wxNickName) {
        this.app_wxNickName = app_wxNickName;
    }

    public IdBean getEmployee_id() {
        return employee_id;
    }

    public void setEmployee_id(IdBean employee_id) {
        this.employee_id = employee_id;
    }

    public IdBean getpMid() {
        return pMid;
    }

    public void setpMid(IdBean pMid) {
        this.pMid = pMid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * mode defaults to 0 until set.
     */
    public void setMode(int mode) {this.mode = mode;}

    public int getMode() {return mode;}

    public IdBean getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(IdBean merchantId) {
        this.merchantId = merchantId;
    }

    public IdBean getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(IdBean employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * Returns the stored list by reference; it may be null or empty, so check it before indexing.
     */
    public List<StoreBean> getStore() {
        return store;
    }

    public void setStore(List<StoreBean> store) {
        this.store = store;
    }

    public ServiceStatus getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(ServiceStatus serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

}
