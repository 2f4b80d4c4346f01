/*
 * Describes one image entry with name, note, pic, img and smallImg strings, an audio list and a c
 * string. Every field but c has a setter, so code can build or edit an entry after loading, while
 * c stays as loaded.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;
import java.util.List;

public class FlawImgBwan implements Serializable {
    /**
     * The list is handed out and replaced as the same object, so a caller that keeps it sees later
     * edits made through it.
     */
    private List<AudioBaseBean> audio;
    private String c;
    private String img;
    private String name;
    private String note;
    private String pic;
    private String smallImg;

    public List<AudioBaseBean> getAudio() {
        return audio;
    }

    public void setAudio(List<AudioBaseBean> audio) {
        this.audio = audio;
    }

    public String getC() {
        return c;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSmallImg() {
        return smallImg;
    }

    public void setSmallImg(String smallImg) {
        this.smallImg = smallImg;
    }
}
