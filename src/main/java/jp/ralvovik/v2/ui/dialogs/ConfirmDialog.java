/*
 * Shows a title-less dialog with a message, an optional title, and OK and cancel buttons, and
 * reports taps to a ConfirmDialogListener. The constructor inflates the layout and wires both
 * buttons. The setters change labels and text. onStart sets the window width from the screen size
 * each time the dialog starts. A tap on either button first dismisses the dialog, if that is
 * enabled, and then calls the listener.
 */
package jp.ralvovik.v2.ui.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.check.ScreenUtil;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.dialogs.listener.ConfirmDialogListener;

/**
 * Confirmation dialog with OK and cancel buttons.
 */
public class ConfirmDialog extends Dialog {

    private Button mBtnConfirmOk, mBtnConfirmCancel;
    private TextView mMessage;
    private TextView mTitle;
    private ConfirmDialogListener mOnConfirmDlgListener;

    /**
     * The constructor replaces this default with its argument as its last step. The click handlers
     * read it only when tapped, so the late assignment still takes effect.
     */
    private boolean mIsDismissByButtonTap = true;

    public void setButtonCancelLabel(int resId) {
        setButtonCancelLabel(getContext().getString(resId));
    }

    public void setButtonOkLabel(int resId) {
        setButtonOkLabel(getContext().getString(resId));
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    public void setButtonCancelLabel(String text) {
        mBtnConfirmCancel.setText(text);
    }

    public void setButtonOkLabel(String text) {
        mBtnConfirmOk.setText(text);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        // A null or empty title hides the view with GONE, so it takes no space; any other title
        // shows it again.
        mTitle.setVisibility((title == null || title.equals("")) ? View.GONE : View.VISIBLE);
    }

    public ConfirmDialog(MainActivity context, boolean dismissOnClick) {
        super(context);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_dialog);
        mBtnConfirmOk = this.findViewById(R.id.btn_confirm_ok);
        mBtnConfirmCancel = this.findViewById(R.id.btn_confirm_cancel);

        // The theme manager may be null; the buttons then keep the layout's own styling.
        if (context.getThemeManager() != null) {
            context.getThemeManager().formatErrorBtn(mBtnConfirmCancel);
            context.getThemeManager().formatErrorBtn(mBtnConfirmOk);
        }

        mBtnConfirmOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With dismissal turned off, the dialog stays open after a tap, and the listener
                // or the caller must close it.
                if (mIsDismissByButtonTap) {
                    dismiss();
                }

                // Without a listener, a tap only dismisses the dialog, or does nothing if
                // dismissal is off.
                if (mOnConfirmDlgListener != null) {
                    mOnConfirmDlgListener.onConfirmAction();
                }
            }
        });

        mBtnConfirmCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsDismissByButtonTap) {
                    dismiss();
                }

                if (mOnConfirmDlgListener != null) {
                    mOnConfirmDlgListener.onCancelAction();
                }
            }
        });

        mMessage = this.findViewById(R.id.txt_confirm_msg);
        mTitle = this.findViewById(R.id.txt_confirm_title);

        mIsDismissByButtonTap = dismissOnClick;
    }

    @SuppressWarnings("deprecation")
    private void setupDialogSize() {
        int width = ScreenUtil.getScreenWidth(getContext());
        int height = ScreenUtil.getScreenHeight(getContext());

        // The width is 90% of the shorter screen side, so it fits in both orientations; for
        // example, 1080 by 1920 gives 972.
        int dialogWidth = (int) (0.9 * (width < height ? width : height));

        if (ScreenUtil.isLargeScreen(getContext())) {
            // The compound assignment truncates back to int, so 972 becomes 680 (972 × 0.7 =
            // 680.4).
            dialogWidth *= 0.7;
        }

        setDialogWidth(dialogWidth);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so a width set earlier through setDialogWidth is overwritten
        // here; the height is left alone.
        setupDialogSize();
    }

    public void setDialogHeight(int height) {
        // The window's attributes are a WindowManager.LayoutParams, which is why the cast succeeds
        // when they are written back. setAttributes is needed for the window to apply the change.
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
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnClickBtnListener(ConfirmDialogListener listener) {
        mOnConfirmDlgListener = listener;
    }

}
