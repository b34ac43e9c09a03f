package jp.ralvovik.v2.ui.order.common;

import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Animations of the order screens' content.
 */
public final class OrderAnimationUtils {

    private OrderAnimationUtils() {
    }

    /**
     * Slides the layout down into place from above its own top, over the platform's medium
     * animation time; the listener hears its start and end. Cancelling the view's animation
     * stops it.
     */
    public static void setLayoutAnim_slidedownfromtop(ViewGroup layout, Context context, Animation.AnimationListener listener) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        animation.setAnimationListener(listener);
        layout.startAnimation(animation);
    }
}
