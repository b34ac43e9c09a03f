/*
 * Confirm handler that resets the picker's selected color to the given default and shows a short
 * toast. Cancelling changes nothing.
 */
package jp.ralvovik.v2.ui.dialogs

import android.widget.Toast

import jp.ralvovik.v2.ui.dialogs.listener.ConfirmDialogListener

internal class DefaultColorConfirmListener(private val fragment: ColorPickerDialogFragment, private val defaultColor: Int) : ConfirmDialogListener {

    override fun onConfirmAction() {
        fragment.changeSelectedColor(defaultColor)
        Toast.makeText(fragment.mainActivity, "既定値に戻しました", Toast.LENGTH_SHORT).show()
    }

    override fun onCancelAction() {}
}
