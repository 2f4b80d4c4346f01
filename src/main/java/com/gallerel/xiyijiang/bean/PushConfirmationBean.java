/*
 * Holds a single publishId string with a plain getter and setter.
 */
package com.gallerel.xiyijiang.bean;

public class PushConfirmationBean  {

    private String publishId;

    public String getPublishId() {
        return publishId;
    }

    public void setPublishId(String publishId) {
        this.publishId = publishId;
    }
}
