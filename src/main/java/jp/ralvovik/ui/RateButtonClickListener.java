/*
 * Click handler for a rate button. When the button has a tap listener and its lock panel is not
 * visible, it reports the side, the last range snapshot, a target rate and the callback. Mode 0
 * also requires the button to be enabled; other modes skip that check.
 */
package jp.ralvovik.ui;

import android.view.View;

import app.logging.RateController;
import app.trading.FixedDecimal;
import app.trading.RangeSnapshot;
import app.trading.Side;

public final class RateButtonClickListener implements android.view.View.OnClickListener {

	public final int mode;
	public final RateButtonView button;
	public final Side rate;
	public final RateController callback;

	public RateButtonClickListener(RateButtonView button, Side rate, RateController callback, int mode) {
		super();
		this.mode = mode;
		this.button = button;
		this.rate = rate;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		switch (mode) {
			case 0: {
				RateButtonView that = button;

				if (that.isEnabled()) {
					if (that.tapListener != null) {
						// A visible lock panel, as set by LockableFrameLayout.setLocked(true),
						// means the button is locked.
						boolean locked = (that.lockContainer.getVisibility() == View.VISIBLE);
						if (!locked) {
							// targetRate stays null when there is no last rate; otherwise a sell
							// button takes the range start and any other button takes the range
							// end.
							FixedDecimal targetRate = null;
							if (that.lastRate != null) {
								// lastRate must be a RangeSnapshot, or this cast throws.
								targetRate = that.isSell() ? ((RangeSnapshot) that.lastRate).start
										: ((RangeSnapshot) that.lastRate).end;
							}
							that.tapListener.onRangeSelected(rate, that.lastRate, targetRate, callback);
						}
					}
				}
				break;
			}
			default: {
				RateButtonView that = button;

				if (that.tapListener != null) {
					boolean locked = (that.lockContainer.getVisibility() == View.VISIBLE);
					if (!locked) {
						FixedDecimal targetRate = null;
						if (that.lastRate != null) {
							targetRate = that.isSell() ? ((RangeSnapshot) that.lastRate).start
									: ((RangeSnapshot) that.lastRate).end;
						}
						that.tapListener.onRangeSelected(rate, that.lastRate, targetRate, callback);
					}
				}
				break;
			}
		}
	}
}
