/*
 * Builds a LoaderManagerImpl for a lifecycle owner, using that owner's own ViewModelStore.
 */
package app.loader;

import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.LifecycleOwner;

public abstract class LoaderManagers {
    public static LoaderManagerImpl createLoaderManager(LifecycleOwner owner) {
        // The owner must also be a ViewModelStoreOwner, or this cast throws ClassCastException.
        ViewModelStore store = ((ViewModelStoreOwner) owner).getViewModelStore();
        return new LoaderManagerImpl(owner, store);
    }
}
