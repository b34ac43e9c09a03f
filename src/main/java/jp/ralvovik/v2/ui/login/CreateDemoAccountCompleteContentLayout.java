/*
 * Builds the final screen of demo account registration, showing the issued user ID and password
 * and a login button. The constructor sets the screen flags and calls setupView with the request
 * data. setupView reads loginId and password from that data. It adds a scroll view holding a
 * message and a two-row table, then the button, to the vertical layout created in
 * onCreateContentLayout. Pressing back on this screen asks whether to exit the app.
 */
package jp.ralvovik.v2.ui.login;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.check.ScreenUtil;

import app.trading.JsonBuilder;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ViewClickDispatcher;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.util.Tuple3;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public final class CreateDemoAccountCompleteContentLayout extends BaseContentGroupLayout {
    /**
     * Vertical root created by onCreateContentLayout; setupView attaches its scroll view and
     * button only when this is already set.
     */
    private LinearLayout layout;

    private final void setupView(JsonBuilder paramObj) {
        Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
        JSONObject json;
        try {
             // Re-parses the builder's string form so fields can be read with optString, which
             // returns an empty string for a missing key.
             json = new JSONObject(paramObj.toString());
        } catch (JSONException e) {
            json = null;
        }

        float  density = this.getResources().getDisplayMetrics().density;
        ScrollView scrollView = new ScrollView(this.getContext());
        // Height 0 with weight 1 lets the scroll view take all the height the login button leaves
        // over; the button is added after it, so the button stays at the bottom.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, 0, 1.0F);
        // The 10dp bottom margin is converted to pixels; at density 2.5 that is 25 px.
        params.bottomMargin = (int)(10.0F * density);

        scrollView.setLayoutParams(params);

        scrollView.setVerticalScrollBarEnabled(false);
        if (layout != null) {
            layout.addView(scrollView);
        }

        LinearLayout contentLayout = new LinearLayout(this.getContext());
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        // Orientation 1 is vertical, stacking the message above the table.
        contentLayout.setOrientation(1);
        scrollView.addView(contentLayout);
        TextView messageView = new TextView(this.getContext());
        messageView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.getThemeManager().formatTextLabel(messageView);
        String message = this.getString(R.string.label_create_demo_account_complete);
        messageView.setText(message);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0F);
        contentLayout.addView(messageView);
        LinearLayout tableLayout = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams tableParams = new LinearLayout.LayoutParams(-1, -2);
        tableParams.topMargin = (int)(5.0F * density);
        tableLayout.setLayoutParams(tableParams);
        this.getThemeManager().setBgTable(tableLayout);
        tableLayout.setOrientation(1);
        contentLayout.addView(tableLayout);

        String loginIdLabel = "ユーザーID";
        String loginId = json.optString("loginId");
        // The third tuple value controls whether a divider line follows the row; only the user ID
        // row sets it, so one line separates the two rows.
        Boolean loginIdSeparator =  true;

        String passwordLabel = "パスワード";
        String password =  json.optString("password");
        Boolean passwordSeparator = false;

        // Each Tuple3 is read as label, value and divider flag, producing one horizontal row per
        // entry.
        for (Object item : ScreenUtil.listOf(new Tuple3[]{new Tuple3(loginIdLabel, loginId, loginIdSeparator), new Tuple3(passwordLabel, password, passwordSeparator)})) {
            Tuple3 data = (Tuple3)item;
            LinearLayout rowLayout = new LinearLayout(this.getContext());
            ViewGroup.MarginLayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
            // Margins are 5dp at the sides and 10dp above and below each row.
            rowParams.setMargins((int)(5.0F * density), (int)(10.0F * density), (int)(5.0F * density), (int)(10.0F * density));
            rowLayout.setLayoutParams(rowParams);
            rowLayout.setOrientation(0);
            tableLayout.addView(rowLayout);
            TextView labelView = new TextView(this.getContext());
            labelView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            this.getThemeManager().formatTextLabel(labelView);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
            labelView.setText((CharSequence)data.first);
            rowLayout.addView(labelView);
            TextView valueView = new TextView(this.getContext());
            // Weight 1 gives the value all the width left after the label, and gravity 5 (right)
            // pushes its text to the right edge.
            valueView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2, 1.0F));
            this.getThemeManager().formatTextLabel(valueView);
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
            valueView.setText((CharSequence)data.second);
            valueView.setGravity(5);
            rowLayout.addView(valueView);
            Object showSeparator = data.third;
            if ((Boolean)showSeparator) {
                View separator = new View(this.getContext());
                // A full-width view 1 px high serves as the divider.
                separator.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
                String separatorColor = this.getString(android.R.color.darker_gray);
                separator.setBackgroundColor(Color.parseColor(separatorColor));
                tableLayout.addView(separator);
            }
        }

        Button loginButton = new Button(this.getContext());
        // The button fills the width and is 45dp tall.
        loginButton.setLayoutParams(new LinearLayout.LayoutParams(-1, (int)(45.0F * density)));
        loginButton.setText("ログインする");
        this.getThemeManager().formatLoginBtn(loginButton, true);
        loginButton.setOnClickListener(new ViewClickDispatcher(15, this));
        if (layout != null) {
            layout.addView(loginButton);
        }

    }

    /**
     * Static entry point that returns to the root screen, passing true to backToRootScreen.
     */
    public static final void onBackToRootClick(CreateDemoAccountCompleteContentLayout this$0, View it) {
        this$0.backToRootScreen(true);
    }

    public CreateDemoAccountCompleteContentLayout(MainActivity mainActivity, JsonBuilder paramObj) {
        super(mainActivity);
        this.setRequireLogin(false);
        this.setEnabledFXService(false);
        this.setShowTopBar(true);
        this.setShowTopLeftBtn(false);
        this.setShowSecondBar(false);
        this.setEnabledTopRightBtn(false);
        this.setRootScreenId(ScreenId.CREATE_DEMO_ACCOUNT);
        this.setTitle( "ﾊﾞｰﾁｬﾙﾄﾚｰﾄﾞ口座登録完了");
        this.setupView(paramObj);
    }

    @Override
    public void backToPreviousScreen(Object payload) {
        // Back is turned into the app-exit confirmation instead of going to the previous screen.
        this.getMainActivity().showAppExitConfirmDialog();
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        // Width and height -1 mean match parent; padding is 10dp on every side, for example 30 px
        // at density 3.0.
        float  density = this.getResources().getDisplayMetrics().density;
        this.layout = new LinearLayout(this.getContext());
        if (this.layout != null) {
            this.layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        }

        if (this.layout != null) {
            this.layout.setOrientation(1);
        }

        if (this.layout != null) {
            int padding = (int)(10.0F * density);
            this.layout.setPadding(padding, padding, padding, padding);
        }
        return this.layout;
    }
}
