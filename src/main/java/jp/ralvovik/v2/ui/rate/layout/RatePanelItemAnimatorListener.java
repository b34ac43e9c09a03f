/*
 * Does the same four-way dispatch as the list-item listener, but calls instance update methods on
 * the stored RatePanelItemLayout.
 */
package jp.ralvovik.v2.ui.rate.layout;

import android.animation.ValueAnimator;

// Forwards animator updates to the panel item's handler selected by animIndex.
public final class RatePanelItemAnimatorListener implements ValueAnimator.AnimatorUpdateListener
{
    public final int animIndex;
    public final RatePanelItemLayout itemLayout;

    public RatePanelItemAnimatorListener(RatePanelItemLayout layout, int index) {
        animIndex = index;
        itemLayout = layout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // 0 is the bid background, 1 the ask background, 2 the bid text; every other index, such
        // as 3 or -1, updates the ask text.
        switch (animIndex) {
            case 0: {
                itemLayout.updateBidBackground(animation);
                break;
            }
            case 1: {
                itemLayout.updateAskBackground(animation);
                break;
            }
            case 2: {
                itemLayout.updateBidText(animation);
                break;
            }
            default: {
                itemLayout.updateAskText(animation);
                break;
            }
        }
    }
}
