/*
 * Wraps a list of HangDescBean items, exposed only through a getter.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class HangDescList {

    List<HangDescBean> list;

    public List<HangDescBean> getList() {
        return list;
    }
}
