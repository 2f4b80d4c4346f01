/*
 * Pairs a string _id with a name, each with a getter and a setter.
 */
package com.gallerel.xiyijiang.bean;

public class PointListBean {
    private String _id;
    private String name;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
