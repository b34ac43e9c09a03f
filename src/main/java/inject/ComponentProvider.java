package inject;

/**
 * Gives a component on demand.
 */
public interface ComponentProvider {
    Object get();
}
