/*
 * Dialog button listener that forwards the dialog, the pressed button index and a checkbox to one
 * of two update dialogs. Kind 0 casts target to MainActivity for AppUpdateDialog's button handler.
 * Any other kind casts it to UpdateOfferDialog for its later-button handler.
 */
package jp.ralvovik.app;

import android.content.DialogInterface;

import androidx.appcompat.widget.AppCompatCheckBox;

public final class UpdateDialogClickListener implements DialogInterface.OnClickListener {

  public final int kind;
  public final Object target;
  public final AppCompatCheckBox checkBox;

  /**
   * The parameter order differs from the field order. The kind comes last here, and the checkbox
   * is passed through untouched so the handler can read its state.
   */
  public UpdateDialogClickListener(Object target, AppCompatCheckBox checkBox, int kind) {
    this.kind = kind;
    this.target = target;
    this.checkBox = checkBox;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    switch (this.kind) {
      case 0:
        AppUpdateDialog.onDialogButtonClick(((MainActivity) target), checkBox, dialog, which);
        break;
      default:
        UpdateOfferDialog.onLaterButtonClick(((UpdateOfferDialog) target), checkBox, dialog, which);
    }
  }
}
