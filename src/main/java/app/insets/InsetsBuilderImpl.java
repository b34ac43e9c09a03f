/*
 * Base for building InsetsCompat: stable insets and build are required, while setting system
 * window insets does nothing unless overridden.
 */
package app.insets;

import app.font.IndexFilter;

public abstract class InsetsBuilderImpl {

    public InsetsBuilderImpl() {
        this(new InsetsCompat());
    }

    public InsetsBuilderImpl(InsetsCompat insets) { }

    public void setSystemWindowInsets(IndexFilter systemWindowInsets) { }

    public abstract void setStableInsets(IndexFilter stableInsets);

    public abstract InsetsCompat build();
}
