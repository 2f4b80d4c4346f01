/*
 * Serializable wrapper around one PaymentDetail that holds two long amounts, payFee and
 * supplementFee, each with a plain getter and setter. toString nests the detail's own toString.
 */
package com.gallerel.xiyijiang.bean.request;

import java.io.Serializable;

public class DiscountCardBean implements Serializable {

    private PaymentDetail paymentDetail;

    public PaymentDetail getPaymentDetail() {
        return paymentDetail;
    }

    public void setPaymentDetail(PaymentDetail paymentDetail) {
        this.paymentDetail = paymentDetail;
    }

    @Override
    public String toString() {
        // Prints paymentDetail=null when no detail has been set.
        return "DiscountCardBean{" +
                "paymentDetail=" + paymentDetail +
                '}';
    }

    /**
     * PaymentDetail is an inner, non-static class, so each instance keeps a reference to an
     * enclosing DiscountCardBean and needs one to be created. Serializing a detail therefore
     * serializes that outer object too.
     */
    public class PaymentDetail implements Serializable {
        private long payFee;
        private long supplementFee;

        public long getPayFee() {
            return payFee;
        }

        public void setPayFee(long payFee) {
            this.payFee = payFee;
        }

        public long getSupplementFee() {
            return supplementFee;
        }

        public void setSupplementFee(long supplementFee) {
            this.supplementFee = supplementFee;
        }

        @Override
        public String toString() {
            return "PaymentDetail{" +
                    "payFee=" + payFee +
                    ", supplementFee=" + supplementFee +
                    '}';
        }
    }
}
