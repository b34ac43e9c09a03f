/*
 * One posted step of the layer refresh: mode 0 marks a redraw pending and invalidates, and any
 * other mode builds a hardware layer once.
 */
package ui.drawer;

public final class LayerRunnable implements Runnable {
	public final int mode;
	public final LayerFrameLayout view;
	
	public LayerRunnable(LayerFrameLayout v, int m) {
		mode = m; view = v;
	}
	
	@Override
	public final void run() {
		switch (mode) {
		case 0:
			view.redrawPending = true;
			view.invalidate();
			break;
		default:
			// Layer type 2 is hardware and 0 is none; the layer is built once, then the view goes
			// back to no layer. This is skipped when the view is detached or already hardware.
			if (view.attached && view.getLayerType() != 2) {
				view.setLayerType(2, null);
				view.buildLayer();
				view.setLayerType(0, null);
			}
			break;
		}
	}
	
}
