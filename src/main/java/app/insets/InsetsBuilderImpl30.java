/*
 * Builds InsetsCompat on top of the platform WindowInsets.Builder. Both constructors call
 * requireApi29 before creating the builder. The copy constructor seeds the builder from the given
 * insets' platform object, and falls back to an empty builder when that object is null. Each
 * setter turns the left, top, right and bottom of an IndexFilter into android.graphics.Insets.
 * build wraps the platform result back into InsetsCompat.
 */
package app.insets;

import android.graphics.Insets;
import android.view.WindowInsets;

import androidx.appcompat.widget.WindowInsetsBuilderApi29;

import app.font.IndexFilter;

public final class InsetsBuilderImpl30 extends InsetsBuilderImpl {
    public final WindowInsets.Builder builder;

    public InsetsBuilderImpl30() {
        WindowInsetsBuilderApi29.requireApi29();
        builder = WindowInsetsBuilderApi29.newBuilder();
    }

    public InsetsBuilderImpl30(InsetsCompat insets) {
        WindowInsets insetsFrameworkObject = insets.toPlatform();
        WindowInsetsBuilderApi29.requireApi29();
        // A null platform object yields an empty builder rather than failing, so copying insets
        // that have no platform form starts from nothing.
        builder = (insetsFrameworkObject != null)
                ? WindowInsetsBuilderApi29.newBuilder(
                insetsFrameworkObject)
                : WindowInsetsBuilderApi29.newBuilder();
    }

    @Override
    public void setStableInsets(IndexFilter stableInsets) {
        // The four sides are passed in Insets.of order: left, top, right, bottom.
        WindowInsetsBuilderApi29.setStableInsets(
                builder,
                Insets.of(
                        stableInsets.left,
                        stableInsets.top,
                        stableInsets.right,
                        stableInsets.bottom
                )
        );
    }

    @Override
    public void setSystemWindowInsets(IndexFilter systemWindowInsets) {
        WindowInsetsBuilderApi29.setSystemWindowInsets(
                builder,
                Insets.of(
                        systemWindowInsets.left,
                        systemWindowInsets.top,
                        systemWindowInsets.right,
                        systemWindowInsets.bottom
                )
        );
    }

    @Override
    public InsetsCompat build() {
        // Every call builds from the current builder state, so a later setter call affects only
        // later builds.
        return InsetsCompat.wrap(builder.build());
    }
}
