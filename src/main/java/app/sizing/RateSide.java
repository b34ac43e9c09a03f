package app.sizing;

import jp.ralvovik.ui.RateButtonView;

/**
 * One part of a rate button laid out in the button's top band: the price tag, the side label or
 * the arrow. Its width is the given number of dp and its height is the band's 20 dp (the side
 * label is a 20 dp square); both grow with the button's density and its scale, which setup sets
 * after the button is built, so they are worked out on each call.
 */
public final class RateSide {
    private static final int BAND_DP = 20;

    public final RateButtonView view;
    public final int widthDp;

    public RateSide(RateButtonView view, int widthDp) {
        this.view = view;
        this.widthDp = widthDp;
    }

    public final int width() {
        return toPixels(this.widthDp);
    }

    public final int height() {
        return toPixels(BAND_DP);
    }

    private int toPixels(int dp) {
        return (int) (dp * this.view.getResources().getDisplayMetrics().density * this.view.scale);
    }
}
