/*
 * Callback run after a bulk action replaces the country selection.
 */
package jp.ralvovik.ui;

public interface CountrySelectionListener {
    void onCheckedChanged();
}
