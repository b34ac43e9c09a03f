/*
 * ViewModel that keeps the sparse table of loaders keyed by int id. When its store clears it,
 * onCleared empties the table's value slots and resets its count and garbage flag.
 */
package app.loader;

import androidx.lifecycle.ViewModel;

import app.collection.SparseObjectArray;

import app.picker.PickerCallback;

public final class LoaderViewModel extends ViewModel {

    public final SparseObjectArray loaders = new SparseObjectArray();

    @Override
    public final void onCleared() {
        SparseObjectArray loaders = this.loaders;
        if (loaders.size() > 0) {
            androidx.activity.SharedHelpers.failUnexpectedEntry(loaders.valueAt(0));
            throw null;
        }
        int size = loaders.count;
        Object[] slots = loaders.values;
        // Only the first count slots are nulled, since slots beyond count hold no live entries.
        for (int i = 0; i < size; i++) {
            slots[i] = null;
        }
        loaders.count = 0;
        loaders.hasGarbage = false;
    }

    public static final PickerCallback FACTORY = new PickerCallback(4);
}
