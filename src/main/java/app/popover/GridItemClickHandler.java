/*
 * Handles a click on one grid cell. It sends the cell's position, as both position and id, and the
 * always-use checkbox state to the grid's listener if one is set. It then dismisses the
 * surrounding popover if one is set.
 */
package app.popover;

import android.view.View;

import f3.PopoverGridAdapter;

public final class GridItemClickHandler implements View.OnClickListener {
    public final PopoverGridAdapter adapter;
    public final int position;

    public GridItemClickHandler(PopoverGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        PopoverGridView gridView = (PopoverGridView) adapter.popoverGridView;
        OnGridItemClickListener listener = gridView.gridItemClickListener;
        if (listener != null) {
            listener.onItemClick(v, this.position, this.position,
                                 gridView.alwaysUseCheckBox.isChecked());
        }

        Popover popover = ((PopoverGridView) adapter.popoverGridView).popover;
        if (popover != null) {
            popover.dismiss();
        }
    }
}
