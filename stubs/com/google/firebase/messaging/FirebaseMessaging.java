/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging needs
 * Google's push servers, which cannot be reached here). One instance per process hands out this
 * installation's push token, drawn at random the first time it is asked for and again when a new
 * token is handed to the app (FirebaseMessagingService, action NEW_TOKEN), and records topic
 * subscriptions in topicsSubscriber.
 */
package com.google.firebase.messaging;

import java.security.SecureRandom;

import tasks.PendingTask;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;

    /** The topic subscriber. */
    public final TopicsSubscriber topicsSubscriber = new TopicsSubscriber();

    private final SecureRandom random = new SecureRandom();
    private String token;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** The token request, already complete with the current token. */
    public PendingTask getToken() {
        PendingTask task = new PendingTask();
        task.setResult(currentToken());
        return task;
    }

    private synchronized String currentToken() {
        if (token == null) {
            token = drawToken();
        }
        return token;
    }

    /** Replaces the token with a new one and returns it. */
    synchronized String newToken() {
        token = drawToken();
        return token;
    }

    private String drawToken() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }
}
