package f3;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import app.popover.GridItemClickHandler;
import app.popover.PopoverGridView;

/**
 * The cells of a popover's grid: one button per item text. A tap tells the grid's item click
 * listener and closes the popover (GridItemClickHandler). Once the theme has given the grid its
 * cell backgrounds, each cell takes its own background and the theme's text colour.
 */
public final class PopoverGridAdapter extends BaseAdapter {
    public final PopoverGridView popoverGridView;
    public final String[] items;

    public PopoverGridAdapter(PopoverGridView popoverGridView, String[] items) {
        this.popoverGridView = popoverGridView;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.length;
    }

    @Override
    public Object getItem(int position) {
        return this.items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Button button = convertView instanceof Button ? (Button) convertView : null;
        if (button == null) {
            // Only a new button gets params: the grid marks those of a reused one (forceAdd).
            button = new Button(parent.getContext());
            button.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }
        button.setAllCaps(false);
        button.setText(this.items[position]);
        if (this.popoverGridView.itemBackgrounds != null && position < this.popoverGridView.itemBackgrounds.length) {
            button.setBackground(this.popoverGridView.itemBackgrounds[position]);
            // itemSpacing holds the theme's button text colour
            button.setTextColor(this.popoverGridView.itemSpacing);
        }
        button.setOnClickListener(new GridItemClickHandler(this, position));
        return button;
    }
}
