/*
 * Shared base for report download screens: a subclass builds its form in setupView and calls
 * downloadReport with a prepared request and a file name. The JSON reply to that request gives a
 * one-time URL. pdfDownload fetches the URL on a new thread and posts the outcome back to the
 * layout, which hides the progress dialog and then opens a PDF viewer or shows an error dialog. On
 * Android 10 and later the file goes through DownloadManager, and a completion receiver registered
 * in the constructor and unregistered in onDestroy opens the viewer. The id field links the
 * enqueued download to that receiver.
 */
package jp.ralvovik.v2.ui.download_report;

import app.task.DispatchTask;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.FileProvider;

import download.FileDownloader;

import app.trading.DateTime;
import app.trading.EventRelay;
import app.trading.HttpRequest;
import app.trading.Promise;
import app.trading.RawResponse;
import app.trading.ScreenOrientation;
import app.trading.TradingClient;

import java.io.File;

import org.json.JSONObject;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;

public abstract class BaseDownloadReportLayout extends BaseContentGroupLayout {

    private final static String TAG = "BaseDownloadReportLayout";

    protected MainActivity mainActivity;
    /**
     * Progress dialog now shown, or null; showProgress and hideProgress keep at most one reference
     * to it.
     */
    private AlertDialog progressDialog;
    protected View view;
    /**
     * Server date, read in the constructor before setupView runs, so subclasses can use it there
     * for default and last selectable months.
     */
    protected DateTime nowDate;
    /**
     * Set only on Android 10 and later, in runPdfDownload, and read by the receiver to resolve the
     * finished file.
     */
    private DownloadManager downloadManager;
    /**
     * Id returned by DownloadManager.enqueue on the download thread and compared in the receiver;
     * it stays 0 until the first enqueue.
     */
    private long id;
    private BroadcastReceiver receiver;

    public BaseDownloadReportLayout(MainActivity mainActivity, Bundle args) {
        super(mainActivity, args);

        this.mainActivity = mainActivity;

        setEnabledFXService(false);
        setShowSecondBar(false);
        setRequireLogin(true);

        // 最初の画面の設定
        setRootScreenId(ScreenId.DOWNLOAD_REPORT);
        setEnabledTopRightBtn(false);
        setTitle(args.getString("title"));

        // サーバー日時を取得する
        nowDate = mainActivity.raptor.getServerCalendar();

        // ビューを作成
        setupView();

        // The receiver exists only on Android 10 and later, matching the DownloadManager path in
        // runPdfDownload and the same version check in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // ダウンロードの通知をもらうためにReceiverを設定
            IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

            this.receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing extra yields -1, and every broadcast then goes through the id
                    // check below, so only this screen's download is handled.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (BaseDownloadReportLayout.this.id != downloadId) {
                        // 自分のIDだけ処理する
                        return;
                    }

                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    // getUriForDownloadedFile returns null when the download did not finish
                    // successfully; that case is reported as a RuntimeException so
                    // showDownloadFailure shows its message as is.
                    Uri uri = BaseDownloadReportLayout.this.downloadManager.getUriForDownloadedFile(BaseDownloadReportLayout.this.id);
                    if (uri == null) {
                        // ダウンロードが正常に完了していない
                        showDownloadFailure(BaseDownloadReportLayout.this, new RuntimeException("ダウンロードに失敗しました"));
                        return;
                    }
                    pdfIntent.setDataAndType(uri, "application/pdf");
                    pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mainActivity.startActivity(pdfIntent);
                }
            };

            mainActivity.registerExportedReceiver(this.receiver, intentFilter);
        }
    }

    /**
     * Called from the constructor after nowDate is set; implementations fill the inflated view and
     * wire the download button.
     */
    public abstract void setupView();

    @Override
    public ScreenOrientation getRotationOption() {
        // 縦専用
        return ScreenOrientation.PORTRAIT;
    }

    @Override
    public View onCreateContentLayout(Bundle args) {
        // The layout resource comes from the layoutId argument put in the Bundle by the menu
        // screen, and the result is kept in view for setupView.
        view = LayoutInflater.from(getContext()).inflate(args.getInt("layoutId"), null);
        return view;
    }

    public void downloadReport(HttpRequest req, final String fileName) {
        // showProgress first dismisses any dialog left from an earlier request; the result and
        // failure handlers below close this one.
        showProgress();
        // CondorからPDFのURLを取得し、PDFダウンロード終了時処理へ。失敗は handleDownloadFailure へ。
        mainActivity.raptor.startRequest(req)
                .then(new ReportResultMapper(this, fileName, 0))
                .then(new ReportDelegate(this))
                .receiver = new ReportDelegate(this);
    }

    /**
     * Maps the server reply to the next promise step: it reads oneTimeURL from the RawResponse
     * JSON and returns the promise from pdfDownload, so the chain waits for the file download.
     */
    static Object invokeDownloadReport(BaseDownloadReportLayout layout, String fileName, Object response) {
        // CondorからPDFのURLを取得
        JSONObject json = ((RawResponse) response).parseJson();
        // A missing key gives an empty string, not null. The download step then fails
        // and the error ends up in handleDownloadFailure.
        String url = json.optString("oneTimeURL");

        // PDFダウンロード開始
        return layout.pdfDownload(url, fileName);
    }

    /**
     * Returns null after handing the response to layout.post wrapped in a ReportRunnable of kind
     * 0; handleDownloadFailure uses kind 1 for errors.
     */
    static Object handleDownloadResult(BaseDownloadReportLayout layout, Object response) { // PDFダウンロード終了時処理
        layout.post(new ReportRunnable(layout, response, 0));
        return null;
    }

    /**
     * On Android 10 and later the response is null, because runPdfDownload posts null after
     * enqueueing, so only the dialog is closed; earlier versions receive the downloaded File and
     * open it here.
     */
    static void showDownloadResult(BaseDownloadReportLayout layout, Object response) {
        layout.hideProgress();
        // ダウンロード完了通知のないAndroid9までは、ダウンロード完了時にPDFビューを開く
        // Android 10以上ではコールバックによる通知があるのでここでは不要
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android 7 a file URI handed to another app is rejected, so
                // a content URI is built for the file (authority as in the manifest's provider).
                uri = FileProvider.getUriForFile(layout.mainActivity, layout.mainActivity.getPackageName() + ".fileprovider", (File) response);
            } else {
                uri = Uri.fromFile((File) response);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // Lets the viewer app read the URI; without this grant it could not open a
            // FileProvider content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            layout.mainActivity.startActivity(intent);
        }
    }

    static void handleDownloadFailure(BaseDownloadReportLayout layout, Object e) {
        layout.post(new ReportRunnable(layout, e, 1));
    }

    /**
     * A RuntimeException, such as the one raised when no downloaded file is found, shows its own
     * message; other errors are described by TradingClient.describeError.
     */
    static void showDownloadFailure(BaseDownloadReportLayout layout, Object e) {
        layout.hideProgress();
        layout.mMainActivity.getHelper().showErrorDialog(
                layout.getString(R.string.dialog_title_error),
                (e instanceof RuntimeException) ? ((RuntimeException) e).getMessage() : TradingClient.describeError(e),
                layout.getString(R.string.label_ok),
                null);
    }

    /**
     * Starts the download on a new thread through DispatchTask kind 5 and returns relay.queue at
     * once; the thread settles it with post on success or postNow on failure.
     */
    private Promise pdfDownload(final String url, final String fileNameVar) {
        EventRelay relay = new EventRelay();
        new Thread(new DispatchTask(this, url, fileNameVar, relay, 5)).start();
        return relay.queue;
    }

    /** The download itself (app.task.DispatchTask kind 5), on its own thread; the outcome goes to relay. */
    public void runPdfDownload(final String url, final String fileNameVar, EventRelay relay) {
            try {
                final String fileName = fileNameVar; // 変数定義のみFinalにする対応

                // Android 10 and later hand the transfer to DownloadManager and end this step once
                // it is queued; completion reaches the constructor's receiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android10以上
                    this.downloadManager = (DownloadManager) getContext()
                            .getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                            // ダウンロード保存先ディレクトリ
                            .setDestinationInExternalFilesDir(getContext(),
                                    Environment.DIRECTORY_DOWNLOADS, fileName)
                            // ダウンロード一覧に表示されるタイトル
                            .setTitle(fileName)
                            // モバイル・Wi-Fiでのダウンロードを許可
                            .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                            .setMimeType("application/pdf")
                            // 公開ダウンロードディレクトリに保存
                            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    // Stored before relay.post so the receiver can match the completion broadcast
                    // to this download.
                    this.id = downloadManager.enqueue(request);
                    // 次のダウンロード終了時処理に移る
                    relay.post(null);
                } else {
                    // Android10未満
                    File file = FileDownloader.downloadFile(url, fileName);
                    // 次のダウンロード終了時処理に移る
                    relay.post(file);
                }
            } catch (Exception e) {
                // Any failure rejects the returned promise, so handleDownloadFailure hides the
                // dialog and shows the error.
                relay.postNow(e);
            }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still open so it does not outlive the screen.
        hideProgress();

        // Unregistered under the same version check that registered it in the constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android10以上
            // ダウンロードの通知をもらうためにReceiverを解除
            mainActivity.unregisterReceiver(this.receiver);
        }
    }

    public void showProgress() {
        hideProgress(); // 2重に出てしまう場合の保険 プログレスを止める
        progressDialog = mMainActivity.showProgress();
    }

    /**
     * Does nothing when no dialog is shown, so repeated calls are harmless.
     */
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
