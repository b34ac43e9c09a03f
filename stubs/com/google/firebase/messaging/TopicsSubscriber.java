/*
 * Part of the Firebase Cloud Messaging stand-in (Google's push servers cannot be reached here):
 * the topic subscriber behind FirebaseMessaging.topicsSubscriber. Subscriptions are recorded here instead of
 * being sent to Google's servers.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public final class TopicsSubscriber {
    private final Set<String> topics = new LinkedHashSet<String>();

    /** Runs the step on this subscriber, on the calling thread. */
    public void apply(TopicOperation operation) {
        operation.applyTo(this);
    }

    public synchronized void subscribe(String topic) {
        topics.add(topic);
    }

    public synchronized void unsubscribe(String topic) {
        topics.remove(topic);
    }
}
