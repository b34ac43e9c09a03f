/*
 * Base view for app screens. The constructors inflate a shared frame of top bar, second bar,
 * shortcut pane and content container in setupLayout, which then asks the subclass for its content
 * view through one of two onCreateContentLayout overloads. After the first changed layout,
 * onLayout posts a task once, and startScreenOnLayout starts the screen (onStartScreen, then
 * resumeScreen) at most once, guarded by the destroyed, resumed and paused latches. pauseScreen
 * and resumeScreen toggle the active flag and call subclass hooks. destroy removes the views and
 * nulls the bar fields, which is why the bar helpers return early on null.
 */
package jp.ralvovik.v2.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.dispatch.ArrivalTask;

import app.picker.NumberPickerDialog;
import app.picker.PickerListener;

import app.check.CommonUtils;

import app.trading.AppConfig;
import app.trading.ScreenOrientation;

import app.popover.Popover;

import java.util.ArrayList;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.FXManager;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.menu.ShortcutPaneLayout;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.common.UIUtils;
import jp.ralvovik.v2.ui.dialogs.ErrorDialog;
import jp.ralvovik.v2.ui.login.LoginContentLayout;

import ui.drawer.DrawerBase;

import compat.ColorResolver;

/**
 * @note コンテンツのベースレイアウトです。画面のpause/resumeの状態と、画面にログインが必要かどうかのフラグを管理します。
 */
@SuppressLint("ViewConstructor")
public abstract class BaseContentLayout extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "BaseContentLayout";

    //MainActivity
    public MainActivity mMainActivity;
    // 画面がアクティブかどうか
    private boolean mIsActive = true;
    /**
     * Set only by destroy; once true, startScreenIfReady never starts the screen.
     */
    private boolean mIsDestroyed = false;

    //ラッチ(一回きりになるフラグ)
    private boolean hasPaused = false;
    private boolean hasResumed = false;
    /**
     * Keeps onLayout from posting its start task more than once.
     */
    private boolean mFirstStartCall = false;
    private boolean mIsRequireLogin = false;
    /**
     * Both IDs stay -1 until the setters are called.
     */
    private int mRootScreenId = -1;
    private int mScreenId = -1;

    public TopBarLayout mTopBar;
    private SecondBarLayout mSecondBar;
    private LinearLayout mContainer;
    private ImageView mShortcutBackground;
    public LinearLayout mShortcutLayout;
    public ShortcutPaneLayout mShortcutPanel;
    /**
     * Display density, read once in each constructor and never updated.
     */
    public final float mScale;

    private String mTitle;

    public BaseContentLayout(MainActivity inMain) {
        // A bare null argument resolves to the Bundle overload because Bundle is more specific
        // than Object, so this path calls onCreateContentLayout(Bundle) with null.
        this(inMain, null);
    }

    //コンストラクタ
    public BaseContentLayout(MainActivity inMain, Bundle savedInstanceState) {
        super(inMain);
        mMainActivity = inMain;
        // Assigned before setupLayout so that overrides called during it already see the density.
        mScale = this.getContext().getResources().getDisplayMetrics().density;

        // setupLayout calls the subclass onCreateContentLayout from inside the super constructor,
        // before the subclass's own field initializers have run, so overrides must not rely on
        // subclass fields set in declarations or constructors.
        setupLayout(true, savedInstanceState);
    }

    //コンストラクタ
    public BaseContentLayout(MainActivity inMain, Object args) {
        super(inMain);
        mMainActivity = inMain;
        mScale = this.getContext().getResources().getDisplayMetrics().density;

        // Passes false so setupLayout calls the Object overload of onCreateContentLayout.
        setupLayout(false, args);
    }

    //初回レイアウト後の画面開始処理を呼び出します
    public static void startScreenOnLayout(BaseContentLayout layoutScreen){
        // Static entry point; all checks are in startScreenIfReady, so repeated calls are
        // harmless.
        layoutScreen.startScreenIfReady();
    }

    //画面がアクティブかどうか
    public boolean isActiveScreen() {
        return mIsActive;
    }

    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    //破棄・開始済み・pause済みでなければ画面を開始します
    private void startScreenIfReady() {
        // Any one latch stops the start. Example: resume, then pause, then a late start call;
        // hasPaused is true, so onStartScreen does not run again.
        if (mIsDestroyed) return;
        if (hasResumed) return;
        if (hasPaused) return;
        onStartScreen();
        resumeScreen();
    }

    /**
     * 画面初回表示時に呼び出されます
     */
    public void onStartScreen() {
    }

    /**
     * 画面をアクティブにします
     */
    public final void resumeScreen() {
        // Final, so the active flag and the resumed latch are always set before the subclass hook
        // runs.
        mIsActive = true;
        hasResumed = true;
        onResumeScreen();
    }

    /**
     * 画面アクティブ時に呼び出されます
     */
    public void onResumeScreen(){
        // Every resume saves a recovery copy of the app settings to this file. Overrides must call super to keep
        // that.
        getFXManager().getAppSettings().saveNow(mMainActivity, "appsettingsForRecovery.json");
    }

    /**
     * 画面を非アクティブにします
     */
    public final void pauseScreen() {
        mIsActive = false;
        // Only latches after a resume; the hook runs whether or not the screen was ever resumed.
        if (hasResumed) hasPaused = true;
        onPauseScreen();
    }

    /**
     * pause時に呼び出されます
     */
    public void onPauseScreen() {
    }

    public String getString(int resId) {
        return mMainActivity.getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return mMainActivity.getString(resId, formatArgs);
    }

    /**
     * Truncates toward zero: 28 dp at density 2.625 is 73.5, which gives 73 px.
     */
    private int dp2px(float i){
        float scale = mMainActivity.getResources().getDisplayMetrics().density;
        return (int)(i * scale);
    }

    /**
     * コンテンツ領域に追加する View を生成します
     * @return 追加する View。null の場合は追加しません
     */
    public View onCreateContentLayout(Object savedInstanceState) {
        // setupLayout calls exactly one of the two overloads, chosen by which constructor ran;
        // returning null leaves the container empty.
        return null;
    }

    public View onCreateContentLayout(Bundle savedInstanceState) {
        return null;
    }

    public void onDestroy() {
    }

    public void setScreenId(int id) {
        mScreenId = id;
    }

    public void setRootScreenId(int id) {
        mRootScreenId = id;
    }

    public void setRequireLogin(boolean b) {
        mIsRequireLogin = b;
    }

    public int getScreenId() {
        return mScreenId;
    }

    public int getRootScreenId() {
        return mRootScreenId;
    }

    public boolean isRequireLogin() {
        return mIsRequireLogin;
    }

    public void setupLayout(boolean is_bundle, Object savedInstanceState) {

        //////////////////////////////
        //画面レイアウト・ボタン設定//
        //////////////////////////////

        LayoutInflater inflater = LayoutInflater.from(mMainActivity);
        // attachToRoot is true, so the inflated children become children of this view and the
        // findViewById calls below search them.
        inflater.inflate(R.layout.base_content_layout, BaseContentLayout.this, true);

        /**
         * トップバーの設定
         */
        mTopBar = (TopBarLayout)findViewById(R.id.top_bar);
        mTopBar.setOnClickLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickTopLeftBtn();
            }
        });

        ThemeManager themeManager = getThemeManager();
        // The same theme tint colours both bars and, in the default branch, the shortcut pane.
        int navigationTintColor = themeManager.getColorFromKey("NAVIGATION_TINT_COLOR");
        mTopBar.setBackgroundColor(navigationTintColor);

        /**
         *セカンドバーの設定
         */
        mSecondBar = (SecondBarLayout)findViewById(R.id.second_bar);
        mSecondBar.setOnClickUpdateListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRefreshBtn();
            }
        });

        mSecondBar.setBackgroundColor(navigationTintColor);

        /**
         * ショートカットの設定
         */
        mShortcutLayout = (LinearLayout )findViewById(R.id.shortcut_layout);
        mShortcutPanel = (ShortcutPaneLayout) findViewById(R.id.shortcut_pane);
        mShortcutBackground = (ImageView) findViewById(R.id.shortcut_background);

        // The first flag is checked first, so if both design flags are true only this branch
        // applies.
        if (AppConfig.getBoolean("newLionDesign", false)) {
            View shortcutTopBoarder = findViewById(R.id.shortcut_top_boarder);
            View shortcutTopLine = findViewById(R.id.shortcut_top_line);
            View shortcutBottomBoarder = findViewById(R.id.shortcut_bottom_boarder);

            // Three-colour left-to-right gradient used only for the shortcut top line.
            Drawable gradientDrawable =
                    new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                            new int[]{0xFFB7A036, 0xFFEFEE8E, 0xFF9B7012});
            shortcutTopLine.setBackground(gradientDrawable);
            shortcutTopBoarder.setVisibility(View.VISIBLE);
            shortcutTopLine.setVisibility(View.VISIBLE);
            shortcutBottomBoarder.setVisibility(View.VISIBLE);
            mShortcutBackground.setVisibility(View.VISIBLE);

            mShortcutLayout.setBackgroundColor(0xFF141414);
            mShortcutPanel.setBackgroundColor(Color.TRANSPARENT);

            // For any orientation other than portrait or landscape, the background image is left
            // unset.
            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    mShortcutBackground.setImageBitmap(mMainActivity.shortcutIconCache.getPortraitBackground());
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    mShortcutBackground.setImageBitmap(mMainActivity.shortcutIconCache.getLandscapeBackground());
                    break;
            }

        } else if (AppConfig.getBoolean("newMatrixDesign", false)) {
            mShortcutPanel.setBackgroundColor(themeManager.getColorFromKey("NEW_DESIGN_SHORTCUT_BACKGROUND_COLOR"));
        } else {
            mShortcutPanel.setBackgroundColor(navigationTintColor);
        }

        mShortcutPanel.setup(getMainActivity());

        /**
         *コンテンツ領域部分の設定
         */
        mContainer = findViewById(R.id.container);
        setupBackground();

        View view;
        // The cast relies on the Bundle constructor being the only one that passes true; a null
        // argument casts without error.
        if (is_bundle) {
            view = onCreateContentLayout((Bundle) savedInstanceState);
        } else {
            view = onCreateContentLayout(savedInstanceState);
        }
        if (view != null) {
            LayoutParams params =
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mContainer.addView(view, params);
        }

        Window window;
        // The mode is set on the activity's single window, so the most recently constructed screen
        // decides it: resize for the login screen, pan for every other screen.
        if (this instanceof LoginContentLayout) {
            window = getMainActivity().getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            window = getMainActivity().getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

    }

    private void setupBackground() {
        mContainer.setBackgroundColor(ColorResolver.resolve(getContext(), R.color.background));
    }

    public String getCurrentCPCode() {
        return null;
    }

    public void onLogouted() {
    }

    //==========================================//
    //トップバーの表示・非表示・使用可/不可の設定
    //==========================================//

    public void setShowTopBar(boolean show) {
        final int visibility = show ? View.VISIBLE : View.GONE;
        if (mTopBar == null) return;
        mTopBar.setVisibility(visibility);
    }

    public void setEnabledTopRightBtn(boolean enable) {
        if (mTopBar == null) return;
        mTopBar.setEnabledRightBtn(enable);
    }

    public void setShowTopLeftBtn(boolean show) {
        if (mTopBar == null) return;
        mTopBar.setShowLeftBtn(show);
    }

    public void setShowCustomTopLeftBtn(boolean show, Integer resId) {
        if (mTopBar == null) return;
        mTopBar.setShowCustomLeftBtn(show, resId);
    }

    public void setEnabledPageUpDownFeature(boolean show, OnPageMoveListener onPageMoveListener) {
        if (mTopBar == null) return;
        mTopBar.setVisiblePageUpDownLayout(show);
        mTopBar.setPageUpDownListener(onPageMoveListener);
    }

    public void setEnabledPageUpDown(boolean previous_enable, boolean next_enable) {
        if (mTopBar == null) return;
        mTopBar.setEnabledPageUpDown(previous_enable, next_enable);
    }

    /**
     * The inner block only clears focus from the focused view, if any; subclasses override this to
     * add behaviour.
     */
    public void onClickTopLeftBtn() {
        {
            View view = mMainActivity.getCurrentFocus();
            if (view != null)
                view.clearFocus();
        }
    }

    //===================================================//
    //セカンドバーの表示・非表示・使用可／不可のメソッド設定
    //===================================================//
    public void setShowSecondBar(boolean show) {
        final int visibility = show ? View.VISIBLE : View.GONE;
        View vg = mSecondBar;
        if (vg == null) return;
        vg.setVisibility(visibility);
    }

    /**
     * Shows or hides the second bar's refresh area; both branches do nothing once destroy has
     * nulled the bar.
     */
    public void setEnabledFXService(boolean enable) {
        SecondBarLayout vg = mSecondBar;
        if (!enable) {
            if (vg == null) return;
            vg.setVisibleRefreshLayout(false);
        } else {
            if (vg == null) return;
            vg.setVisibleRefreshLayout(true);
        }
    }

    public void onClickRefreshBtn() {
    }

    /**
     * 作成したビューをLeftLayoutに追加します。<br>
     *
     * @param view
     *            追加するビュー。
     */
    public void addLayoutToLeftSecondBar(View view) {
        if (mSecondBar == null) return;
        mSecondBar.addLayoutToLeftSecondBar(view);
    }

    //ビューをセカンドバーの右側に追加します。
    public void addLayoutToRightSecondBar(View view) {
        if (mSecondBar == null) return;
        mSecondBar.addLayoutToRightSecondBar(view);
    }

    public void addLayoutToRightTopBar(View view) {
        if (mTopBar == null) return;
        mTopBar.addLayoutToRightTopBar(view);
    }

    //画面遷移{changeスクリーン}
    public final void changeScreen(int id, Object args) {
        getMainActivity().changeScreen(id, false, false, args);
    }

    /**
     * The flags are set first so any later start call is a no-op. The refresh area is hidden
     * before mSecondBar is nulled because setEnabledFXService returns early on null. onDestroy
     * runs last, so overrides see the bars already null.
     */
    public void destroy() {
        mIsActive = false;
        mIsDestroyed = true;
        setEnabledFXService(false);
        CommonUtils.recycleView(this);
        removeAllViews();
        mTopBar = null;
        mSecondBar = null;
        mContainer = null;
        mShortcutLayout = null;
        mShortcutPanel = null;
        onDestroy();
        UIUtils.gc();
    }

    public int getContainerHeight() {
        // Returns 1, not 0, once the container has been released.
        if (mContainer == null) return 1;
        return mContainer.getHeight();
    }

    public void openMenu() {
        DrawerBase menuManager = mMainActivity.getSlidingMenuManager();
        // Opens the side menu by moving the drawer to its open state.
        menuManager.setState(menuManager.openState, 0, true);
    }

    public LinearLayout getShortcutLayout() {
        return mShortcutLayout;
    }

    public ShortcutPaneLayout getShortcutPane() {
        return mShortcutPanel;
    }

    public TopBarLayout getTopBar() {
        return mTopBar;
    }

    public void setSettingForTopBar(OnClickListener listener){
        // Adds a settings icon to the right of the top bar; only when the first design flag is on
        // is it fixed to a 28 dp square with no margins.
        ImageView iv = new ImageView(this.getContext());
        iv.setImageResource(R.drawable.barbutton_settings);
        iv.setPadding(0, 0, 0, 0);
        iv.setOnClickListener(listener);
        addLayoutToRightTopBar(iv);

        boolean newLionDesign = AppConfig.getBoolean("newLionDesign", false);
        if (newLionDesign) {
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(dp2px(28), dp2px(28));
            params.setMargins(0,0,0,0);
            iv.setLayoutParams(params);
        }
    }

    public void setTitle(String title) {
        // Title is stored only when the top bar exists, so after destroy getTitle keeps returning
        // the last title set.
        if(mTopBar == null) return;
        mTopBar.setTitle(title);
        mTitle = title;
    }

    public void setTitle(int resId) {
        final String title = getString(resId);
        setTitle(title);
    }

    public String getTitle() {
        return mTitle;
    }

    public ErrorDialog showErrorDialog(String title, String text, String contentText, OnClickListener listener) {
        return mMainActivity.getHelper().showErrorDialog(title, text, contentText, listener);
    }

    public NumberPickerDialog showPicker(String title, Integer default_value, Integer min, Integer max, PickerListener listener, Context context) {
        return getMainActivity().getHelper().showPicker(title, default_value, min, max, listener, context);
    }

    public Popover displayPopover(String title, String[] items, int id, View anchor) {
        return mMainActivity.getHelper().displayPopover(title, items, id, anchor);
    }

    public Popover displayPopoverWithUseAlways(String title, List<String> items, int type, View anchor, MotionEvent event){
        return mMainActivity.getHelper().displayPopoverWithUseAlways(title, items, type, anchor, event);
    }

    public void dismissPopover() {
        mMainActivity.getHelper().dismissPopover();
    }

    public void onPrepareTopRightPopover(ArrayList<String> list) {
    }

    public AlertDialog displayActionSheet(String[] list, DialogInterface.OnClickListener listener, ThemeManager themeManager) {
        return mMainActivity.getHelper().displayActionSheet(list, listener, themeManager);
    }

    @Override
    public void onClick(View v) {
        // Default click handling only drops focus from whatever view holds it in the activity.
        View currentFocus = mMainActivity.getCurrentFocus();
        if (currentFocus != null) currentFocus.clearFocus();
    }

    public LayoutInflater getLayoutInflater() {
        return mMainActivity.getLayoutInflater();
    }

    public MainActivity getMainActivity() {
        return mMainActivity;
    }

    public FXManager getFXManager() {
        return mMainActivity.getFXManager();
    }

    public ThemeManager getThemeManager() {
        return mMainActivity.getThemeManager();
    }

    public ScreenOrientation getRotationOption() {
        // Maps the stored rotation_option setting to a ScreenOrientation through fromId.
        return ScreenOrientation.fromId(getFXManager().getAppSettings().getInt(0, "rotation_option"));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // changed is true only when the view's size or position changed; post defers the task
        // until after the current layout pass, and the latch limits this to the first such layout.
        if (changed && !(mFirstStartCall)) {
            mFirstStartCall = true;
            this.post(new ArrivalTask(8, this));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reads the orientation from the current resources instead of newConfig, and swaps the
        // shortcut background bitmap in every design branch, even when that view is not made
        // visible.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                mShortcutBackground.setImageBitmap(mMainActivity.shortcutIconCache.getPortraitBackground());
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                mShortcutBackground.setImageBitmap(mMainActivity.shortcutIconCache.getLandscapeBackground());
                break;
        }
    }

    public void onMenuDrawerStateChange(int oldState, int newState) {
        // メニューが閉じた状態になったらキーボードを隠します
        if (newState == 8) {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard attached to this view's application window token, with no
            // extra flags.
            imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
    }
}
