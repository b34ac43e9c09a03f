package app.di;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.factory.ComponentFactory;

/**
 * Describes how the locator makes an instance of a class: what it depends on, the factory that
 * creates it, and its type (0 = a single value, 1 = one value of a set).
 */
public final class Component {
    public final Class<?> providedInterface;
    public final List<ComponentDependency> dependencies;
    public final int type;
    public final ComponentFactory factory;

    private Component(Class<?> providedInterface, List<ComponentDependency> dependencies, int type, ComponentFactory factory) {
        this.providedInterface = providedInterface;
        this.dependencies = dependencies;
        this.type = type;
        this.factory = factory;
    }

    public static Builder builder(Class<?> providedInterface) {
        return new Builder(providedInterface);
    }

    public static final class Builder {
        private final Class<?> providedInterface;
        private final List<ComponentDependency> dependencies = new ArrayList<>();
        public int type;
        public ComponentFactory factory;

        private Builder(Class<?> providedInterface) {
            this.providedInterface = providedInterface;
        }

        public Builder add(ComponentDependency dependency) {
            this.dependencies.add(dependency);
            return this;
        }

        public Component build() {
            return new Component(this.providedInterface, Collections.unmodifiableList(new ArrayList<>(this.dependencies)), this.type, this.factory);
        }
    }
}
