package async;

/**
 * Marks a callback that is handed to asynchronous work; the work picks the method it calls by the
 * callback's other types.
 */
public interface AsyncCallback {
}
