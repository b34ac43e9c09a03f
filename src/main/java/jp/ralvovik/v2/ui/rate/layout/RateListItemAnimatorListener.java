/*
 * Routes each frame of a ValueAnimator to one of four static RateListItemLayout handlers and
 * passes the stored layout, so one listener class serves the bid and ask background and text
 * animations of a list row.
 */
package jp.ralvovik.v2.ui.rate.layout;

import android.animation.ValueAnimator;

// Forwards animator updates to the list item's handler selected by animIndex.
public final class RateListItemAnimatorListener implements ValueAnimator.AnimatorUpdateListener
{
    public final int animIndex;
    public final RateListItemLayout itemLayout;

    public RateListItemAnimatorListener(RateListItemLayout layout, int index) {
        animIndex = index;
        itemLayout = layout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Index 0 selects the bid background and 1 the ask background, 2 the bid text; any other
        // value, negative included, falls to the ask text handler.
        switch (animIndex) {
            case 0: {
                RateListItemLayout.onBidBackgroundAnimated(itemLayout, animation);
                break;
            }
            case 1: {
                RateListItemLayout.onAskBackgroundAnimated(itemLayout, animation);
                break;
            }
            case 2: {
                RateListItemLayout.onBidTextAnimated(itemLayout, animation);
                break;
            }
            default: {
                RateListItemLayout.onAskTextAnimated(itemLayout, animation);
                break;
            }
        }
    }
}
