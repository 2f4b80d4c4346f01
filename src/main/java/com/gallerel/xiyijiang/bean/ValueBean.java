package com.gallerel.xiyijiang.bean;

/**
 * A choice of a filter list: the value sent (id) and the label shown (name).
 */
public class ValueBean {
    private String id;
    private String name;

    public ValueBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
