/*
 * Stand-in for RongCloud's io.rong.notification.PushNotificationMessage (no registry serves the SDK).
 * Nothing pushes in the stand-in; the class carries a push text for listeners that are handed one.
 */
package io.rong.notification;

public class PushNotificationMessage {
    private String content;

    public PushNotificationMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
