package listeners;

import android.view.View;

import jp.ralvovik.v2.ui.currency_pair_order_setting.adapter.CurrencyPairOrderAdapter;

/**
 * Click on one row of a list: kind 0 tells a CurrencyPairOrderAdapter that the row at the
 * position was tapped.
 */
public final class CurrencyPairRowClickListener implements View.OnClickListener {
    public final int position;
    public final int kind;
    public final Object target;

    public CurrencyPairRowClickListener(int position, int kind, Object target) {
        this.position = position;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        ((CurrencyPairOrderAdapter) this.target).dispatchItemClick(this.position, view);
    }
}
