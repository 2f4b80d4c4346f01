/*
 * Serializable holder of one String named $oid; $ is legal in a Java name, so a converter matching
 * keys to field names reads a key spelled $oid.
 */
package com.gallerel.xiyijiang.bean.request;

import java.io.Serializable;

public class PinCardIidBean implements Serializable {
    private String $oid;

    public String get$oid() {
        return $oid;
    }
}
