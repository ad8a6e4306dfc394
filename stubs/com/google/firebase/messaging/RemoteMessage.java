/*
 * Stand-in for Firebase Cloud Messaging (delivery needs Google's push servers and Play services on
 * a device; FirebaseInstanceIdService is served in no version): only what the app's two push
 * services call.
 */
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {
    private final String messageId;
    private final Map<String, String> data;

    /** A data message, as the push service delivers it: its id and its key-value data. */
    public RemoteMessage(String messageId, Map<String, String> data) {
        this.messageId = messageId;
        this.data = data;
    }

    public String getMessageId() {
        return messageId;
    }

    /** A data message carries no notification part. */
    public Notification getNotification() {
        return null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {
    }
}
