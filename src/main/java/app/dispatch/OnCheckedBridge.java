package app.dispatch;

import java.util.List;

import app.trading.PriceBounds;

import jp.ralvovik.v2.ui.newchart.technical.CalcUtil;
import jp.ralvovik.v2.ui.newchart.technical.DMICalc;
import jp.ralvovik.v2.ui.newchart.technical.ForwardIt;
import jp.ralvovik.v2.ui.newchart.technical.ROCCalc;
import jp.ralvovik.v2.ui.newchart.technical.RSICalc;
import jp.ralvovik.v2.util.Tuple3;

/**
 * One step of a technical calculation walked by CalcUtil.forwardIt/periodIt; kind picks the
 * calculation (1 rate of change, 2 Cutler RSI, 4 directional index) and the captured values it
 * needs. Also holds the small text checks of the screens (isBlank, isSasi).
 */
public final class OnCheckedBridge implements CalcUtil.IforwardIt {
    public final int kind;
    public final Object owner;
    public final Object arg1;
    public final List arg2;
    public final List arg3;

    /** kind 1: (ROCCalc, its span, the bars); kind 2: (ForwardIt over the bars, span, the bars). */
    public OnCheckedBridge(Object owner, int span, List data, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.arg1 = span;
        this.arg2 = data;
        this.arg3 = null;
    }

    /** kind 4: (DMICalc, ForwardIt over the movements, +DI list, -DI list) */
    public OnCheckedBridge(Object owner, Object atr, List plusDI, List minusDI, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.arg1 = atr;
        this.arg2 = plusDI;
        this.arg3 = minusDI;
    }

    @Override
    public Object step(int index, Object item) {
        switch (this.kind) {
            case 1:
                return ROCCalc.rateOfChange((ROCCalc) this.owner, (Integer) this.arg1, this.arg2, index, (PriceBounds) item);
            case 2:
                return RSICalc.cutlerRsi((ForwardIt) this.owner, (Integer) this.arg1, this.arg2, index, (PriceBounds) item);
            default:
                return DMICalc.directionalIndexAt((DMICalc) this.owner, (ForwardIt) this.arg1, this.arg2, this.arg3, index, (Tuple3) item);
        }
    }

    /** True when the text is empty or holds only whitespace. */
    public static boolean isBlank(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether an order button's label (such as "売・指値" or "買・逆指") names a limit order (指値)
     * rather than a stop order (逆指).
     */
    public static boolean isSasi(CharSequence label) {
        return label.toString().contains("\u6307\u5024");
    }
}
