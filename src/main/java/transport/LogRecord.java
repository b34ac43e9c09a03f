package transport;

/**
 * Where stored events go: the name of their backend and their priority (transport.Priority's
 * ordinal).
 */
public final class LogRecord {
    public final String backendName;
    public final int priority;

    public LogRecord(String backendName, int priority) {
        this.backendName = backendName;
        this.priority = priority;
    }
}
