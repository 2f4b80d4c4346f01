// Plain stand-in of the JPush SDK's CustomMessage (the push service is not rebuilt), written for this project.
package cn.jpush.android.api;

/** A custom (pass-through) message: its text and its extras as a JSON string. */
public class CustomMessage {

    public String messageId;
    public String title;
    public String message;
    public String contentType;
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{messageId='" + messageId + "', title='" + title + "', message='" + message
                + "', contentType='" + contentType + "', extra='" + extra + "'}";
    }
}
