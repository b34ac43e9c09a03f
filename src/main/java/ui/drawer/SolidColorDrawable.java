/*
 * Drawable that fills its bounds with one color held in a DrawableState. setAlpha derives the
 * drawn color from the state's base color, and drawing is skipped when that color's alpha is zero.
 * getConstantState hands out the state itself after recording the current changing configurations.
 */
package ui.drawer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public final class SolidColorDrawable extends Drawable {
	public final DrawableState state;
	public final Paint paint = new Paint();
	
	public SolidColorDrawable(DrawableState srcState) {
		// Copies the source state, so drawables made from one state do not share later color
		// changes.
		this.state = new DrawableState(srcState);
	}
	
	@Override
	public final void draw(Canvas canvas) {
		if (state.color >>> 24 != 0) {
			Paint p = paint;
			p.setColor(state.color);
			canvas.drawRect(getBounds(), p);
		}
	}
	
	@Override
	public final int getAlpha() {
		return state.color >>> 24;
	}
	
	@Override
	public final int getChangingConfigurations() {
		return super.getChangingConfigurations() | state.changingConfigs;
	}
	
	@Override
	public final ConstantState getConstantState() {
		int configs = getChangingConfigurations();
		DrawableState s = state;
		// The drawable's own state object is returned, not a copy; changingConfigs is refreshed on
		// it first.
		s.changingConfigs = configs;
		return s;
	}
	
	@Override
	public final int getOpacity() {
		// Returns PixelFormat values: -2 transparent, -1 opaque, -3 translucent.
		switch (state.color >>> 24) {
		case 0:
			return -2;
		case 255:
			return -1;
		default:
			return -3;
		}
	}
	
	@Override
	public final void setAlpha(int alpha) {
		DrawableState s = state;
		int c = s.baseColor;
		// scale the base color's alpha by the given alpha, keep its RGB
		if (s.color != (s.color = (((alpha >> 7) + alpha) * (c >>> 24)) >> 8 << 24 | c << 8 >>> 8)) {
			invalidateSelf();
		}
	}
	
	@Override
	public final void setColorFilter(ColorFilter filter) {
		/* Unused colorfilter */
	}
	
}
