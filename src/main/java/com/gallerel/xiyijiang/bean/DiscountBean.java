/*
 * A discount rate as a double, with the services it applies to; both can be set. It implements
 * Serializable, as AvailableService does.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;
import java.util.List;

public class DiscountBean implements Serializable {
    private List<AvailableService> availableService;
    private double discount;

    public List<AvailableService> getAvailableService() {
        return availableService;
    }

    public void setAvailableService(List<AvailableService> availableService) {
        this.availableService = availableService;
    }

    public double getDiscount() {
        return discount;
    }

    /**
     * No range is checked; any double is stored as given.
     */
    public void setDiscount(double discount) {
        this.discount = discount;
    }
}
