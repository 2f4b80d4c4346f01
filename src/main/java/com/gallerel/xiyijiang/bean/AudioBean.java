/*
 * A recorded voice file with its length, a position and a play flag, plus a path name that is set
 * apart from the file.
 */
package com.gallerel.xiyijiang.bean;

import java.io.File;

public class AudioBean {
    private String audioPathName;
    private int len;
    private boolean play;
    private int postion;
    private File voice;

    /**
     * len and postion are fixed here because they have no setters. audioPathName stays null until
     * setAudioPathName is called.
     */
    public AudioBean(File voice, int len, int postion) {
        this.voice = voice;
        this.len = len;
        this.postion = postion;
    }

    public String getAudioPathName() {
        return audioPathName;
    }

    public void setAudioPathName(String audioPathName) {
        this.audioPathName = audioPathName;
    }

    public int getLen() {
        return len;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public int getPostion() {
        return postion;
    }

    public File getVoice() {
        return voice;
    }
}
