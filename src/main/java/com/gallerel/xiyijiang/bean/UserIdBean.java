/*
 * Serializable wrapper for one IdBean userId, read-only.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

public class UserIdBean implements Serializable {
    private IdBean userId;

    public IdBean getUserId() {
        return userId;
    }
}
