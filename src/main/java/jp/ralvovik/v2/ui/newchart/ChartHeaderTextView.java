/*
 * Draws a price header for a candle: its date and time, then O, H, L and C values. When the pair's
 * second entry is present, a second set of prices goes on the row below, under BID and ASK labels.
 * setAshiInfo stores the data and invalidates the view, and onDraw passes it to drawHeaderText.
 * rowCount decides how many rows the header needs, so the text block can be centered vertically.
 */
package jp.ralvovik.v2.ui.newchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.check.ScreenUtil;

import app.trading.FixedDecimal;
import app.trading.PriceBounds;

import tuple.LabeledPrice;

import kotlin.jvm.internal.DefaultConstructorMarker;
import ref.FloatRef;

import java.util.Iterator;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.util.Tuple2;

import compat.ColorResolver;

public final class ChartHeaderTextView extends View {
    private Tuple2<PriceBounds, PriceBounds> ashiInfo;
    /**
     * Used for both measuring and drawing: 9dp, white, default typeface, with its color switched
     * per label while drawing.
     */
    private final Paint paint;

    public ChartHeaderTextView(Context context) {
        // Mask 6 makes the masked constructor use a null attribute set and style 0.
        this(context, null, 0, 6, null);
    }

    /**
     * Counts rows: one base row, one more when a second price set is shown, and one more when the
     * date and prices do not fit side by side in viewWidth. For example, at density 2 a 100px date
     * plus 20px padding and four 50px items with gaps of 10, 10, 10 and 0 give 350px, so a 300px
     * view with no second set gets 2 rows.
     */
    private final int rowCount(int viewWidth, Tuple2<PriceBounds, PriceBounds> ashiInfo) {
        float density = getResources().getDisplayMetrics().density;

        float padding = 10.0f * density;
        float width = this.paint.measureText(ashiInfo.first.date.toDateTimeString()) + padding;
        double rightWidth = 0.0d;
        Iterator priceInfoWidthList = ScreenUtil.toList(
                new LabeledPrice<>("O", ashiInfo.first.openPrice, ((Number)5.0f)),
                new LabeledPrice<>("H", ashiInfo.first.upperBound, ((Number)5.0f)),
                new LabeledPrice<>("L", ashiInfo.first.lowerBound, ((Number)5.0f)),
                new LabeledPrice<>("C", ashiInfo.first.closePrice, ((Number)0.0f))
        ).iterator();

        while (priceInfoWidthList.hasNext()) {
            LabeledPrice priceInfo = (LabeledPrice) priceInfoWidthList.next();
            String text = priceInfo.label + ":" + ((FixedDecimal)priceInfo.value).formatGrouped();
            float paint = this.paint.measureText(text);
            // O, H and L carry a 5dp gap after them and C none, the same spacing drawHeaderText
            // adds between items.
            rightWidth += paint + density * ((Number) priceInfo.size).floatValue();
        }

        int rows = 1;
        if (ashiInfo.second != null) {
             rightWidth += padding + this.paint.measureText("ASK");
             rows++;
        }

        if (viewWidth < width + rightWidth) {
            rows++;
        }

        return rows;

    }

    public ChartHeaderTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public ChartHeaderTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.paint = new Paint();

        this.paint.setTextSize(getResources().getDisplayMetrics().density * 9.0f);
        this.paint.setColor(-1);
        this.paint.setDither(true);
        this.paint.setAntiAlias(true);
        this.paint.setTypeface(Typeface.DEFAULT);
    }

    public ChartHeaderTextView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 2 drops the attribute set and bit 4 the style, so callers can leave those arguments
        // out.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    // Draws "label value" (and the second price on the next row if given); returns the drawn width
    private static final float drawLabeledValue(ChartHeaderTextView view, Canvas canvas, FloatRef xRef, FloatRef yRef, float lineHeight, String label, int color, FixedDecimal price1, FixedDecimal price2) {
        view.paint.setColor(color);
        canvas.drawText(label, xRef.value, yRef.value, view.paint);

        if (price2 != null) {
            canvas.drawText(label, xRef.value, yRef.value + lineHeight, view.paint);
        }

        float quatationWidth = 0.0f;

        float labelX = quatationWidth + view.paint.measureText(label);
        view.paint.setColor(-1);
        canvas.drawText(price1.formatGrouped(), xRef.value + labelX, yRef.value, view.paint);
        if (price2 != null) {
            canvas.drawText(price2.formatGrouped(), xRef.value + labelX, yRef.value + lineHeight, view.paint);
        }

        // The width covers the label and the first price only, measured from the starting x, so
        // callers add it to the x they started at.
        return labelX + view.paint.measureText(price1.formatGrouped());
    }

    public final void drawHeaderText(Canvas canvas, Tuple2<PriceBounds, PriceBounds> ashiInfo) {
        PriceBounds first = ashiInfo.first;
        // Nothing is drawn without a first price set, and this check must come before rowCount,
        // which reads its fields.
        if (first == null) {
            return;
        }
        PriceBounds second = ashiInfo.second;

        float density = getResources().getDisplayMetrics().density;
        Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
        float lineHeight = fontMetrics.descent - fontMetrics.ascent;
        int rows = rowCount(getWidth(), ashiInfo);
        // Baseline of the first row, which places the block of rows in the vertical middle; for
        // example, height 60, line height 20 and 2 rows leave 10px above, so the baseline is 10 -
        // ascent.
        float y = (-fontMetrics.ascent) + ((getHeight() - (rows * lineHeight)) / 2);
        FloatRef xRef = new FloatRef();
        FloatRef yRef = new FloatRef();
        yRef.value = y;
        canvas.drawText(first.date.toDateTimeString(), xRef.value, yRef.value, this.paint);
        xRef.value = (this.paint.measureText(first.date.toDateTimeString()) + (10.0f * density)) + xRef.value;
        // Three rows, or two rows without a second set, means the prices did not fit beside the
        // date, so they start at the left of the next row.
        if (rows == 3 || (rows == 2 && second == null)) {
            yRef.value += lineHeight;
            xRef.value = 0.0f;
        }
        if (second != null) {
            canvas.drawText("BID:", xRef.value, yRef.value, this.paint);
            canvas.drawText("ASK:", xRef.value, yRef.value + lineHeight, this.paint);
            // The BID and ASK labels share one column, sized from the width of "ASK" plus 10dp.
            xRef.value += (10.0f * density) + this.paint.measureText("ASK");
        }
        float priceX = xRef.value;

        // Each call returns a width relative to its own start, so the next x is that width plus a
        // 5dp gap plus the current x; here priceX equals xRef.value.
        xRef.value = drawLabeledValue(this, canvas, xRef, yRef, lineHeight, "O:", Color.WHITE, first.openPrice, second != null ? second.openPrice : null) + (5.0f * density) + priceX;

        // The high label uses the bull candle color and the low label the bear candle color, while
        // the values stay white.
        int bullCandleColor = ColorResolver.resolve(getContext(), R.color.bull_candle);

        xRef.value = drawLabeledValue(this, canvas, xRef, yRef, lineHeight, "H:", bullCandleColor, first.upperBound, second != null ? second.upperBound : null) + (5.0f * density) + xRef.value;

        int bearCandleColor = ColorResolver.resolve(getContext(), R.color.bear_candle);

        xRef.value = drawLabeledValue(this, canvas, xRef, yRef, lineHeight, "L:", bearCandleColor, first.lowerBound, second != null ? second.lowerBound : null) + (5.0f * density) + xRef.value;

        xRef.value += drawLabeledValue(this, canvas, xRef, yRef, lineHeight, "C:", Color.WHITE, first.closePrice, second != null ? second.closePrice : null);
    }

    public final Tuple2<PriceBounds, PriceBounds> getAshiInfo() {
        return this.ashiInfo;
    }

    public final Paint getPaint() {
        return this.paint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Tuple2<PriceBounds, PriceBounds> ashiInfo = this.ashiInfo;
        if (ashiInfo != null) {
            drawHeaderText(canvas, ashiInfo);
        }
    }

    public final void setAshiInfo(Tuple2<PriceBounds, PriceBounds> ashiInfo) {
        // Invalidating schedules onDraw so the new prices appear; a null value leaves the view
        // blank.
        this.ashiInfo = ashiInfo;
        invalidate();
    }
}
