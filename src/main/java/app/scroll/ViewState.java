/*
 * Immutable snapshot of one RecyclerView item: its ViewHolder and position, an enabled/visible
 * pair, x and y offsets as doubles, and a timestamp.
 */
package app.scroll;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class ViewState {
    public final long timestamp;
    public final ViewHolder viewHolder;
    public final BoolPair state;
    public final double offsetX;
    public final double offsetY;
    public final int position;

    public ViewState(long timestamp, ViewHolder viewHolder, BoolPair state, double offsetX, double offsetY, int position) {
        this.timestamp = timestamp;
        this.viewHolder = viewHolder;
        this.state = state;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.position = position;
    }
}
