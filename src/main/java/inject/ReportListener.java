package inject;

/**
 * Told when a component it waited for can be had from the provider.
 */
public interface ReportListener {
    void handle(ComponentProvider provider);
}
