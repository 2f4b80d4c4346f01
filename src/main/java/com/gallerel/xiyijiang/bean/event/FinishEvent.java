/*
 * Carries one class name in a public field, set by the constructor.
 */
package com.gallerel.xiyijiang.bean.event;

public class FinishEvent {
    public String className;

    public FinishEvent(String  className) {

        this.className=className;
    }
}
