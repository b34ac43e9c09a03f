/*
 * Draws a hue–saturation gradient inside a margin, marks the current pair with a circle, and turns
 * touches into new values. Init builds a 60×60 gradient bitmap once and hands it to the theme
 * manager's cache. onDraw fetches it by the same key and stretches it over gradientRect. Both
 * coordinate conversions scale by gradientRect, so they only make sense after onLayout has set it.
 * Touches update the values and notify the listener, while setColor updates them silently.
 */
package jp.ralvovik.v2.ui.dialogs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import kotlin.math.max
import kotlin.math.min

import jp.ralvovik.app.MainActivity
import jp.ralvovik.v2.theme.ThemeManager

class HueSaturationPickerView : View {

    // (0, 0) to (360, 1)
    private var hue = 0f
    private var saturation = 0f
    private var cursorPaint: Paint
    private var listener: OnColorChangedListener? = null

    private var density = context.resources.displayMetrics.density

    private var margin: Float = 0.toFloat()
    private var borderWidth: Float = 0.toFloat()

    private var gradientRect = RectF()
    private val borderRect: RectF
    private val borderPaint: Paint
    private var elementHSV = FloatArray(3)
    private var elementPaint: Paint
    private var bmpSrcRect: Rect = Rect()

    /**
     * The view must be created with a MainActivity as its context, or this cast throws.
     */
    private val themeManager: ThemeManager = (context as MainActivity).themeManager
    private var bmpPaint: Paint

    init {
        elementPaint = Paint()

        cursorPaint = Paint()
        cursorPaint.color = Color.GRAY
        cursorPaint.style = Paint.Style.STROKE
        cursorPaint.strokeWidth = 1.0f * density
        cursorPaint.isAntiAlias = true

        margin = 10.0f * density
        borderWidth = 1.0f * density
        borderRect = RectF()
        borderPaint = Paint()
        borderPaint.color = Color.BLACK

        // Side of the generated bitmap in pixels; bmpSrcRect spans all of it.
        val resolution = 60

        bmpSrcRect = Rect(0, 0, resolution, resolution)
        var bmp: Bitmap? = themeManager.getBitmapFromCache("hueSaturationPicker")
        if ( bmp == null ) {
            bmp = Bitmap.createBitmap(resolution, resolution, Bitmap.Config.ARGB_8888)
            val canvas = Canvas()
            canvas.setBitmap(bmp)
            // Column x gives hue 360·x/60 and row y gives saturation (60−y)/60 at full brightness,
            // so x=30, y=15 is hue 180, saturation 0.75; the last column and row stop at hue 354
            // and saturation 1/60.
            for ( y in 0 until resolution ) {
                for ( x in 0 until resolution ) {
                    elementHSV[0] = 360.0f * x / resolution
                    elementHSV[1] = 1.0f * (resolution - y) / resolution
                    elementHSV[2] = 1.0f
                    elementPaint.color = Color.HSVToColor(elementHSV)
                    canvas.drawPoint(x.toFloat(), y.toFloat(), elementPaint)
                }
            }
            themeManager.putBitmapToCache("hueSaturationPicker", bmp)
            bmp.recycle()
        }
        bmpPaint = Paint()
        bmpPaint.isFilterBitmap = true
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Inverse of point: with a 200×100 gradient and margin 10, touch (110, 85) becomes (100, 75),
     * which gives hue 180 and saturation (100−75)/100 = 0.25.
     */
    private fun point2HueAndSaturation(p: PointF): Pair<Float, Float> {

        val point = PointF(
            p.x - margin,
            p.y - margin
        )

        val hue = 360.0f * point.x / (gradientRect.right - gradientRect.left)
        val sat = (gradientRect.bottom - gradientRect.top - point.y) / (gradientRect.bottom - gradientRect.top)
        return Pair(hue, sat)
    }

    /**
     * Saturation 1 is the top edge and 0 the bottom; hue 180, saturation 0.25 on a 200×100
     * gradient with margin 10 lands at (110, 85).
     */
    fun point(hue: Float, saturation: Float): PointF {
        val point = PointF(
            (gradientRect.right - gradientRect.left) * hue / 360.0f,
            (gradientRect.bottom - gradientRect.top) * (1 - saturation) + margin
        )

        return PointF(
            point.x + margin,
            point.y
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The black rect extends borderWidth past the gradient on every side, so once the bitmap
        // covers the inside only a thin frame shows.
        canvas.drawRect(borderRect, borderPaint)

        val bitmap = this.themeManager.getBitmapFromKey("hueSaturationPicker")
        // If no bitmap comes back, only the border and cursor are drawn.
        if ( bitmap != null ) {
            canvas.drawBitmap(bitmap, bmpSrcRect, gradientRect, bmpPaint)
        }

        val point = point(hue, saturation)

        canvas.drawCircle(
            point.x,
            point.y,
            9.0f * density,
            cursorPaint
        )
    }

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The gradient fills the view minus the margin on each side; a 220×120 view with margin 10
        // spans x 10..210 and y 10..110.
        gradientRect.left = 1 * margin
        gradientRect.top = 1 * margin
        gradientRect.right = right - left - 1 * margin
        gradientRect.bottom = bottom - top - 1 * margin

        borderRect.left = margin - borderWidth
        borderRect.top = margin - borderWidth
        borderRect.right = gradientRect.right + borderWidth
        borderRect.bottom = gradientRect.bottom + borderWidth
    }

    private fun moveCursor(touch: PointF) {
        // Clamping the touch to gradientRect keeps hue within 0..360 and saturation within 0..1
        // even when the finger slides past the edge.
        val (hue, saturation) = point2HueAndSaturation(
            PointF(
                max(
                    gradientRect.left.toDouble(),
                    min(
                        gradientRect.right.toDouble(),
                        touch.x.toDouble()
                    )
                )
                    .toFloat(),
                max(
                    gradientRect.top.toDouble(),
                    min(
                        gradientRect.bottom.toDouble(),
                        touch.y.toDouble()
                    )
                )
                    .toFloat()
            )
        )
        this.hue = hue
        this.saturation = saturation
        listener?.onColorChanged(hue, saturation)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {

        // Down, move, cancel and up all move the cursor, redraw and consume the event; any other
        // action falls through to the default handling.
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val touch = PointF(e.x, e.y)
                moveCursor(touch)
                invalidate()
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val touch = PointF(e.x, e.y)
                moveCursor(touch)
                invalidate()
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                val touch = PointF(e.x, e.y)
                moveCursor(touch)
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP -> {
                val touch = PointF(e.x, e.y)
                moveCursor(touch)
                invalidate()
                return true
            }
        }
        return super.onTouchEvent(e)
    }

    fun setColor(c: Int) {
        // Only the first two HSB components are kept; brightness is dropped and the listener is
        // not called.
        val hsb = ColorPickerUtil.Companion.getHSB(c)
        this.hue = hsb[0]
        this.saturation = hsb[1]
        invalidate()
    }

    fun setOnColorChangedListener(l: OnColorChangedListener) {
        this.listener = l
    }

    interface OnColorChangedListener {
        fun onColorChanged(hue: Float, saturation: Float)
    }
}
