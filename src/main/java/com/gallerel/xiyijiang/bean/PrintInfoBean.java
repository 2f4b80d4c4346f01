/*
 * Describes a printer binding: an int flag for whether a printer is bound, the printerEn string
 * and an int status code. Each has a getter and setter, and toString lists all three. The values
 * are stored exactly as given; nothing here checks or converts them.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

public class PrintInfoBean implements Serializable{

        private int isBindPrinter;
        private String printerEn;
        private int printerStatus;

        public int getIsBindPrinter() {
            return isBindPrinter;
        }

        public void setIsBindPrinter(int isBindPrinter) {
            this.isBindPrinter = isBindPrinter;
        }

        public String getPrinterEn() {
            return printerEn;
        }

        public void setPrinterEn(String printerEn) {
            this.printerEn = printerEn;
        }

        public int getPrinterStatus() {
            return printerStatus;
        }

        public void setPrinterStatus(int printerStatus) {
            this.printerStatus = printerStatus;
        }

        /**
         * Covers every field. printerEn is wrapped in quotes, so a null value appears as 'null'
         * and an empty one as ''.
         */
        @Override
        public String toString() {
            return "PrintInfoBean{" +
                    "isBindPrinter=" + isBindPrinter +
                    ", printerEn='" + printerEn + '\'' +
                    ", printerStatus=" + printerStatus +
                    '}';
        }
}
