package app.factory;

import app.di.ServiceLocator;

/**
 * Creates the instance of a component, taking what it depends on from the locator.
 */
public interface ComponentFactory {
    Object create(ServiceLocator locator);
}
