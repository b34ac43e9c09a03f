package app.insets;

import android.view.View;

/**
 * Told when a view, or everything it holds, is let go.
 */
public interface ViewReleaseListener {
    void releaseView(View view);

    void release();
}
