package app.di;

/**
 * A class a component needs from the locator. type: 1 = required, 0 = optional, 2 = a set;
 * injection: 0 = the instance itself, 1 = a provider of it.
 */
public final class ComponentDependency {
    public final int type;
    public final int injection;
    public final Class<?> anInterface;

    public ComponentDependency(int type, int injection, Class<?> anInterface) {
        this.type = type;
        this.injection = injection;
        this.anInterface = anInterface;
    }
}
