/*
 * A tree of services: a top entry holds named subs, each sub holds named services, and each
 * service holds named dry-clean price entries. The top entry and each sub carry an isAll flag,
 * read through isIsAll. Every class in the tree implements Serializable, and none has setters.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;
import java.util.List;

public class AvailableService implements Serializable {
    private boolean isAll;
    private String name;
    private List<AvailableService.SubsBean> subs;

    public boolean isIsAll() {
        return isAll;
    }

    public String getName() {
        return name;
    }

    public List<AvailableService.SubsBean> getSubs() {
        return subs;
    }

    public static class SubsBean implements Serializable {
        private boolean isAll;
        private String name;
        private List<AvailableService.SubsBean.ServiceBean> service;

        /**
         * This flag is separate from the parent's isAll, so reading one tells nothing about the
         * other.
         */
        public boolean isIsAll() {
            return isAll;
        }

        public String getName() {
            return name;
        }

        public List<AvailableService.SubsBean.ServiceBean> getService() {
            return service;
        }

        public static class ServiceBean implements Serializable {
            private List<AvailableService.SubsBean.ServiceBean.DryCleanPrice> dryCleanPrice;
            private String name;

            public List<AvailableService.SubsBean.ServiceBean.DryCleanPrice> getDryCleanPrice() {
                return dryCleanPrice;
            }

            public String getName() {
                return name;
            }

            /**
             * Only the name is held for each price entry; no amount is stored here.
             */
            public static class DryCleanPrice implements Serializable {
                private String name;

                public String getName() {
                    return name;
                }
            }
        }
    }
}
