/*
 * Serializable holder for an app update record: version number, APK location, change notes,
 * operator, create and update times, and a force-update flag, plus an isUpdated flag. Fields are
 * reached only through plain getters and setters. Java serialization also writes the nested
 * IdBean, CreateTimeBean and UpdateTimeBean, so they must be serializable too, or writing the
 * object fails.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

public class AppUpdateBean implements Serializable {

    private IdBean _id;
    private String name;
    /**
     * This is a primitive, so it reads 0 until set, just as forceUpdate and isUpdated read false.
     */
    private int version;
    private String apkFile;
    private String updateContent;
    private String operator;
    private CreateTimeBean createTime;
    private boolean forceUpdate;
    private UpdateTimeBean updateTime;
    private boolean isUpdated;

    /**
     * The accessors drop the "is" prefix: isUpdated() reads the field and setUpdated writes it.
     */
    public boolean isUpdated() {
        return isUpdated;
    }

    public void setUpdated(boolean updated) {
        isUpdated = updated;
    }

    public IdBean get_id() {
        return _id;
    }

    public void set_id(IdBean _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getApkFile() {
        return apkFile;
    }

    public void setApkFile(String apkFile) {
        this.apkFile = apkFile;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public CreateTimeBean getCreateTime() {
        return createTime;
    }

    public void setCreateTime(CreateTimeBean createTime) {
        this.createTime = createTime;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public UpdateTimeBean getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(UpdateTimeBean updateTime) {
        this.updateTime = updateTime;
    }
}
