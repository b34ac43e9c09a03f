/*
 * Menu screen that lists the three report types and opens the matching download screen.
 * openNextScreen builds a Bundle with the title and layoutId that BaseDownloadReportLayout reads,
 * creates that screen and opens it. On Android 6 through 9, each row first asks MainActivity for
 * write storage permission, and an attention note is shown. Other versions open the screen
 * directly and hide the note. A separate button opens this app's page in system settings.
 */
package jp.ralvovik.v2.ui.download_report;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;

import app.trading.ScreenOrientation;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;

/**
 * ダウンロードレポートメニュー
 */
public class DownloadReportMenuLayout extends BaseContentGroupLayout {

    private ViewGroup view;
    private MainActivity mainActivity;

    public DownloadReportMenuLayout(MainActivity mainActivity) {
        super(mainActivity);

        this.mainActivity = mainActivity;

        setEnabledFXService(false);
        setShowSecondBar(false);
        setRequireLogin(true);

        // 最初の画面の設定
        setRootScreenId(ScreenId.DOWNLOAD_REPORT);

        setTitle(R.string.MENUITEM_DOWNLOAD_REPORT);

        setEnabledTopRightBtn(false);

        // ビューを作成
        setupView();
    }

    @Override
    public ScreenOrientation getRotationOption() {
        // 縦専用
        return ScreenOrientation.PORTRAIT;
    }

    @Override
    public View onCreateContentLayout(Bundle args) {
        view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.download_report_menu_layout, null);
        return view;
    }

    /**
     * 各メニュー画面へ
     */
    public void openNextScreen(int viewId) {
        // 次の画面で使用する情報をBundleへ格納
        Bundle args = new Bundle();

        // Stays null only on the default branch, which returns before anything is opened.
        BaseDownloadReportLayout downloadReportLayout = null;
        switch (viewId) {
            case R.id.row_trade_report:
                // 取引報告書
                args.putString("title", "取引報告書");
                // layoutId selects the layout that BaseDownloadReportLayout inflates in
                // onCreateContentLayout; the same pattern holds for the other two rows.
                args.putInt("layoutId", R.layout.download_trade_report);
                downloadReportLayout = new DownloadTradeReportLayout(mainActivity, args);
                break;

            case R.id.row_bs_report:
                // 取引残高報告書
                args.putString("title", "取引残高報告書");
                args.putInt("layoutId", R.layout.download_bs_report);
                downloadReportLayout = new DownloadBSReportLayout(mainActivity, args);
                break;

            case R.id.row_pl_report:
                // 損益計算書
                args.putString("title", "損益計算書");
                args.putInt("layoutId", R.layout.download_pl_report);
                downloadReportLayout = new DownloadPLReportLayout(mainActivity, args);
                break;

            default:
                // 該当なし
                return;
        }
        // Hands the new layout to the inherited two-argument openNextScreen.
        openNextScreen(downloadReportLayout, null);
    }

    /**
     * ビューの初期化・制御
     */
    private void setupView() {

        getThemeManager().setBgTable(view.findViewById(R.id.layout_table));

        // 各画面行（次の画面へ遷移）
        int[] touchViewIds = {R.id.row_trade_report, R.id.row_bs_report, R.id.row_pl_report};
        for (int viewId : touchViewIds) {
            TableRow row = view.findViewById(viewId);

            // ディスクロージャインジケータをつける
            for (int i = 0; i < row.getChildCount(); ++i) {
                View childView = row.getChildAt(i);
                if (childView instanceof ImageView) {
                    childView.setBackground(getThemeManager().getImageFromKey("detail_disclosure_button"));
                }
            }
            // The lambda captures viewId from the loop, so each row opens its own screen.
            row.setOnClickListener((v) -> {
                // 次の画面に遷移（Android6〜9は WRITE_EXTERNAL_STORAGE のパーミッション取得を求める）
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= 28) {
                    // Android6, 7, 8, 9のパーミッション取得
                    mainActivity.applyWriteExternalStoragePermission(
                            () -> openNextScreen(viewId));
                } else {
                    // それ以外はパーミッション取得なし
                    openNextScreen(viewId);
                }
            });
        }

        // アプリの設定を開くボタン
        Button appSettingBtn = (Button) view.findViewById(R.id.btn_application_setting);
        appSettingBtn.setBackgroundColor(Color.TRANSPARENT);
        appSettingBtn.setTextColor(0xff00b0f0);
        appSettingBtn.setOnClickListener(new ReportClickListener(this, 2));

        // 注意書きの表示（Android6以上,10未満の場合のみ表示）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                Build.VERSION.SDK_INT <= 28) {
            View attentionLayout = view.findViewById(R.id.layout_attention);
            attentionLayout.setVisibility(View.VISIBLE);
        } else {
            View attentionLayout = view.findViewById(R.id.layout_attention);
            attentionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Static entry that forwards to onApplicationSettingClick.
     */
    static void invokeMenuClick(DownloadReportMenuLayout layout, View v) {
        layout.onApplicationSettingClick(v);
    }

    private void onApplicationSettingClick(View v) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package: URI makes the settings screen open this app's details page.
            intent.setData(Uri.parse("package:" + getMainActivity().getPackageName()));
            getMainActivity().startActivity(intent);
    }

}
