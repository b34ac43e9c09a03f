/*
 * Holds a lifecycle owner together with a LoaderViewModel taken from that owner's ViewModelStore,
 * so the loader table lives as long as the store does rather than as long as this manager. dump
 * writes a "Loaders:" heading only when the table has entries. toString describes both the manager
 * and its owner by identity hash.
 */
package app.loader;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.LifecycleOwner;

import java.io.PrintWriter;

import app.collection.SparseObjectArray;

import androidx.lifecycle.ViewModelProvider;

public final class LoaderManagerImpl extends LoaderManagers {
    public final LifecycleOwner lifecycleOwner;
    public final LoaderViewModel viewModel;

    public LoaderManagerImpl(LifecycleOwner owner, ViewModelStore store) {
        this.lifecycleOwner = owner;
        // ViewModelProvider returns the LoaderViewModel already in the store if there is one and
        // calls FACTORY only on the first request, so managers built on the same store share one
        // loader table.
        this.viewModel = (LoaderViewModel) new ViewModelProvider(store, LoaderViewModel.FACTORY).get(LoaderViewModel.class);
    }

    public final void dump(String prefix, PrintWriter writer) {
        SparseObjectArray loaders = this.viewModel.loaders;
        // An empty table prints nothing at all, not even the heading.
        if (loaders.size() <= 0) {
            return;
        }
        writer.print(prefix);
        writer.println("Loaders:");
        if (loaders.size() <= 0) {
            return;
        }
        androidx.activity.SharedHelpers.failUnexpectedEntry(loaders.valueAt(0));
        writer.print(prefix);
        writer.print("  #");
        // keys is read directly as an array, so compact runs first whenever hasGarbage is set.
        if (loaders.hasGarbage) {
            loaders.compact();
        }
        writer.print(loaders.keys[0]);
        writer.print(": ");
        throw null;
    }

    @Override
    public final String toString() {
        String name;
        StringBuilder sb = new StringBuilder(128);
        sb.append("LoaderManager{");
        // The identity hash in hex tells apart managers whose other text would print the same.
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        sb.append(" in ");
        LifecycleOwner obj = this.lifecycleOwner;
        // With no owner the name is the text "null", and no owner braces or owner hash are added.
        if (obj == null) {
            name = "null";
        } else {
            name = obj.getClass().getSimpleName();
            // Anonymous classes have an empty simple name, so the fallback keeps the full name's
            // text after the last dot, e.g. "com.x.Main$1" becomes "Main$1".
            if (name.length() <= 0) {
                name = obj.getClass().getName();
                int lastIndexOf = name.lastIndexOf('.');
                if (lastIndexOf > 0) {
                    name = name.substring(lastIndexOf + 1);
                }
            }
            sb.append(name);
            sb.append('{');
            name = Integer.toHexString(System.identityHashCode(obj));
        }
        return androidx.activity.SharedHelpers.appendBoth(sb, name, "}}");
    }
}
