package app.task;

import android.view.View;
import android.widget.Button;

import java.util.List;

import app.logging.AppLogger;
import app.logging.SyncBox;
import app.logging.Subscription;
import app.popover.OnGridItemClickListener;
import app.trading.ConnectionTask;
import app.trading.HttpRequest;
import app.trading.MarketDataLoader;
import app.trading.PushSession;
import app.trading.ServerMessageHandler;
import app.trading.ServiceTask;
import app.trading.TimeFrame;
import app.trading.TradingClient;
import app.trading.Transformer;
import jp.ralvovik.v2.ui.news.NewsDetailContentLayout;
import jp.ralvovik.v2.ui.newchart.ChartToolBarHelper;
import jp.ralvovik.v2.ui.newchart.setting.ChartEnums;
import jp.ralvovik.v2.ui.newchart.setting_content.ChartDualSettingContentLayout;
import jp.ralvovik.v2.ui.newchart.technical.CalcUtil;
import jp.ralvovik.v2.ui.newchart.technical.ForwardIt;
import jp.ralvovik.v2.ui.newchart.technical.RVICalc;

/**
 * One class for several small callbacks; the kind picks which one, and each method casts the three
 * values for the kinds it serves.
 * <ul>
 * <li>5 (onResolve): the last step of the push session start (TradingClient.connect): client,
 * the subscription that watched for a fatal disconnect while connecting, and the box it fills.</li>
 * <li>6 (onResolve): sends the login request (MarketDataLoader, login id, password).</li>
 * <li>16 (onResolve): hands a news detail reply to NewsDetailContentLayout (layout, vendor id,
 * news id).</li>
 * <li>9, 10, 11 (onItemClick): the chart popovers' item choice.</li>
 * <li>15 (step): one RVI value of RVICalc.</li>
 * </ul>
 */
public final class PopoverSelectListener implements Transformer, OnGridItemClickListener, CalcUtil.IforwardIt {
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;

    public PopoverSelectListener(Object target, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object onResolve(Object value) {
        switch (this.kind) {
            case 5: {
                TradingClient client = (TradingClient) this.target;
                Subscription connectingWatch = (Subscription) this.first;
                SyncBox fatalDuringConnect = (SyncBox) this.second;
                // The watch only covers the connecting steps.
                connectingWatch.owner.listeners.remove(connectingWatch.listener);
                Object fatal;
                synchronized (fatalDuringConnect) {
                    fatal = fatalDuringConnect.value;
                }
                if (fatal != null) {
                    // The stream dropped while the session was being set up: handled as a failure
                    // of the sequence.
                    new ServiceTask(client, 1).accept(fatal);
                    return null;
                }
                PushSession session = client.currentConnection;
                // From now on a fatal disconnect restarts the session, and server messages
                // (EVE, ERR, ARS) go to the session events.
                session.pendingOrders.subscribe(new ServerMessageHandler(client, 1));
                session.pendingCancels.subscribe(new ServerMessageHandler(client, 2));
                // the first session event of this session (a forced logout) goes to the screen at once
                client.sessionState.busy = true;
                client.retryCount = 0;
                client.state = 2;
                // The account updater runs while a logged-in session is up.
                if (client.settings.loggedIn) {
                    client.loginState.start();
                }
                AppLogger.info("PushManager", "push session started");
                client.pushClient.schedule(new ConnectionTask(client, 10));
                client.loggedInFlag.set(Boolean.TRUE, null);
                return null;
            }
            case 6: {
                MarketDataLoader loader = (MarketDataLoader) this.target;
                HttpRequest request = loader.state.createLoginRequest("/condor-server-ws/services/loginService/login");
                request.body.putString("loginId", (String) this.first);
                request.body.putString("password", (String) this.second);
                return loader.state.startRequest(request);
            }
            default:
                NewsDetailContentLayout.handleDetailResponse(value, (String) this.first, (String) this.second,
                        (NewsDetailContentLayout) this.target);
                return null;
        }
    }

    @Override
    public final void onItemClick(View view, int pos, long id, boolean alwaysUse) {
        switch (this.kind) {
            case 9:
                ChartToolBarHelper.makingTypeClick((ChartToolBarHelper) this.target,
                        (ChartEnums.RMakingType[]) this.first, (TimeFrame) this.second, view, pos, id, alwaysUse);
                return;
            case 10:
                ChartDualSettingContentLayout.onSharedGikoSelected((ChartDualSettingContentLayout) this.target,
                        (ChartEnums.RMakingType[]) this.first, (Button) this.second, view, pos, id, alwaysUse);
                return;
            default:
                ChartDualSettingContentLayout.onAshiTypeSelected((ChartDualSettingContentLayout) this.target,
                        (TimeFrame[]) this.first, (Button) this.second, view, pos, id, alwaysUse);
                return;
        }
    }

    @Override
    public final Object step(int index, Object item) {
        return RVICalc.rviOf((RVICalc) this.target, (ForwardIt) this.first, (List) this.second, index,
                (app.trading.PriceBounds) item);
    }
}
