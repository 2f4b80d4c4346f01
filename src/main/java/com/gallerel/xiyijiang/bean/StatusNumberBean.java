/*
 * The outer class has no members of its own; its nested ListBean carries a single int count.
 */
package com.gallerel.xiyijiang.bean;

public class StatusNumberBean {

    public static class ListBean {
        private int count;

        public int getCount() {
            return count;
        }
    }
}
