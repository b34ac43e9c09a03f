/*
 * Presents a screen with a message and a button that opens the configured home page URL in an
 * external app through an ACTION_VIEW intent. The constructor sets the screen flags and calls
 * setupView. setupView styles and labels the message and button and registers this layout as the
 * button's click listener. onClick then builds the intent from the homePageURL config value.
 */
package jp.ralvovik.v2.ui.home_page;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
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

/**
 * ホームページ画面。<br>
 */
@SuppressLint("ViewConstructor")
public class HomePageContentLayout extends BaseContentGroupLayout {
    private ProgressDialog mProgress;

    /**
     * コンストラクタ。
     * @param mainActivity MainActivity
     */
    public HomePageContentLayout(MainActivity mainActivity) {
        super(mainActivity);
        setEnabledFXService(false);
        setRequireLogin(false);
        setShowSecondBar(false);

        setRootScreenId(ScreenId.HOMEPAGE);
        setTitle("ホームページ");

        setupView();
    }

    @Override
    public void onClick(View view) {
        Uri uri = Uri.parse(AppConfig.getString("homePageURL"));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        getMainActivity().startActivity(intent);
    }

    @Override
    public View onCreateContentLayout(Bundle savedInstanceState) {
        // The content reuses the my_number_contentlayout layout, which setupView searches for
        // launch_browser_message and launch_browser_button.
        return LayoutInflater.from(getContext()).inflate(R.layout.my_number_contentlayout, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPauseScreen() {
        super.onPauseScreen();
    }

    /**
     * View生成
     */
    public void setupView() {
        TextView messageView = (TextView) this.findViewById(R.id.launch_browser_message);
        // Each view is configured only if it is found, so a layout without these IDs leaves the
        // screen without text or click handling rather than failing.
        if (messageView != null) {
            getThemeManager().formatTextLabel(messageView);
            // The message string is formatted with the applicationName config value, falling back
            // to an empty string when that value is absent.
            messageView.setText(getString(R.string.LAUNCH_BROWSER, AppConfig.getStringOrDefault("applicationName", "")));
        }

        Button launchButton = (Button) this.findViewById(R.id.launch_browser_button);
        if (launchButton != null) {
            getThemeManager().formatCurrencyPairSelectButton(launchButton);
            launchButton.setText(R.string.ALERTVIEW_BUTTON_PROCEES);
            launchButton.setOnClickListener(this);
        }
    }
}
