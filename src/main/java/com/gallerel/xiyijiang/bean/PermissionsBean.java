/*
 * Holds a list of resources, each carrying a single string key; both levels expose getters only.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class PermissionsBean {
    private List<PermissionsBean.ResourcesBean> resources;

    public List<PermissionsBean.ResourcesBean> getResources() {
        return resources;
    }

    public static class ResourcesBean {
        private String key;

        public String getKey() {
            return key;
        }
    }
}
