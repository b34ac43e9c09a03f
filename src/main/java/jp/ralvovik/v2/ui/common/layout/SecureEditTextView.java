/*
 * Wraps a password field from R.layout.secure_edit_text_view with an eye button that switches the
 * text between hidden and shown. All constructors lead to the three-argument one. That constructor
 * inflates the layout, applies an optional hint and maximum length from XML attributes, and wires
 * the eye button through ViewClickDispatcher. Child views are looked up through
 * findCachedViewById, which stores each view it finds in findViewCache. togglePasswordVisibility
 * flips the button's selected state and sets the field's input type from it.
 */
package jp.ralvovik.v2.ui.common.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import app.check.CommonUtils;

import res.Styleable;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ViewClickDispatcher;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SecureEditTextView extends FrameLayout {

    /**
     * Maps view ids to found child views. Entries stay until clearFindViewByIdCache is called.
     */
    public Map<Integer, View> findViewCache;

    public SecureEditTextView(Context context) {
        // The flag 6 has bits 2 and 4 set, so the marker constructor passes a null attribute set
        // and a style of 0.
        this(context, null, 0, 6, null);
    }

    public SecureEditTextView(Context context, AttributeSet attributeSet) {
        // The flag 4 replaces only the style with 0 and keeps the given attribute set.
        this(context, attributeSet, 0, 4, null);
    }

    public SecureEditTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        CharSequence text;
        this.findViewCache = new LinkedHashMap();
        CommonUtils.requireNonNullParam(context, "context");
        LayoutInflater.from(context).inflate(R.layout.secure_edit_text_view, (ViewGroup) this, true);
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(attributeSet, Styleable.SecureEditTextView, 0, 0);

        try {
            CharSequence string = obtainStyledAttributes.getText(1);
            // An empty hint attribute counts as no hint, so the field's hint is left unchanged.
            if (string == null || string.length() == 0) {
                text = null;
            }
            else {
                text = string;
            }

            if (text != null) {
                ((EditText) findCachedViewById(R.id.edit_text)).setHint(text);
            }

            // -1 means no maximum length was set
            Integer maxLength = obtainStyledAttributes.getInt(2, -1);
            // Only a value other than the -1 default installs a length filter. This filter array
            // replaces any filters the field already had.
            if (!(maxLength != -1)) {
                maxLength = null;
            }
            if (maxLength != null) {
                int intValue = maxLength.intValue();
                ((EditText) findCachedViewById(R.id.edit_text)).setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(intValue)
                });
            }

        } finally {
            // Runs even if applying an attribute throws, so the TypedArray is always released.
            obtainStyledAttributes.recycle();
        }

        ((ImageButton) findCachedViewById(R.id.eye_button)).setOnClickListener(new ViewClickDispatcher(11, this));
    }

    /**
     * Each set bit in i2 replaces the matching argument with its default value; all other bits are
     * ignored.
     */
    public SecureEditTextView(Context context, AttributeSet attributeSet, int i, int i2, DefaultConstructorMarker defaultConstructorMarker) {
        this(
                context,
                (i2 & 2) != 0 ? null : attributeSet,
                (i2 & 4) != 0 ? 0 : i
        );
    }

    /**
     * Unlike findCachedViewById, this checks the result and does not pass back a missing view
     * unchecked.
     */
    public final EditText getEditText() {
        EditText editText = (EditText) findCachedViewById(R.id.edit_text);
        CommonUtils.checkNotNullWithName(editText, "edit_text");
        return editText;
    }

    public void clearFindViewByIdCache() {
        Map<Integer, View> map = this.findViewCache;
        if (!map.isEmpty()) {
            map.clear();
        }
    }

    /**
     * A view that is not found is not stored, so a later call searches again. Example: the first
     * call for edit_text runs findViewById and stores the view, and later calls return the stored
     * view.
     */
    public View findCachedViewById(int id) {
        Map<Integer, View> map = this.findViewCache;
        View cached = map.get(id);
        View view;
        if (cached == null) {
            view = findViewById(id);
            if (view == null) {
                return null;
            }
            map.put(id, view);
        }
        else {
            view = cached;
        }
        return view;
    }

    /**
     * Does nothing while the field is disabled, so the button's state and the input type stay in
     * step. Otherwise the button's selected state is flipped, and the new state chooses between
     * the two input type values on the next line.
     */
    public static void togglePasswordVisibility(SecureEditTextView secureView, View view) {
        CommonUtils.requireNonNullParam(secureView, "this$0");
        if (!((EditText) secureView.findCachedViewById(R.id.edit_text)).isEnabled()) {
            return;
        }
        view.setSelected(!view.isSelected());
        ((EditText) secureView.findCachedViewById(R.id.edit_text)).setInputType(view.isSelected() ? 524289 : 129);
    }
}
