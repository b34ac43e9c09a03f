/*
 * Bridges the check-all box to the bulk settlement layout by forwarding each change to
 * dispatchAllChecksChanged, which checks or clears every listed position. As a filter, it accepts
 * a position only when it has the layout's currency pair and side.
 */
package jp.ralvovik.v2.ui.bulk_settlement_order;

import app.trading.PositionData;

import app.logging.Filter;

import jp.ralvovik.ui.CheckableImageView;
import jp.ralvovik.ui.CheckedChangeListener;

public final class CheckAllListener implements CheckedChangeListener, Filter {
    public CheckAllListener(BulkSettlementOrderContentLayout paramBulkSettlementOrderContentLayout) {
        this.layout = paramBulkSettlementOrderContentLayout;
    }
    @Override
    public final void onCheckedChanged(CheckableImageView paramCheckableImageView, boolean paramBoolean) {
        this.layout.dispatchAllChecksChanged(paramCheckableImageView, paramBoolean);
    }
    @Override
    public final boolean test(Object paramObject) {
        PositionData localPosition = (PositionData)paramObject;
        return this.layout.isSamePairAndSide(localPosition);
    }

    public final BulkSettlementOrderContentLayout layout;
}
