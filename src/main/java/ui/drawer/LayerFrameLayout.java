/*
 * Frame layout that, after a size change, schedules a redraw and then a one-time hardware layer
 * build. onSizeChanged posts a LayerRunnable in mode 0, which marks a redraw as pending and
 * invalidates. The next dispatchDraw then posts mode 1, which builds the layer if the view is
 * still attached. Both steps need DrawerBase.translationSupported.
 */
package ui.drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

public class LayerFrameLayout extends FrameLayout {
	public boolean attached;
	public boolean hardwareLayersEnabled = true;
	public boolean redrawPending;
	
	public LayerFrameLayout(Context context) {
		super(context);
	}
	
	@Override
	public final void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (redrawPending && DrawerBase.translationSupported) {
			post(new LayerRunnable(this, 1));
			// Cleared after posting, so only one layer build is queued per pending redraw.
			redrawPending = false;
		}
	}
	
	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
	}
	
	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
	}
	
	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (DrawerBase.translationSupported && hardwareLayersEnabled) {
			post(new LayerRunnable(this, 0));
		}
	}
	
	public void setHardwareLayersEnabled(boolean enabled) {
		hardwareLayersEnabled = enabled;
	}
}
