package component;

/**
 * The native crash-report component, which arrives through a ComponentProvider when the app has
 * one.
 */
public interface NativeComponent {
}
