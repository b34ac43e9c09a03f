/*
 * Builds a bottom picker dialog that enters a whole number one digit per wheel, each wheel a
 * PickerItemView added to the dialog's PickerGroupLayout. One constructor sizes the wheels from a
 * maximum, starts them at a minimum and can add a decimal-point wheel. The other bounds the wheels
 * by a default value, tags each wheel with that value's digit, attaches a PickerResult that snaps
 * the wheels back when they read more than it, and can add a sign wheel. Both first delegate to
 * the two-argument constructor, which installs the layout as the dialog content.
 */
package app.picker;

import android.content.Context;



public class NumberPickerDialog extends PickerDialog {
    public Integer digitCount;
    public final PickerGroupLayout pickerLayout;
    /**
     * Static, so each constructor call replaces the listener for every NumberPickerDialog.
     */
    public static PickerListener callback = null;

    public NumberPickerDialog(Context context, PickerGroupLayout pickerLayout) {
        super(context, pickerLayout);
        this.pickerLayout = pickerLayout;
    }

    public static NumberPickerDialog create(
            String title,
            Integer decimals,
            Integer maxValue,
            Integer minValue,
            PickerListener resultListener,
            Context context) {
        // Raising the maximum to the minimum keeps the minimum's digits inside the wheel ranges,
        // e.g. max 5 and min 7 give one wheel of 0..7 starting at 7.
        if (maxValue < minValue) {
            maxValue = minValue;
        }
        NumberPickerDialog dialog =
                new NumberPickerDialog(title, decimals, maxValue, minValue, resultListener, context);
        dialog.listener = new PickerCallback(20);
        dialog.show();
        return dialog;
    }

    /**
     * Constructor.
     */
    public NumberPickerDialog(
            String title,
            Integer decimals,
            Integer maxValue,
            Integer minValue,
            PickerListener resultListener,
            Context context) {
        this(context, new PickerGroupLayout(context));
        setTitle(title);
        callback = resultListener;
        digitCount = String.valueOf(maxValue).length();
        if (digitCount <= decimals) {
            digitCount = decimals + 1;
        }
        Integer offset = 0;
        // Leading digit of the maximum; it caps only the first wheel.
        Integer firstLimit = maxValue / (int) Math.pow(10, (digitCount - 1));
        for (int index = 0; index < digitCount; index++) {
            String[] values;
            if (index == 0) {
                values = new String[firstLimit + 1];
                for (int i = 0; i < (firstLimit + 1); i++) {
                    values[i] = String.valueOf(i);
                }
            } else {
                values = new String[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
            }
            Integer multiplicand = (int) Math.pow(10, (digitCount - (index + 1)));
            // Peels minValue apart digit by digit: with max 250 and min 37 the multiplicands 100,
            // 10 and 1 give starting wheels 0, 3, 7.
            Integer initialValue = (minValue - offset) / multiplicand;
            offset += initialValue * multiplicand;

            WheelItemData items = new WheelItemData();
            items.values = values;
            items.selectedIndex = initialValue;
            PickerItemView itemView = new PickerItemView(context, items, 1.0F, 5);
            pickerLayout.addItem(itemView);
        }

        if (decimals > 0) {
            WheelItemData items = new WheelItemData();
            items.values = new String[] {"."};
            items.selectedIndex = 0;
            PickerItemView itemView = new PickerItemView(context, items, 1.0F, 5);
            // The point sits before the last decimals digit wheels, e.g. three digits with one
            // decimal put it between the second and third.
            pickerLayout.addItemAt(itemView, digitCount - decimals);
        }
    }

    /**
     * Constructor.
     */
    public NumberPickerDialog(
            String name,
            Integer defaultValue,
            boolean visibleSign,
            Integer callbackValue,
            PickerListener resultListener,
            Context context) {
        this(context, new PickerGroupLayout(context));
        setTitle(name);
        callback = resultListener;
        digitCount = String.valueOf(defaultValue).length();
        Integer offset = 0;
        Integer firstLimit = (defaultValue / (int) Math.pow(10, (digitCount - 1)));
        String digits = String.valueOf(defaultValue);
        for (int index = 0; index < digitCount; index++) {
            final Integer digitValue = Integer.valueOf(String.valueOf(digits.charAt(index)));
            String[] values;
            if (index == 0) {
                values = new String[firstLimit + 1];
                for (int i = 0; i < (firstLimit + 1); i++) {
                    values[i] = String.valueOf(i);
                }
            } else {
                values = new String[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
            }
            Integer multiplicand = (int) Math.pow(10, (digitCount - (index + 1)));
            // Starts from the magnitude of callbackValue, or 0 when it is null; its sign is shown
            // only by the sign wheel.
            Integer initialValue = ((callbackValue == null ? 0 : Math.abs(callbackValue)) - offset) / multiplicand;
            offset += initialValue * multiplicand;

            WheelItemData items = new WheelItemData();
            items.values = values;
            items.selectedIndex = initialValue;
            PickerItemView itemView = new PickerItemView(context, items, 1.0F, 5);
            // The tag holds defaultValue's digit at this position, e.g. 500 tags 5, 0, 0;
            // PickerResult counts only tagged wheels and restores these digits.
            itemView.getWheel().setTag(digitValue);
            itemView.getWheel().scrollingListeners.add(new PickerResult(this, defaultValue));
            pickerLayout.addItem(itemView);
        }

        if (visibleSign) {
            WheelItemData items = new WheelItemData();
            items.values = new String[] {"", "-"};
            items.selectedIndex = (callbackValue != null) && (callbackValue < 0) ? 1 : 0;
            PickerItemView itemView = new PickerItemView(context, items, 1.0F, 5);
            // Inserted at position 0 and left untagged, so it leads the row and PickerResult
            // ignores it.
            pickerLayout.addItemAt(itemView, 0);
        }
    }
}
