/*
 * Part of the Firebase Cloud Messaging stand-in (Google's push servers cannot be reached here):
 * a step that FirebaseMessaging's topic subscriber (FirebaseMessaging.topicsSubscriber) runs on itself through
 * TopicsSubscriber.apply, e.g. subscribing to or unsubscribing from one topic.
 */
package com.google.firebase.messaging;

public interface TopicOperation {
    void applyTo(TopicsSubscriber subscriber);
}
