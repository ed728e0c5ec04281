/*
 * Stand-in for Firebase's RemoteMessage, which no registry serves. Built from a Bundle with the real message's keys:
 * "from" is the sender, "gcm.notification.body" makes the notification part (none when absent),
 * every other key that does not start with "google." or "gcm." is a data entry.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        from = bundle.getString("from");
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (!key.equals("from") && !key.startsWith("google.") && !key.startsWith("gcm.") && value != null) {
                data.put(key, String.valueOf(value));
            }
        }
        String body = bundle.getString("gcm.notification.body");
        notification = body != null ? new Notification(body) : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }

    public Notification getNotification() {
        return notification;
    }
}
