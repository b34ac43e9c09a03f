/*
 * A horizontal row of three text views, centered by two empty spacers that each take weight 1 and
 * so split the leftover width equally. The middle text is bold and largest. Text sizes are 18, 38
 * and 22 multiplied by the button's scale, so a scale of 0.5 gives 9, 19 and 11.
 */
package jp.ralvovik.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RateValueRow extends LinearLayout
{
    public final RateButtonView rateButton;
    public final TextView[] valueTexts = new TextView[3];

    public RateValueRow(RateButtonView rateButton, Context context)
    {
        super(context);
        this.rateButton = rateButton;
        float density = getResources().getDisplayMetrics().density;
        this.setOrientation(HORIZONTAL);
        LayoutParams valueTextLayout = new LayoutParams(0, -1, 1.0f);
        this.addView(new View(this.getContext()), valueTextLayout);
        for (int i=0; i<valueTexts.length; ++i)
        {
            valueTexts[i] = new TextView(this.getContext());
            valueTexts[i].setTextColor(0xFFFFFFFF);
            valueTexts[i].setGravity(Gravity.BOTTOM);
            valueTexts[i].setTypeface(new Typeface[]{Typeface.DEFAULT, Typeface.DEFAULT_BOLD, Typeface.DEFAULT}[i]);
            valueTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, new int[]{(int)(18 * rateButton.scale), (int)(38 * rateButton.scale), (int)(22 * rateButton.scale)}[i]);
            this.addView(valueTexts[i], new LayoutParams(-2, -1));
        }
        this.addView(new View(this.getContext()), valueTextLayout);
        // All three texts align to the bottom, so this negative padding lets the large middle
        // digits sit lower. The third text's 11dp bottom padding lifts it above the baseline of
        // the others.
        valueTexts[1].setPaddingRelative(0, 0, 0, (int)(-6 * density * rateButton.scale));
        valueTexts[2].setPaddingRelative(0, 0, 0, (int)(11 * density * rateButton.scale));
    }

    /**
     * Applies one color to all three texts, keeping the row in a single color.
     */
    public void setValueColor(int color)
    {
        valueTexts[0].setTextColor(color);
        valueTexts[1].setTextColor(color);
        valueTexts[2].setTextColor(color);
    }
}
