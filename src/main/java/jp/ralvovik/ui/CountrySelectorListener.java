/*
 * Handles the two bulk-selection buttons of a CountrySelector. Mode 0 selects every country in the
 * adapter's targetCountries, and any other mode replaces the selection with its complement, the
 * countries not checked yet. Both paths then notify the selector's checkedChangeListener, if one
 * is set, so callers learn of the change.
 */
package jp.ralvovik.ui;

import android.view.View;

import app.trading.Currency;

import java.util.ArrayList;

public final class CountrySelectorListener implements View.OnClickListener {
    public final int mode;
    public final CountrySelector selector;

    public CountrySelectorListener(CountrySelector countrySelector, int i) {
        this.mode = i;
        this.selector = countrySelector;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        CountrySelector countrySelector = this.selector;
        switch (i) {
            case 0: {
                CountryAdapter adapter = countrySelector.adapter;
                // The adapter's whole list is passed, so a list that is already fully selected
                // ends up unchanged.
                countrySelector.setSelectedCountries(adapter.targetCountries);
                CountrySelectionListener listener = countrySelector.checkedChangeListener;
                if (listener != null) {
                    listener.onCheckedChanged();
                }
                return;
            }
            default: {
                // Invert the selection: select every country that is not checked yet
                Iterable<? extends Currency> countries = countrySelector.adapter.targetCountries;
                // The checked list is read before setSelectedCountries runs, so the complement is
                // built from the old state; for example, targets A, B and C with only A checked
                // end with B and C selected.
                ArrayList<Currency> checked = countrySelector.adapter.filterSelected();
                ArrayList<Currency> unchecked = new ArrayList<>();
                for (Currency country : countries) {
                    // ArrayList.contains scans linearly using equals, so this loop grows with the
                    // product of the two list sizes.
                    if (!checked.contains(country)) {
                        unchecked.add(country);
                    }
                }
                countrySelector.setSelectedCountries(unchecked);
                CountrySelectionListener listener = countrySelector.checkedChangeListener;
                if (listener != null) {
                    listener.onCheckedChanged();
                }
                return;
            }
        }
    }
}
