/*
 * Holds one audio URL string, read through getAudioUrl; there is no setter.
 */
package com.gallerel.xiyijiang.bean;

public class AudioUrlBean {
    private String audioUrl;

    public String getAudioUrl() {
        return audioUrl;
    }
}
