/*
 * Lays out four PaletteView swatches in one row, each sized itemWidth by itemHeight. createView
 * adds the swatches with fixed ids and passes them to setAllSubViews in child order.
 * setConstraintSet then chains the swatches left to right through those ids. createView must
 * therefore run first, since the lateinit swatch fields are only assigned there.
 */
package jp.ralvovik.v2.ui.dialogs

import android.content.Context
import android.util.AttributeSet

import java.util.ArrayList

import jp.co.okasan_online.activefx.R

class PaletteHistoryCollectionView : AbstractPaletteCollectionView {

    private lateinit var paletteView1: PaletteView
    private lateinit var paletteView2: PaletteView
    private lateinit var paletteView3: PaletteView
    private lateinit var paletteView4: PaletteView
    /**
     * Gap between swatches in dp; it is multiplied by density where used.
     */
    private val spacing = 5.0f
    private val density = context.resources.displayMetrics.density

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun createView() {
        paletteView1 = PaletteView(context)
        paletteView1.id = R.id.palette_history_collection_view_palette_view_1
        addView(paletteView1)

        paletteView2 = PaletteView(context)
        paletteView2.id = R.id.palette_history_collection_view_palette_view_2
        addView(paletteView2)

        paletteView3 = PaletteView(context)
        paletteView3.id = R.id.palette_history_collection_view_palette_view_3
        addView(paletteView3)

        paletteView4 = PaletteView(context)
        paletteView4.id = R.id.palette_history_collection_view_palette_view_4
        addView(paletteView4)


        // Set all subviews in order
        val subviews = ArrayList<PaletteView>(childCount)
        // Every child is cast to PaletteView, so the list follows the addView order above; a child
        // of any other type would make the cast throw.
        for (i in 0 until childCount ) {
            val child = getChildAt(i) as PaletteView
            subviews.add(child)
        }

        setAllSubViews(subviews)
    }

    override fun setConstraintSet() {

        // Set constraints
        // paletteView1
        mConstraintSet.constrainWidth(paletteView1.id, itemWidth)
        mConstraintSet.constrainHeight(paletteView1.id, itemHeight)
        // In ConstraintSet's numbering, 1 is LEFT, 2 is RIGHT and 0 is the parent, so the first
        // swatch sits against the parent's left edge with no gap.
        mConstraintSet.connect(paletteView1.id, 1, 0, 1, 0)

        // paletteView2
        mConstraintSet.constrainWidth(paletteView2.id, itemWidth)
        mConstraintSet.constrainHeight(paletteView2.id, itemHeight)
        // Each later swatch hangs off the right side of the one before it; the gap is 5 dp
        // truncated to pixels, for example 13 at density 2.625 (13.125).
        mConstraintSet.connect(paletteView2.id, 1, paletteView1.id, 2, (spacing * density).toInt())

        // paletteView3
        mConstraintSet.constrainWidth(paletteView3.id, itemWidth)
        mConstraintSet.constrainHeight(paletteView3.id, itemHeight)
        mConstraintSet.connect(paletteView3.id, 1, paletteView2.id, 2, (spacing * density).toInt())

        // paletteView4
        mConstraintSet.constrainWidth(paletteView4.id, itemWidth)
        mConstraintSet.constrainHeight(paletteView4.id, itemHeight)
        mConstraintSet.connect(paletteView4.id, 1, paletteView3.id, 2, (spacing * density).toInt())

        // The constraints take effect only when applied to this layout here.
        mConstraintSet.applyTo(this)
    }
}
