/*
 * Wraps one ServiceStatus under the field serviceStatus, read-only.
 */
package com.gallerel.xiyijiang.bean;

public class ServiceStatusBean {
    private ServiceStatus serviceStatus;

    public ServiceStatus getServiceStatus() {
        return serviceStatus;
    }
}
