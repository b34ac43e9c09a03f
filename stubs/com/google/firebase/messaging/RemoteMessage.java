/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging needs
 * Google's push servers, which cannot be reached here): one push message, as the extras bundle it
 * arrived in. data is the message's key/value map; it stays null until the receiver builds it from
 * the bundle.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

public final class RemoteMessage {
    public final Bundle bundle;
    public Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}
