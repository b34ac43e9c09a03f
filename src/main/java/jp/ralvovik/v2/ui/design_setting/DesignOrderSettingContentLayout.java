/*
 * Builds the order-screen design settings page. It has a chooser for how rate updates are shown,
 * ten color pickers for the buy and sell buttons and the price-up and price-down colors, and a
 * top-bar menu with one item that restores the defaults. setupView loads the RDesign object,
 * themes the four tables, builds the popup menu and then calls reflectDesign. reflectDesign copies
 * each current value and default into its widget and attaches a callback. The public static apply,
 * dispatch and show methods each forward to a private method of the layout passed in, and each
 * update method writes one value straight into the RDesign object.
 */
package jp.ralvovik.v2.ui.design_setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import app.trading.AnimationType;

import java.util.Map;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserView;
import jp.ralvovik.ui.ColorPickerView;
import jp.ralvovik.ui.ViewClickDispatcher;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.ui.dialogs.listener.ConfirmDialogListener;

/**
 * 注文画面のデザイン設定画面。
 */
@SuppressLint("ViewConstructor")
public class DesignOrderSettingContentLayout extends BaseContentGroupLayout {
	/**
	 * Built once in setupView and reused; it holds the single reset menu item.
	 */
	private PopupWindow popupWindow;
	// 表示方法の選択肢
	private ChooserOption[] animationTypeItems = {
			new ChooserOption(1, "背景色アニメ"),
			new ChooserOption(2, "アイコンアニメ"),
	};
	/**
	 * Stays null until setupView runs; reflectDesign and every update method dereference it, so
	 * none of them may run earlier.
	 */
	private RDesign design = null;

	public DesignOrderSettingContentLayout(
			MainActivity mainActivity, int rootScenkeId, boolean requireLogin)
	{
		super(mainActivity);
		this.setShowSecondBar(false);
		this.setRootScreenId(rootScenkeId);
		this.setRequireLogin(requireLogin);
		this.setTitle("注文画面");
		this.setEnabledTopRightBtn(false);
		// Runs after the title and bar flags are set; it adds the menu icon to the top bar and
		// fills every widget from the saved design.
		setupView();
	}

	@Override
	public View onCreateContentLayout(Bundle paramBundle)
	{
		// レイアウトを作成
		LayoutInflater layoutInflater = (LayoutInflater) getContext().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layoutView = layoutInflater.
				inflate(R.layout.design_order_setting, null);
		return layoutView;
	}
	@Override	public boolean wasLogoutToRootScreen()
	{
		return mShortcutLayout.getVisibility() == View.GONE;
	}

	private void setupView(){
		// Kept in a field so the update methods and the reset path work on the same RDesign object
		// that reflectDesign reads.
		design = getMainActivity().getFXManager().getAppSettings().design;
		// 画面密度を取得
		float density = getResources().getDisplayMetrics().density;
		// 背景色を適用
		int[] tableIds = {
				R.id.layout_table_1st,
				R.id.layout_table_2nd,
				R.id.layout_table_3rd,
				R.id.layout_table_4th
		};
		for (int tableId : tableIds) {
			TableLayout tableLayout = ((TableLayout) findViewById(tableId));
			getThemeManager().setBgTable(tableLayout);
		}
		// メニュー初期化
		popupWindow = new PopupWindow(getMainActivity());
		LinearLayout menuLayout = new LinearLayout(getMainActivity());
		menuLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		menuLayout.setOrientation(LinearLayout.VERTICAL);
		// Padding is given in dp and converted with the density. At density 2.0 this is 40 px left
		// and right and 20 px top and bottom, and the int cast truncates fractional results.
		menuLayout.setPadding((int) (20 * density), (int) (10 * density), (int) (20 * density), (int) (10 * density));
		// 戻すメニューアイテム
		TextView syncTextView = new TextView(getMainActivity());
		syncTextView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		syncTextView.setText("既定値に戻す");
		syncTextView.setTextColor(Color.WHITE);
		syncTextView.setTextSize(16);
		// The click goes through a ViewClickDispatcher built with code 13 and this layout, not
		// through an inline listener.
		syncTextView.setOnClickListener(new ViewClickDispatcher(13, this));
		menuLayout.addView(syncTextView);

		popupWindow.setContentView(menuLayout);
		popupWindow.setOutsideTouchable(true);
		// Focusable lets the popup take key focus while it is shown, and outside-touchable means
		// it is told about touches outside its window.
		popupWindow.setFocusable(true);
		popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		ImageView menuImageView = new ImageView(getContext());
		menuImageView.setImageResource(R.drawable.baseline_more_vert_white_24);
		// Sets a minimum touch size of 32 dp for the icon; at density 1.5 this is 48 px, and at
		// 1.33 it truncates from 42.56 to 42.
		int minimumSize = (int) (32 * density);
		menuImageView.setMinimumWidth(minimumSize);
		menuImageView.setMinimumHeight(minimumSize);
		menuImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The dispatcher gets the icon itself along with code 0 and this layout; showPopupMenu
		// takes the same layout and icon and anchors the drop-down to the icon.
		menuImageView.setOnClickListener(new DispatchingClickListener(0, this, menuImageView));
		addLayoutToRightTopBar(menuImageView);

		// Fills every widget from design, which was read at the top of this method.
		reflectDesign();
	}
	/**
	 * Called at setup and again after a reset. Each call sets the items, selections, titles and
	 * defaults anew and assigns fresh callbacks.
	 */
	private void reflectDesign() {
		// 表示方法
		ChooserView chooserView = findViewById(R.id.chooser_animation_type);
		chooserView.setItems(animationTypeItems);
		chooserView.setDialogTitle("レート更新表示方法");
		chooserView.selectionListener = new DesignOrderSettingCallback(this, 0);
		// Preselects the option whose code matches the stored animation type; the two options
		// carry codes 1 and 2.
		chooserView.setSelectedItemByCode(design.getOrderAnimationType().code);

		// Defaults are looked up by string key and cast to Integer. Each picker gets its stored
		// color as the selection and this default passed separately.
		Map<String, Object> defaultDesign = design.getDefaultDesign();
		// 買いボタン背景色
		ColorPickerView cpv = findViewById(R.id.cpv_buy_button_background_color);
		cpv.setSelectedColor(design.getOrderBuyButtonBackgroundColor());
		cpv.setTitle("買ボタン背景色");
		cpv.setDefaultColor((Integer) defaultDesign.get("order_buy_button_background_color"));
		// Each callback is tagged with a distinct number, 0 for the chooser and 1 to 10 for the
		// pickers, and that number is the only argument that differs between them.
		cpv.setOnSelectedColorListener(new DesignOrderSettingCallback(this, 2));
		// 買いボタン文字色
		cpv = findViewById(R.id.cpv_buy_button_text_color);
		cpv.setSelectedColor(design.getOrderBuyButtonTextColor());
		cpv.setTitle("買ボタン文字色");
		cpv.setDefaultColor((Integer) defaultDesign.get("order_buy_button_text_color"));
		cpv.setOnSelectedColorListener(new DesignOrderSettingCallback(this, 3));
		// 売りボタン背景色
		cpv = findViewById(R.id.cpv_sell_button_background_color);
		cpv.setSelectedColor(design.getOrderSellButtonBackgroundColor());
		cpv.setTitle("売ボタン背景色");
		cpv.setDefaultColor((Integer) defaultDesign.get("order_sell_button_background_color"));
		cpv.setOnSelectedColorListener(new DesignOrderSettingCallback(this, 4));
		// 売りボタン文字色
		cpv = findViewById(R.id.cpv_sell_button_text_color);
		cpv.setSelectedColor(design.getOrderSellButtonTextColor());
		cpv.setTitle("売ボタン文字色");
		cpv.setDefaultColor((Integer) defaultDesign.get("order_sell_button_text_color"));
		cpv.setOnSelectedColorListener(new DesignOrderSettingCallback(this, 5));
		// 値上がり時背景色
		cpv = findViewById(R.id.cpv_price_up_background_color);
		cpv.setSelectedColor(design.getOrderPriceUpBackgroundColor());
		cpv.setTitle("値上がり時背景色");
		cpv.setDefaultColor((Integer) defaultDesign.get("order_price_up_background_color"));
		cpv.setOnSelectedColorListener(new DesignOrderSettingCallback(this, 6));
		// 値上がり時文字色
		cpv = findViewById(R.id.cpv_price_up_text_color);
		cpv.setSelectedColor(design.getOrderPriceUpTextColor());
		cpv.setTitle("値上がり時文字色");
		cpv.setDefaultColor((Integer) defaultDesign.get("order_price_up_text_color"));
		cpv.setOnSelectedColorListener(new DesignOrderSettingCallback(this, 7));
		// 値下がり時背景色
		cpv = findViewById(R.id.cpv_price_down_background_color);
		cpv.setSelectedColor(design.getOrderPriceDownBackgroundColor());
		cpv.setTitle("値下がり時背景色");
		cpv.setDefaultColor((Integer) defaultDesign.get("order_price_down_background_color"));
		cpv.setOnSelectedColorListener(new DesignOrderSettingCallback(this, 8));
		// 値下がり時文字色
		cpv = findViewById(R.id.cpv_price_down_text_color);
		cpv.setSelectedColor(design.getOrderPriceDownTextColor());
		cpv.setTitle("値下がり時文字色");
		cpv.setDefaultColor((Integer) defaultDesign.get("order_price_down_text_color"));
		cpv.setOnSelectedColorListener(new DesignOrderSettingCallback(this, 9));

		cpv = findViewById(R.id.cpv_price_up_icon_color);
		cpv.setSelectedColor(design.getOrderPriceUpIconColor());
		cpv.setTitle("値上がり色");
		cpv.setDefaultColor((Integer) defaultDesign.get("order_price_up_icon_color"));
		cpv.setOnSelectedColorListener(new DesignOrderSettingCallback(this, 10));

		cpv = findViewById(R.id.cpv_price_down_icon_color);
		cpv.setSelectedColor(design.getOrderPriceDownIconColor());
		cpv.setTitle("値下がり色");
		cpv.setDefaultColor((Integer) defaultDesign.get("order_price_down_icon_color"));
		// The price-down icon picker takes number 1, so the numbers do not follow the order of the
		// pickers on screen.
		cpv.setOnSelectedColorListener(new DesignOrderSettingCallback(this, 1));
	}
	/**
	 * Static entry point: its parameter named design is a layout, not the RDesign field, and the
	 * call goes to that layout's private updater.
	 */
	public static void applyBuyButtonTextColor(DesignOrderSettingContentLayout design, int value) {
		design.updateBuyButtonTextColor(value);
	}

	private void updateBuyButtonTextColor(int value) {
		design.setOrderBuyButtonTextColor(value);
	}

	public static void applyPriceDownTextColor(DesignOrderSettingContentLayout design, int value) {
		design.updatePriceDownTextColor(value);
	}

	public static void applyPriceUpIconColor(DesignOrderSettingContentLayout design, int value) {
		design.updatePriceUpIconColor(value);
	}

	private void updatePriceDownTextColor(int value) {
		design.setOrderPriceDownTextColor(value);
	}

	public static void applyPriceDownIconColor(DesignOrderSettingContentLayout design, int value) {
		design.updatePriceDownIconColor(value);
	}

	private void updatePriceUpIconColor(int value) {
		design.setOrderPriceUpIconColor(value);
	}

	public static void applyAnimationType(DesignOrderSettingContentLayout design, ChooserOption option) {
		design.updateAnimationType(option);
	}

	private void updatePriceDownIconColor(int value) {
		design.setOrderPriceDownIconColor(value);
	}

	private void updateAnimationType(ChooserOption option) {
		// Converts the chosen option's value with AnimationType.fromCode; with the options defined
		// above, that value is 1 or 2.
		design.setOrderAnimationType(AnimationType.fromCode(option.value));
	}

	public static void applyBuyButtonBackgroundColor(DesignOrderSettingContentLayout design, int value) {
		design.updateBuyButtonBackgroundColor(value);
	}

	private void updateBuyButtonBackgroundColor(int value) {
		design.setOrderBuyButtonBackgroundColor(value);
	}

	public static void applySellButtonBackgroundColor(DesignOrderSettingContentLayout design, int value) {
		design.updateSellButtonBackgroundColor(value);
	}

	private void updateSellButtonBackgroundColor(int value) {
		design.setOrderSellButtonBackgroundColor(value);
	}

	public static void applySellButtonTextColor(DesignOrderSettingContentLayout design, int value) {
		design.updateSellButtonTextColor(value);
	}

	private void updateSellButtonTextColor(int value) {
		design.setOrderSellButtonTextColor(value);
	}

	public static void applyPriceUpBackgroundColor(DesignOrderSettingContentLayout design, int value) {
		design.updatePriceUpBackgroundColor(value);
	}

	private void updatePriceUpBackgroundColor(int value) {
		design.setOrderPriceUpBackgroundColor(value);
	}

	public static void applyPriceUpTextColor(DesignOrderSettingContentLayout design, int value) {
		design.updatePriceUpTextColor(value);
	}

	private void updatePriceUpTextColor(int value) {
		design.setOrderPriceUpTextColor(value);
	}

	public static void applyPriceDownBackgroundColor(DesignOrderSettingContentLayout design, int value) {
		design.updatePriceDownBackgroundColor(value);
	}

	private void updatePriceDownBackgroundColor(int value) {
		design.setOrderPriceDownBackgroundColor(value);
	}

	public static void dispatchResetClick(DesignOrderSettingContentLayout design, View view) {
		design.handleResetClick(view);
	}

	/**
	 * Shows the confirm dialog and then closes the menu at once, without waiting for the answer;
	 * only the confirm action changes anything.
	 */
	private void handleResetClick(View view) {
		getMainActivity().getHelper().showResetDialog(new ConfirmDialogListener() {
			@Override
			public void onConfirmAction() {
				design.resetForOrder();
				// reflectDesign follows so the chooser and pickers are filled again from design
				// after the reset.
				reflectDesign();
			}

			@Override
			public void onCancelAction() {
			}
		});
		if(popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	public static void showPopupMenu(DesignOrderSettingContentLayout design, ImageView imageView, View view) {
		design.handlePopupMenuClick(imageView, view);
	}

	private void handlePopupMenuClick(ImageView v, View view) {
		// Shows the menu as a drop-down anchored just below the icon v.
		popupWindow.showAsDropDown(v);
	}
}
