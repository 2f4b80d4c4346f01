/*
 * Wraps one MemberBean under data; getData returns null when it was never set.
 */
package com.gallerel.xiyijiang.bean;

public class ExistingBean {
    private MemberBean data;

    public MemberBean getData() {
        return data;
    }
}
