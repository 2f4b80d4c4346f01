/*
 * Carries the counts returned for a notice send: a result code, a total, a filtered total,
 * wxNotify and smsNotify totals, needDeductSms and isBindWx. All seven are ints that default to 0,
 * and their accessors pass them through unchanged. toString prints all seven in the order they are
 * declared.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

public class SendNoticeBean implements Serializable {

    private int result;
    private int total;
    private int filterTotal;
    private int wxNotifyTotal;
    private int smsNotifyTotal;
    private int needDeductSms;
    /**
     * Held as an int rather than a boolean, with accessors getIsBindWx and setIsBindWx.
     */
    private int isBindWx;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getFilterTotal() {
        return filterTotal;
    }

    public void setFilterTotal(int filterTotal) {
        this.filterTotal = filterTotal;
    }

    public int getWxNotifyTotal() {
        return wxNotifyTotal;
    }

    public void setWxNotifyTotal(int wxNotifyTotal) {
        this.wxNotifyTotal = wxNotifyTotal;
    }

    public int getSmsNotifyTotal() {
        return smsNotifyTotal;
    }

    public void setSmsNotifyTotal(int smsNotifyTotal) {
        this.smsNotifyTotal = smsNotifyTotal;
    }

    public int getNeedDeductSms() {
        return needDeductSms;
    }

    public void setNeedDeductSms(int needDeductSms) {
        this.needDeductSms = needDeductSms;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getIsBindWx() {
        return isBindWx;
    }

    public void setIsBindWx(int isBindWx) {
        this.isBindWx = isBindWx;
    }

    @Override
    public String toString() {
        // A new instance prints as SendNoticeBean{result=0, total=0, filterTotal=0,
        // wxNotifyTotal=0, smsNotifyTotal=0, needDeductSms=0, isBindWx=0}.
        return "SendNoticeBean{" +
                "result=" + result +
                ", total=" + total +
                ", filterTotal=" + filterTotal +
                ", wxNotifyTotal=" + wxNotifyTotal +
                ", smsNotifyTotal=" + smsNotifyTotal +
                ", needDeductSms=" + needDeductSms +
                ", isBindWx=" + isBindWx +
                '}';
    }
}
