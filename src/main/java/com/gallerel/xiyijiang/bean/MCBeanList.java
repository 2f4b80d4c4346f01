/*
 * Wraps a list of MCardBean items; read-only here, with no setter.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class MCBeanList {

    private List<MCardBean> list;

    public List<MCardBean> getList() {
        return list;
    }
}
