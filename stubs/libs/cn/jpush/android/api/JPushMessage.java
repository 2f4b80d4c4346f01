// Plain stand-in of the JPush SDK's JPushMessage (the push service is not rebuilt), written for this project.
package cn.jpush.android.api;

/** The result of a tag, alias or mobile-number operation. */
public class JPushMessage {

    public int sequence;
    public int errorCode;
    public String alias;

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", errorCode=" + errorCode + ", alias='" + alias + "'}";
    }
}
