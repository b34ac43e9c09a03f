package base;

/**
 * A handle to a result that arrives later (kept by its owner while the result is pending).
 */
public interface ResultHandle {
}
