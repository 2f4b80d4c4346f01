/*
 * Holds one boolean status, read through getStatus rather than isStatus.
 */
package com.gallerel.xiyijiang.bean;

public class ClothesImgCapacity {
    private boolean status;

    public boolean getStatus() {
        return status;
    }
}
