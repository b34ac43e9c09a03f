package app.insets;

import android.graphics.Insets;
import android.view.WindowInsets;

import androidx.appcompat.widget.v0_2;

import app.font.IndexFilter;

/**
 * Setters write straight into builder, which is kept, so values set before build() also appear in
 * every later build().
 */
public final class InsetsBuilderImpl30 extends InsetsBuilderImpl {
    public final WindowInsets.Builder builder;

    public InsetsBuilderImpl30() {
        v0_2.k();
        builder = v0_2.f();
    }

    public InsetsBuilderImpl30(InsetsCompat insets) {
        WindowInsets insetsFrameworkObject = insets.toPlatform();
        v0_2.k();
        // When toPlatform() returns null, this falls back to the same call the no-arg constructor
        // makes.
        builder = (insetsFrameworkObject != null)
                ? v0_2.g(
                insetsFrameworkObject)
                : v0_2.f();
    }

    @Override
    public void setStableInsets(IndexFilter stableInsets) {
        // Insets.of takes left, top, right, bottom, so the fields must stay in that order.
        v0_2.r(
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
        v0_2.y(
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
        return InsetsCompat.wrap(builder.build());
    }
}
