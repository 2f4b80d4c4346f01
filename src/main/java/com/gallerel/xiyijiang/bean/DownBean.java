/*
 * Read-only holder of four strings: id, remark, updateTime and versionNo; nothing here parses or
 * compares the version or time text.
 */
package com.gallerel.xiyijiang.bean;

public class DownBean {
    private String id;
    private String remark;
    private String updateTime;
    private String versionNo;

    public String getId() {
        return id;
    }

    public String getRemark() {
        return remark;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getVersionNo() {
        return versionNo;
    }
}
