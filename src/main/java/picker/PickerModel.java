package picker;

import android.content.Context;

import java.util.Set;

import inject.ComponentProvider;

/**
 * The model built by SwitchDispatcher's kind 0: the context, the package name it is kept under,
 * the registered callbacks (PickerCallback set) and the provider of the JSON registry.
 */
public final class PickerModel {
    public final Context context;
    public final String packageName;
    public final Set callbacks;
    public final ComponentProvider registryProvider;

    public PickerModel(Context context, String packageName, Set callbacks, ComponentProvider registryProvider) {
        this.context = context;
        this.packageName = packageName;
        this.callbacks = callbacks;
        this.registryProvider = registryProvider;
    }
}
