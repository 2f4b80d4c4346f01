/*
 * Carries a content string and a save_id string. Both fields are public, so code can read or
 * change them directly as well as through the accessors.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

public class ContentBean implements Serializable {
    public String content;
    public String save_id;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSave_id() {
        return save_id;
    }

    public void setSave_id(String save_id) {
        this.save_id = save_id;
    }
}
