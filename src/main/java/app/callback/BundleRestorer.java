/*
 * Callback contract for restoring an object's state from an Android Bundle.
 */
package app.callback;

import android.os.Bundle;

public interface BundleRestorer {
    void restoreState(Bundle bundle);
}
