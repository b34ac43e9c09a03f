/*
 * Passes each frame of a ValueAnimator to one of two views, chosen by the index given at
 * construction. Index 0 treats the target as an AnimateArrowView and copies the animated Float
 * into its alpha. Every other index passes the animator to a PushNotificationSettingContentLayout
 * so it can set its country selector height.
 */
package jp.ralvovik.ui;

import android.animation.ValueAnimator;
import android.view.View;

import jp.ralvovik.v2.ui.push_notification_setting.PushNotificationSettingContentLayout;

public final class IndexedAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    public final int index;
    public final View target;

    public IndexedAnimatorUpdateListener(final int id, final View view)
    {
        this.index = id;
        this.target = view;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator animation)
    {
        final int idx = this.index;
        final View view = this.target;
        // Each branch casts target without a check, so the index must match the view's real type;
        // a mismatch throws ClassCastException on the first frame.
        switch (idx)
        {
            case 0:
            {
                // 矢印のフェード
                AnimateArrowView arrowView = (AnimateArrowView) view;
                arrowView.setAlpha((Float) animation.getAnimatedValue());
                break;
            }
            default:
                ((PushNotificationSettingContentLayout) view).animateCountrySelectorHeight(animation);
                break;
        }
    }
}
