/*
 * Same envelope as LzyResponse except that the payload is a List<T>, for responses whose data is
 * an array. Its toString still labels itself LzyResponse.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;
import java.util.List;

public class LzyResponse2<T> implements Serializable {

    private static final long serialVersionUID = 5213230387175987834L;
    public int result;        //返回码
    public long lt;
    public String info;      //返回提示信息,一般为错误信息
    public long systemTime;
    public List<T> data;     //返回该请求需要的响应数据

    @Override
    public String toString() {
        return "LzyResponse{" +
                "\n\tresult=" + result +
                "\n\tmsg.mp3='" + info + '\'' +
                "\n\tdata=" + getData() +
                "\n\tsystemTime=" + systemTime +
                "\n}";
    }

    /**
     * Returns null when no data was set, so callers should check before iterating.
     */
    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
