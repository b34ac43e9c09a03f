package jp.ralvovik.v2.ui.dialogs

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintSet
import jp.co.okasan_online.activefx.R

/**
 * パレットコレクションビュー
 */
class PaletteCollectionView : AbstractPaletteCollectionView {

    /**
     * Each constructor only delegates to the base class, so the view can be created from code or
     * inflated from XML with or without a default style attribute.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The eight cells are lateinit and are assigned only in createView, so setConstraintSet must
     * not run before createView or reading any of these fields throws.
     */
    private lateinit var paletteView1: PaletteView
    private lateinit var paletteView2: PaletteView
    private lateinit var paletteView3: PaletteView
    private lateinit var paletteView4: PaletteView
    private lateinit var paletteView5: PaletteView
    private lateinit var paletteView6: PaletteView
    private lateinit var paletteView7: PaletteView
    private lateinit var paletteView8: PaletteView

    /**
     * Builds the eight cells in a fixed order and gives each a resource id, because ConstraintSet
     * finds views by id and a cell without one could not be positioned by setConstraintSet.
     */
    override fun createView() {
        // Reads the view's context once so that all eight cells are built from the same context.
        val context = context
        paletteView1 = PaletteView(context)
        paletteView1.id = R.id.palette_collection_view_palette_view_1
        // addView appends, so the child index follows creation order: paletteView1 is index 0 and
        // paletteView8 is index 7, provided no other children were added earlier.
        addView(paletteView1)
        paletteView2 = PaletteView(context)
        paletteView2.id = R.id.palette_collection_view_palette_view_2
        addView(paletteView2)
        paletteView3 = PaletteView(context)
        paletteView3.id = R.id.palette_collection_view_palette_view_3
        addView(paletteView3)
        paletteView4 = PaletteView(context)
        paletteView4.id = R.id.palette_collection_view_palette_view_4
        addView(paletteView4)
        paletteView5 = PaletteView(context)
        paletteView5.id = R.id.palette_collection_view_palette_view_5
        addView(paletteView5)
        paletteView6 = PaletteView(context)
        paletteView6.id = R.id.palette_collection_view_palette_view_6
        addView(paletteView6)
        paletteView7 = PaletteView(context)
        paletteView7.id = R.id.palette_collection_view_palette_view_7
        addView(paletteView7)
        paletteView8 = PaletteView(context)
        paletteView8.id = R.id.palette_collection_view_palette_view_8
        addView(paletteView8)

        // Every child is cast to PaletteView, so this layout must hold only palette cells; the
        // resulting list is ordered by child index, which matches paletteView1 through
        // paletteView8.
        val subViews = (0 until childCount).map { getChildAt(it) as PaletteView }
        // The list is passed to the base class in the same order as the cells were created.
        setAllSubViews(subViews)
    }

    // アンカー: 1 = LEFT, 2 = RIGHT, 3 = TOP, 4 = BOTTOM
    override fun setConstraintSet() {
        // Portrait uses two rows of four; any other orientation uses one row of eight. Both
        // branches set or clear every side of every cell, so constraints left from an earlier call
        // in the other orientation do not stay in mConstraintSet.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 縦方向の場合
            mConstraintSet.constrainWidth(paletteView1.id, itemWidth)
            // Every cell gets the same fixed size from itemWidth and itemHeight, and every
            // connection uses a margin of 0.
            mConstraintSet.constrainHeight(paletteView1.id, itemHeight)
            mConstraintSet.connect(paletteView1.id, 1, ConstraintSet.PARENT_ID, 1, 0)
            mConstraintSet.connect(paletteView1.id, 3, ConstraintSet.PARENT_ID, 3, 0)
            // The right side of paletteView1 is cleared rather than linked, so it is not part of
            // the chain formed by cells 2 to 4; it stays pinned to the parent's top-left corner.
            mConstraintSet.clear(paletteView1.id, 2)
            mConstraintSet.clear(paletteView1.id, 4)

            mConstraintSet.constrainWidth(paletteView2.id, itemWidth)
            mConstraintSet.constrainHeight(paletteView2.id, itemHeight)
            // Cells 2, 3 and 4 are linked to each other in both directions, which makes them a
            // ConstraintLayout chain. The chain begins at the right edge of paletteView1 and ends
            // at the parent's right edge, so these three cells share the space to the right of
            // cell 1.
            mConstraintSet.connect(paletteView2.id, 1, paletteView1.id, 2, 0)
            mConstraintSet.connect(paletteView2.id, 3, ConstraintSet.PARENT_ID, 3, 0)
            mConstraintSet.connect(paletteView2.id, 2, paletteView3.id, 1, 0)
            mConstraintSet.clear(paletteView2.id, 4)

            mConstraintSet.constrainWidth(paletteView3.id, itemWidth)
            mConstraintSet.constrainHeight(paletteView3.id, itemHeight)
            mConstraintSet.connect(paletteView3.id, 1, paletteView2.id, 2, 0)
            mConstraintSet.connect(paletteView3.id, 3, ConstraintSet.PARENT_ID, 3, 0)
            mConstraintSet.connect(paletteView3.id, 2, paletteView4.id, 1, 0)
            mConstraintSet.clear(paletteView3.id, 4)

            mConstraintSet.constrainWidth(paletteView4.id, itemWidth)
            mConstraintSet.constrainHeight(paletteView4.id, itemHeight)
            mConstraintSet.connect(paletteView4.id, 1, paletteView3.id, 2, 0)
            mConstraintSet.connect(paletteView4.id, 3, ConstraintSet.PARENT_ID, 3, 0)
            // Pinning the right side of the last top-row cell to the parent closes the top row's
            // chain.
            mConstraintSet.connect(paletteView4.id, 2, ConstraintSet.PARENT_ID, 2, 0)
            mConstraintSet.clear(paletteView4.id, 4)

            mConstraintSet.constrainWidth(paletteView5.id, itemWidth)
            mConstraintSet.constrainHeight(paletteView5.id, itemHeight)
            mConstraintSet.connect(paletteView5.id, 1, ConstraintSet.PARENT_ID, 1, 0)
            // The bottom row mirrors the top row. Top sides are cleared and bottom sides are
            // pinned to the parent, so cells 5 to 8 sit along the parent's bottom edge while cells
            // 1 to 4 sit along its top edge. Clearing the top also drops the top-to-parent link
            // that the landscape branch sets.
            mConstraintSet.clear(paletteView5.id, 3)
            // As with paletteView1, clearing this right side keeps paletteView5 out of the chain
            // formed by cells 6 to 8, so it stays at the bottom-left corner.
            mConstraintSet.clear(paletteView5.id, 2)
            mConstraintSet.connect(paletteView5.id, 4, ConstraintSet.PARENT_ID, 4, 0)

            mConstraintSet.constrainWidth(paletteView6.id, itemWidth)
            mConstraintSet.constrainHeight(paletteView6.id, itemHeight)
            mConstraintSet.connect(paletteView6.id, 1, paletteView5.id, 2, 0)
            mConstraintSet.clear(paletteView6.id, 3)
            mConstraintSet.connect(paletteView6.id, 2, paletteView7.id, 1, 0)
            mConstraintSet.connect(paletteView6.id, 4, ConstraintSet.PARENT_ID, 4, 0)

            mConstraintSet.constrainWidth(paletteView7.id, itemWidth)
            mConstraintSet.constrainHeight(paletteView7.id, itemHeight)
            mConstraintSet.connect(paletteView7.id, 1, paletteView6.id, 2, 0)
            mConstraintSet.clear(paletteView7.id, 3)
            mConstraintSet.connect(paletteView7.id, 4, ConstraintSet.PARENT_ID, 4, 0)
            mConstraintSet.connect(paletteView7.id, 2, paletteView8.id, 1, 0)

            mConstraintSet.constrainWidth(paletteView8.id, itemWidth)
            mConstraintSet.constrainHeight(paletteView8.id, itemHeight)
            mConstraintSet.connect(paletteView8.id, 1, paletteView7.id, 2, 0)
            mConstraintSet.clear(paletteView8.id, 3)
            // The row closes at the parent's right edge, the same as paletteView4 in the top row.
            mConstraintSet.connect(paletteView8.id, 2, ConstraintSet.PARENT_ID, 2, 0)
            mConstraintSet.connect(paletteView8.id, 4, ConstraintSet.PARENT_ID, 4, 0)
        } else {
            // 横方向の場合
            mConstraintSet.constrainWidth(paletteView1.id, itemWidth)
            // In landscape all eight cells have their top pinned to the parent and their bottom
            // cleared, so they sit in a single row along the top edge.
            mConstraintSet.constrainHeight(paletteView1.id, itemHeight)
            mConstraintSet.connect(paletteView1.id, 1, ConstraintSet.PARENT_ID, 1, 0)
            mConstraintSet.connect(paletteView1.id, 3, ConstraintSet.PARENT_ID, 3, 0)
            // Unlike portrait, paletteView1 links to paletteView2 here, so all eight cells form
            // one chain from the parent's left edge to its right edge. Cell 1 is the head of the
            // chain and cell 8 is the tail.
            mConstraintSet.connect(paletteView1.id, 2, paletteView2.id, 1, 0)
            mConstraintSet.clear(paletteView1.id, 4)

            mConstraintSet.constrainWidth(paletteView2.id, itemWidth)
            mConstraintSet.constrainHeight(paletteView2.id, itemHeight)
            mConstraintSet.connect(paletteView2.id, 1, paletteView1.id, 2, 0)
            mConstraintSet.connect(paletteView2.id, 3, ConstraintSet.PARENT_ID, 3, 0)
            mConstraintSet.connect(paletteView2.id, 2, paletteView3.id, 1, 0)
            mConstraintSet.clear(paletteView2.id, 4)

            mConstraintSet.constrainWidth(paletteView3.id, itemWidth)
            mConstraintSet.constrainHeight(paletteView3.id, itemHeight)
            mConstraintSet.connect(paletteView3.id, 1, paletteView2.id, 2, 0)
            mConstraintSet.connect(paletteView3.id, 3, ConstraintSet.PARENT_ID, 3, 0)
            mConstraintSet.connect(paletteView3.id, 2, paletteView4.id, 1, 0)
            mConstraintSet.clear(paletteView3.id, 4)

            mConstraintSet.constrainWidth(paletteView4.id, itemWidth)
            mConstraintSet.constrainHeight(paletteView4.id, itemHeight)
            mConstraintSet.connect(paletteView4.id, 1, paletteView3.id, 2, 0)
            mConstraintSet.connect(paletteView4.id, 3, ConstraintSet.PARENT_ID, 3, 0)
            // This line links paletteView4 to paletteView5, whereas portrait pins paletteView4 to
            // the parent. That is what joins the two groups of four into one row.
            mConstraintSet.connect(paletteView4.id, 2, paletteView5.id, 1, 0)
            mConstraintSet.clear(paletteView4.id, 4)

            mConstraintSet.constrainWidth(paletteView5.id, itemWidth)
            mConstraintSet.constrainHeight(paletteView5.id, itemHeight)
            mConstraintSet.connect(paletteView5.id, 1, paletteView4.id, 2, 0)
            mConstraintSet.connect(paletteView5.id, 3, ConstraintSet.PARENT_ID, 3, 0)
            mConstraintSet.connect(paletteView5.id, 2, paletteView6.id, 1, 0)
            mConstraintSet.clear(paletteView5.id, 4)

            mConstraintSet.constrainWidth(paletteView6.id, itemWidth)
            mConstraintSet.constrainHeight(paletteView6.id, itemHeight)
            mConstraintSet.connect(paletteView6.id, 1, paletteView5.id, 2, 0)
            mConstraintSet.connect(paletteView6.id, 3, ConstraintSet.PARENT_ID, 3, 0)
            mConstraintSet.connect(paletteView6.id, 2, paletteView7.id, 1, 0)
            mConstraintSet.clear(paletteView6.id, 4)

            mConstraintSet.constrainWidth(paletteView7.id, itemWidth)
            mConstraintSet.constrainHeight(paletteView7.id, itemHeight)
            mConstraintSet.connect(paletteView7.id, 1, paletteView6.id, 2, 0)
            mConstraintSet.connect(paletteView7.id, 3, ConstraintSet.PARENT_ID, 3, 0)
            mConstraintSet.connect(paletteView7.id, 2, paletteView8.id, 1, 0)
            mConstraintSet.clear(paletteView7.id, 4)

            mConstraintSet.constrainWidth(paletteView8.id, itemWidth)
            mConstraintSet.constrainHeight(paletteView8.id, itemHeight)
            mConstraintSet.connect(paletteView8.id, 1, paletteView7.id, 2, 0)
            mConstraintSet.connect(paletteView8.id, 3, ConstraintSet.PARENT_ID, 3, 0)
            // The tail of the chain is pinned to the parent's right edge. Without this the eight
            // cells would not form a chain that spans the parent.
            mConstraintSet.connect(paletteView8.id, 2, ConstraintSet.PARENT_ID, 2, 0)
            mConstraintSet.clear(paletteView8.id, 4)
        }

        // Pushes the accumulated constraints onto this layout's children, matching them by the ids
        // assigned in createView, so it only takes effect after those cells have been added.
        mConstraintSet.applyTo(this)
    }
}
