package app.dispatch;

import app.trading.SymbolInfo;
import jp.ralvovik.v2.ui.change_password.ChangePasswordContentLayout;
import jp.ralvovik.v2.ui.order.quick.QuickOrderLayout;
import jp.ralvovik.v2.ui.order_history.OrderHistoryDetailContentLayout;
import jp.ralvovik.v2.ui.order_list.OrderListContentLayout;
import jp.ralvovik.v2.ui.receipt_history.ReceiptHistoryDetailContentLayout;
import jp.ralvovik.v2.ui.receipt_history.ReceiptHistoryListContentLayout;
import jp.ralvovik.v2.ui.swap_transfer.SwapTransferConfirmViewLayout;
import jp.ralvovik.v2.ui.transfer_request.SecurePasswordRegistLayout;

/**
 * A screen's follow-up with one value, posted to the screen's view so it runs on the UI thread;
 * the kind picks the screen and the handler: 0 password change failure, 7 close all positions of
 * the pair, 9 order detail failure, 10 order cancel failure, 13 cash-flow cancel done, 14 cash-flow
 * search failure, 15 swap transfer failure, 16 secure password failure, 17 secure password done.
 */
public final class ChartDispatchTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object value;

    public ChartDispatchTask(Object target, int kind, Object value) {
        this.target = target;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void run() {
        Object value = this.value;
        switch (this.kind) {
            case 0:
                ChangePasswordContentLayout.dispatchChangeError((ChangePasswordContentLayout) this.target, value);
                return;
            case 7:
                QuickOrderLayout.closeAllPositionsForPair((QuickOrderLayout) this.target, (SymbolInfo) value);
                return;
            case 9:
                OrderHistoryDetailContentLayout.handleOrderDetailError((OrderHistoryDetailContentLayout) this.target, value);
                return;
            case 10:
                OrderListContentLayout.showDeleteError((OrderListContentLayout) this.target, value);
                return;
            case 13:
                ReceiptHistoryDetailContentLayout.handleCancelSuccess((ReceiptHistoryDetailContentLayout) this.target, (String) value);
                return;
            case 14:
                ReceiptHistoryListContentLayout.onSearchError((ReceiptHistoryListContentLayout) this.target, value);
                return;
            case 15:
                SwapTransferConfirmViewLayout.dispatchSwapError((SwapTransferConfirmViewLayout) this.target, value);
                return;
            case 16:
                SecurePasswordRegistLayout.showRegistFailure((SecurePasswordRegistLayout) this.target, value);
                return;
            case 17:
                SecurePasswordRegistLayout.completeRegist((SecurePasswordRegistLayout) this.target, (String) value);
                return;
            default:
                throw new IllegalArgumentException("ChartDispatchTask kind " + this.kind);
        }
    }
}
