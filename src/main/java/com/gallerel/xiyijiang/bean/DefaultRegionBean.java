/*
 * Carries a single hangerCode string with plain accessors. Unlike most of the neighbouring beans,
 * it is not Serializable.
 */
package com.gallerel.xiyijiang.bean;

public class DefaultRegionBean {
    /**
     * hangerCode : string
     */

    private String hangerCode;

    public String getHangerCode() {
        return hangerCode;
    }

    public void setHangerCode(String hangerCode) {
        this.hangerCode = hangerCode;
    }
}
