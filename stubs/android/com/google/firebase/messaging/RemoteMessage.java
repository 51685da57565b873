// Stand-in for Firebase's RemoteMessage (com.google.firebase.messaging), with its obfuscated getters:
// a() getFrom(), c() getNotification() (a data-only message has none).
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String a() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Object c() {
        return null;
    }
}
