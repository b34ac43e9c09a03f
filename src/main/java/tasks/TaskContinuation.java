package tasks;

import java.io.IOException;

/**
 * Run with a finished task; gives the value the continuation turns the task's outcome into.
 */
public interface TaskContinuation {
    Object then(BaseTask task) throws IOException;
}
