/*
 * Row view that shows a currency's flag, its code and a check box, built from a layout inflated in
 * init.
 */
package jp.ralvovik.ui

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import app.trading.Currency
import java.util.Locale
import jp.co.okasan_online.activefx.R
import jp.ralvovik.app.MainActivity
import jp.ralvovik.v2.theme.ThemeManager

class CountryView(context: Context) : LinearLayout(context) {
    private lateinit var flagImage: ImageView
    private lateinit var codeText: TextView
    lateinit var checkBox: AppCompatCheckBox
    private var themeManager: ThemeManager? = null

    fun setChecked(checked: Boolean) {
        checkBox.setChecked(checked)
    }

    fun setCountry(country: Currency) {
        val imagePath = country.code.lowercase(Locale.ROOT)
        // The flag is looked up by the lower-case code, and with no theme manager the bitmap is
        // null and the image is cleared.
        val bitmap = themeManager?.getSmallFlagImageByCurrency(imagePath)

        flagImage.setImageBitmap(bitmap)
        codeText.text = country.code.uppercase(Locale.getDefault())
    }

    init {
        // The context must be a MainActivity, or this cast throws.
        this.themeManager = (context as MainActivity).themeManager

        LayoutInflater.from(context).inflate(R.layout.country_checkview_layout, this, true)

        checkBox = findViewById<AppCompatCheckBox>(R.id.checkbox_country)
        // The box only displays state, so taps go to the row itself, where the adapter attaches
        // its click handler.
        checkBox.setClickable(false)

        flagImage = findViewById<ImageView>(R.id.img_country)

        codeText = findViewById<TextView>(R.id.tv_country)
    }
}
