/*
 * Holds a two-level service catalogue: serviceType lists ServiceTypeBean entries, each with
 * SubTypeBean children that in turn list ServiceBean entries, and commUseService is a flat
 * ServiceBean list beside them. Ids are IdBean objects rather than plain strings. The two
 * top-level lists have no setters, while the nested types let code swap ids, names, subtype lists
 * and service lists.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class GoodsTypeBean {
    private List<ServiceBean> commUseService;
    private List<ServiceTypeBean> serviceType;

    public List<ServiceBean> getCommUseService() {
        return commUseService;
    }

    public List<ServiceTypeBean> getServiceType() {
        return serviceType;
    }

    public static class ServiceTypeBean {
        private IdBean _id;
        private String name;
        private List<GoodsTypeBean.ServiceTypeBean.SubTypeBean> subType;

        public IdBean get_id() {
            return _id;
        }

        /**
         * Takes an IdBean; a raw id string has to be wrapped as new IdBean(id) first.
         */
        public void set_id(IdBean _id) {
            this._id = _id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<GoodsTypeBean.ServiceTypeBean.SubTypeBean> getSubType() {
            return subType;
        }

        public void setSubType(List<GoodsTypeBean.ServiceTypeBean.SubTypeBean> subType) {
            this.subType = subType;
        }

        /**
         * parentId and parentTypeName are read-only copies kept on the child, so calling set_id or
         * setName on the parent ServiceTypeBean does not update them.
         */
        public static class SubTypeBean {
            private IdBean _id;
            private String name;
            private IdBean parentId;
            private String parentTypeName;
            private List<ServiceBean> service;

            public IdBean get_id() {
                return _id;
            }

            public void set_id(IdBean _id) {
                this._id = _id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public IdBean getParentId() {
                return parentId;
            }

            public String getParentTypeName() {
                return parentTypeName;
            }

            public List<ServiceBean> getService() {
                return service;
            }

            /**
             * Replaces the list reference only; the previous list object is left as it was.
             */
            public void setService(List<ServiceBean> service) {
                this.service = service;
            }
        }
    }
}
