/*
 * A swatch view that sets its color and border on its background, which must already be a
 * GradientDrawable for the casts to succeed.
 */
package jp.ralvovik.v2.ui.dialogs

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View

class PaletteView : View {

    var mIsSelected: Boolean = false

    /**
     * Reading color before it has ever been set throws, because the backing value starts as null.
     */
    var color: Int
        get() = colorValue!!
        set(value) {
            colorValue = value
            (background as GradientDrawable).setColor(colorValue!!)
        }

    private var colorValue: Int? = null
    private val density = context.resources.displayMetrics.density

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * A selected swatch gets a 2 dp red stroke and any other a 1 dp gray stroke, both truncated to
     * whole pixels.
     */
    fun setBorder(selected: Boolean) {
        val drawable = background as GradientDrawable

        if (selected) {
            drawable.setStroke(
                (2.0f * density).toInt(),
                Color.RED
            )
        } else {
            drawable.setStroke(
                (1.0f * density).toInt(),
                Color.GRAY
            )
        }
    }
}
