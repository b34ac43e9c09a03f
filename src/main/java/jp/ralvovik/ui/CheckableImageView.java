/*
 * Image view that shows one of two drawable resources according to a checked flag, defaulting to
 * the platform checkbox images. Clicks are routed through a ViewClickDispatcher created in the
 * constructor. The stored CheckedChangeListener is not invoked by any method of this class.
 */
package jp.ralvovik.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public final class CheckableImageView extends AppCompatImageView {

    /**
     * The constructor sets no image, so nothing reflects this flag until setChecked or one of the
     * image setters runs.
     */
    public boolean checked;

    public int checkedImage = android.R.drawable.checkbox_on_background;
    public int uncheckedImage = android.R.drawable.checkbox_off_background;

    public CheckedChangeListener onCheckedChangeListener;

    //------------------------------------------------------------------------

    public static final int DEFAULT_INDEX = 0;

    //------------------------------------------------------------------------

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        setOnClickListener(new ViewClickDispatcher(DEFAULT_INDEX, this));
    }

    //------------------------------------------------------------------------

    public final boolean getChecked() {
        return checked;
    }
    public final int getCheckedImage() {
        return checkedImage;
    }
    public final int getUncheckedImage() {
        return uncheckedImage;
    }
    public final void setChecked(boolean checked) {
        this.checked = checked;

        // The image is set even when the value is unchanged, so this call also refreshes the
        // drawable.
        setImageResource(checked ? this.checkedImage : this.uncheckedImage);
    }
    public final void setCheckedImage(int checkedImage) {
        this.checkedImage = checkedImage;

        // A new image for the inactive state is only stored; it appears on the next setChecked.
        if (checked) {
            setImageResource(this.checkedImage);
        }
    }
    public final void setOnCheckedChangeListener(CheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }
    public final void setUncheckedImage(int uncheckedImage) {
        this.uncheckedImage = uncheckedImage;

        if (!checked) {
            setImageResource(this.uncheckedImage);
        }
    }
}
