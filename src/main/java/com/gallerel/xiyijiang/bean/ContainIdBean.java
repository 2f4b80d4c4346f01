/*
 * Wraps one IdBean under the key id, not the _id key that other beans use.
 */
package com.gallerel.xiyijiang.bean;

public class ContainIdBean {
    private IdBean id;

    public IdBean getId() {
        return id;
    }
}
