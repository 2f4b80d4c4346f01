/*
 * Wraps a list of ServiceBean entries under the field service, read-only.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class ServiceTypes {
    private List<ServiceBean> service;

    public List<ServiceBean> getService() {
        return service;
    }
}
