/*
 * Shows picker wheels in a bottom-anchored, full-width dialog with a title and OK and cancel
 * buttons, forwarding the button presses to a PickerResultListener through OkClickListener and
 * CancelClickListener. The static show builds a single-wheel dialog from a list of strings, while
 * subclasses add their own wheels to the PickerGroupLayout passed to the constructor.
 */
package app.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import jp.co.okasan_online.activefx.R;

/**
 * データピックダイアログ
 */
public class PickerDialog extends Dialog {
    public PickerGroupLayout contentLayout;
    /**
     * Null means the buttons only dismiss the dialog.
     */
    public PickerResultListener listener = null;

    public static void show(
            Context context,
            String title,
            String defaultValue,
            String[] options,
            PickerResultListener listener) {
        // No dialog is shown when there are no options or when defaultValue, which must be
        // non-null, matches none of them; with duplicates the last match is selected.
        if (options == null || options.length == 0) {
            return;
        }
        int selectedIndex = -1;
        for (int i = 0; i < options.length; i++) {
            if (defaultValue.equals(options[i])) {
                selectedIndex = i;
            }
        }
        if (selectedIndex == -1) {
            return;
        }

        PickerGroupLayout view = new PickerGroupLayout(context);

        WheelItemData items = new WheelItemData();
        items.selectedIndex = selectedIndex;
        items.values = options;
        PickerItemView spinner = new PickerItemView(context, items, 1.0F, 4);

        view.addItem(spinner);

        PickerDialog dialog = new PickerDialog(context, view);
        dialog.setTitle(title);
        dialog.listener = listener;
        dialog.show();
    }

    public PickerDialog(Context context, PickerGroupLayout contentLayout) {
        super(context);

        this.contentLayout = contentLayout;

        Window window = getWindow();
        int view_height = ViewGroup.LayoutParams.WRAP_CONTENT;
        int view_width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);

        // The feature must be requested before setContentView adds content, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.picker_main_layout);

        //Làm cái này thì dialog của mình sẽ full width, nếu không sẽ nhỏ
        window.setLayout(view_width, view_height);

        final AppCompatButton btnOK = findViewById(R.id.ok_btn);
        btnOK.setOnClickListener(new OkClickListener(this));

        final AppCompatButton btnCancel = findViewById(R.id.cancel_btn);
        btnCancel.setOnClickListener(new CancelClickListener(this));

        // The content layout is placed inside the picker_main_contain container at full width and
        // its own height.
        if (contentLayout != null) {
            this.contentLayout = contentLayout;

            LinearLayout contain = findViewById(R.id.picker_main_contain);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            this.contentLayout.setLayoutParams(param);
            contain.addView(this.contentLayout);
        }

    }

    /**
     * Changes only the label; the OkClickListener attached in the constructor stays.
     */
    public final void setOkText(String value) {
        AppCompatButton btnOK = (AppCompatButton) findViewById(R.id.ok_btn);
        btnOK.setText(value);
    }

    public final void setCancelText(String value) {
        AppCompatButton btnCancel = (AppCompatButton) findViewById(R.id.cancel_btn);
        btnCancel.setText(value);
    }

    @Override
    public final void setTitle(CharSequence title) {
        super.setTitle(title);

        // The null check skips layouts without a title view; the dialog title is still set through
        // super.
        TextView view = (TextView) findViewById(R.id.title);
        if (view != null) {
            view.setText(title);
        }
    }
}
