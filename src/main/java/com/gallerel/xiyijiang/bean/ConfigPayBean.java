/*
 * Holds one payment configuration as a config flag and six int codes, each with a getter and
 * setter, defaulting to false or 0 when unset.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

public class ConfigPayBean implements Serializable {
    private boolean config;
    /**
     * The three sub cash type codes are separate values, one per prefix. Nothing here ties them to
     * each other or to config.
     */
    private int cashsubCashType;    //二级支付方式
    private int wxsubCashType;    //二级支付方式
    private int zfbsubCashType;    //二级支付方式
    /**
     * wash, recharge and writeOff are plain ints whose meaning is given by callers; nothing here
     * checks their range.
     */
    private int wash;
    private int recharge;
    private int writeOff;

    public boolean isConfig() {
        return config;
    }

    public void setConfig(boolean config) {
        this.config = config;
    }

    public int getCashsubCashType() {
        return cashsubCashType;
    }

    public void setCashsubCashType(int cashsubCashType) {
        this.cashsubCashType = cashsubCashType;
    }

    public int getWxsubCashType() {
        return wxsubCashType;
    }

    public void setWxsubCashType(int wxsubCashType) {
        this.wxsubCashType = wxsubCashType;
    }

    public int getZfbsubCashType() {
        return zfbsubCashType;
    }

    public void setZfbsubCashType(int zfbsubCashType) {
        this.zfbsubCashType = zfbsubCashType;
    }

    public int getWash() {
        return wash;
    }

    public void setWash(int wash) {
        this.wash = wash;
    }

    public int getRecharge() {
        return recharge;
    }

    public void setRecharge(int recharge) {
        this.recharge = recharge;
    }

    public int getWriteOff() {
        return writeOff;
    }

    public void setWriteOff(int writeOff) {
        this.writeOff = writeOff;
    }
}
