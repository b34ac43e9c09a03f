/*
 * A horizontal shortcut bar that rebuilds its children from the shortcut names saved in the app
 * settings, matching each name to a menu item by activity name. Each button shows the bitmap that
 * the activity's ShortcutIconCache rendered for the current orientation, so that cache must be set
 * up before setup here runs. Tapping a button passes the item's screenId to the activity. setup is
 * called from outside and again on every configuration change, and each call first removes the
 * previous children.
 */
package jp.ralvovik.v2.menu;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

import jp.ralvovik.app.MainActivity;

/**
 * ショートカットペイン
 */
public class ShortcutPaneLayout extends LinearLayout {
	@SuppressWarnings("unused")
	private static final String TAG = "ShortcutPaneLayout";

	private static final float PADDING_LEFT_PORTRAIT = 0f;
	private static final float PADDING_RIGHT_PORTRAIT = 0f;
	private static final float PADDING_LEFT_LANDSCAPE = 0f;
	private static final float PADDING_RIGHT_LANDSCAPE = 5f;

	private MainActivity mainActivity;
	
	public ShortcutPaneLayout(Context context) {
		this(context, null);
	}
	
	public ShortcutPaneLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ShortcutPaneLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The cast means the context must be a MainActivity; any other Context throws
		// ClassCastException here.
		mainActivity = (MainActivity) context;
	}

	/**
	 * Both tap handlers do the same thing: they hand the item's screenId to the activity.
	 */
	public static void onPortraitShortcutTap(MainActivity mainActivity, MenuItemInfo menuItemInfo, View view) {
		mainActivity.changeScreenAtTapShortcut(menuItemInfo.getScreenId());
	}

	public static void onLandscapeShortcutTap(MainActivity mainActivity, MenuItemInfo menuItemInfo, View view) {
		mainActivity.changeScreenAtTapShortcut(menuItemInfo.getScreenId());
	}

	private ImageButton createImageButton(MenuItemInfo menuItemInfo) {
		ImageButton imageButton = new ImageButton(getContext());
		imageButton.setBackgroundColor(Color.TRANSPARENT);
		imageButton.setPadding(0, 0, 0, 0);
		String shortcutId = menuItemInfo.getShortcutId();
		// The bitmap is chosen by the orientation at the time the button is built; the cache
		// returns null for an id it never rendered, leaving the button without an image.
		imageButton.setImageBitmap(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT?
				mainActivity.shortcutIconCache.getPortraitIcon(shortcutId)
				: mainActivity.shortcutIconCache.getLandscapeIcon(shortcutId)
		);
		return imageButton;
	}

	/**
	 * The result follows the order of the saved names, not the menu order. Each name takes the
	 * first menu item whose activityName equals it; a name with no match is skipped, and a name
	 * saved twice yields the item twice.
	 */
	private List<MenuItemInfo> setupShortcutItems(MainActivity mainActivity) {
		List<MenuItemInfo> menuItemInfoList = new ArrayList<>();
		AppSettings appSettings = mainActivity.getFXManager().getAppSettings();
		MenuAdapter menuAdapter = new MenuAdapter(mainActivity);
		
		for (String shortcutName : appSettings.getShortcutNames()) {
			for (int i = 0; i < menuAdapter.getCount(); i++) {
				MenuItemInfo menuItemInfo = menuAdapter.getItemInfo(i);
				if (menuItemInfo.getActivityName().equals(shortcutName)) {
					menuItemInfoList.add(menuItemInfo);
					break;
				}
			}
		}
		return menuItemInfoList;
	}
	
	private int px2dp(float dp) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setup(mainActivity);
	}
	
	public void setup(MainActivity mainActivity) {
		// A width of 0 with weight 1 makes views added with these params share the free width
		// equally.
		LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.weight = 1f;
		List<MenuItemInfo> menuItemInfoList = setupShortcutItems(mainActivity);

		// Clearing first keeps repeated setup calls from stacking buttons.
		removeAllViews();
		// With no shortcuts saved, one invisible button built from the first menu item is still
		// added, so the bar keeps a view sized by that icon.
		if (menuItemInfoList.isEmpty()) {
			MenuAdapter menuAdapter = new MenuAdapter(mainActivity);
			ImageButton imageButton = createImageButton(menuAdapter.getItemInfo(0));
			imageButton.setVisibility(View.INVISIBLE);
			addView(imageButton);
			return;
		}
		// Orientations other than portrait and landscape leave the bar empty after the clear.
		switch (getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			for (MenuItemInfo menuItemInfo : menuItemInfoList) {
				ImageButton imageButton = createImageButton(menuItemInfo);
				imageButton.setOnClickListener(view -> onPortraitShortcutTap(mainActivity, menuItemInfo, view));
				addView(imageButton, params);
			}
			this.setPadding(px2dp(PADDING_LEFT_PORTRAIT), this.getPaddingTop(), px2dp(PADDING_RIGHT_PORTRAIT), this.getPaddingBottom());
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			// Each button keeps its own wrap-content width and is preceded by a weighted spacer,
			// with one more spacer after the loop, so three buttons get four equal gaps.
			for (MenuItemInfo menuItemInfo : menuItemInfoList) {
				TextView spaceView = new TextView(getContext());
				addView(spaceView, params);
				
				ImageButton imageButton = createImageButton(menuItemInfo);
				imageButton.setOnClickListener(view -> onLandscapeShortcutTap(mainActivity, menuItemInfo, view));
				addView(imageButton);
			}

			TextView spaceView = new TextView(getContext());
			addView(spaceView, params);
			this.setPadding(px2dp(PADDING_LEFT_LANDSCAPE), this.getPaddingTop(), px2dp(PADDING_RIGHT_LANDSCAPE), this.getPaddingBottom());
			break;
		}
	}
}
