/*
 * Routes a click to one of two screens chosen by a fixed kind: 0 calls ProfitLossMonthly's search
 * button handler, any other value calls ProfitLossPeriod's search setting handler.
 */
package jp.ralvovik.v2.ui.profit_loss_summary_search;

import android.view.View;

import jp.ralvovik.v2.base.BaseContentGroupLayout;

public final class ClickRouter implements View.OnClickListener {

    public final int kind;
    public final BaseContentGroupLayout owner;

    public ClickRouter(BaseContentGroupLayout owner, int i) {
        this.kind = i;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        BaseContentGroupLayout baseContentGroupLayout = this.owner;
        // The owner is cast per kind, so an owner of the wrong class throws ClassCastException on
        // click.
        switch (i) {
            case 0:
                ((ProfitLossMonthly) baseContentGroupLayout).onSearchButtonClick(view);
                return;
            default:
                ((ProfitLossPeriod) baseContentGroupLayout).onSearchSettingClick(view);
                return;
        }
    }
}
