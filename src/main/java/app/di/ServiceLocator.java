package app.di;

import java.util.Set;

import inject.ComponentProvider;

/**
 * Looks up the services registered for a class: one instance, or the set of all instances
 * registered into a set; the providers give them on demand.
 */
public interface ServiceLocator {
    Object get(Class<?> cls);

    Set<?> getSet(Class<?> cls);

    ComponentProvider getProvider(Class<?> cls);

    ComponentProvider getSetProvider(Class<?> cls);
}
