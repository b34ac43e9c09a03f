/*
 * A row of PaletteView children that fills with colors from the first slot onward and, once every
 * palette holds a color, shifts the older colors out to make room for the newest. Subclasses
 * provide the palette list through setAllSubViews and implement createView and setConstraintSet;
 * the list must be set before addColor, setColors or a tap, or getAllSubViews throws
 * IllegalStateException. Each colored palette gets a DispatchingClickListener built with mode 2
 * and this view. onSubViewTap, in edit mode, leaves only the tapped palette selected and, in every
 * mode, reports the tapped color to the OnTapListener.
 */
package jp.ralvovik.v2.ui.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.ui.design_setting.DispatchingClickListener;

/**
 * 1行に並ぶ色パレットをtapしたときにtap先のviewが選択された状態とする
 */
public abstract class AbstractPaletteCollectionView extends ConstraintLayout {
    private int itemWidth = 0;

    private int itemHeight = 0;

    public List<PaletteView> allSubViews;

    private OnTapListener listener;

    /**
     * Palettes that have received a color, taken from allSubViews in index order starting at 0.
     */
    private final ArrayList<PaletteView> coloredSubviews = new ArrayList<>();

    /**
     * Gates only the selection change in onSubViewTap; the tap listener is called either way.
     */
    private boolean isEditing = false;

    /**
     * Cloned from this layout once in each constructor; getMConstraintSet returns this same
     * instance.
     */
    private final ConstraintSet mConstraintSet;

    /**
     * Appends while palettes remain; once all are full, shifts every color one slot left, dropping
     * the first, and writes the new color into the last slot. With three palettes holding A, B, C,
     * addColor(D) first gives B, C, C and then B, C, D.
     */
    public final void addColor(int color) {
        if (coloredSubviews.size() < getAllSubViews().size()) {
            // color設定済みの色パレットの数 < 全色パレットの数
            PaletteView view = getAllSubViews().get(coloredSubviews.size());
            view.setBackgroundResource(R.drawable.palette_view);
            view.setColor(color);
            view.setOnClickListener(new DispatchingClickListener(2, AbstractPaletteCollectionView.this, view));
            coloredSubviews.add(view);
        } else { // color設定済みの色パレットの数 >= 全色パレットの数
            // end is the last index, so the loop reads i + 1 at most up to end.
            int end = coloredSubviews.size() - 1;
            // 色の更新
            for (int i = 0; i < end; i++) {
                coloredSubviews.get(i).setColor(coloredSubviews.get(i + 1).getColor());
            }
            // 最後の色パレットのみ色の変更
            if (coloredSubviews.isEmpty()) {
                throw new NoSuchElementException("List is empty.");
            }
            coloredSubviews.get(coloredSubviews.size() - 1).setColor(color);
        }
    }

    public final List<PaletteView> getAllSubViews() {
        List<PaletteView> allSubViews = this.allSubViews;
        if (allSubViews == null) {
            throw new IllegalStateException("allSubViews has not been initialized");
        }
        return allSubViews;
    }

    public interface OnTapListener {
        void onTap(int color);
    }

    public abstract void createView();

    public abstract void setConstraintSet();

    public final int getItemWidth() {
        return this.itemWidth;
    }

    public final void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public final int getItemHeight() {
        return this.itemHeight;
    }

    public final void setItemHeight(int itemHeight) {
       this.itemHeight = itemHeight;
    }

    public final void setAllSubViews(List<PaletteView> allSubViews) {
        this.allSubViews = allSubViews;
    }

    public final void setOnTapListener(OnTapListener listener) {
        this.listener = listener;
    }

    public final ArrayList<PaletteView> getColoredSubviews() {
        return this.coloredSubviews;
    }

    /**
     * Returns a new list of the colored palettes' colors in slot order, so the caller can change
     * it without touching the views.
     */
    public final ArrayList<Integer> getColors() {
        ArrayList<Integer> colors = new ArrayList<>(this.coloredSubviews.size());
        for (PaletteView paletteView : this.coloredSubviews) {
            colors.add(paletteView.getColor());
        }

        return new ArrayList<>(colors);
    }

    /**
     * Clearing only resets which palettes count as colored; addColor then overwrites from index 0,
     * and palettes past the new list's length keep the color, background and listener they had.
     * Extra colors keep the last ones: with two palettes, A, B, C ends as B, C.
     */
    public final void setColors(ArrayList<Integer> colors) {
        this.coloredSubviews.clear();
        for (Integer color : colors) {
            this.addColor(color);
        }

    }

    public AbstractPaletteCollectionView(Context context) {
        super(context);
        this.mConstraintSet = new ConstraintSet();
        this.mConstraintSet.clone(this);
    }

    public AbstractPaletteCollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mConstraintSet = new ConstraintSet();
        this.mConstraintSet.clone(this);
    }

    public AbstractPaletteCollectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mConstraintSet = new ConstraintSet();
        this.mConstraintSet.clone(this);
    }

    public final ConstraintSet getMConstraintSet() {
        return this.mConstraintSet;
    }

    /**
     * Returns the first colored palette whose selection flag is set, or null when none is;
     * uncolored palettes are never checked.
     */
    public final PaletteView getSelectedView() {
        Iterator<PaletteView> iterator = this.coloredSubviews.iterator();
        PaletteView selectedView;
        do {
            if (!iterator.hasNext()) {
                selectedView = null;
                break;
            }

            PaletteView paletteView = iterator.next();
            if (paletteView.getMIsSelected()) {
                selectedView = paletteView;
                break;
            }
        } while(true);

        return selectedView;
    }

    public final boolean isEditing() {
        return isEditing;
    }

    public final void setEditing(boolean isEditing) {
       this.isEditing = isEditing;
    }

    // 編集中はtapされたパレットのみを選択状態にし、リスナーへ色を通知する
    public static final void onSubViewTap(AbstractPaletteCollectionView collectionView, PaletteView paletteView, View clickedView) {
        if (collectionView.isEditing) {
           paletteView.setMIsSelected(true);
           paletteView.setBorder(paletteView.getMIsSelected());
            // Gathered by equals() against the tapped palette; each one is then cleared and its
            // border redrawn to match.
            ArrayList<PaletteView> otherViews = new ArrayList<>();
            for (PaletteView subView : collectionView.getAllSubViews()) {
                if (!Objects.equals(subView, paletteView)) {
                    otherViews.add(subView);
                }
            }

            for (PaletteView otherView : otherViews) {
                otherView.setMIsSelected(false);
                otherView.setBorder(otherView.getMIsSelected());
            }
        }

        // Runs for every tap, in edit mode or not, with the tapped palette's color; does nothing
        // when no listener is set.
        OnTapListener listener = collectionView.listener;
        if (listener != null) {
            listener.onTap(paletteView.getColor());
        }

    }
}
