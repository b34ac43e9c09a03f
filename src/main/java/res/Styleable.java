package res;

import jp.co.okasan_online.activefx.R;

/**
 * The attribute sets (declare-styleable) the app's custom views read from their XML, each named
 * after its view. The index a view reads is the attribute's place in its set, e.g.
 * RateView: 0 isSupportLandscape, 1 viewMode.
 */
public final class Styleable {
    public static final int[] AnimateArrowView = R.styleable.AnimateArrowView;
    public static final int[] ColorPickerView = R.styleable.ColorPickerView;
    public static final int[] LockableButton = R.styleable.LockableButton;
    public static final int[] RateButtonView = R.styleable.RateButtonView;
    public static final int[] RateView = R.styleable.RateView;
    public static final int[] RatePanelSubItemLayout = R.styleable.RatePanelSubItemLayout;
    public static final int[] SecureEditTextView = R.styleable.SecureEditTextView;

    private Styleable() {
    }
}
