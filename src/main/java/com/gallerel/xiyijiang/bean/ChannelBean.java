/*
 * Nested model for channel settings: a wx_mp flag and a list of entries. Each entry wraps a
 * payType holding integer recharge, wash and writeOff values and a further nested subCashType. The
 * nesting has the shape {wx_mp, datas:[{payType:{recharge, wash, writeOff,
 * subCashType:{subCashType}}}]}, and every level exposes plain getters and setters.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class ChannelBean {
    private boolean wx_mp;
    /**
     * The list is null until set, so callers should check before iterating it.
     */
    private List<DatasBean> datas;

    public boolean isWx_mp() {
        return wx_mp;
    }

    public void setWx_mp(boolean wx_mp) {
        this.wx_mp = wx_mp;
    }

    public List<DatasBean> getDatas() {
        return datas;
    }

    public void setDatas(List<DatasBean> datas) {
        this.datas = datas;
    }

    /**
     * Being static, this class can be created without a ChannelBean instance, and so can the
     * classes nested inside it.
     */
    public static class DatasBean {

        private PayTypeBean payType;

        public PayTypeBean getPayType() {
            return payType;
        }

        public void setPayType(PayTypeBean payType) {
            this.payType = payType;
        }

        public static class PayTypeBean {

            private int recharge;
            private int wash;
            private int writeOff;
            /**
             * The int settings default to 0, while this reference stays null until set.
             */
            private SubCashTypeBean subCashType;

            public int getWash() {
                return wash;
            }

            public void setWash(int wash) {
                this.wash = wash;
            }

            public SubCashTypeBean getSubCashType() {
                return subCashType;
            }

            public void setSubCashType(SubCashTypeBean subCashType) {
                this.subCashType = subCashType;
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

            /**
             * The class and its only field share the name subCashType, so the value is read as
             * getSubCashType().getSubCashType().
             */
            public static class SubCashTypeBean {

                private int subCashType;

                public int getSubCashType() {
                    return subCashType;
                }

                public void setSubCashType(int subCashType) {
                    this.subCashType = subCashType;
                }
            }
        }
    }
}
