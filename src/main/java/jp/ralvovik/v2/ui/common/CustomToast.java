/*
 * Shows one custom-styled toast at a time: a padded text view on a drawable background, centered
 * in a layout and optionally placed at a vertical offset. The static methods delegate to a
 * singleton Companion. The toast being shown is kept in a static field, so the next call cancels
 * it before showing its own.
 */
package jp.ralvovik.v2.ui.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import compat.ColorResolver;

import jp.co.okasan_online.activefx.R;

public final class CustomToast {
    /**
     * These millisecond values only choose the platform length: anything at or above
     * ORDER_DURATION becomes LENGTH_LONG, so 1500 shows short and 2500 shows long.
     */
    private static final int SHORT_DURATION = 1500;
    private static final int ORDER_DURATION = 2500;


    public static final Companion Companion = new Companion();

    /**
     * The last toast shown, or null after cancelToast; shared by all callers.
     */
    private static Toast instance;


    public static final void showToastOrderResult(Context param1, String param2) {
        Companion.showToastOrderResult(param1, param2);
    }

    public static final void showToastOrderResult(Context param1, String param2, int param3) {
        Companion.showToastOrderResult(param1, param2, param3);
    }

    private static final void cancelToast() {
        Companion.cancelToast();
    }

    private static final void showToast(Context param1, String param2, int param3, Integer param4) {
        Companion.showToast(param1, param2, param3, param4);
    }

    public static final void showToastShort(Context param1, String param2) {
        Companion.showToastShort(param1, param2);
    }

    public static final class Companion {
        private Companion() {
        }

        public final void showToastOrderResult(Context context, String message) {
            showToast(context, message, ORDER_DURATION, null);
        }

        public final void showToastOrderResult(Context context, String message, int offY) {
            showToast(context, message, ORDER_DURATION, offY);
        }

        private final void cancelToast() {
            if (instance != null) {
                Toast toast = CustomToast.instance;
                toast.cancel();
                CustomToast.instance = null;
            }
        }

        private final void showToast(Context context, String message, int duration, Integer offY) {
            // Cancelling first keeps a new message from waiting behind the previous one.
            cancelToast();
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setGravity(Gravity.CENTER);

            TextView view = new TextView(context);
            view.setText(message);
            view.setTextSize(14.0f);
            view.setTextColor(ColorResolver.resolveColor(context, R.color.toast_text_color));
            view.setBackgroundResource(R.drawable.custom_toast);
            float density = context.getResources().getDisplayMetrics().density;
            // Padding of 17.5 by 7.5 dp is converted to pixels and truncated; at density 1.5 that
            // gives 26 px horizontally and 11 px vertically.
            int dx = (int) (17.5d * density);
            int dy = (int) (7.5d * density);
            view.setPadding(dx, dy, dx, dy);
            linearLayout.addView(view);
            Toast toast = new Toast(context);
            toast.setView(linearLayout);
            toast.setDuration(duration >= ORDER_DURATION ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            // Without an offset the toast keeps the platform's default placement; with one, offY
            // is the vertical offset in pixels.
            if (offY != null) {
                toast.setGravity(55, 0, offY);
            }

            toast.show();
            CustomToast.instance = toast;
        }

        public final void showToastShort(Context context, String message) {
            showToast(context, message, SHORT_DURATION, null);
        }
    }
}
