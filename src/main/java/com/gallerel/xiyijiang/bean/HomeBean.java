package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

/**
 * A tile of the home screen.
 */
public class HomeBean implements Serializable {
    private Class activity;
    private int allTab;
    private boolean flag;
    private String hint;
    private int imageId;
    private String title;
    private int type;
    private int colorId;

    /**
     * A filler tile of the given style (1: blank).
     */
    public HomeBean(int allTab) {
        this.allTab = allTab;
    }

    /**
     * A tile that opens activity, or shows hint when activity is null.
     */
    public HomeBean(String title, int imageId, int colorId, Class activity) {
        this.title = title;
        this.imageId = imageId;
        this.colorId = colorId;
        this.activity = activity;
    }

    public HomeBean(String title, int imageId, int colorId, Class activity, String hint) {
        this(title, imageId, colorId, activity);
        this.hint = hint;
    }

    /**
     * A tile of type 1 owns a count badge, looked up by its activity's simple name; flag turns on
     * the unread count of the network-order tile.
     */
    public HomeBean(String title, int imageId, int colorId, Class activity, int allTab, boolean flag, int type) {
        this(title, imageId, colorId, activity);
        this.allTab = allTab;
        this.flag = flag;
        this.type = type;
    }

    public Class getActivity() {
        return activity;
    }

    public int getAllTab() {
        return allTab;
    }

    public boolean isFlag() {
        return flag;
    }

    public String getHint() {
        return hint;
    }

    public int getImageId() {
        return imageId;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
