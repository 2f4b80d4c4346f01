package com.gallerel.xiyijiang.bean.event;

/**
 * A text with a type, such as the code of a WeChat login answer (type 0).
 */
public class ContentEvent {
    private String content;
    private int type;

    public ContentEvent(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }
}
