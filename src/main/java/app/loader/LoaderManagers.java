package app.loader;

import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.g0_2;
import androidx.lifecycle.m_2;

public abstract class LoaderManagers {
    public static LoaderManagerImpl createLoaderManager(m_2 owner) {
        // The owner must also be a ViewModelStoreOwner, or this cast throws ClassCastException.
        g0_2 store = ((ViewModelStoreOwner) owner).getViewModelStore();
        return new LoaderManagerImpl(owner, store);
    }
}
