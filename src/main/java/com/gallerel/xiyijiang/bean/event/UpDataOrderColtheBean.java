package com.gallerel.xiyijiang.bean.event;

import com.gallerel.xiyijiang.bean.FlawImgBwan;
import java.util.List;

/**
 * The order images after they were edited in the image viewer.
 */
public class UpDataOrderColtheBean {
    private List<FlawImgBwan> bitmapsFilePath;

    public UpDataOrderColtheBean(List<FlawImgBwan> bitmapsFilePath) {
        this.bitmapsFilePath = bitmapsFilePath;
    }

    public List<FlawImgBwan> getBitmapsFilePath() {
        return bitmapsFilePath;
    }
}
