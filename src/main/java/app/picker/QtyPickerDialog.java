/*
 * Builds a number picker without a sign wheel, bounded by maxValue and starting at minValue, then
 * adds one button per preset that sets the wheels to that number through PresetClickListener.
 */
package app.picker;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import java.util.ArrayList;



import jp.co.okasan_online.activefx.R;

public final class QtyPickerDialog extends NumberPickerDialog {
    public static QtyPickerDialog create(
            String title,
            Integer maxValue,
            Integer minValue,
            ArrayList<Integer> presets,
            PickerListener resultListener,
            Context context) {
        if (maxValue < minValue) {
            maxValue = minValue;
        }
        QtyPickerDialog dialog =
                new QtyPickerDialog(title, maxValue, minValue, resultListener, context);

        LinearLayout buttonBar = dialog.findViewById(R.id.picker_qty_preset_buttons);
        // Buttons are 60 scaled pixels wide, so they grow with the user's font scale.
        final float density = context.getResources().getDisplayMetrics().scaledDensity;
        final int buttonWidth = (int) (60 * density);
        // presets must be non-null; an empty list adds no buttons.
        for (int index = 0; index < presets.size(); index++) {
            AppCompatButton button = new AppCompatButton(context, null);
            button.setText(Integer.toString(presets.get(index)));
            button.setTag(presets.get(index));
            button.setWidth(buttonWidth);
            button.setOnClickListener(new PresetClickListener(dialog));
            buttonBar.addView(button);
        }

        dialog.listener = new PickerCallback(22);
        dialog.show();
        return dialog;
    }

    public QtyPickerDialog(
            String title,
            Integer maxValue,
            Integer initialValue,
            PickerListener resultListener,
            Context context) {
        // maxValue becomes the default value that bounds and tags the digit wheels, and
        // visibleSign false keeps only digit wheels, which PresetClickListener relies on.
        super(title, maxValue, false, initialValue, resultListener, context);
    }
}
