// Plain stand-in of the JPush SDK's NotificationMessage (the push service is not rebuilt), written for this project.
package cn.jpush.android.api;

/** A notification message: its id, title, text and extras as a JSON string. */
public class NotificationMessage {

    public String msgId;
    public int notificationId;
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{msgId='" + msgId + "', notificationId=" + notificationId + ", notificationTitle='"
                + notificationTitle + "', notificationContent='" + notificationContent + "', notificationExtras='"
                + notificationExtras + "'}";
    }
}
