/*
 * Frame layout that covers its content with a lock panel, a semi-transparent container holding a
 * faded lock icon. onMeasure sizes the panel to match the largest other child, and setLocked shows
 * or hides it. The panel starts hidden with square corners. RateButtonClickListener treats a
 * visible panel as locked and ignores taps.
 */
package jp.ralvovik.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.okasan_online.activefx.R;

public abstract class LockableFrameLayout extends FrameLayout {

	public static final int DEFAULT_STATE = 0;

	public LockIconPosition lockIconPosition = LockIconPosition.LEFT_TOP;
	public final RateButtonContainer lockContainer;

	public LockableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);

		// This casts this to RateButtonView, so only instances of that subclass can be built; any
		// other subclass fails here with ClassCastException.
		lockContainer = new RateButtonContainer((RateButtonView) this, getContext());
		lockContainer.setOnTouchListener(new ButtonTouchListener(1, this));

		setCornerRadius(0);
		setLocked(false);

		ImageView image = new ImageView(getContext());
		image.setImageResource(R.drawable.baseline_lock_black_24);
		image.setAlpha(0.5f);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		lockContainer.addView(image);
		addView(lockContainer);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Example: children measured 120x40 and 80x60 give 120x60, and the lock panel is then
		// measured at exactly 120x60 so it covers them. If no other child has a size, the spec
		// sizes are used instead.
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!child.equals(lockContainer)) {
				width = Math.max(width, child.getMeasuredWidth());
				height = Math.max(height, child.getMeasuredHeight());
			}
		}

		if (width == 0) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		if (height == 0) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}

		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		measureChild(lockContainer, widthSpec, heightSpec);

		setMeasuredDimension(width, height);
	}

	public void setCornerRadius(float radius) {
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(radius);
		background.setColor(Color.parseColor("#7fffffff"));
		lockContainer.setBackground(background);
	}

	public void setLockIconPosition(LockIconPosition pos) {
		lockIconPosition = pos;
	}

	public void setLocked(boolean locked) {
		int visibility = (locked) ? View.VISIBLE : View.GONE;
		lockContainer.setVisibility(visibility);
	}
}
