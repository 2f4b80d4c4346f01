/*
 * Reports whether a printer is available, along with its id and status code. Fields are declared
 * between the accessors, but each of the three has a getter and setter. toString prints all of
 * them.
 */
package com.gallerel.xiyijiang.bean;

public class PrinterAvailableBean {

    private boolean available; // 是否在线
    public boolean isAvailable() {
        return available;
    }

    public String getPrinterId() {
        return printerId;
    }


    public void setAvailable(boolean available) {
        this.available = available;
    }

    private String printerId;

    public void setPrinterId(String printerId) {
        this.printerId = printerId;
    }

    private int printerStatus;

    public int getPrinterStatus() {
        return printerStatus;
    }

    public void setPrinterStatus(int printerStatus) {
        this.printerStatus = printerStatus;
    }


    /**
     * printerId is quoted, so a null id shows as 'null' while available and printerStatus print as
     * plain values.
     */
    @Override
    public String toString() {
        return "PrinterAvailableBean{" +
                "available=" + available +
                ", printerId='" + printerId + '\'' +
                ", printerStatus=" + printerStatus +
                '}';
    }
}
