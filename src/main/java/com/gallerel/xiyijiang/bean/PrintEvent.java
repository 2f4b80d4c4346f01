package com.gallerel.xiyijiang.bean;

/**
 * The bytes sent to a printer and the name of the screen that printed them.
 */
public class PrintEvent {
    private byte[] bytes;
    private String name;

    public byte[] getBytes() {
        return bytes;
    }

    public String getName() {
        return name;
    }
}
