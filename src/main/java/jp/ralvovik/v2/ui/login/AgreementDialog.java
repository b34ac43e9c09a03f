/*
 * Builds a dialog without a title bar whose title, message and buttons callers fill in after
 * construction. addButton appends buttons to the root layout after the views from agreement_dialog
 * and styles them with the theme's error-button format. Buttons added through the String overload
 * can be found again by their tag. Each time the dialog starts, its window width is recomputed
 * from the screen size.
 */
package jp.ralvovik.v2.ui.login;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.check.ScreenUtil;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;

/**
 * ダイアログ。
 */
 class AgreementDialog extends Dialog {
    /** メインアクティビティ。 */
    private final MainActivity mainActivity;
    /** ルート領域。 */
    private final LinearLayout rootView;
    /** タイトル表示用。 */
    private TextView titleView;
    /** メッセージ表示用。 */
    private TextView messageView;

    public void addButton(Button btn) {
        final float density = this.getContext().getResources().getDisplayMetrics().density;
        // Margins of 5dp and a height of 45dp are converted to pixels; at density 3.0 that gives
        // 15 px margins and a 135 px tall button filling the row width.
        final int margin = (int) (5 * density);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);
        btn.setLayoutParams(layoutParams);
        btn.setHeight((int) (45 * density));
        btn.setTextSize(16);
        mainActivity.getThemeManager().formatErrorBtn(btn);

        // Buttons appear in the order they are added, below whatever the layout already holds in
        // the root view.
        rootView.addView(btn);
    }

    public void addButton(String text, String tag, View.OnClickListener listener) {
        Button btn = new Button(this.getContext());
        btn.setText(text);
        // getButtonWithTag finds a button by this tag; with duplicate tags, only the first match
        // in the view tree is returned.
        btn.setTag(tag);
        btn.setOnClickListener(listener);
        addButton(btn);
    }

    /**
     * コンストラクタ。
     * @param mainActivity MainActivity
     */
    public AgreementDialog(MainActivity mainActivity) {
        super(mainActivity);
        this.mainActivity = mainActivity;

        // The no-title feature has to be requested before setContentView, otherwise the window
        // throws; titleView stands in for the system title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.agreement_dialog);
        // ルート。
        rootView = (LinearLayout)findViewById(R.id.root);
        // タイトル、メッセージ。
        titleView = (TextView)findViewById(R.id.title);
        messageView = (TextView)findViewById(R.id.message);
    }

    /**
     * ダイアログサイズ設定。
     */
    private void setupDialogSize() {
        final int windowWidth = ScreenUtil.getScreenWidth(getContext());
        final int windowHeight = ScreenUtil.getScreenHeight(getContext());
        // Width is 90% of the shorter screen side, reduced to 70% of that on large screens; for
        // 1080 x 1920 this gives 972, or 680 on a large screen.
        int dialogWidth = (int)((windowWidth >= windowHeight ? windowHeight : windowWidth) * 0.9);

        // 画面サイズが大きい場合は横幅を狭めて表示
        if (ScreenUtil.isLargeScreen(getContext())) {
            dialogWidth = (int)(dialogWidth * 0.7);
        }

        setDialogWidth(dialogWidth);
    }

    /**
     * Viewを取得。
     * @param tag Viewタグ
     * @return Button
     */
    public Button getButtonWithTag(String tag) {
        return (Button)rootView.findViewWithTag(tag);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sizing in onStart applies the width once the window exists, each time the dialog is
        // shown.
        setupDialogSize();
    }

    /**
     * ダイアログ縦幅設定。
     * @param h 縦幅
     */
    public void setDialogHeight(int h) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = h;
        getWindow().setAttributes(lp);
    }

    /**
     * ダイアログ横幅設定。
     * @param w 横幅
     */
    public void setDialogWidth(int w) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = w;
        getWindow().setAttributes(lp);
    }

    /**
     * 表示メッセージ設定。
     * @param msg 表示メッセージ
     */
    public void setMessage(CharSequence msg) {
        messageView.setText(msg);
    }

    /**
     * タイトル設定。
     * @param title タイトル
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // A null or empty title hides the title view entirely instead of leaving a blank line.
        titleView.setVisibility(title == null || title.equals("") ? View.GONE : View.VISIBLE);
    }
}
