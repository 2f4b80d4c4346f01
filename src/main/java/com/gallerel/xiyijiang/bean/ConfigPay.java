/*
 * Groups four ConfigPayBean settings, named Cash, Wx, Gz and Card, each created when ConfigPay is
 * built. With no setters, each getter always returns the same non-null object, so callers change a
 * setting by mutating it.
 */
package com.gallerel.xiyijiang.bean;

//支付配置
public class ConfigPay {
    private ConfigPayBean configPayBeanCash = new ConfigPayBean();

    private ConfigPayBean ConfigPayBeanWx = new ConfigPayBean();

    private ConfigPayBean ConfigPayBeanGz = new ConfigPayBean();

    private ConfigPayBean ConfigPayBeanCard = new ConfigPayBean();

    public ConfigPayBean getConfigPayBeanCard() {
        return ConfigPayBeanCard;
    }

    public ConfigPayBean getConfigPayBeanCash() {
        return configPayBeanCash;
    }

    public ConfigPayBean getConfigPayBeanWx() {
        return ConfigPayBeanWx;
    }

    public ConfigPayBean getConfigPayBeanGz() {
        return ConfigPayBeanGz;
    }
}
