/*
 * Drawer layout that places the menu at the width field's size on the left and lays out the
 * content full size. Without translation support, the content is instead shifted right by the
 * offset. The menu gets a parallax shift of a quarter of the difference between the width field
 * and the offset.
 */
package ui.drawer;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public final class DrawerLayout extends DrawerBase {
	public DrawerLayout(Context context) {
		super(context);
	}
	
	@Override
	public final boolean canSlide(float vel) {
		// Allows a slide in two cases: from a closed drawer sitting at or before closedOffset with
		// positive velocity, or from an open drawer at or beyond offset.
		return (opened == false && currentOffset <= closedOffset && vel > 0.0F) ||
				(opened && currentOffset >= offset);
	}
	
	public final void applyParallax(int oldWidth) {
		if (parallaxEnabled) {
			int width = this.width;
			// A zero width is skipped so the weight never divides by zero.
			if (width != 0) {
				// Example: width 400 and argument 200 give weight 0.5 and limit -50, moving the
				// menu 50 px left; an argument equal to width gives 0.
				float weight = ((float) width - (float) oldWidth) / (float) width;
				int limit = (int) (-weight * (float) width * 0.25F);
				boolean supported = DrawerBase.translationSupported;
				View view = menuView;
				if (supported) {
					view.setTranslationX((float) limit);
				} else {
					// Without translation, the menu is moved by the difference between limit and
					// its current left edge, so its left edge ends up at limit.
					view.offsetLeftAndRight(limit - view.getLeft());
				}
			}
		}
	}
	
	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int currentOffset = this.offset;
		menuView.layout(0, 0, this.width, height);
		// Passes the offset field as the argument, so the menu shift shrinks to zero as offset
		// reaches the width field.
		applyParallax(currentOffset);
		if (DrawerBase.translationSupported) {
			contentView.layout(0, 0, width, height);
		} else {
			contentView.layout(currentOffset, 0, currentOffset + width, height);
		}
	}
	
	@Override
	public void setDropShadowColor(int color) {
		// The second color keeps the same RGB with alpha cleared, so the shadow fades from the
		// given color to fully transparent.
		int[] colors = {color, color & 0xFFFFFF};
		shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
		invalidate();
	}
}
