package app.setting;

import app.di.ServiceLocator;
import app.factory.ComponentFactory;

/**
 * Makes the TradingSetting of the given name; its version comes from the wrapped factory, which
 * reads it through the same locator.
 */
public final class PairSettingFactory implements ComponentFactory {
    private final String name;
    private final ComponentFactory versionFactory;

    public PairSettingFactory(String name, ComponentFactory versionFactory) {
        this.name = name;
        this.versionFactory = versionFactory;
    }

    @Override
    public Object create(ServiceLocator locator) {
        return new TradingSetting(this.name, (String) this.versionFactory.create(locator));
    }
}
