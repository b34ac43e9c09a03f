package app.push;

import com.google.firebase.messaging.TopicOperation;
import com.google.firebase.messaging.TopicsSubscriber;

/**
 * Subscribes to one push topic; RequestTask runs it on the messaging topic subscriber for each
 * enabled topic.
 */
public final class TopicSubscribeTask implements TopicOperation {
    public final String topic;

    public TopicSubscribeTask(String topic) {
        this.topic = topic;
    }

    @Override
    public void applyTo(TopicsSubscriber subscriber) {
        subscriber.subscribe(topic);
    }
}
