/*
 * Shows a screen, usable without login, whose button opens the manual in an external browser. The
 * constructor sets the screen flags and title and then calls setupView. setupView themes the
 * message and the button and registers this layout as the button's listener. On each click,
 * onClick reads the manual URL from AppConfig and hands it to the activity helper.
 */
package jp.ralvovik.v2.ui.manual;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import android.app.ProgressDialog;

import app.trading.AppConfig;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;

@SuppressLint("ViewConstructor")
public class ManualContentLayout extends BaseContentGroupLayout {
    private ProgressDialog mProgress;

    public ManualContentLayout(MainActivity mainActivity) {
        super(mainActivity);
        setEnabledFXService(false);
        setRequireLogin(false);
        setShowSecondBar(false);
        setRootScreenId(ScreenId.MANUAL);
        setTitle("マニュアル");
        setupView();
    }

    @Override
    public void onClick(View view) {
        // The URL is looked up on every click rather than kept in a field.
        mMainActivity.getHelper().openUrlInBrowser(AppConfig.getString("manualURL"));
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.my_number_contentlayout, null);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();
    }

    public void setupView() {
        TextView launchBrowserMessage = findViewById(R.id.launch_browser_message);
        // Each view is null-checked, so a layout without that id skips only that view's setup
        // instead of throwing.
        if (launchBrowserMessage != null) {
            getThemeManager().formatTextLabel(launchBrowserMessage);
            // The application name is read with an empty default and substituted into the
            // LAUNCH_BROWSER format string.
            launchBrowserMessage.setText(getString(R.string.LAUNCH_BROWSER, AppConfig.getStringOrDefault("applicationName", "")));
        }
        Button launchBrowserButton = findViewById(R.id.launch_browser_button);
        if (launchBrowserButton != null) {
            getThemeManager().formatCurrencyPairSelectButton(launchBrowserButton);
            launchBrowserButton.setText(R.string.ALERTVIEW_BUTTON_PROCEES);
            // Registering this layout itself sends button clicks to the onClick override above.
            launchBrowserButton.setOnClickListener(this);
        }
    }
}
