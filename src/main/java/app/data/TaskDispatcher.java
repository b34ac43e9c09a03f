/*
 * Funnels many unrelated callback interfaces into one class. Each instance pairs a numeric code
 * with a target object, and each interface method either switches on that code or ignores it, then
 * casts the target to the type that behaviour expects and acts on it. The behaviours range from
 * sending a gzip-compressed JSON POST and mapping the outcome to a status or redirect response,
 * through grouping dropped-event rows and running event-store work inside transactions, to
 * forwarding picker choices to views and building a push filtering request. The constructor code
 * must match both the target's type and the interface the instance is handed to, because a
 * mismatch only shows up as a ClassCastException when the callback fires.
 */
package app.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;

import app.check.CommonUtils;

import app.dispatch.ArrivalTask;
import app.dispatch.RecordDispatcher;
import app.dispatch.StoreHolder;
import app.dispatch.SweepTask;
import app.dispatch.DispatchTask;

import app.trading.AccountController;
import app.trading.Currency;
import app.trading.EventRelay;
import app.trading.Transformer;
import app.trading.EventUtil;
import app.trading.HttpRequest;
import app.trading.JsonArrayWrapper;
import app.trading.JsonBuilder;
import app.trading.Listener;
import app.trading.PositionSource;
import app.trading.PushSession;
import app.trading.QuoteSource;
import app.trading.RateDispatcher;
import app.trading.ResetTask;
import app.trading.SymbolInfo;
import app.trading.SymbolTable;
import app.trading.TradingClient;
import app.trading.YearMonth;

import app.logging.Event;
import app.logging.TypedEventListener;
import app.logging.Filter;

import collect.BoundedList;

import component.ComponentProxy;
import component.NativeComponent;

import encoders.EncodingFailure;

import encoding.Encoding;

import app.popover.OnGridItemClickListener;

import inject.ComponentProvider;
import inject.ReportListener;

import mappers.DroppedEventCollector;

import parsing.ResponseParser;

import persistence.AgeCheckTask;
import persistence.CleanupTask;
import persistence.DroppedEventEntry;
import persistence.EventDatabase;
import persistence.LogStoreBase;
import persistence.ResultMapper;

import app.logging.Repeater;
import app.logging.TickListener;

import app.settings.PushNotificationChannels;

import relay.RelayHolder;

import reports.CrashReportEntry;
import reports.ReportExecutors;
import reports.ReportFileStore;

import app.net.RequestExecutor;

import notification.InboxNotificationStyle;

import stats.DroppedEventSummary;

import tasks.BaseTask;
import tasks.Task;
import tasks.TaskContinuation;

import time.TimeSource;

import transport.LogRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserSelectionListener;
import jp.ralvovik.ui.ColorPickerView;
import jp.ralvovik.ui.ConditionHeaderView;
import jp.ralvovik.ui.IntValueListener;
import jp.ralvovik.ui.MonthPickedListener;
import jp.ralvovik.ui.MonthView;
import jp.ralvovik.ui.RMonthPickerDialog;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.fcm_service.MessagingService;
import jp.ralvovik.v2.menu.MenuAdapter;
import jp.ralvovik.v2.menu.MenuItemInfo;
import jp.ralvovik.v2.orderform.CPSelector;
import jp.ralvovik.v2.ui.auto_settlement.AutoSettlementContentLayout;
import jp.ralvovik.v2.ui.common.CurrencyPairPopoverHelper;
import jp.ralvovik.v2.ui.dialogs.ColorPickerDialogFragment;
import jp.ralvovik.v2.ui.newchart.technical.TechCalculator;
import jp.ralvovik.v2.ui.profit_loss_summary_search.ProfitLossMonthlySearchSetting;
import jp.ralvovik.v2.ui.profit_loss_summary_search.ProfitLossMonthlySettingHolder;

import org.json.JSONArray;
import org.json.JSONException;

// Shared callback implementation; switching_field selects which behaviour runs on the target.
public final class TaskDispatcher implements Transformer, TickListener, ResultMapper, ReportListener, TaskContinuation, Listener, TypedEventListener, Filter, EventUtil, ColorPickerDialogFragment.OnColorChangedListener, ChooserSelectionListener, MonthPickedListener, CurrencyPairPopoverHelper.OnSelectedCurrencyPairListener, OnGridItemClickListener {
    /**
     * Behaviour selector fixed at construction; a value not named by a case in a switching method
     * falls through to that method's default branch.
     */
    public final int switching_field;
    /**
     * Receiver of the selected behaviour, held as Object and cast on every call; its required type
     * depends on both switching_field and the method invoked.
     */
    public final Object target;

    /**
     * Stores the picked month on the target MonthView and tells its setting holder which bound
     * changed: kind 0 is the start month, and every other kind is the end month. It then
     * re-measures and redraws the view so the new month shows. A null holder only skips the
     * notification.
     */
    @Override
    public final void onMonthPicked(RMonthPickerDialog dialog, YearMonth yearMonth) {
        MonthView monthView = (MonthView) this.target;
        monthView.month = yearMonth;
        ProfitLossMonthlySettingHolder profitLossMonthlySettingHolder = monthView.settingHolder;
        if (profitLossMonthlySettingHolder != null) {
            switch (profitLossMonthlySettingHolder.kind) {
                case 0:
                    profitLossMonthlySettingHolder.setting.onFromMonthSelected(yearMonth);
                    break;
                default:
                    profitLossMonthlySettingHolder.setting.onToMonthSelected(yearMonth);
                    break;
            }
        }
        monthView.requestLayout();
        monthView.invalidate();
    }

    /**
     * Code 0 performs one HTTP upload and returns a BackendResponse; any other code folds cursor
     * rows into the target map and returns null. Checked exceptions that escape either branch are
     * rethrown unchecked.
     */
    @Override
    public final Object transform(Object obj) {
        try {
            switch (this.switching_field) {
                case 0: {
                    TransportBackend transportBackend = (TransportBackend) this.target;
                    BackendRequest request = (BackendRequest) obj;
                    URL url = request.url;
                    String to = CommonUtils.makeLogTag("CctTransportBackend");
                    if (Log.isLoggable(to, 4)) {
                        Log.i(to, String.format("Making request to: %s", url));
                    }
                    HttpURLConnection httpURLConnection = (HttpURLConnection) request.url.openConnection();
                    httpURLConnection.setConnectTimeout(30000);
                    httpURLConnection.setReadTimeout(transportBackend.readTimeout);
                    httpURLConnection.setDoOutput(true);
                    // Redirects are left to the caller: 301, 302 and 307 come back below with the
                    // Location header as the new URL instead of being followed here.
                    httpURLConnection.setInstanceFollowRedirects(false);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.5"));
                    httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
                    // The API key header is sent only when the request carries a key.
                    String str = request.apiKey;
                    if (str != null) {
                        httpURLConnection.setRequestProperty("X-Goog-Api-Key", str);
                    }
                    // The payload is written through a gzip stream to match the Content-Encoding
                    // header. Try-with-resources closes the gzip stream first, which writes its
                    // trailer before the connection stream closes. Connection failures map to 500,
                    // and encoding or other write errors map to 400, both with no URL and zero
                    // wait.
                    try (OutputStream outputStream = httpURLConnection.getOutputStream();
                         OutputStream gZIPOutputStream = new GZIPOutputStream(outputStream)) {
                        transportBackend.encoder.encode(request.payload, new BufferedWriter(new OutputStreamWriter(gZIPOutputStream)));
                    } catch (ConnectException | UnknownHostException e) {
                        CommonUtils.logError("CctTransportBackend", "Couldn't open connection, returning with 500", e);
                        return new BackendResponse(500, null, 0L);
                    } catch (EncodingFailure | IOException e2) {
                        CommonUtils.logError("CctTransportBackend", "Couldn't encode request, returning with 400", e2);
                        return new BackendResponse(400, null, 0L);
                    }
                    // Reading the status sends the request; an IOException here is not caught
                    // locally and reaches the outer catch.
                    int responseCode = httpURLConnection.getResponseCode();
                    String tag = CommonUtils.makeLogTag("CctTransportBackend");
                    if (Log.isLoggable(tag, 4)) {
                        Log.i(tag, String.format("Status Code: %d", Integer.valueOf(responseCode)));
                    }
                    CommonUtils.logDebug("CctTransportBackend", "Content-Type: %s", httpURLConnection.getHeaderField("Content-Type"));
                    CommonUtils.logDebug("CctTransportBackend", "Content-Encoding: %s", httpURLConnection.getHeaderField("Content-Encoding"));
                    // Example: a 307 skips this block and yields a response carrying the Location
                    // URL, while a 404 returns code 404 with no URL and zero wait; only 200 reads
                    // the body.
                    if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
                        if (responseCode != 200) {
                            return new BackendResponse(responseCode, null, 0L);
                        }
                        // The body is unzipped only when the server labels it gzip, and the parsed
                        // waitMillis becomes the response's wait value.
                        try (InputStream inputStream = httpURLConnection.getInputStream();
                             InputStream gZIPInputStream = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream) {
                            return new BackendResponse(responseCode, null, ResponseParser.parse(new BufferedReader(new InputStreamReader(gZIPInputStream))).waitMillis);
                        }
                    }
                    return new BackendResponse(responseCode, new URL(httpURLConnection.getHeaderField("Location")), 0L);
                }
                default: {
                    // Groups rows by the long in column 0: each key maps to a set of entries built
                    // from columns 1 and 2, and the set is created the first time the key appears.
                    // Example: rows (7,a,b), (7,c,d) and (9,a,b) leave key 7 with two entries and
                    // key 9 with one. The cursor is read to its end but not closed here.
                    Map map = (Map) this.target;
                    Cursor cursor = (Cursor) obj;
                    Encoding encoding = EventDatabase.DEFAULT_ENCODING;
                    while (cursor.moveToNext()) {
                        long j = cursor.getLong(0);
                        Set set = (Set) map.get(j);
                        if (set == null) {
                            set = new HashSet();
                            map.put(j, set);
                        }
                        set.add(new DroppedEventEntry(cursor.getString(1), cursor.getString(2)));
                    }
                    return null;
                }
            }
        } catch (Throwable thrown) {
            // rethrowUnchecked never returns; the throw in front only tells the compiler that this
            // branch ends.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Predicate keyed by switching_field. Code 14 matches only the very TechCalculator instance
     * held as target. Code 18 tests a Currency's provider. Code 26 delegates to
     * MenuAdapter.isNotExcluded, and every other code to
     * AutoSettlementContentLayout.matchesCriterion.
     */
    @Override
    public final boolean test(Object obj) {
        switch (this.switching_field) {
            case 14: {
                TechCalculator techCalculator = (TechCalculator) this.target;
                return (TechCalculator) obj == techCalculator;
            }
            case 18: {
                QuoteSource taskSource = (QuoteSource) this.target;
                Currency streamRecord = (Currency) obj;
                taskSource.getClass();
                QuoteSource taskSource2 = streamRecord.provider;
                // Example: a null provider passes, as does the target itself; any other
                // QuoteSource instance is rejected, since the comparison is by reference.
                return taskSource2 == null || taskSource2 == taskSource;
            }
            case 26:
                return MenuAdapter.isNotExcluded((HashSet) this.target, (MenuItemInfo) obj);
            default:
                return AutoSettlementContentLayout.matchesCriterion((PositionSource) this.target, (ChooserOption) obj);
        }
    }

    /**
     * Consumes one value per call. Code 13 indexes a SymbolInfo in the target table. Code 20
     * appends the symbol code as a decimal string to the wrapped JSON array, so 1201 becomes
     * "1201". Code 24 removes and destroys a child layout. Any other code passes a String to the
     * messaging handler.
     */
    @Override
    public final void onEvent(Object obj) {
        switch (this.switching_field) {
            case 13: {
                SymbolTable symbolTable = (SymbolTable) this.target;
                SymbolInfo symbolInfo = (SymbolInfo) obj;
                // Keyed by symbolCode, so a later symbol with the same id replaces the earlier
                // one.
                symbolTable.indexById.put(symbolInfo.symbolCode, symbolInfo);
                return;
            }
            case 20: {
                JsonArrayWrapper jsonArrayWrapper = (JsonArrayWrapper) this.target;
                String string = Integer.toString(((SymbolInfo) obj).symbolCode);
                jsonArrayWrapper.json.put(string);
                return;
            }
            case 24:
                BaseContentGroupLayout.runRemoveAndDestroyChild((BaseContentGroupLayout) this.target, (BaseContentGroupLayout) obj);
                return;
            default:
                MessagingService.handleResult((InboxNotificationStyle) this.target, (String) obj);
                return;
        }
    }

    /**
     * Code 11 hops to the activity's UI thread before acting, and code 12 queues a failure event
     * named onFailedUpdateAccount on the account API's session queue. Any other code posts the
     * value through the holder's relay at once.
     */
    @Override
    public final void accept(Object obj) {
        switch (this.switching_field) {
            case 11: {
                PushNotificationChannels pushNotificationChannels = (PushNotificationChannels) this.target;
                int i = PushNotificationChannels.DEFAULT_FLAGS;
                pushNotificationChannels.getClass();
                pushNotificationChannels.activity.runOnUiThread(new DispatchTask(6, pushNotificationChannels, obj));
                return;
            }
            case 12: {
                AccountController accountTaskExecutor = (AccountController) this.target;
                accountTaskExecutor.api.sessionState.enqueue(new Event(accountTaskExecutor, obj, "onFailedUpdateAccount"));
                return;
            }
            default:
                ((EventRelay) ((RelayHolder) this.target).relay).postNow(obj);
                return;
        }
    }

    @Override
    public final Object call() {
        switch (this.switching_field) {
            case 1: {
                EventDatabase eventDatabase = (EventDatabase) this.target;
                // The cutoff is the current clock time minus the configured clean-up age; for
                // example, clock 1,000,000 and age 600,000 give 400,000. AgeCheckTask receives it
                // inside a transaction, and that transaction's Integer result is returned.
                long cutoff = ((TimeSource) eventDatabase.clock).getTime() - eventDatabase.config.eventCleanUpAge;
                return Integer.valueOf(((Integer) eventDatabase.runInTransaction(new AgeCheckTask(eventDatabase, cutoff))).intValue());
            }
            case 2: {
                EventDatabase eventDatabase2 = (EventDatabase) ((StoreHolder) this.target).store;
                eventDatabase2.getClass();
                eventDatabase2.runInTransaction(new CleanupTask(eventDatabase2, 0));
                return null;
            }
            case 3: {
                LogStoreBase logStoreBase = (LogStoreBase) this.target;
                EventDatabase eventDatabase3 = (EventDatabase) logStoreBase;
                eventDatabase3.getClass();
                int i = DroppedEventSummary.FIELD_COUNT;
                BoundedList boundedList = new BoundedList(5);
                HashMap map = new HashMap();
                // setTransactionSuccessful is reached only if the query and the collector finish
                // without throwing. endTransaction in finally then commits; otherwise it rolls
                // back, so the transaction is never left open.
                SQLiteDatabase database = eventDatabase3.getDatabase();
                database.beginTransaction();
                try {
                    DroppedEventSummary droppedEventSummary = (DroppedEventSummary) EventDatabase.withCursor(database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]), new DroppedEventCollector(eventDatabase3, map, boundedList, 4));
                    database.setTransactionSuccessful();
                    return droppedEventSummary;
                } finally {
                    database.endTransaction();
                }
            }
            default: {
                SweepTask sweepTask = (SweepTask) this.target;
                EventDatabase eventDatabase4 = (EventDatabase) sweepTask.store;
                eventDatabase4.getClass();
                // The query runs inside a transaction; each record it returns is handed to the
                // dispatcher after runInTransaction has returned.
                for (LogRecord logRecord : (Iterable<LogRecord>) eventDatabase4.runInTransaction(new ContextQuery(2))) {
                    ((RecordDispatcher) sweepTask.dispatcher).schedule(logRecord, 1, false);
                }
                return null;
            }
        }
    }

    /**
     * Each tick only queues work instead of running it: code 15 enqueues an ArrivalTask on the
     * trading client's logger, and any other code schedules a ResetTask on the owner's push
     * client.
     */
    @Override
    public final void onTick(Repeater repeater) {
        switch (this.switching_field) {
            case 15: {
                state.Store clientTask = (state.Store) this.target;
                ((TradingClient) clientTask.client).logger.enqueue(new ArrivalTask(3, clientTask));
                return;
            }
            default: {
                RateDispatcher rateDispatcher = (RateDispatcher) this.target;
                rateDispatcher.owner.pushClient.schedule(new ResetTask(rateDispatcher, 0));
                return;
            }
        }
    }

    /**
     * Publishes the component supplied by the provider into the proxy's componentRef, replacing
     * whatever it held before.
     */
    @Override
    public final void handle(ComponentProvider componentProvider) {
        ComponentProxy componentProxy = (ComponentProxy) this.target;
        Log.isLoggable("FirebaseCrashlytics", 3);
        NativeComponent nativeComponent = (NativeComponent) componentProvider.get();
        componentProxy.componentRef.set(nativeComponent);
    }

    /**
     * The view's selection is updated before the optional listener is told, so a listener that
     * reads the view back sees the new color.
     */
    @Override
    public final void onColorChanged(int i) {
        ColorPickerView colorPickerView = (ColorPickerView) this.target;
        int i2 = ColorPickerView.DEFAULT_INDEX;
        colorPickerView.setSelectedColor(i);
        IntValueListener intValueListener = colorPickerView.onSelectedColorListener;
        if (intValueListener != null) {
            intValueListener.onValueChanged(i);
        }
    }

    @Override
    public final void onItemSelected(ChooserOption chooserOption) {
        ConditionHeaderView.applySortOrder((ConditionHeaderView) this.target, chooserOption);
    }

    /**
     * Code 9 turns a finished report task into a Boolean. Any other code releases one waiter on
     * the target latch and yields null.
     */
    @Override
    public final Object then(BaseTask baseTask) {
        Task pendingResult = (Task) baseTask;
        boolean zA;
        switch (this.switching_field) {
            case 9:
                ((ReportFileStore) this.target).getClass();
                // A successful task counts as handled even when its file cannot be deleted; that
                // case only logs a warning. A failed task returns false with its exception logged.
                if (pendingResult.isSuccessful()) {
                    CrashReportEntry crashReportEntry = (CrashReportEntry) pendingResult.getResult();
                    String id = crashReportEntry.id;
                    Log.isLoggable("FirebaseCrashlytics", 3);
                    File file = crashReportEntry.file;
                    if (file.delete()) {
                        file.getPath();
                        Log.isLoggable("FirebaseCrashlytics", 3);
                    } else {
                        Log.w("FirebaseCrashlytics", "Crashlytics could not delete report file: " + file.getPath(), null);
                    }
                    zA = true;
                } else {
                    Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", pendingResult.getException());
                    zA = false;
                }
                return Boolean.valueOf(zA);
            default:
                CountDownLatch countDownLatch = (CountDownLatch) this.target;
                ExecutorService executorService = ReportExecutors.executor;
                countDownLatch.countDown();
                return null;
        }
    }

    @Override
    public final void onSelectedCurrencyPair(SymbolInfo symbolInfo) {
        ((CPSelector) this.target).applyCp(symbolInfo);
    }

    /**
     * Builds and runs a filtering request for the push session. The order symbols become a JSON
     * array of decimal strings under symbolCodes, the session id goes in the body, and the auth
     * key goes in the Authorization header. The result is whatever RequestExecutor.execute yields.
     */
    @Override
    public final Object onResolve(Object obj) {
        PushSession pushSession = (PushSession) this.target;
        pushSession.getClass();
        JSONArray jSONArray = new JSONArray();
        for (SymbolInfo symbolInfo : pushSession.orders) {
            jSONArray.put(Integer.toString(symbolInfo.symbolCode));
        }
        // True when there is no login id. It is passed to buildUrl.
        boolean z = pushSession.userId == null;
        TradingClient tradingClient = pushSession.manager;
        tradingClient.getClass();
        URL url = TradingClient.buildServerUrl("/push-server-ws/control/filtering", z);
        HttpRequest httpRequest = new HttpRequest("/push-server-ws/control/filtering", url);
        httpRequest.body.putString("sessionId", pushSession.sessionId);
        JsonBuilder jsonBuilder = httpRequest.body;
        jsonBuilder.getClass();
        // If put throws, the request is still sent, only without the symbolCodes field.
        try {
            jsonBuilder.json.put("symbolCodes", jSONArray);
        } catch (JSONException e) {
            // ignored
        }
        String str2 = pushSession.authKey;
        // Headers are created lazily, so the map can be null on a fresh request.
        if (httpRequest.headers == null) {
            httpRequest.headers = new HashMap<>();
        }
        httpRequest.headers.put("Authorization", str2);
        httpRequest.cancelled = true;
        return RequestExecutor.execute(httpRequest, tradingClient.logger, 0);
    }

    @Override
    public final void onItemClick(View view, int i, long j, boolean z) {
        CurrencyPairPopoverHelper.onPopoverItemClick((CurrencyPairPopoverHelper) this.target, view, i, j, z);
    }

    /**
     * Callers choose the code and target together; nothing here checks that they fit.
     */
    public TaskDispatcher(int i, Object obj) {
        this.switching_field = i;
        this.target = obj;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
