/*
 * Wraps one ServiceBean under the field service, with a getter only.
 */
package com.gallerel.xiyijiang.bean;

public class ServiceBean_Code {
    private ServiceBean service;

    public ServiceBean getService() {
        return service;
    }
}
