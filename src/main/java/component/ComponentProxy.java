package component;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Stands for the native crash-report component until it is resolved; componentRef holds it once
 * it is.
 */
public final class ComponentProxy {
    public final AtomicReference<NativeComponent> componentRef = new AtomicReference<NativeComponent>();
}
