package app.font;

/**
 * Insets of the four edges, in pixels (left, top, right, bottom), as the insets builders set them
 * on the platform's WindowInsets.
 */
public final class IndexFilter {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public IndexFilter(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
