/*
 * Shows a title-less error dialog with a message, an optional title and icon, an OK button and an
 * extra button. The constructor inflates the layout and gives each button an ErrorClickListener,
 * which calls back through dispatchOkClick or dispatchEtcClick. Both handlers dismiss the dialog
 * when that is enabled and then pass the tapped view to the one shared mOnClickBtnListener.
 * onStart sets the window width from the screen size each time the dialog starts.
 */
package jp.ralvovik.v2.ui.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.check.ScreenUtil;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;

/**
 * Error dialog with an OK button and an extra button.
 */
public class ErrorDialog extends Dialog {
    /**
     * These fields are public; this class has no setter for mEtcButton's text, so callers reach
     * the button directly.
     */
    public Button mButton, mEtcButton;
    private ImageView mIcon;
    private TextView mMessage;
    private TextView mTitle;
    /**
     * One listener serves both buttons and can tell them apart by the View it receives, for
     * example by its id, R.id.btn_ok or R.id.btn_etc.
     */
    public View.OnClickListener mOnClickBtnListener;
    private boolean mIsDismissByButtonTap = true;

    /**
     * Sets only the OK button's text.
     */
    public void setButtonText(int resId) {
        setButtonText(getContext().getString(resId));
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    public void setButtonText(String text) {
        mButton.setText(text);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        // A null or empty title hides the view with GONE; any other title shows it.
        mTitle.setVisibility((title == null || title.equals("")) ? View.GONE : View.VISIBLE);
    }

    public ErrorDialog(MainActivity context, boolean dismissOnClick) {
        super(context);
        // Must precede setContentView, because window features cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.error_dialog);
        mButton = this.findViewById(R.id.btn_ok);

        // The theme manager may be null; the buttons then keep the layout's styling.
        if (context.getThemeManager() != null) {
            context.getThemeManager().formatErrorBtn(mButton);
        }

        mButton.setOnClickListener(new ErrorClickListener(this, 0));

        mEtcButton = this.findViewById(R.id.btn_etc);

        if (context.getThemeManager() != null) {
            context.getThemeManager().formatErrorBtn(mEtcButton);
        }

        mEtcButton.setOnClickListener(new ErrorClickListener(this, 1));

        mIcon = this.findViewById(R.id.icon);
        mMessage = this.findViewById(R.id.message);
        mTitle = this.findViewById(R.id.title);
        // This is assigned last, but the handlers read it only on a tap, so it applies from the
        // first click.
        mIsDismissByButtonTap = dismissOnClick;
    }

    /**
     * These static entry points let ErrorClickListener reach the private handlers.
     */
    public static void dispatchOkClick(ErrorDialog target, View v) {
        target.handleOkClick(v);
    }

    public static void dispatchEtcClick(ErrorDialog target, View v) {
        target.handleEtcClick(v);
    }

    private void handleOkClick(View btn) {
        if (mIsDismissByButtonTap) {
            dismiss();
        }

        if (mOnClickBtnListener != null) {
            mOnClickBtnListener.onClick(btn);
        }
    }

    /**
     * The steps are the same as for OK; only the view handed to the listener differs.
     */
    private void handleEtcClick(View btn) {
        if (mIsDismissByButtonTap) {
            dismiss();
        }

        if (mOnClickBtnListener != null) {
            mOnClickBtnListener.onClick(btn);
        }
    }

    @SuppressWarnings("deprecation")
    private void setupDialogSize() {
        int width = ScreenUtil.getScreenWidth(getContext());
        int height = ScreenUtil.getScreenHeight(getContext());

        // The width is 90% of the shorter side; 1080 by 1920 gives 972, cut on large screens to
        // 680 by the int-truncating compound assignment.
        int dialogWidth = (int) (0.9 * (width < height ? width : height));

        if (ScreenUtil.isLargeScreen(getContext())) {
            dialogWidth *= 0.7;
        }

        setDialogWidth(dialogWidth);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so it overrides any width set earlier through setDialogWidth.
        setupDialogSize();
    }

    public void setDialogHeight(int height) {
        ViewGroup.LayoutParams params = getWindow().getAttributes();
        params.height = height;

        getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    }

    public void setDialogWidth(int width) {
        ViewGroup.LayoutParams params = getWindow().getAttributes();
        params.width = width;

        getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    }

    /**
     * resId must not be null, because it is unboxed to an int.
     */
    public void setIcon(Integer resId) {
        mIcon.setImageResource(resId);
        mIcon.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mMessage.getLayoutParams();
        // Sets the message's left margin to 5 dp in pixels, keeping the other margins; at a
        // density of 3 this gives 15 px.
        layoutParams.setMargins((int) (5 * getContext().getResources().getDisplayMetrics().density), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        mMessage.setLayoutParams(layoutParams);
    }

}
