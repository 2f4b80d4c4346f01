/*
 * Holds a single string _id, readable only through get_id.
 */
package com.gallerel.xiyijiang.bean;

public class ReOrderBean {
    private String _id;

    public String get_id() {
        return _id;
    }
}
