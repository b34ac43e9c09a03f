package listener;

import com.google.firebase.messaging.EnhancedIntentService;

/**
 * Completion of one piece of background work (an intent handled by the messaging service, a
 * report sent): setResult is called once the work is done.
 */
public interface WorkResultSink extends EnhancedIntentService.ResultSink {
}
