package com.gallerel.xiyijiang.bean.event;

/**
 * Asks the screens that show lists to reload. type says which list.
 */
public class UpDataListEvent {
    private int type;

    public UpDataListEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
