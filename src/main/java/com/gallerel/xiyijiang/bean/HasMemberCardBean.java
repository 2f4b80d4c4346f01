/*
 * Holds one boolean has, read through isHas and false when never set.
 */
package com.gallerel.xiyijiang.bean;

public class HasMemberCardBean {
    private boolean has;

    public boolean isHas() {
        return has;
    }
}
