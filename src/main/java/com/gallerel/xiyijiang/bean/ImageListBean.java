/*
 * Holds a list of image strings; getImg returns the list object itself, or null when never set.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class ImageListBean {
    private List<String> img;

    public List<String> getImg() {
        return img;
    }
}
