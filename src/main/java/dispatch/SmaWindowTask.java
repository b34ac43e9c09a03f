package dispatch;

import app.trading.PriceBounds;
import app.trading.SymbolInfo;

import jp.ralvovik.v2.ui.newchart.technical.CalcUtil;
import jp.ralvovik.v2.ui.newchart.technical.ForwardIt;
import jp.ralvovik.v2.ui.newchart.technical.SMACalc;

/**
 * One step of CalcUtil.periodIt for the simple moving average: the window of period bars that
 * starts at the step's index is averaged by SMACalc and rounded to the symbol's digits. kind names
 * the step (3 is the SMA window).
 */
public final class SmaWindowTask implements CalcUtil.IforwardIt {
	public final ForwardIt fit;
	public final int period;
	public final SymbolInfo si;
	public final int kind;

	public SmaWindowTask(ForwardIt fit, int period, SymbolInfo si, int kind) {
		this.fit = fit;
		this.period = period;
		this.si = si;
		this.kind = kind;
	}

	@Override
	public Object step(int index, Object item) {
		return SMACalc.smaAt(this.fit, this.period, this.si, index, (PriceBounds) item);
	}
}
