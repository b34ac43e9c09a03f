package app.popover;

import android.view.View;

/**
 * グリッドのアイテム選択のコールバックインターフェイス
 *
 */
public interface OnGridItemClickListener {
    /**
     * ポップオーバーのアイテムをクリックした時に呼ばれます。
     *
     * @param v
     *            アイテムを含むVIEW
     * @param pos
     *            アイテムの位置
     * @param id
     *            The row id of the item that was clicked
     * @param alwaysUse
     *            alwaysUseチェックボックスのON/OFF状態
     */
    public abstract void onItemClick(View v, int pos, long id,
                                     boolean alwaysUse);
}
