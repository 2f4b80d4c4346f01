/*
 * Generic response envelope with a result code, an info message, lt, systemTime and a payload of
 * type T. toString prints these values one per line.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

public class LzyResponse<T> implements Serializable {

    /**
     * A fixed version id keeps serialized instances readable after recompiling, as long as the
     * fields stay the same.
     */
    private static final long serialVersionUID = 5213230387175987834L;
    public int result;        //返回码
    public long lt;
    public String info;      //返回提示信息,一般为错误信息
    public long systemTime;
    public T data;     //返回该请求需要的响应数据

    @Override
    public String toString() {
        return "LzyResponse{" +
                "\n\tresult=" + result +
                "\n\tmsg.mp3='" + info + '\'' +
                "\n\tdata=" + getData() +
                "\n\tsystemTime=" + systemTime +
                "\n}";
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
