/*
 * Holds one string under the key $oid, read through get$oid.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

public class CidBean implements Serializable {
    private String $oid;

    public String get$oid() {
        return $oid;
    }
}
