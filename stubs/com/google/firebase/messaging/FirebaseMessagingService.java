/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging
 * needs Google's push servers, which cannot be reached here). The app's subclass gets a message or
 * a new token the way it would from the push service: start it with an intent of action
 * MESSAGING_EVENT whose extras are the message (e.g. "body", "notification-type"), or of action
 * NEW_TOKEN, which draws a new token in FirebaseMessaging and hands it to onNewToken.
 */
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

public abstract class FirebaseMessagingService extends EnhancedIntentService {
    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public abstract void onMessageReceived(RemoteMessage message);

    public abstract void onNewToken(String token);

    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (MESSAGING_EVENT.equals(action)) {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        } else if (NEW_TOKEN.equals(action)) {
            onNewToken(FirebaseMessaging.getInstance().newToken());
        }
    }
}
