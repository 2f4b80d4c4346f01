/*
 * Holds three config values typed as Object, so any shape can be stored; callers must test for
 * null and cast before use.
 */
package com.gallerel.xiyijiang.bean;

public class MerchantThirdBean {
    private Object ali_config;
    private Object dy_config;
    private Object mt_config;

    public Object getAli_config() {
        return ali_config;
    }

    public Object getDy_config() {
        return dy_config;
    }

    public Object getMt_config() {
        return mt_config;
    }
}
