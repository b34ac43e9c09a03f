/*
 * Turns a list of Currency targets into CountryView rows, and a separate selection list decides
 * which rows appear checked.
 */
package jp.ralvovik.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.trading.Currency
import jp.ralvovik.v2.ui.common.adapter.BaseListAdapter

class CountryAdapter(context: Context) : BaseListAdapter(context) {
    @JvmField var targetCountries: List<Currency> = emptyList()
    @JvmField var selectedCountries: ArrayList<Currency> = ArrayList()
    @JvmField var checkedListener: CountrySelectionListener? = null
    var enabled = true

    /**
     * Returns the selected currencies in target order, drops selections that are not in
     * targetCountries, and builds a new list on each call.
     */
    fun filterSelected(): ArrayList<Currency> {
        val filtered = ArrayList<Currency>()
        for (currency in targetCountries) {
            if (selectedCountries.contains(currency)) {
                filtered.add(currency)
            }
        }
        return filtered
    }

    override fun getCount(): Int {
        return targetCountries.size
    }

    override fun getItem(position: Int): Any {
        return targetCountries.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused when one is given, and convertView must be a CountryView or the
        // cast throws.
        var resultView: CountryView? = convertView as CountryView?
        if (resultView == null) {
            resultView = CountryView(mContext)
        }
        val returnView = resultView

        val currency = getItem(position) as Currency
        returnView!!.setCountry(currency)
        returnView.setChecked(selectedCountries.contains(currency))

        returnView.isEnabled = this.enabled
        // When the adapter is disabled, rows are dimmed to half opacity as well as disabled.
        returnView.alpha = if (this.enabled) 1.0f else 0.5f

        // Each bind attaches a new click handler, which replaces the one left from the row's
        // previous currency.
        returnView.setOnClickListener(ClickHandler(returnView, this, currency, 0))

        return returnView
    }
}
