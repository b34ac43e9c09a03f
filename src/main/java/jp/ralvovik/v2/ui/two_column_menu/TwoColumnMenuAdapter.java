/*
 * Flattens MenuAdapter's items into a list of grid cells for a RecyclerView. buildItems walks the
 * menu in order and adds a header cell whenever the section label changes. It then adds an item
 * cell, which alternates between the left and right columns. The adapter's own data observer
 * reruns buildItems on onChanged, so a change to the menu reaches the cells through
 * notifyDataSetChanged. Headers and items have separate view types and holders. An item holder
 * keeps the cell it was bound to, so a click passes that holder to the listener unless the menu
 * item is disabled.
 */
package jp.ralvovik.v2.ui.two_column_menu;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.menu.MenuAdapter;
import jp.ralvovik.v2.menu.MenuItemInfo;
import jp.ralvovik.v2.ui.design_setting.DispatchingClickListener;

/**
 * Shows MenuAdapter's items as a two-column grid: each section starts with a header row, and its
 * items follow two per row. The cells are rebuilt from MenuAdapter whenever this adapter is told
 * that the data changed.
 */
public final class TwoColumnMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types: 0 for header cells, 1 for menu item cells.
     */
    private static final int VIEW_TYPE_SECTION = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    public interface OnItemClickListener {
        void onItemClick(ItemViewHolder itemViewHolder);
    }

    private final MainActivity mainActivity;
    private final MenuAdapter menuAdapter;
    /**
     * Cells in display order; buildItems clears and refills the whole list.
     */
    private final List<TwoColumnMenuItemInfo> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public TwoColumnMenuAdapter(MainActivity mainActivity, MenuAdapter menuAdapter) {
        this.mainActivity = mainActivity;
        this.menuAdapter = menuAdapter;
        buildItems();
        // onChanged is called only for notifyDataSetChanged, so range notifications such as
        // notifyItemChanged leave items as it was.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                buildItems();
            }
        });
    }

    /**
     * A section header comes before the first item of each section. An item in the left column
     * has a separator on its right; every item has one at its bottom.
     */
    private void buildItems() {
        this.items.clear();
        int currentSection = 0;
        // hasSection makes the first menu item always open a section, whatever its header label
        // is, even 0.
        boolean hasSection = false;
        int column = 0;
        for (int i = 0; i < this.menuAdapter.getCount(); i++) {
            MenuItemInfo menu = this.menuAdapter.getItemInfo(i);
            // Only the previous label is compared, so labels 1, 2, 1 give three headers. Example:
            // labels 1, 1, 1, 2 give header, item (RIGHT, BOTTOM), item (BOTTOM), item (RIGHT,
            // BOTTOM), header, item (RIGHT, BOTTOM).
            if (!hasSection || menu.getHeaderLabel() != currentSection) {
                hasSection = true;
                currentSection = menu.getHeaderLabel();
                // Each section restarts in the left column, so after a section with an odd count
                // the next header starts a new row.
                column = 0;
                this.items.add(new TwoColumnMenuItemInfo(true, menu, EnumSet.noneOf(TwoColumnMenuItemInfo.SeparatorPosition.class)));
            }
            EnumSet<TwoColumnMenuItemInfo.SeparatorPosition> separators = EnumSet.of(TwoColumnMenuItemInfo.SeparatorPosition.BOTTOM);
            if (column == 0) {
                separators.add(TwoColumnMenuItemInfo.SeparatorPosition.RIGHT);
            }
            this.items.add(new TwoColumnMenuItemInfo(false, menu, separators));
            // column runs 0, 1, 0, 1, … within a section.
            column = (column + 1) % 2;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public TwoColumnMenuItemInfo getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct type per kind of cell keeps header and item views in separate recycling
        // pools.
        return this.items.get(position).isSection() ? VIEW_TYPE_SECTION : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_SECTION) {
            TwoColumnMenuSectionView view = new TwoColumnMenuSectionView(this.mainActivity, parent.getContext(), null, 0);
            // Full width of its span; the height follows the content.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new SectionViewHolder(view);
        }
        TwoColumnMenuItemView view = new TwoColumnMenuItemView(this.mainActivity, parent.getContext(), null, 0);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TwoColumnMenuItemInfo item = this.items.get(position);
        // The holder was created for getItemViewType of this same position, so a header cell
        // always meets a SectionViewHolder.
        if (holder instanceof SectionViewHolder) {
            ((SectionViewHolder) holder).view.update(item);
        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // The cell is stored on the holder so that a later click reports the row as it was
            // bound, without looking up a position.
            itemHolder.item = item;
            itemHolder.view.update(item);
        }
    }

    /**
     * A click on an item that is disabled (it needs login and the user is logged out) is ignored.
     */
    public static void onItemViewClick(ItemViewHolder holder, TwoColumnMenuAdapter adapter, View view) {
        // item is null until the holder has been bound once.
        TwoColumnMenuItemInfo item = holder.getItem();
        if (item == null || !item.getMenu().isEnabled()) {
            return;
        }
        OnItemClickListener listener = adapter.onItemClickListener;
        if (listener != null) {
            listener.onItemClick(holder);
        }
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TwoColumnMenuItemView view;
        private TwoColumnMenuItemInfo item;

        ItemViewHolder(TwoColumnMenuItemView view) {
            super(view);
            this.view = view;
            // The holder is an inner class, so it can hand both itself and its enclosing adapter
            // to the click listener.
            view.setOnClickListener(new DispatchingClickListener(9, this, TwoColumnMenuAdapter.this));
        }

        public TwoColumnMenuItemInfo getItem() {
            return this.item;
        }
    }

    /**
     * Headers take no clicks, so this holder needs no link to the adapter and is static.
     */
    static final class SectionViewHolder extends RecyclerView.ViewHolder {
        final TwoColumnMenuSectionView view;

        SectionViewHolder(TwoColumnMenuSectionView view) {
            super(view);
            this.view = view;
        }
    }
}
