/*
 * A voice clip held as a string, with its length and a player flag.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

public class AudioBaseBean implements Serializable {
    private int len;
    private boolean player;
    private String voice;

    /**
     * Leaves voice null and len 0. Only setVoice can fill voice afterwards, since len has no
     * setter.
     */
    public AudioBaseBean() {
    }

    public AudioBaseBean(String voice, int len) {
        this.voice = voice;
        this.len = len;
    }

    public int getLen() {
        return len;
    }

    public boolean isPlayer() {
        return player;
    }

    public void setPlayer(boolean player) {
        this.player = player;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }
}
