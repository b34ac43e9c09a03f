package app.format;

import app.settings.OrderSettings;
import app.trading.Amount;
import app.trading.FixedDecimal;
import app.trading.ExecutionType;
import app.trading.SymbolInfo;

/**
 * The automatic settlement ("auto done") orders a currency pair's settings ask for with each new
 * order: the first leg (limit, stop or trail) and, after a limit only, a second leg (stop or
 * trail, or none), each with its width in pips; and their label for the order screens.
 */
public final class AutoDoneFormatter {
    /** Type of the first settlement leg. */
    public final ExecutionType firstType;
    /** Type of the second settlement leg, null when there is none. */
    public final ExecutionType secondType;
    public final Amount firstPips;
    public final Amount secondPips;

    /**
     * The stored types are 2 limit, 3 stop, 4 trail for the first leg and 2 none, 3 stop, 4 trail
     * for the second (as the currency pair order setting screen writes them).
     */
    public AutoDoneFormatter(OrderSettings settings) {
        this.firstType = typeOf(settings.autoDoneOrderTypes[0], ExecutionType.SASI);
        this.secondType = typeOf(settings.autoDoneOrderTypes[1], null);
        this.firstPips = new Amount(settings.autoDonePips[0]);
        this.secondPips = new Amount(settings.autoDonePips[1]);
    }

    private static ExecutionType typeOf(int stored, ExecutionType typeOf2) {
        switch (stored) {
            case 2:
                return typeOf2;
            case 3:
                return ExecutionType.CSASI;
            case 4:
                return ExecutionType.TRAIL;
            default:
                return null;
        }
    }

    /**
     * The legs as shown on the order screens, e.g. "指値20pips 逆指30pips"; a trail shows its
     * width in the pair's price digits, e.g. "トレ0.500".
     */
    public String format(SymbolInfo cp) {
        StringBuilder text = new StringBuilder();
        appendLeg(text, this.firstType, this.firstPips, cp);
        appendLeg(text, this.secondType, this.secondPips, cp);
        return text.toString();
    }

    private static void appendLeg(StringBuilder text, ExecutionType type, Amount pips, SymbolInfo cp) {
        if (type == null) {
            return;
        }
        if (text.length() > 0) {
            text.append(' ');
        }
        text.append(type.shortLabel);
        if (type == ExecutionType.TRAIL) {
            text.append(new FixedDecimal(cp.decimalDigits, pips.value).toString());
        } else {
            text.append(pips.formatWithCommas()).append("pips");
        }
    }
}
