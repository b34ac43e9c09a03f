/*
 * Drawer panel that shows the menu as a two-column grid with a close button. setMainActivity
 * supplies the activity used for theming, for closing the sliding menu and for building the
 * adapter, so it should come before setMenuAdapter. setMenuAdapter wraps the given MenuAdapter in
 * a TwoColumnMenuAdapter, installs it in the recycler and keeps it in step with the source through
 * a data-set observer. Item clicks are passed on to whichever OnItemClickListener is set at that
 * moment.
 */
package jp.ralvovik.v2.ui.two_column_menu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.check.CommonUtils;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ViewClickDispatcher;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.menu.MenuAdapter;

import ui.drawer.DrawerBase;

public final class TwoColumnMenuView extends LinearLayout {
    /**
     * The adapter's listener reads this at click time; null means clicks are ignored.
     */
    private OnItemClickListener itemClickListener;
    private MainActivity mainActivity;

    public interface OnItemClickListener {
        void onItemClick(TwoColumnMenuAdapter.ItemViewHolder itemViewHolder);
    }

    public TwoColumnMenuView(Context context) {
        // Mask 6 defaults both attributeSet and defStyleAttr (to null and 0). The next constructor passes
        // mask 4, which defaults only defStyleAttr.
        this(context, null, 0, 6, null);
    }

    public TwoColumnMenuView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public TwoColumnMenuView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        CommonUtils.requireNonNullParam(context, "context");
        LayoutInflater.from(context).inflate(R.layout.two_column_menu, this);
        ((ImageButton) findViewById(R.id.close_button)).setOnClickListener(new ViewClickDispatcher(28, this));
        MainActivity mainActivity = this.mainActivity;
        if (mainActivity != null) {
            setBackgroundColor(mainActivity.getThemeManager().getColorFromKey("NEW_DESIGN_MENU_BACKGROUND_COLOR"));
        }
    }

    public TwoColumnMenuView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    /**
     * Closes the sliding menu; does nothing if no activity has been set or the activity has no
     * sliding menu manager.
     */
    private static final void onCloseButtonClick(TwoColumnMenuView twoColumnMenuView, View view) {
        CommonUtils.requireNonNullParam(twoColumnMenuView, "this$0");
        MainActivity mainActivity = twoColumnMenuView.mainActivity;
        if (mainActivity != null) {
            DrawerBase slidingMenuManager = mainActivity.getSlidingMenuManager();
            if (slidingMenuManager != null) {
                slidingMenuManager.closeMenu();
            }
        }
    }

    // Entry point called by the shared click dispatcher.
    public static void handleCloseClick(TwoColumnMenuView view, View view1) {
        onCloseButtonClick(view, view1);
    }

    public final MainActivity getMainActivity() {
        return this.mainActivity;
    }

    /**
     * Also applies the theme background; a null activity leaves the current background. The
     * adapter built by setMenuAdapter keeps the activity passed at that time, so set the activity
     * first.
     */
    public final void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        if (mainActivity != null) {
            setBackgroundColor(mainActivity.getThemeManager().getColorFromKey("NEW_DESIGN_MENU_BACKGROUND_COLOR"));
        }
    }

    public final OnItemClickListener getItemClickListener() {
        return this.itemClickListener;
    }

    /**
     * Accepts null to remove the listener, while setOnItemClickListener rejects null; both write
     * the same field.
     */
    public final void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public final void setOnItemClickListener(OnItemClickListener listener) {
        CommonUtils.requireNonNullParam(listener, "listener");
        this.itemClickListener = listener;
    }

    public final void setMenuAdapter(MenuAdapter menuAdapter) {
        CommonUtils.requireNonNullParam(menuAdapter, "menuAdapter");
        final TwoColumnMenuAdapter twoColumnMenuAdapter = new TwoColumnMenuAdapter(this.mainActivity, menuAdapter);
        // Forwards each click to the view's current listener, so replacing the listener later
        // needs no new adapter.
        twoColumnMenuAdapter.setOnItemClickListener(new TwoColumnMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TwoColumnMenuAdapter.ItemViewHolder itemViewHolder) {
                CommonUtils.requireNonNullParam(itemViewHolder, "holder");
                TwoColumnMenuView.OnItemClickListener itemClickListener = TwoColumnMenuView.this.getItemClickListener();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(itemViewHolder);
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // If the recycler id is missing, no layout manager or adapter is installed, but the
        // observer below is still registered.
        if (recyclerView != null) {
            // A span count of 2 gives the two columns; the adapter goes to the layout manager as
            // well as to the recycler.
            recyclerView.setLayoutManager(new TwoColumnMenuGridLayoutManager(getContext(), 2, twoColumnMenuAdapter));
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(twoColumnMenuAdapter);
        }
        if (recyclerView != null) {
            recyclerView.invalidate();
        }
        // Each change in menuAdapter triggers notifyDataSetChanged, which rebinds the whole grid;
        // every call of setMenuAdapter registers one more observer.
        menuAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                twoColumnMenuAdapter.notifyDataSetChanged();
            }
        });
    }
}
