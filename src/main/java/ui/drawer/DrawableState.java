/*
 * Constant state for SolidColorDrawable, holding its base and current colors. Each newDrawable
 * call builds a drawable that copies these colors into a fresh state.
 */
package ui.drawer;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class DrawableState extends Drawable.ConstantState {
	public int baseColor;
	
	public int changingConfigs;
	
	public int color;

	@Override
	public final Drawable newDrawable() {
		return new SolidColorDrawable(this);
	}
	
	@Override
	public final Drawable newDrawable(Resources res) {
		return new SolidColorDrawable(this);
	}
	
	/**
	 * Copies both colors but not changingConfigs; a null source leaves every field zero, which
	 * makes the color fully transparent.
	 */
	public DrawableState(DrawableState source) {
		if (source != null) {
			baseColor = source.baseColor;
			color = source.color;
		}
	}
	
	@Override
	public final int getChangingConfigurations() {
		return changingConfigs;
	}
}
