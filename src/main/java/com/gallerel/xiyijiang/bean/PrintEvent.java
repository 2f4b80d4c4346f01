package com.gallerel.xiyijiang.bean;

import java.util.Vector;

/**
 * The bytes sent to a printer and the name of the screen that printed them.
 */
public class PrintEvent {
    private Vector<Byte> bytes;
    private String name;

    public Vector<Byte> getBytes() {
        return bytes;
    }

    public String getName() {
        return name;
    }
}
