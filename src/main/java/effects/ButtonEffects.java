package effects;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback for image buttons of the bars: while a finger is down on the view it is drawn
 * half transparent, and it turns opaque again when the finger lifts or the touch is cancelled.
 * Taps still reach the view's click listener.
 */
public final class ButtonEffects {

	private static final float PRESSED_ALPHA = 0.5f;

	private ButtonEffects() {
	}

	@SuppressLint("ClickableViewAccessibility")
	public static void apply(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					v.setAlpha(PRESSED_ALPHA);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setAlpha(1.0f);
					break;
				}
				return false;
			}
		});
	}
}
