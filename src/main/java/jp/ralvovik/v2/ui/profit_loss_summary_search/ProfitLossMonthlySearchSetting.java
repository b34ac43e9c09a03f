/*
 * Search-condition screen for the monthly report, with From and To month pickers and search and
 * cancel buttons. Each picker starts at the month held in a ProfitLossSearchSettings built from
 * the activity. The pickers get holder objects that carry this screen and an index (0 for From, 1
 * for To). The month setters write into settings as soon as they are called, so a cancel does not
 * restore months already changed here. Leaving returns to the root screen with TRUE for search or
 * FALSE for cancel, which ProfitLossMonthly uses to decide whether to reload.
 */
package jp.ralvovik.v2.ui.profit_loss_summary_search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;

import app.trading.YearMonth;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.MonthView;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;

public class ProfitLossMonthlySearchSetting extends BaseContentGroupLayout {

    private Button mBtnCancel;

    private Button mBtnSearch;

    private MonthView mStartDate;

    private MonthView mEndDate;

    /**
     * Content view inflated in onCreateContentLayout. setupView reads the pickers and buttons from
     * it, so it must already be set when the constructor calls setupView.
     */
    private View mView;

    /** 検索条件の保持用 */
    private ProfitLossSearchSettings settings;

    /** 自分がダイアログ・ウィンドウかどうかを保持 */
    private boolean isDialog = false;

    public ProfitLossMonthlySearchSetting(MainActivity activity) {
        super(activity);

        // パラメータの設定

        settings = ProfitLossSearchSettings.build(getMainActivity());
        setEnabledFXService(false);
        setShowSecondBar(false);
        setRequireLogin(true);
        setRootScreenId(ScreenId.PROFITLOSS_MONTHLY);
        setTitle("検索条件入力");

        setupView();
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.profitloss_monthly_search_condition_input_layout, null);

        return mView;
    }

    /**
     * Stores the chosen start month straight into settings. There is no check that it comes before
     * the To month.
     */
    public void onFromMonthSelected(YearMonth month) {
        settings.setMonthlyFrom(month);
    }

    public void onToMonthSelected(YearMonth month) {
        settings.setMonthlyTo(month);
    }

    /**
     * Passing TRUE makes ProfitLossMonthly request the summary again on its next resume.
     */
    void onSearchClick(View v) {
        // 確定時は true が返る
        backToRootScreen(Boolean.TRUE);
    }

    void onCancelClick(View v) {
        // キャンセル時は false が返る
        backToRootScreen(Boolean.FALSE);
    }

    private void setupView() {
        // 外枠Tableへの色付け
        TableLayout tableView = (TableLayout) findViewById(R.id.table1);

        getThemeManager().setBgTable(tableView);

        // 期間設定
        mStartDate = (MonthView) mView.findViewById(R.id.startdate);
        // Both pickers open at the months already stored in settings, so a later visit shows the
        // last choice.
        mStartDate.setMonth(settings.getMonthlyFrom());
        // Index 0 marks the From picker and 1 the To picker for the holder.
        mStartDate.settingHolder = new ProfitLossMonthlySettingHolder(this, 0);
        mStartDate.label = "From";

        mEndDate = (MonthView) mView.findViewById(R.id.enddate);
        mEndDate.setMonth(settings.getMonthlyTo());
        mEndDate.settingHolder = new ProfitLossMonthlySettingHolder(this, 1);
        mEndDate.label = "To";

        // 検索ボタン
        mBtnSearch = (Button) mView.findViewById(R.id.btn_search);
        // Both buttons use the theme's order-execution button style.
        getThemeManager().formatOrderExecutionButton(mBtnSearch);
        mBtnSearch.setOnClickListener(this::onSearchClick);

        // 取消ボタン
        mBtnCancel = (Button) mView.findViewById(R.id.btn_cancel);
        getThemeManager().formatOrderExecutionButton(mBtnCancel);
        mBtnCancel.setOnClickListener(this::onCancelClick);
    }

    @Override
    public void onClickTopLeftBtn() {
        super.onClickTopLeftBtn();

        // When this screen is itself the root, the top-left button only clears the changing-screen
        // flag. Otherwise it returns TRUE like search, so going back also reloads the monthly
        // table.
        if (isRoot()) {
            setChangingScreen(false);

        } else {
            backToRootScreen(Boolean.TRUE);
        }
    }

}
