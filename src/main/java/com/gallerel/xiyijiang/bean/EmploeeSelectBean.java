/*
 * Read-only holder of four strings and an int role that reads 0 when never set; the pMid getter is
 * getPMid and the id getter is get_id.
 */
package com.gallerel.xiyijiang.bean;

public class EmploeeSelectBean {
    private String pMid;
    private String _id;
    private String merchantId;
    private String name;
    private int role;

    public String getPMid() {
        return pMid;
    }

    public String get_id() {
        return _id;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getName() {
        return name;
    }

    public int getRole() {
        return role;
    }
}
