package app.tasks;

import com.google.firebase.messaging.TopicOperation;
import com.google.firebase.messaging.TopicsSubscriber;

/**
 * Unsubscribes from one push topic; RequestTask runs it on the messaging topic subscriber for
 * each disabled topic (kind 14).
 */
public final class CaseTask implements TopicOperation {
    public final int kind;
    public final String topic;

    public CaseTask(int kind, String topic) {
        this.kind = kind;
        this.topic = topic;
    }

    @Override
    public void applyTo(TopicsSubscriber subscriber) {
        subscriber.unsubscribe(this.topic);
    }
}
