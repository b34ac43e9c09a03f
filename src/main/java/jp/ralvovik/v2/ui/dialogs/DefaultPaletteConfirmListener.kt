/*
 * Confirm handler that swaps the picker's palette colors for its default palette and shows a short
 * toast. Cancelling changes nothing.
 */
package jp.ralvovik.v2.ui.dialogs

import android.widget.Toast

import jp.ralvovik.v2.ui.dialogs.listener.ConfirmDialogListener

internal class DefaultPaletteConfirmListener(private val fragment: ColorPickerDialogFragment) : ConfirmDialogListener {

    override fun onConfirmAction() {
        fragment.paletteCollectionView.colors = fragment.defaultPaletteColors
        Toast.makeText(fragment.mainActivity, "既定値に戻しました", Toast.LENGTH_SHORT).show()
    }

    override fun onCancelAction() {}
}
