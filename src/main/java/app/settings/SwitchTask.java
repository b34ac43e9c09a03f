/*
 * Runnable that carries out one of fifteen jobs chosen by taskId, with three untyped fields
 * holding the arguments that its branch casts back. The heavier branches write AppSettings JSON to
 * a locked file, create or finish streams in a per-key chart cache, and apply computed indicator
 * results to a chart model. The rest retry an HTTP request, post an order-completion message, or
 * forward to activity and layout helpers. The second constructor fixes taskId 14, which run
 * handles in its default branch.
 */
package app.settings;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import jp.co.okasan_online.activefx.R;

import app.base.SettingsBase;

import app.check.CommonUtils;



import app.logging.AppLogger;
import app.logging.Version;

import app.trading.ChartModel;
import app.trading.ChartStream;
import app.trading.TaskBase;
import app.trading.SimpleDate;
import app.trading.EventRelay;
import app.trading.HttpRequest;
import app.trading.JsonFieldReader;
import app.trading.OrderLog;
import app.trading.Side;
import app.trading.PriceBounds;
import app.trading.QuoteSide;
import app.trading.RateCacheKey;
import app.trading.SymbolInfo;
import app.trading.TextValue;
import app.trading.TickStream;
import app.trading.TimeFrame;
import app.trading.TradingClient;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.download_report.DownloadTradeReportLayout;
import jp.ralvovik.v2.ui.login.CreateDemoAccountConfirmContentLayout;
import jp.ralvovik.v2.ui.login.LoginContentLayout;
import jp.ralvovik.v2.ui.newchart.technical.TechCalculator;
import jp.ralvovik.v2.ui.order.all_close.AllCloseOrderLayout;
import jp.ralvovik.v2.ui.order.quick.QuickOrderLayout;
import jp.ralvovik.v2.ui.receipt_history.ReceiptHistoryDetailContentLayout;
import jp.ralvovik.v2.util.Tuple2;

import org.json.JSONObject;

public final class SwitchTask implements Runnable {
    public final int taskId;
    public final Object print;
    public final Object accountAuditPref;
    public final Object occurrenceIndex;

    /**
     * Callers pass a branch's arguments in the order print, accountAuditPref, occurrenceIndex, and
     * run casts each one to the type its case expects.
     */
    public SwitchTask(Object print, Object accountAuditPref, Object occurrenceIndex, int taskId) {
        this.taskId = taskId;
        this.print = print;
        this.accountAuditPref = accountAuditPref;
        this.occurrenceIndex = occurrenceIndex;
    }

    public SwitchTask(Object occurrenceIndex, String accountAuditPref, ReceiptHistoryDetailContentLayout print) {
        this.taskId = 14;
        this.print = print;
        this.occurrenceIndex = occurrenceIndex;
        this.accountAuditPref = accountAuditPref;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0: {
                // print is the AppSettings whose data is a JSONObject, accountAuditPref is the
                // file name, and occurrenceIndex is a Context.
                AppSettings settings = (AppSettings) this.print;
                String fileName = (String) this.accountAuditPref;
                Context context = (Context) this.occurrenceIndex;
                Log.i("AppSettings", "start save");
                // Dropping the first /files places the file one level above getFilesDir, so
                // /data/user/0/pkg/files becomes /data/user/0/pkg. replaceFirst matches the first
                // occurrence anywhere in the path.
                String dir = context.getFilesDir().getPath().replaceFirst("/files", "");
                File file = new File(dir, fileName);
                long startTime = System.currentTimeMillis();
                FileOutputStream stream = null;
                BufferedWriter writer = null;
                FileLock lock = null;
                try {
                    // The stream opens in append mode so the old contents survive until the lock
                    // is held, and channel.truncate then empties the file under the lock.
                    stream = new FileOutputStream(file, true);
                    FileChannel channel = stream.getChannel();
                    // wait up to 5 seconds for an exclusive lock on the whole file
                    while (lock == null) {
                        // The deadline counts from startTime, so time spent opening the stream
                        // eats into the 5000 ms. The thrown exception reaches the outer catch and
                        // is logged as a failed save.
                        if (System.currentTimeMillis() - startTime > 5000L) {
                            AppLogger.warn("AppSettings", String.format("failed to write in time [%dms].", 5000L));
                            throw new OverlappingFileLockException();
                        }
                        try {
                            // tryLock returns null while another process holds the file, and an
                            // overlapping lock held by this JVM throws
                            // OverlappingFileLockException. That exception is swallowed, so both
                            // cases retry after 500 ms, giving about ten attempts.
                            lock = channel.tryLock(0L, Long.MAX_VALUE, false);
                        } catch (OverlappingFileLockException e) {
                        }
                        if (lock == null) {
                            AppLogger.info("AppSettings", "file locked at writing.");
                            try {
                                Thread.sleep(500L);
                            } catch (Exception e) {
                            }
                        }
                    }
                    channel.truncate(0L);
                    writer = new BufferedWriter(new OutputStreamWriter(stream));
                    String json = ((JSONObject) settings.data).toString();
                    writer.write(json);
                    writer.flush();
                    String message = String.format("saved %s [%dms]. json size -> %dbytes. file size -> %dbytes.",
                            fileName, System.currentTimeMillis() - startTime, json.length(), file.length());
                    // The recovery file is logged only to Logcat, and other files are logged
                    // through AppLogger.
                    if (fileName.equals("appsettingsForRecovery.json")) {
                        Log.i("AppSettings", message);
                    } else {
                        AppLogger.info("AppSettings", message);
                    }
                    Log.i("AppSettings", "saved " + json);
                } catch (Exception e) {
                    AppLogger.errorWithThrowable("AppSettings", String.format("save setting file failed. %s", fileName), e);
                } finally {
                    // The stream and writer are closed first. Any exception from releasing the
                    // lock afterwards is ignored, including a null lock after an early failure.
                    SettingsBase.closeQuietly(stream, writer);
                    try {
                        lock.release();
                    } catch (Exception e) {
                    }
                }
                return;
            }
            case 1: {
                // print is an OrderLog whose closeSeq HashMap caches one stream per RateCacheKey,
                // and occurrenceIndex is an optional Runnable.
                OrderLog orderLog = (OrderLog) this.print;
                RateCacheKey key = (RateCacheKey) this.accountAuditPref;
                Runnable runnable = (Runnable) this.occurrenceIndex;
                Objects.toString(key);
                TaskBase chartStream = (TaskBase) ((HashMap) orderLog.closeSeq).get(key);
                // A new stream is cached and finished at once, and the runnable is not used on
                // this path.
                if (chartStream == null) {
                    // Tick keys get a TickStream. Bar keys get a ChartStream with mode 1 for BIDASK
                    // and mode 0 otherwise.
                    if (key.period == TimeFrame.TICK) {
                        chartStream = new TickStream(orderLog, key, orderLog);
                    } else if (key.side == QuoteSide.BIDASK) {
                        chartStream = new ChartStream(orderLog, key, orderLog, 1);
                    } else {
                        chartStream = new ChartStream(orderLog, key, orderLog, 0);
                    }
                    ((HashMap) orderLog.closeSeq).put(key, chartStream);
                } else if (chartStream.state != 3) {
                    if (runnable != null) {
                        ((TradingClient) orderLog.tag).pushClient.schedule(runnable);
                    }
                    return;
                }
                chartStream.finish();
                return;
            }
            case 2: {
                // print is the ChartModel, accountAuditPref is the bar list, and occurrenceIndex
                // is a list of Tuple2 pairs of calculator and result list.
                ChartModel model = (ChartModel) this.print;
                List bars = (List) this.accountAuditPref;
                ArrayList results = (ArrayList) this.occurrenceIndex;
                // dirty is cleared even when scale 6 skips the update below.
                model.dirty = false;
                if (model.scale != 6) {
                    // bars must be non-empty, or get(0) throws IndexOutOfBoundsException. Its
                    // first bar becomes lastCandle, from which offset is computed.
                    model.lastCandle = (PriceBounds) bars.get(0);
                    for (Tuple2 tuple : (ArrayList<Tuple2>) results) {
                        TechCalculator calculator = (TechCalculator) tuple.first;
                        List result = (List) tuple.second;
                        // only apply results of calculators that are still registered
                        if (CommonUtils.findFirst(model.calculators.values(), new app.data.TaskDispatcher(14, calculator)) != null) {
                            calculator.resultBuf = result;
                        }
                    }
                    // The indicator offset is recomputed only after every buffer has been set, and
                    // the view is notified once.
                    model.offset = model.indexOfCandle(model.lastCandle);
                    model.chartView.onDataUpdated();
                }
                return;
            }
            case 3: {
                TradingClient client = (TradingClient) this.print;
                HttpRequest request = (HttpRequest) this.accountAuditPref;
                EventRelay callback = (EventRelay) this.occurrenceIndex;
                // This is the same retry path as RequestTask's taskId 3, with the attempt count
                // taken from the request.
                client.requestWithRetry(request, callback, request.attempts, 0);
                return;
            }
            case 4: {
                // print is an OrderLog, accountAuditPref is the EventRelay, and occurrenceIndex is
                // the SymbolInfo whose symbolText goes into the message.
                OrderLog orderLog = (OrderLog) this.print;
                EventRelay callback = (EventRelay) this.accountAuditPref;
                SymbolInfo symbolInfo = (SymbolInfo) this.occurrenceIndex;
                // Logs a fixed success text, then posts a TextValue built with appendBoth from a
                // fixed prefix, the symbol's symbolText and a fixed suffix.
                orderLog.logOk("\u9001\u4fe1\u5b8c\u4e86");
                callback.post(new TextValue(androidx.activity.SharedHelpers.appendBoth(new StringBuilder("\u901a\u8ca8\u30da\u30a2\u5225\u5168\u6c7a\u6e08("),
                        symbolInfo.symbolText,
                        ")\u306e\u9001\u4fe1\u304c\u5b8c\u4e86\u3057\u307e\u3057\u305f\n\u6ce8\u6587\u5c65\u6b74\u3067\u6ce8\u6587\u30fb\u7d04\u5b9a\u72b6\u6cc1\u3092\u3054\u78ba\u8a8d\u304f\u3060\u3055\u3044")));
                return;
            }
            case 5: {
                MainActivity activity = (MainActivity) this.print;
                // Here the activity is passed last, after the value and the Runnable.
                MainActivity.checkAppVersionAndProceed(this.accountAuditPref, (Runnable) this.occurrenceIndex, activity);
                return;
            }
            case 6:
                // print is the activity, accountAuditPref is the Version, and occurrenceIndex is
                // the Runnable.
                MainActivity.showUpdateOfferFor((MainActivity) this.print, (Version) this.accountAuditPref, (Runnable) this.occurrenceIndex);
                return;
            case 7:
                // Shows the splash progress bar, sized for the theme files about to be copied.
                ((ProgressBar) this.print).setMax(((String[]) this.accountAuditPref).length);
                ((MainActivity) this.occurrenceIndex).findViewById(R.id.progress_container_splash).setVisibility(View.VISIBLE);
                return;
            case 8: {
                DownloadTradeReportLayout layout = (DownloadTradeReportLayout) this.print;
                // As in case 5, the layout goes last, after accountAuditPref and the SimpleDate.
                DownloadTradeReportLayout.handleReportDays(this.accountAuditPref, (SimpleDate) this.occurrenceIndex, layout);
                return;
            }
            case 9:
                CreateDemoAccountConfirmContentLayout.onCreateAccountResult((CreateDemoAccountConfirmContentLayout) this.print, (JsonFieldReader) this.accountAuditPref, this.occurrenceIndex);
                return;
            case 10: {
                LoginContentLayout layout = (LoginContentLayout) this.print;
                // The untyped result and the Runnable come first, and the layout comes last.
                LoginContentLayout.onLoginResult(this.accountAuditPref, (Runnable) this.occurrenceIndex, layout);
                return;
            }
            case 11:
                // print is the layout, accountAuditPref is a Runnable, and occurrenceIndex is the
                // TradingClient.
                LoginContentLayout.startLogin((LoginContentLayout) this.print, (Runnable) this.accountAuditPref, (TradingClient) this.occurrenceIndex);
                return;
            case 12:
                // Cases 12 and 13 both take a layout, a SymbolInfo and a Side, and each calls its
                // own layout's helper.
                AllCloseOrderLayout.invokeSubmitAllCloseOrder((AllCloseOrderLayout) this.print, (SymbolInfo) this.accountAuditPref, (Side) this.occurrenceIndex);
                return;
            case 13:
                QuickOrderLayout.closeAllPositionsBySide((QuickOrderLayout) this.print, (SymbolInfo) this.accountAuditPref, (Side) this.occurrenceIndex);
                return;
            default: {
                // Reached by taskId 14 from the second constructor and by any id outside 0 to 13.
                // For all of those ids, print must be a ReceiptHistoryDetailContentLayout, or this
                // cast throws.
                ReceiptHistoryDetailContentLayout layout = (ReceiptHistoryDetailContentLayout) this.print;
                // occurrenceIndex goes first, uncast, followed by the string and the layout.
                ReceiptHistoryDetailContentLayout.handleCancelError(this.occurrenceIndex, (String) this.accountAuditPref, layout);
                return;
            }
        }
    }
}
