package jp.ralvovik.v2.ui.dialogs

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View

/**
 * 選択色表示ビュー
 */
class PreviousSelectedColorView : View {
    private var colorValue: Int? = null

    /**
     * 選択色を取得します。
     */
    var color: Int
        get() {
            // Throws until color has been set, because colorValue starts as null.
            return colorValue!!
        }

        /**
         * 選択色を設定します。
         * @param selectedColor 選択色
         */
        set(selectedColor) {
            colorValue = selectedColor
            // The background must already be a GradientDrawable; any other or missing background
            // makes this cast throw.
            val shape = background as GradientDrawable
            shape.setColor(selectedColor)
        }

    /**
     * コンストラクタ
     */
    constructor(context: Context) : super(context)

    /**
     * コンストラクタ
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * コンストラクタ
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
