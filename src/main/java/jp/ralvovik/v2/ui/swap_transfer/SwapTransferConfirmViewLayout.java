/*
 * Shows a confirmation screen for a swap transfer over a caller-supplied map of position IDs to
 * amounts, and sends that transfer to the server when the user confirms. The constructor copies
 * the map and calls setupView, which fills the root LinearLayout from onCreateContentLayout with a
 * summary table and an execute button. The button leads to executeSwapTransfer, which throttles
 * repeat taps, shows a progress dialog and posts a JSON body whose replies go to
 * SwapTransferConfirmListener. The success and error handlers both dismiss the progress dialog,
 * show a dialog and return to the previous screen.
 */
package jp.ralvovik.v2.ui.swap_transfer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.settings.ThrottleGate;

import app.trading.Amount;
import app.trading.HttpRequest;
import app.trading.TradingClient;

import java.util.HashMap;
import java.util.Map;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.theme.ThemeManager;

import app.dispatch.ChartDispatchTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class SwapTransferConfirmViewLayout
        extends BaseContentGroupLayout {

    /**
     * Private copy of the positions to transfer; the summary and the request body are both built
     * from it, so they describe the same entries.
     */
    private final Map<String, Amount> checkedMap;
    /**
     * Gate that turns away extra taps on the execute button while a request is still recent.
     */
    private final ThrottleGate fireControlTimer;
    private LinearLayout rootView;
    /**
     * The progress dialog now on screen, or null; hideProgress dismisses it and clears this
     * reference.
     */
    private AlertDialog progressDialog;

    public SwapTransferConfirmViewLayout(MainActivity mainActivity, Map<String, Amount> checkedMap) {
        super(mainActivity);
        // Copying into a new HashMap means later changes to the caller's map do not reach the
        // table or the request, and a null argument leaves an empty map.
        this.checkedMap = new HashMap<>();
        this.fireControlTimer = new ThrottleGate();
        this.setRequireLogin(true);
        this.setEnabledFXService(false);
        this.setShowTopBar(true);
        this.setShowSecondBar(false);
        this.setEnabledTopRightBtn(false);
        this.setTitle("\u30b9\u30ef\u30c3\u30d7\u632f\u66ff\u78ba\u8a8d");
        this.setRootScreenId(ScreenId.SWAP_TRANSFER);
        if (checkedMap != null) {
            this.checkedMap.putAll(checkedMap);
        }
        // Runs last so that every setter above and the copied map are in place; it needs rootView
        // to already exist from onCreateContentLayout.
        this.setupView();
    }

    private void hideProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    private void showSwapCompleteDialog() {
        this.hideProgress();
        this.mMainActivity.getHelper().showErrorDialog(null, "\u30b9\u30ef\u30c3\u30d7\u632f\u66ff\u306e\u9001\u4fe1\u304c\u5b8c\u4e86\u3057\u307e\u3057\u305f", this.getResources().getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
        this.backToPreviousScreen(Boolean.TRUE);
    }

    private Object onSwapSuccess(Object object) {
        // Posted to the view's queue so that the dialog and the screen change happen on the UI
        // thread.
        this.post(this::showSwapCompleteDialog);
        return null;
    }

    private void onSwapError(Object object) {
        this.hideProgress();
        this.mMainActivity.getHelper().showErrorDialog(this.getString(R.string.dialog_title_error), TradingClient.describeError(object), this.getString(R.string.label_ok), null);
        this.backToPreviousScreen(Boolean.TRUE);
    }

    private void onSwapResponse(Object object) {
        // Hands the response to a ChartDispatchTask for this layout with code 15, posted so it
        // runs on the UI thread.
        this.post(new ChartDispatchTask(this, 15, object));
    }

    private void onSwapButtonClick(View view) {
        this.executeSwapTransfer(this.checkedMap);
    }

    /**
     * Static entry points that let outside classes reach the private handlers of a given layout.
     */
    public static Object dispatchSwapSuccess(SwapTransferConfirmViewLayout layout, Object object) {
        return layout.onSwapSuccess(object);
    }

    public static void dispatchSwapError(SwapTransferConfirmViewLayout layout, Object object) {
        layout.onSwapError(object);
    }

    public static void dispatchSwapButtonClick(SwapTransferConfirmViewLayout layout, View view) {
        layout.onSwapButtonClick(view);
    }

    public static void dispatchSwapResponse(SwapTransferConfirmViewLayout layout, Object object) {
        layout.onSwapResponse(object);
    }

    private void executeSwapTransfer(Map<String, Amount> posAmounts) {
        // A tap inside the throttle window is dropped quietly, so a double tap sends only one
        // transfer.
        if (this.fireControlTimer.isThrottled()) {
            return;
        }
        this.fireControlTimer.updateTimestamp();
        // Any earlier dialog is closed first, so that only one progress dialog is held and can
        // later be dismissed.
        this.hideProgress();
        this.progressDialog = this.mMainActivity.showProgress();
        HttpRequest httpRequest = this.mMainActivity.raptor.createCompanyRequest("/condor-server-ws/services/swapTransferService/executeSwapTransfer");
        JSONArray swapTransferPositions = new JSONArray();
        for (Map.Entry<String, Amount> entry : posAmounts.entrySet()) {
            JSONObject jSONObject = new JSONObject();
            String positionId = entry.getKey();
            try {
                jSONObject.put("positionId", positionId);
            } catch (JSONException jSONException) {
                // ignored
            }
            double darg = entry.getValue().value;
            // The amount is truncated toward zero and sent as a string, so 1500.9 becomes "1500";
            // setupView uses the same truncation, so the total shown matches what is sent.
            String sValue = Integer.toString((int) darg);
            try {
                jSONObject.put("swapTransferAmount", sValue);
            } catch (JSONException jSONException) {
                // ignored
            }
            swapTransferPositions.put((Object)jSONObject);
        }
        try {
            httpRequest.body.json.put("swapTransferPositionDtos", swapTransferPositions);
        } catch (JSONException jSONException) {
            // ignored
        }
        // A new SwapTransferConfirmListener bound to this layout is passed as the then
        // continuation and another is set as the receiver of the same request.
        this.mMainActivity.raptor.startRequest(httpRequest).then(new SwapTransferConfirmListener(this)).receiver = new SwapTransferConfirmListener(this);
    }

    private void setupView() {
        float f = this.getResources().getDisplayMetrics().density;
        TableLayout tableLayout = new TableLayout(this.getContext());
        // Height 0 with weight 1 makes the table take all leftover vertical space, which keeps the
        // button below it at the bottom.
        this.rootView.addView((View)tableLayout, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        int n = 0;
        long l = 0L;
        for (Amount amount : this.checkedMap.values()) {
            ++n;
            // The sum is kept in a long, but each amount is first cut to an int, so fractions are
            // dropped one entry at a time.
            l += (long)((int)amount.value);
        }
        long l2 = n;
        StringBuilder stringBuilder = new StringBuilder();
        long l3 = Math.abs(l2);
        long l4 = 0L;
        // Digits are appended from last to first with a comma after every third, then the text is
        // reversed; 1234567 builds "765,432,1" and becomes "1,234,567". The do-while writes "0"
        // for zero, and a minus appended last ends up in front after the reversal.
        do {
            if (l4 == 3L) {
                stringBuilder.append(',');
                l4 = 0L;
            }
            stringBuilder.append((char)('0' + l3 % 10L));
            l3 /= 10L;
            ++l4;
        } while (l3 > 0L);
        if (l2 < 0L) {
            stringBuilder.append("-");
        }
        String string = stringBuilder.reverse().toString();
        Object[] objectArray = new Object[]{string};
        this.addTableRow(tableLayout, "\u632f\u66ff\u30dd\u30b8\u30b7\u30e7\u30f3\u6570", String.format("%s\u4ef6", objectArray));
        long l5 = l;
        StringBuilder stringBuilder2 = new StringBuilder();
        long l6 = Math.abs(l5);
        long l7 = 0L;
        // Same grouping for the summed amount; an empty map shows a count of 0 and a total of 0.
        do {
            if (l7 == 3L) {
                stringBuilder2.append(',');
                l7 = 0L;
            }
            stringBuilder2.append((char)('0' + l6 % 10L));
            l6 /= 10L;
            ++l7;
        } while (l6 > 0L);
        if (l5 < 0L) {
            stringBuilder2.append("-");
        }
        String string2 = stringBuilder2.reverse().toString();
        Object[] objectArray2 = new Object[]{string2};
        this.addTableRow(tableLayout, "\u632f\u66ff\u91d1\u984d\u5408\u8a08", String.format("%s\u5186", objectArray2));
        Button button = new Button(this.getContext());
        this.getThemeManager().formatOrderExecutionButton(button);
        button.setText((CharSequence)"\u632f\u66ff\u5b9f\u884c");
        button.setOnClickListener(x -> this.onSwapButtonClick((View)x));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        // Five density-independent pixels of margin, for example 10 px at density 2.0.
        int n2 = (int)(5.0f * f);
        layoutParams.setMargins(n2, n2, n2, n2);
        this.rootView.addView((View)button, (ViewGroup.LayoutParams)layoutParams);
    }

    /**
     * Adds a label-and-value row, then an empty row with 1 dp of bottom padding and the same
     * background, which acts as a thin bar between rows.
     */
    private void addTableRow(TableLayout parent, String item, String value) {
        float f;
        ThemeManager themeManager = ((MainActivity)this.getContext()).getThemeManager();
        float f2 = f = this.getResources().getDisplayMetrics().density;
        TableRow tableRow = new TableRow(this.getContext());
        tableRow.setBackground(themeManager.formatOrderRectBackground());
        // At density 2.0 the row gets 10 px of side padding, 16 px top and bottom, and 6 px
        // margins.
        int n = (int)(5.0f * f);
        int n2 = (int)(8.0f * f);
        tableRow.setPadding(n, n2, n, n2);
        parent.addView((View)tableRow, new TableRow.LayoutParams(-1, -2));
        // Margins can only be set after addView, because the row's layout params are replaced by
        // TableLayout.LayoutParams when it is added.
        int margin = (int)(3.0f * f);
        ((TableLayout.LayoutParams)tableRow.getLayoutParams()).setMargins(margin, margin, margin, margin);
        TextView textView = new TextView(this.getContext());
        themeManager.formatTextLabel(textView);
        textView.setText((CharSequence)item);
        textView.setTextSize(1, 14.0f);
        // Gravity 3 is LEFT for the label; the value below uses 5, RIGHT, and takes the remaining
        // width through weight 1.
        textView.setGravity(3);
        tableRow.addView((View)textView, new TableRow.LayoutParams(-2, -2));
        TextView textView2 = new TextView(this.getContext());
        themeManager.formatTextLabel(textView2);
        textView2.setText((CharSequence)value);
        textView2.setTextSize(1, 14.0f);
        textView2.setGravity(5);
        tableRow.addView((View)textView2, new TableRow.LayoutParams(0, -2, 1.0f));
        TableRow tableRow2 = new TableRow(this.getContext());
        tableRow2.setBackground(themeManager.formatOrderRectBackground());
        int n3 = (int)(1.0f * f2);
        tableRow2.setPadding(0, 0, 0, n3);
        parent.addView((View)tableRow2, new TableRow.LayoutParams(-1, -2));
        ((TableLayout.LayoutParams)tableRow2.getLayoutParams()).setMargins(margin, margin, margin, margin);
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        this.rootView = new LinearLayout(this.getContext());
        // Orientation 1 is vertical, so the table sits above the button.
        this.rootView.setOrientation(1);
        return this.rootView;
    }
}
