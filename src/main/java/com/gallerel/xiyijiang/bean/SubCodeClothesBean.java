/*
 * Write-only holder: a name, two ids (pId and cId) and a list of price entries can be set but not
 * read back through this class.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class SubCodeClothesBean {
    private String name;
    private IdBean pId;
    private IdBean cId;
    /**
     * Inside this class the name DryCleanPriceBean means the inner class below, not the
     * package-level one, so this list accepts only inner instances.
     */
    private List<DryCleanPriceBean> dryCleanBean;

    public void setName(String name) {
        this.name = name;
    }

    public void setpId(IdBean pId) {
        this.pId = pId;
    }

    public void setcId(IdBean cId) {
        this.cId = cId;
    }

    public void setDryCleanBean(List<DryCleanPriceBean> dryCleanBean) {
        this.dryCleanBean = dryCleanBean;
    }

    /**
     * This inner class is not static, so an instance can only be made from an existing
     * SubCodeClothesBean, as outer.new DryCleanPriceBean(), and it keeps a hidden reference to
     * that outer object. Its four fields have setters only.
     */
    public class DryCleanPriceBean {
        private String dcName;
        private IdBean dcpId;
        private long price;
        private int type;

        public void setDcName(String dcName) {
            this.dcName = dcName;
        }

        public void setDcpId(IdBean dcpId) {
            this.dcpId = dcpId;
        }

        public void setPrice(long price) {
            this.price = price;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
