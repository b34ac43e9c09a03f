/*
 * Pushes each animation frame's color value to a rate button, either to its background or to its
 * price and side label text. The animator must produce Integer values, because each value is cast
 * to int.
 */
package jp.ralvovik.ui;

import android.animation.ValueAnimator;

public final class RateColorUpdater implements ValueAnimator.AnimatorUpdateListener
{
    public final RateButtonView button;
    public final int mode;

    public RateColorUpdater(RateButtonView button, int mode)
    {
        this.mode = mode;
        this.button = button;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        // Mode 0 animates the background color, any other mode the text colors.
        switch (mode)
        {
        case 0:
            button.setBackgroundColor((int)animation.getAnimatedValue());
            break;
        default:
            button.priceView.setValueColor((int)animation.getAnimatedValue());
            button.sideLabel.setTextColor((int)animation.getAnimatedValue());
            break;
        }
    }
}
