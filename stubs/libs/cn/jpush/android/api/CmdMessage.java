// Plain stand-in of the JPush SDK's CmdMessage (the push service is not rebuilt), written for this project.
package cn.jpush.android.api;

/** The result of an SDK command. */
public class CmdMessage {

    public int cmd;
    public int errorCode;
    public String msg;

    @Override
    public String toString() {
        return "CmdMessage{cmd=" + cmd + ", errorCode=" + errorCode + ", msg='" + msg + "'}";
    }
}
