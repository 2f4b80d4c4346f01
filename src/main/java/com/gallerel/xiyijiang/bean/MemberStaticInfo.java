/*
 * Read-only holder of four int counts, ck, gk, sk and sum; nothing here checks sum against the
 * other three.
 */
package com.gallerel.xiyijiang.bean;

public class MemberStaticInfo {
    private int ck;
    private int gk;
    private int sk;
    private int sum;

    public int getCk() {
        return ck;
    }

    public int getGk() {
        return gk;
    }

    public int getSk() {
        return sk;
    }

    public int getSum() {
        return sum;
    }
}
