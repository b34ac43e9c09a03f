/*
 * Serves as either a request-result listener or a grid-item click listener, with its meaning fixed
 * by the objects and kind given at construction. accept handles a finished request in one of three
 * ways. A successful ApiResponse first queues a pull-logout event, a NetworkError with retries
 * left asks the client to send the request again, and anything else goes straight to the
 * EventRelay. onItemClick routes a selection to one of four settings or list layouts by kind.
 */
package app.trading;

import android.view.View;
import android.widget.Button;

import java.util.List;

import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.ui.newchart.setting.ChartEnums;
import jp.ralvovik.v2.ui.newchart.setting_content.ChartDualSettingContentLayout;
import jp.ralvovik.v2.ui.newchart.setting_content.ChartQuadSettingContentLayout;
import jp.ralvovik.v2.ui.order_list.OrderListContentLayout;
import jp.ralvovik.v2.ui.position_list.PositionListContentLayout;
import jp.ralvovik.v2.ui.position_list.adapter.PositionListItem;
import app.logging.AppLogger;
import app.logging.Event;
import app.popover.OnGridItemClickListener;
import app.settings.AppSettings;

public final class LayoutClickHandler implements Listener, OnGridItemClickListener {
    public final int kind;
    public final Object owner;
    public final Object handler;
    public final int retryCount;
    public final Object item;

    public LayoutClickHandler(Object obj, Object obj2, int i, Object obj3, int i2) {
        this.kind = i2;
        this.owner = obj;
        this.handler = obj2;
        this.retryCount = i;
        this.item = obj3;
    }

    /**
     * Stores the same five fields as the other constructor; only the declared type of the owner
     * differs.
     */
    public LayoutClickHandler(BaseContentGroupLayout baseContentGroupLayout, Object obj, Object obj2, int i, int i2) {
        this.kind = i2;
        this.owner = baseContentGroupLayout;
        this.handler = obj;
        this.retryCount = i;
        this.item = obj2;
    }

    /**
     * Needs owner, handler and item to be a TradingClient, EventRelay and HttpRequest, whatever
     * kind holds.
     */
    @Override 
    public final void accept(Object obj) {
        TradingClient tradingClient = (TradingClient) this.owner;
        EventRelay eventRelay = (EventRelay) this.handler;
        HttpRequest httpRequest = (HttpRequest) this.item;
        if (obj instanceof ApiResponse && ((ApiResponse) obj).isSuccess()) {
            tradingClient.sessionState.enqueue(new Event(null, obj, "onRequestLogoutOfPull"));
        } else if (this.retryCount > 0 && (obj instanceof NetworkError)) {
            int remaining = this.retryCount - 1;
            AppLogger.info("Raptor", String.format("Retry remain=%d  service=%s", new Object[]{Integer.valueOf(remaining), httpRequest.name}));
            tradingClient.requestWithRetry(httpRequest, eventRelay, remaining, 3000);
            // Returning here keeps the failed result from reaching the relay while a retry is
            // requested.
            return;
        }
        eventRelay.postNow(obj);
    }

    @Override 
    public final void onItemClick(View view, int i, long j, boolean z) {
        // Kind 0 and any kind above 3 fall to the position-list case.
        switch (kind) {
            case 1:
                ChartDualSettingContentLayout.onMakingTypeSelected((ChartDualSettingContentLayout) this.owner, (ChartEnums.RMakingType[]) this.handler, (Button) this.item, this.retryCount, view, i, j, z);
                return;
            case 2:
                ((ChartQuadSettingContentLayout) this.owner).onBidAskSelected((ChartEnums.RMakingType[]) this.handler, (Button) this.item, this.retryCount, null, view, i, j, z);
                return;
            case 3:
                OrderListContentLayout.onPopoverItemSelected((OrderListContentLayout) this.owner, (List) this.handler, this.retryCount, (OrderData) this.item, view, i, j, z);
                return;
            default:
                ((PositionListContentLayout) this.owner).handlePopoverSelection((PositionListItem) this.handler, (AppSettings) this.item, this.retryCount, null, view, i, j, z);
                return;
        }
    }
}
