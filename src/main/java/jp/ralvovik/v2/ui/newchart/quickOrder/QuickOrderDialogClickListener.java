/*
 * Relays a dialog button press to one of QuickOrderForChart's two close-confirmation handlers,
 * passing the stored text and callback along with the dialog and the pressed button.
 */
package jp.ralvovik.v2.ui.newchart.quickOrder;

import android.content.DialogInterface;

public final class QuickOrderDialogClickListener implements DialogInterface.OnClickListener {
    public final QuickOrderForChart chart;
    public final Runnable callback;
    public final String text;
    public final int kind;

    public QuickOrderDialogClickListener(QuickOrderForChart chart, String text, Runnable callback, int kind) {
        this.kind = kind;
        this.chart = chart;
        this.text = text;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0:
                chart.onConfirmAllClose(text, callback, dialogInterface, which);
                return;
            // Any kind other than 0 goes to the by-side handler.
            default:
                chart.onConfirmAllCloseBySide(text, callback, dialogInterface, which);
                return;
        }
    }
}
