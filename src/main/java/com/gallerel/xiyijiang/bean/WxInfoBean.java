/*
 * Serializable avatar URL and nick name; only the avatar can be replaced after creation, since
 * nickName has no setter.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

public class WxInfoBean implements Serializable {
    private String avatarUrl;
    private String nickName;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getNickName() {
        return nickName;
    }
}
