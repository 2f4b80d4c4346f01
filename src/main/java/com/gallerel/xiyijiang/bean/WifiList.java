/*
 * Read-only record of a command, message code, name and status flags, with no setters.
 */
package com.gallerel.xiyijiang.bean;

public class WifiList {
    private int command;
    private String messageCode;
    private String name;
    /**
     * Boxed Boolean: isOnline returns null when unset, and using it directly in a condition
     * unboxes it and throws NullPointerException.
     */
    private Boolean online;
    private boolean started;
    private int status;

    public int getCommand() {
        return command;
    }

    public String getMessageCode() {
        return messageCode;
    }

    public String getName() {
        return name;
    }

    public Boolean isOnline() {
        return online;
    }

    public boolean isStarted() {
        return started;
    }

    public int getStatus() {
        return status;
    }
}
