/*
 * Builds a read-only confirmation screen for automatic full-settlement settings from a JSON
 * request body, and hands the send action to a listener the caller supplies. The constructor sets
 * the screen flags, then setupView parses the body into label/value pairs and renders them as two
 * tables inside a scroll view. The send button sits below that scroll view in the root layout that
 * onCreateContentLayout creates. dispatchExecuteClick forwards to performExecute, which throttles
 * repeat taps, calls the listener and then leaves the screen.
 */
package jp.ralvovik.v2.ui.auto_settlement;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.settings.ThrottleGate;

import app.trading.Amount;
import app.trading.JsonFieldReader;
import app.trading.ExpireTime;
import app.trading.SimpleDate;
import app.trading.FixedDecimal;
import app.trading.JsonBuilder;

import java.util.ArrayList;
import java.util.List;

import jp.ralvovik.ui.ViewClickDispatcher;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.util.Tuple2;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class AutoSettlementConfirmContentLayout extends BaseContentGroupLayout {
    /**
     * Implemented by the caller to do the actual send; performExecute calls it only when the
     * throttle gate is open.
     */
    public interface OnExecuteListener {
        void onExecute();
    }

    private LinearLayout layout;
    private Button executeButton;

    /**
     * Shared by every call to performExecute, which checks it and then stamps it, so a tap made
     * while it reports throttled is dropped.
     */
    private final ThrottleGate fireControlTimer = new ThrottleGate();
    /**
     * Must be set by the caller before the button is used; while it is null, performExecute
     * returns at once and the screen stays open.
     */
    public OnExecuteListener onExecuteListener;

    public AutoSettlementConfirmContentLayout(MainActivity activity, JsonBuilder jsonBody) {
        super(activity);

        setRequireLogin(true);
        setEnabledFXService(false);
        setShowTopBar(true);
        setShowSecondBar(false);
        setEnabledTopRightBtn(false);
        setRootScreenId(ScreenId.AUTO_SETTLEMENT_SETTING);
        setTitle("条件指定全決済設定確認");

        // Runs after all screen flags are set, so the view is built last.
        setupView(jsonBody);
    }

    private void setupView(JsonBuilder jsonBody) {
        JsonFieldReader jsonBodyParser = new JsonFieldReader();
        try {
            jsonBodyParser.json = new JSONObject(jsonBody.toString());
        } catch (JSONException e) {
        }

        // Density converts dp to pixels: at 2.0, the 10dp bottom margin below becomes 20px.
        final float scale = getResources().getDisplayMetrics().density;

        ScrollView scrollView = new ScrollView(getContext());
        // A height of 0 with weight 1 makes the scroll view take whatever vertical space the
        // button leaves, so the button stays visible while the tables scroll.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
        param.weight = 1;
        param.bottomMargin = (int)(scale * 10);
        scrollView.setLayoutParams(param);
        scrollView.setVerticalScrollBarEnabled(false);
        layout.addView(scrollView);

        // This local shadows the field; both tables go into this inner layout inside the scroll
        // view, while the button is later added through this.layout.
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(layout);

        // 説明テキスト
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        this.getThemeManager().formatTextLabel(textView);
        textView.setText("下記の内容で送信します。");
        layout.addView(textView);

        // -----------------------------------------------------------------------------------------------------
        // 金額指定全決済
        List<Tuple2<String,String>> strList = new ArrayList<>();

        Amount amountValue = jsonBodyParser.readValue("autoSettlementCriterion");
        int criterion = (int) amountValue.value;
        // Only the value 1 shows the evaluation P/L total; any other value shows effective margin.
        String criterionStr = criterion == 1 ? "評価損益の合計" : "有効証拠金";
        strList.add(new Tuple2<>("全決済判定基準",criterionStr));

        FixedDecimal upperThresholdAmount = jsonBodyParser.readAmount("upperBaseAmount");
        // A missing amount shows as not set; otherwise the value is shown with digit grouping and
        // a yen suffix.
        String upperThresholdStr = upperThresholdAmount != null ? upperThresholdAmount.formatGrouped() + " 円" : "設定しない";
        strList.add(new Tuple2<>("金額指定全決済（上限）",upperThresholdStr));
        FixedDecimal lowerThresholdAmount = jsonBodyParser.readAmount("lowerBaseAmount");
        String lowerThresholdStr = lowerThresholdAmount != null ? lowerThresholdAmount.formatGrouped() + " 円" : "設定しない";
        strList.add(new Tuple2<>("金額指定全決済（下限）",lowerThresholdStr));

        int orderDeleteFlg = jsonBodyParser.readInt(2,"orderDeleteFlg");
        // Only 1 shows enabled; every other value, including the result read when the key is
        // absent, shows disabled.
        String orderDeleteFlgStr = orderDeleteFlg == 1 ? "有効" : "無効";
        strList.add(new Tuple2<>("全決済時に新規注文を全て取消する",orderDeleteFlgStr));

        addTable(layout,"金額指定全決済",strList);

        // -----------------------------------------------------------------------------------------------------
        // 時間指定全決済
        strList = new ArrayList<>();

        SimpleDate specifiedSettlementDate = jsonBodyParser.readDate("specifiedSettlementDate");
        ExpireTime specifiedSettlementTime = jsonBodyParser.readTime("specifiedSettlementTime");
        String specifiedSettlementDateTime = "設定しない";
        // Date and time are shown only as a pair; if either is missing, the row reads not set.
        if (specifiedSettlementDate != null && specifiedSettlementTime != null) {
            specifiedSettlementDateTime = specifiedSettlementDate.toSlashString() + " " + specifiedSettlementTime.toTimeString();
        }
        strList.add(new Tuple2<>("全決済指定日時",specifiedSettlementDateTime));

        amountValue = jsonBodyParser.readValue("timeOrderRepeatInterval");
        String[] repeatIntervalNomenclature = new String[]{"なし","毎日（平日のみ）","毎週"};
        // The value is used directly as an index, so it must be 0, 1 or 2; for example, 1 gives
        // the weekdays-daily label. An absent value shows a dash.
        String timeOrderRepeatInterval = amountValue != null ? repeatIntervalNomenclature[(int) amountValue.value] : "−";
        strList.add(new Tuple2<>("繰り返し設定",timeOrderRepeatInterval));

        SimpleDate timeOrderRepeatEndDate = jsonBodyParser.readDate("timeOrderRepeatEndDate");
        String timeOrderRepeatEndDateStr = timeOrderRepeatEndDate != null ? timeOrderRepeatEndDate.toSlashString() : "−";
        strList.add(new Tuple2<>("繰り返し終了日",timeOrderRepeatEndDateStr));

        // Same enabled/disabled rule as the amount table, but read from the time table's own flag
        // key.
        orderDeleteFlg = jsonBodyParser.readInt(2,"timeOrderDeleteFlg");
        orderDeleteFlgStr = orderDeleteFlg == 1 ? "有効" : "無効";
        strList.add(new Tuple2<>("全決済時に新規注文を全て取消する",orderDeleteFlgStr));

        addTable(layout,"時間指定全決済",strList);

        // -----------------------------------------------------------------------------------------------------
        // 条件指定全決済設定を送信ボタン
        executeButton = new Button(getContext());
        // Fixed 45dp height, for example 135px at density 3.0.
        executeButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(45*scale)));
        executeButton.setText("条件指定全決済設定を送信");
        this.getThemeManager().formatOrderExecutionButton(executeButton);
        // Added to the root layout rather than the scrolled inner layout, so the button sits below
        // the scroll view and never scrolls away.
        this.layout.addView(executeButton);
        this.executeButton.setOnClickListener(new ViewClickDispatcher(6, this));
    }

    /**
     * Appends a titled table to parent, with one horizontal row per pair: the label on the left
     * and the value on the right.
     */
    private void addTable(ViewGroup parent, String tableTitle, List<Tuple2<String,String>> tableContentList) {
        final float scale = getResources().getDisplayMetrics().density;

        // テーブルタイトル
        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 20dp top margin separates consecutive tables; at density 2.0 it is 40px.
        params.topMargin = (int)(scale * 20);
        textView.setLayoutParams(params);
        this.getThemeManager().formatTextLabel(textView);
        textView.setText(tableTitle);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        parent.addView(textView);

        // テーブル
        LinearLayout tableLayout = new LinearLayout(getContext());
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int)(scale * 5);
        tableLayout.setLayoutParams(params);
        this.getThemeManager().setBgTable(tableLayout);
        tableLayout.setOrientation(LinearLayout.VERTICAL);
        parent.addView(tableLayout);

        // An empty list still produces the title and an empty table background.
        for (Tuple2<String,String> item : tableContentList) {
            LinearLayout itemLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            itemParams.setMargins((int)(scale * 5), (int)(scale * 10), (int)(scale * 5), (int)(scale * 10));
            itemLayout.setLayoutParams(itemParams);
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);
            tableLayout.addView(itemLayout);

            TextView itemTextView = new TextView(getContext());
            itemTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            this.getThemeManager().formatTextLabel(itemTextView);
            itemTextView.setText(item.first);
            itemLayout.addView(itemTextView);

            itemTextView = new TextView(getContext());
            // Weight 1 lets the value view fill the width the label leaves, and right gravity
            // pushes its text to the far edge.
            itemTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
            this.getThemeManager().formatTextLabel(itemTextView);
            itemTextView.setText(item.second);
            itemTextView.setGravity(Gravity.RIGHT);
            itemLayout.addView(itemTextView);
        }
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        // スケールの取得
        final float scale = getResources().getDisplayMetrics().density;

        // Assigns the field that setupView uses as the parent for the scroll view and the button.
        layout = new LinearLayout(getContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        // 10dp padding on every side, for example 30px at density 3.0.
        layout.setPadding((int)(10 * scale), (int)(10 * scale), (int)(10 * scale),(int)(10 * scale));
        return layout;
    }

    // 送信ボタンのクリック処理の呼び出し口
    public static void dispatchExecuteClick(AutoSettlementConfirmContentLayout layout, View view) {
        layout.performExecute(view);
    }

    private void performExecute(View v) {
        if (onExecuteListener == null) {
            return;
        }

        // The gate is checked before it is stamped, so the first tap passes and later taps fall
        // inside the window it opens.
        if (fireControlTimer.isThrottled()) {
            return;
        }

        // Stamped before the listener runs, so a tap made during or right after the send is
        // already blocked.
        fireControlTimer.updateTimestamp();

        onExecuteListener.onExecute();

        // Leaves the confirmation screen only after the listener has returned.
        this.backToPreviousScreen(null);
    }
}
