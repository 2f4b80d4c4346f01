/*
 * Serializable holder for the result of an activation check: a flag saying whether activation is
 * allowed, the agent's name and phone, the shop name and an activation code. Each field is read
 * and written only through its plain getter and setter pair, with no checks, so every string stays
 * null until it is set.
 */
package com.gallerel.xiyijiang.bean.response;

import java.io.Serializable;

public class ActivationInfo implements Serializable {
    //是否可以激活
    private boolean available;
    //代理商的名字和手机号和店的名字
    private String agentUserName;
    private String agentUserPhone;
    private String shopName;
    //激活码
    private String activateCode;

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getAgentUserName() {
        return agentUserName;
    }

    public void setAgentUserName(String agentUserName) {
        this.agentUserName = agentUserName;
    }

    public String getAgentUserPhone() {
        return agentUserPhone;
    }

    public void setAgentUserPhone(String agentUserPhone) {
        this.agentUserPhone = agentUserPhone;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getActivateCode() {
        return activateCode;
    }

    public void setActivateCode(String activateCode) {
        this.activateCode = activateCode;
    }
}
