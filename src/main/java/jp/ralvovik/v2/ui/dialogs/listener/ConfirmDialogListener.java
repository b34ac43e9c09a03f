package jp.ralvovik.v2.ui.dialogs.listener;

/**
 * Receives the answer of a confirm dialog: the OK button calls onConfirmAction, the cancel button
 * onCancelAction.
 */
public interface ConfirmDialogListener {
    void onConfirmAction();

    void onCancelAction();
}
