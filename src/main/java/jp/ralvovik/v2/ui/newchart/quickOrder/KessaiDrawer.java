/*
 * Draws a quick-order button onto a canvas in one of three styles, choosing the AllKessaiDrawable
 * helper by type and passing it the stored context and text with the drawable and canvas it
 * receives.
 */
package jp.ralvovik.v2.ui.newchart.quickOrder;

import android.content.Context;
import android.graphics.Canvas;

public final class KessaiDrawer implements AllKessaiDrawable.Drawer {
    public final Context context;
    public final String text;
    public final int type;

    public KessaiDrawer(final Context context, final String text, final int type) {
        this.type = type;
        this.context = context;
        this.text = text;
    }

    @Override
    public void draw(AllKessaiDrawable drawable, Canvas canvas) {
        switch (type) {
            case 0:
                AllKessaiDrawable.drawPlainButton(context, text, drawable, canvas);
                break;
            case 1:
                AllKessaiDrawable.drawBuyButton(context, text, drawable, canvas);
                break;
            // Any type other than 0 or 1, including negatives, gets the sell style.
            default:
                AllKessaiDrawable.drawSellButton(context, text, drawable, canvas);
                break;
        }
    }
}
