/*
 * Inflates a grid of CountryView rows and two buttons, and keeps all list state in one
 * CountryAdapter created in init. The setters and setEnabled depend on init having run. Each
 * setter changes adapter fields and calls notifyDataSetChanged so the grid redraws.
 */
package jp.ralvovik.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Button
import android.widget.GridView
import android.widget.LinearLayout
import app.trading.Currency
import jp.co.okasan_online.activefx.R

class CountrySelector(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs) {
    lateinit var adapter: CountryAdapter
    @JvmField var checkedChangeListener: CountrySelectionListener? = null
    private var allButton: Button? = null
    private var reverseButton: Button? = null
    private lateinit var gridView: CountryGridView

    /**
     * The enabled flag is passed to the adapter, which applies it to every row, and to both
     * buttons, which are dimmed to half opacity when disabled.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        adapter.enabled = enabled
        adapter.notifyDataSetChanged()
        allButton!!.isEnabled = enabled
        allButton!!.alpha = if (enabled) 1.0f else 0.5f
        reverseButton!!.isEnabled = enabled
        reverseButton!!.alpha = if (enabled) 1.0f else 0.5f
    }

    fun setOnCheckedChangeListener(listener: CountrySelectionListener) {
        // The listener is kept here and also given to the adapter so that rows can report changes.
        this.checkedChangeListener = listener
        if (adapter != null) {
            adapter!!.checkedListener = listener
        }
    }

    fun setSelectedCountries(countries: List<Currency>) {
        // The list is copied into a new ArrayList, so later edits to the caller's list do not
        // change the selection.
        adapter.selectedCountries = ArrayList(countries)
        adapter.notifyDataSetChanged()
    }

    fun setTargetCountries(countries: List<Currency>) {
        // The reference is kept as given, not copied.
        adapter.targetCountries = countries
        adapter.notifyDataSetChanged()
    }

    val selectedCountries: List<Currency>
        get() = this.adapter.filterSelected()

    companion object {
        const val DEFAULT_FLAG = 0
    }

    init {
        val density = getResources().getDisplayMetrics().density
        // Sizes are given in dp and converted to pixels, so at a density of 2.0 the columns are
        // 216 px wide and rows are 20 px apart.
        val columnWidth = (108f * density).toInt()
        val horizontalSpacing = (0f * density).toInt()
        val verticalSpacing = (10f * density).toInt()

        LayoutInflater.from(context).inflate(R.layout.country_selector_layout, this, true)
        gridView = findViewById<CountryGridView>(R.id.country_grid_view)

        adapter = CountryAdapter(context)
        gridView.adapter = adapter
        gridView.columnWidth = columnWidth
        gridView.horizontalSpacing = horizontalSpacing
        gridView.verticalSpacing = verticalSpacing
        gridView.gravity = Gravity.END
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH)

        allButton = findViewById<Button>(R.id.btn_all)
        allButton!!.setOnClickListener(CountrySelectorListener(this, 0))

        reverseButton = findViewById<Button>(R.id.btn_reverse)
        reverseButton!!.setOnClickListener(CountrySelectorListener(this, 1))
    }
}
