// Small replacement of OkGo 3.x's transfer progress, written for this project.
package com.lzy.okgo.model;

public class Progress {

    public String url;
    public String filePath;
    public String fileName;
    /** Done share, 0 to 1. */
    public float fraction;
    /** Bytes done. */
    public long currentSize;
    /** All bytes, -1 when the server does not say. */
    public long totalSize = -1;
    /** Bytes per second, over the last step. */
    public long speed;

    @Override
    public String toString() {
        return "Progress{fraction=" + fraction + ", currentSize=" + currentSize + ", totalSize=" + totalSize
                + ", speed=" + speed + ", fileName=" + fileName + ", filePath=" + filePath + ", url=" + url + "}";
    }
}
