/*
 * Pairs an image file name, fixed when the object is constructed, with a check flag that starts
 * false and can be toggled only through setCheck.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

public class ImageFileCheck implements Serializable {
    private boolean check;
    private String imageFileName;

    public ImageFileCheck(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getImageFileName() {
        return imageFileName;
    }
}
