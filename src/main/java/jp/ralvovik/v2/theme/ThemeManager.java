/*
 * Loads a theme's colours from a CSV asset, copies its density-specific images from the APK assets
 * into private app storage, and styles buttons, labels and popovers with those colours and images.
 * The constructor only resolves the theme id from themes/themes.plist and the storage directory.
 * initTheme must run before the colours or images are used: loadColorFile fills mColor, then
 * extractAssets copies the image files and sets the bitmap decode densities. Every formatter reads
 * colours through getColorFromKey, which falls back to mUnknownColor for keys that were never
 * loaded. Decoded bitmaps are shared through mImageCache, and popover shapes through
 * mDrawableCache.
 */
package jp.ralvovik.v2.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.order.common.OrderUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Each instance owns its theme id, colour table and caches, so styling is consistent only among
 * views formatted by the same initialised instance.
 */
@SuppressLint("DefaultLocale")
public class ThemeManager {

	private static final String TAG = ThemeManager.class.getSimpleName();

	private Context mContext;
	private String mThemeId;
	private File mThemeInternalDir = null;

	/**
	 * Built with 5 × 1024 × 1024 = 5,242,880 as its budget; it holds every bitmap decoded by
	 * getBitmapFromKey, getImageFromKey and putBitmapToCache under one shared key space.
	 */
	private ImageCache mImageCache = new ImageCache(1024*1024*5); // 5MB
	/**
	 * Built with 512 × 1024 = 524,288; only the three popover getters store ShapeDrawables here,
	 * which is why their casts back to ShapeDrawable hold.
	 */
	private DrawableCache mDrawableCache = new DrawableCache(1024*512); // 512kB
	/**
	 * The density fields are filled in by extractAssets, and only getImageFromKey decodes with
	 * these options; createBitmapFromKey decodes without them.
	 */
	private BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
	/**
	 * Keyed by the second CSV column; it stays empty until loadColorFile runs, so colours read
	 * earlier all resolve to mUnknownColor.
	 */
	private Map<String, Integer> mColor = new HashMap<String, Integer>();

	/**
	 * Returned by getColorFromKey for any key missing from mColor, including a null key.
	 */
	private final int mUnknownColor = Color.argb(255, 255, 48, 240);
	
	/**
	 * Passed to the single-argument setTextSize, which treats the value as sp.
	 */
	public static final float FONT_SIZE_SYSTEM = 14;

	// 設定ファイルのバージョンコード
	private static final String VERSION_CODE_PREF_FILE = "version_code_pref_file";
	/**
	 * Holds the app version code saved after the last complete asset extraction; extractAssets
	 * compares against it to skip copying.
	 */
	private static final String VERSION_CODE_PREF_KEY = "version_code_pref_key";

	public static final String THEME_DIR_NAME = "themes";

	// Font
	public static final String DEFAULT_TEXT_FONT = "";
	public static final String DEFAULT_NUMBER_FONT = "";

	/**
	 * 指定した要素のdrawableを設定する
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable drawable) {
		// View.setBackground exists only from API 16 (JELLY_BEAN), so older devices go through the
		// deprecated setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}

	}

	/**
	 * Popover系のフォーマッター
	 */
	public ShapeDrawable formatArrowLeftRightPopoverBackground(String colorTag,
			boolean isLeft) {
		int radius = 5;
		ShapeDrawable bgDrawable = new ShapeDrawable();

		float outerR[] = new float[8];
		Arrays.fill(outerR, radius);
		
		// The triangle is drawn in a 60×40 unit box that PathShape scales to the drawable's
		// bounds; with isLeft the points are (60,0), (60,40), (0,20), so the tip sits at the
		// middle of the left edge, otherwise at (60,20) on the right.
		int width = 60;
		int height = 40;
		Path path = new Path();
		if (isLeft) {
			path.moveTo(width, 0);
			path.lineTo(width, height);
			path.lineTo(0, height / 2);
			path.lineTo(width, 0);
		} else {
			path.moveTo(0, 0);
			path.lineTo(width, height / 2);
			path.lineTo(0, height);
			path.lineTo(0, 0);
		}

		PathShape shape = new PathShape(path, width, height);
		bgDrawable.setShape(shape);

		Paint paint = bgDrawable.getPaint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		// The colour is fixed when the drawable is built, so a key that is not loaded yet yields
		// mUnknownColor.
		paint.setColor(getColorFromKey(colorTag));
		return bgDrawable;
	}

	
	/**
	 * Popover系のフォーマッター
	 */
	public ShapeDrawable formatArrowUpDownPopoverBackground(String colorTag,
			boolean isDictionaly) {
		int radius = 5;
		ShapeDrawable bgDrawable = new ShapeDrawable();

		float outerR[] = new float[8];
		Arrays.fill(outerR, radius);

		// Here the box is 40 wide and 60 high; true puts the tip at (20,0) with the base along the
		// bottom edge, and false puts the tip at (20,60) with the base along the top.
		int height = 60;
		int width = 40;
		Path path = new Path();
		if (isDictionaly) {
			path.moveTo(0, height);
			path.lineTo(width / 2, 0);
			path.lineTo(width, height);
			path.lineTo(0, height);
		} else {
			path.moveTo(0, 0);
			path.lineTo(width / 2, height);
			path.lineTo(width, 0);
			path.lineTo(0, 0);
		}

		PathShape shape = new PathShape(path, width, height);
		bgDrawable.setShape(shape);

		Paint paint = bgDrawable.getPaint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(getColorFromKey(colorTag));
		return bgDrawable;
	}

	
	/**
	 * キャンセルボタンをフォーマット
	 * @param btn 対象ボタン
	 */
	public void formatCancelButtonDialog(Button btn){
		// A grey tint is combined with the theme's disabled execute colour; the meaning of the
		// first argument to makeButtonBackground is defined by OrderUtils.
		setBackground(btn,
				OrderUtils.makeButtonBackground(
						6,
						Color.GRAY,
						getColorFromKey("EXECUTE_BUTTON_DISABLED_COLOR")));
		btn.setTypeface(getTextTypeface(Typeface.BOLD));
		btn.setTextSize(18);
		btn.setPadding(2, 15, 2, 15);
		int[] colors = new int[] { getColorFromKey("BUTTON_TITLE_DISABLED_COLOR"),
				getColorFromKey("BUTTON_TITLE_COLOR") };
		// ColorStateList takes the first state set that matches, so the disabled entry must come
		// before the empty set, which matches every state.
		ColorStateList color = new ColorStateList(new int[][] {
				new int[] { -android.R.attr.state_enabled }, new int[] {} },
				colors);
		btn.setTextColor(color);
		int shadowColor = getColorFromKey("BUTTON_TITLE_SHADOW_COLOR");
		// The vertical shadow offset is worked out by OrderUtils from the shadow colour itself.
		btn.setShadowLayer(1f, 0, OrderUtils.getShadowOffset(shadowColor),
				shadowColor);
	}
	
	
	/**
	 * 開始ボタンをフォーマット
	 * @param btn 対象ボタン
	 */
	public void formatCreateBtn(Button btn) {
		// A null button is ignored rather than raising an exception.
		if (btn == null)
			return;
		CustomizeButton customForm = new CustomizeButton();
		StateListDrawable sld = null;
		sld = customForm.getStateListDrawableMoreDarkSelect(3,
				getColorFromKey("CREATEACCOUNT_BUTTON_TINT_COLOR"),
				getColorFromKey("BUTTON_DISABLED_COLOR"));
		setBackground(btn, sld);
		btn.setTextColor(getColorFromKey("CREATEACCOUNT_BUTTON_TITLE_COLOR"));
		btn.setPadding(10, 10, 10, 10);
		// setButtonHeight sets the padding again, to 5 dp left and right and 0 top and bottom, so
		// the 10 px padding above does not remain.
		setButtonHeight(btn);
	}

	/**
	 * デモアカウント作成画面の遷移文字列の色を変更
	 * @param text 対象テキスト
	 */
	public void formatCreateDemoAccount(TextView text) {
		if (text == null)
			return;
		text.setTypeface(getTextTypeface(Typeface.NORMAL));
		// A background colour of 0 is fully transparent, so only the text colours show.
		text.setBackgroundColor(0);
		// Pressed text takes the highlighted colour; every other state falls through to the empty
		// set and takes the title colour.
		ColorStateList color = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_pressed }, new int[] {} },
				new int[] { getColorFromKey("CREATEDEMOACCOUNT_HIGHLIGHTED_COLOR"),
						getColorFromKey("CREATEDEMOACCOUNT_TITLE_COLOR") });
		text.setTextColor(color);
	}

	
	/**
	 * 通貨ペア選択ボタンをフォーマット
	 * @param btn 対象ボタン
	 */
	@SuppressWarnings("deprecation")
	public void formatCurrencyPairSelectButton(Button btn) {
		btn.setTypeface(getTextTypeface(Typeface.BOLD));
		setBackground(btn,
				OrderUtils.makeButtonBackground(
						10,
						getColorFromKey("BUTTON_TINT_COLOR"),
						getColorFromKey("BUTTON_DISABLED_COLOR")));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		int[] colors = new int[] { getColorFromKey("BUTTON_TITLE_DISABLED_COLOR"),
				getColorFromKey("BUTTON_TITLE_COLOR") };
		ColorStateList color = new ColorStateList(new int[][] {
				new int[] { -android.R.attr.state_enabled }, new int[] {} },
				colors);
		btn.setTextColor(color);
		int shadowColor = getColorFromKey("BUTTON_TITLE_SHADOW_COLOR");
		btn.setShadowLayer(1f, 0, OrderUtils.getShadowOffset(shadowColor),
				shadowColor);
		setButtonHeight(btn);
	}

	
	/**
	 * フッターボタン無効時をフォーマット
	 * @param btn 対象ボタン
	 * @param themeType テーマタイプ
	 */
	public void formatDisableBottomBarBtn(Button btn, int themeType) {
		if (btn == null)
			return;
		CustomizeButton customForm = new CustomizeButton();
		// The disabled colour's RGB is kept with alpha 10 of 255, which leaves the layer almost
		// transparent; the key is looked up once for each channel.
		Drawable drawable = customForm.getLayerDrawable(themeType, Color.argb(
				10, Color.red(getColorFromKey("BUTTON_DISABLED_COLOR")),
				 Color.green(getColorFromKey("BUTTON_DISABLED_COLOR")),
				 Color.blue(getColorFromKey("BUTTON_DISABLED_COLOR"))), Color.DKGRAY);
		setBackground(btn, drawable);
		// The buy title's RGB is reused at alpha 70 of 255 so the text reads as dimmed.
		btn.setTextColor(Color.argb(70,
				 Color.red(getColorFromKey("BUY_BUTTON_TITLE_COLOR")),
				 Color.green(getColorFromKey("BUY_BUTTON_TITLE_COLOR")),
				 Color.blue(getColorFromKey("BUY_BUTTON_TITLE_COLOR"))));
		// Bottom-bar buttons are 32 dp high, instead of the 36 dp default.
		setButtonHeight(btn, 32);
	}
	
	
	/**
	 * エラー表示ボタンを作成
	 */
	public void formatErrorBtn(Button btn) {
		if (btn == null)
			return;
		CustomizeButton customForm = new CustomizeButton();
		StateListDrawable sld = null;
		sld = customForm.getStateListDrawableMoreDarkSelect(3, -1, -1);
		setBackground(btn, sld);
		btn.setTextColor(getColorFromKey("LOGIN_BUTTON_TITLE_COLOR"));
		setButtonHeight(btn);
	}

	
	/**
	 * ログインボタンをフォーマット
	 * @param btn 対象ボタン
	 */
	public void formatLoginBtn(Button btn, boolean enable) {
		if (btn == null)
			return;
		CustomizeButton customForm = new CustomizeButton();
		// A disabled button gets a flat layered drawable in the disabled colour and no pressed
		// state; an enabled one gets a state list built from the tint colour.
		if (enable == false) {
			Drawable drawable = customForm.getLayerDrawable(3,
					getColorFromKey("LOGIN_BUTTON_DISABLED_COLOR"), getColorFromKey("LOGIN_BUTTON_DISABLED_COLOR"));
			setBackground(btn, drawable);
		} else {
			StateListDrawable sld = customForm
					.getStateListDrawableMoreDarkSelect(3,
							getColorFromKey("LOGIN_BUTTON_TINT_COLOR"),
							getColorFromKey("LOGIN_BUTTON_TINT_COLOR"));
			setBackground(btn, sld);
		}
		btn.setTextColor(getColorFromKey("LOGIN_BUTTON_TITLE_COLOR"));
		setButtonHeight(btn);
	}

	
	/**
	 * 発注ボタンをフォーマット
	 * @param btn 対象ボタン
	 */
	public void formatOrderExecutionButton(Button btn) {
		setBackground(btn,
				OrderUtils.makeButtonBackground(
						6,
						getColorFromKey("EXECUTE_BUTTON_TINT_COLOR"),
								getColorFromKey("EXECUTE_BUTTON_DISABLED_COLOR")));
		btn.setTypeface(getTextTypeface(Typeface.BOLD));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		int[] colors = new int[] {
				getColorFromKey("BUTTON_TITLE_DISABLED_COLOR"),
				getColorFromKey("EXECUTE_BUTTON_TITLE_COLOR") };
		ColorStateList color = new ColorStateList(new int[][] {
				new int[] { -android.R.attr.state_enabled }, new int[] {} },
				colors);
		btn.setTextColor(color);
		int shadowColor = getColorFromKey("EXECUTE_BUTTON_TITLE_SHADOW_COLOR");
		btn.setShadowLayer(1f, 0, OrderUtils.getShadowOffset(shadowColor),
				shadowColor);
		setButtonHeight(btn);
	}

	
	/**
	 * 背景用のDrawableを作成する.
	 * 
	 * 角の丸い矩形です.
	 * 
	 */
	public ShapeDrawable formatOrderRectBackground() {
		// Delegates the rounded-rectangle shape to OrderUtils and supplies only the theme's rect
		// background colour.
		return OrderUtils
				.makeBackgroundDrawable(getColorFromKey("RECT_BACKGROUND_COLOR"));
	}

	
	/**
	 * Popover系のフォーマッター
	 */
	public ShapeDrawable formatPopoverBackground(String colorTag) {
		int radius = 5;
		ShapeDrawable bgDrawable = new ShapeDrawable();

		float outerR[] = new float[8];
		Arrays.fill(outerR, radius);
		// RoundRectShape reads the eight values as x/y radius pairs for the four corners; null
		// inset and inner radii give a solid rectangle with no hole.
		bgDrawable.setShape(new RoundRectShape(outerR, null, null));
		// The padding of 7 on each side becomes the inset for the content of any view that uses
		// this background.
		bgDrawable.setPadding(7, 7, 7, 7);

		Paint paint = bgDrawable.getPaint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(getColorFromKey(colorTag));
		return bgDrawable;
	}

	
	/**
	 * Popoverボタン用フォーマット
	 * @param popoverButton 対象ボタン
	 */
	public void formatPopoverSmallButton(Button popoverButton) {
		popoverButton.setTextColor(getColorFromKey("POPOVER_BUTTON_TITLE_COLOR"));
		setBackground(popoverButton,
				OrderUtils.makeButtonBackground(
						10,
						getColorFromKey("POPOVER_BUTTON_TINT_COLOR")));
		popoverButton.setTypeface(getTextTypeface(Typeface.BOLD));
		popoverButton.setPadding(2, 2, 2, 2);
		popoverButton.setTextSize(FONT_SIZE_SYSTEM);
	}

	
	/**
	 * 赤色ボタンモーダルをフォーマット
	 * @param btn 対象ボタン
	 */
	public void formatRedButtonDialog(Button btn) {
		btn.setTypeface(getTextTypeface(Typeface.BOLD));
		setBackground(btn,
				OrderUtils.makeButtonBackground(
						10,
						Color.RED,
						getColorFromKey("BUTTON_DISABLED_COLOR")));
		btn.setTextSize(18);
		btn.setPadding(2, 15, 2, 15);
		int[] colors = new int[] { getColorFromKey("BUTTON_TITLE_DISABLED_COLOR"),
				getColorFromKey("BUTTON_TITLE_COLOR") };
		ColorStateList color = new ColorStateList(new int[][] {
				new int[] { -android.R.attr.state_enabled }, new int[] {} },
				colors);
		btn.setTextColor(color);
		int shadowColor = getColorFromKey("BUTTON_TITLE_SHADOW_COLOR");
		btn.setShadowLayer(1f, 0, OrderUtils.getShadowOffset(shadowColor),
				shadowColor);
	}

	
	/**
	 * Sell/Buyラベルのフォーマッター
	 */
	public ShapeDrawable formatSellBuyLabelBackground(String colorTag) {
		// Labels use a tighter 4-unit corner radius than the 5 used for popovers, with the same
		// 7-unit padding.
		int radius = 4;
		ShapeDrawable bgDrawable = new ShapeDrawable();

		float outerR[] = new float[8];

		Arrays.fill(outerR, radius);
		bgDrawable.setShape(new RoundRectShape(outerR, null, null));
		bgDrawable.setPadding(7, 7, 7, 7);

		Paint paint = bgDrawable.getPaint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(getColorFromKey(colorTag));
		return bgDrawable;
	}

	
	/**
	 * イメージのフォーマッター
	 */
	public ShapeDrawable getPopoverArrowLeftRightBg(boolean flipped) {
		// The boolean is part of the key, for example "key_popover_arrow_left_right_true", so the
		// two directions are cached apart and repeat calls get the same instance while it stays
		// cached.
		String key = "key_popover_arrow_left_right_" + flipped;
		Drawable bg = mDrawableCache.get(key);
		if (bg == null) {
			// Built once with whatever colours are loaded at that moment; when this runs before
			// initTheme, the cached shape keeps the fallback colour.
			bg = formatArrowLeftRightPopoverBackground("POPOVER_BASE_COLOR", flipped);
			if (bg != null) {
				mDrawableCache.put(key, bg);
			}
		}
		return (ShapeDrawable) bg;
	}

	
	/**
	 * イメージのフォーマッター
	 */
	public ShapeDrawable getPopoverArrowUpDownBg(boolean flipped) {
		// Same caching as the left/right arrow, but under its own key prefix so up and down shapes
		// never collide with the sideways ones.
		String key = "key_popover_arrow_up_" + flipped;
		Drawable bg = mDrawableCache.get(key);
		if (bg == null) {
			bg = formatArrowUpDownPopoverBackground(
					"POPOVER_BASE_COLOR", flipped);
			if (bg != null) {
				mDrawableCache.put(key, bg);
			}
		}
		return (ShapeDrawable) bg;
	}

	
	/**
	 * 購入ボタン用のDrawableを取得
	 */
	public StateListDrawable[] setupPopoverButtonBg(int DrawLength) {
		// Tinted with the theme's button colour over dark grey; how DrawLength shapes the array is
		// defined by CustomizeButton.
		CustomizeButton customForm = new CustomizeButton();
		return customForm.getStateListDrawableArr(3,
				getColorFromKey("BUTTON_TINT_COLOR"), Color.DKGRAY,
				DrawLength);
	}

	public int setupPopoverButtonTextColor() {
		return getColorFromKey("BUTTON_TITLE_COLOR");
	}

	
	public StateListDrawable getItemBgSlideMenu() {
		CustomizeButton customForm = new CustomizeButton();
		// Uses a fixed RGB colour, so this background does not change with the theme.
		return customForm.getStateListDrawableSlideMenuItem(Color.argb(255,
				46, 51, 71));
	}

	/**
	 * Popover系のイメージ取得
	 */
	public ShapeDrawable getPopoverBg() {
		String key = "key_popover_bg";
		Drawable bg = mDrawableCache.get(key);
		if (bg == null) {
			// Built and cached on first use, with the colour fixed at that time, like the arrow
			// backgrounds.
			bg = formatPopoverBackground("POPOVER_BASE_COLOR");
			if (bg != null) {
				mDrawableCache.put(key, bg);
			}
		}
		return (ShapeDrawable) bg;
	}

	
	/**
	 * Popover系のタイトル色取得
	 */
	public int getPopoverTitleColor() {
		return getColorFromKey("POPOVER_TITLE_COLOR");
	}
	
	
	/**
	 * イメージ設定
	 * @param btn 対象ボタン
	 */
	public void setBgTable(View btn) {
		if (btn == null)
			return;
		CustomizeButton customForm = new CustomizeButton();
		Drawable drawable = customForm.getDrawableHaveBorder(
				3, getColorFromKey("MENU_BACKGROUND_COLOR"), 0);
		btn.setPadding(5, 5, 5, 5);
		btn.setBackground(drawable);
	}

	
	/**
	 * テキストを設定する
	 * @param text 対象テキスト
	 */
	public void setupBuyLabel(TextView text) {
		// The label background and the text colour come from the buy keys; setupSellLabel below
		// mirrors this with the sell keys.
		setBackground(text, formatSellBuyLabelBackground("BUY_BUTTON_TINT_COLOR"));
		text.setTextColor(getColorFromKey("BUY_BUTTON_TITLE_COLOR"));
	}

	public void setupSellLabel(TextView text) {
		setBackground(text, formatSellBuyLabelBackground("SELL_BUTTON_TINT_COLOR"));
		text.setTextColor(getColorFromKey("SELL_BUTTON_TITLE_COLOR"));
	}
	
	
	public int getColorFromKey(String key) {
		// containsKey comes first because unboxing the result of a failed get would throw
		// NullPointerException.
		if(mColor.containsKey(key))
			return mColor.get(key);
		else
			return mUnknownColor;
	}
	
	/**
	 * 初期化
	 */
	public ThemeManager(Context context) {
		mContext = context;
		
		// Only the theme id is read here; colours and images stay unavailable until initTheme is
		// called.
		mThemeId = getThemeIdFromSetting();
		// getDir creates the private directory when it is missing and returns it; every image
		// lookup reads PNG files from it.
		mThemeInternalDir  = mContext.getDir(THEME_DIR_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the text of the first string element in themes/themes.plist, or null when none is
	 * found or reading fails.
	 */
	private String getThemeIdFromSetting() {
		String themeId = null;
		InputStream ins = null;
		try {
			ins = mContext.getAssets().open("themes/themes.plist");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(ins, "UTF-8");
			boolean flg = true;

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Once flg is cleared, later string elements are ignored, but the loop still
				// parses to END_DOCUMENT.
				if (flg == true) {
					switch (eventType) {
						case XmlPullParser.START_TAG:
							String tag = parser.getName();
							if (tag.equals("string")) {
								// Advances to the element's content; an empty string element gives
								// END_TAG instead of TEXT, so the search goes on to the next
								// string element.
								parser.next();
								int eventType2 = parser.getEventType();
								if (eventType2 == XmlPullParser.TEXT) {
									themeId = parser.getText();
									flg = false;
									break;
								}
							}
							break;
					}
				}
				eventType = parser.next();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			// Closing errors are ignored, so a failed close never hides the value already read.
			if (ins != null) try { ins.close(); } catch (IOException e) {}
		}
		
		return themeId;
	}

	/**
	 * キャッシュ済みのBitmapを解放し、渡されたBitmapのコピーを格納する
	 */
	public void putBitmapToCache(String key, Bitmap bmp) {
		
		// The stored bitmap is recycled before it is replaced, so a bitmap obtained earlier
		// through getBitmapFromCache for this key must not be drawn afterwards.
		Bitmap oldBmp = mImageCache.get(key);
		if (oldBmp != null && oldBmp.isRecycled() == false) {
			mImageCache.remove(key);
			oldBmp.recycle();
		}
		// A mutable copy is stored, so the caller keeps sole ownership of the bitmap it passed in.
		mImageCache.put(key, bmp.copy(bmp.getConfig(), true));
	}

	
	private void setButtonHeight(Button btn){
		// The default button height is 36 dp.
		setButtonHeight(btn, 36);
	}
	
	private void setButtonHeight(Button btn, int px){
		// Converts dp to pixels and truncates: 36 at density 1.5 gives 54 px, and at density 2.0
		// gives 72 px.
		int height = (int) (px * mContext.getResources().getDisplayMetrics().density);
		ViewGroup.LayoutParams lp = btn.getLayoutParams();

		// Existing layout params are changed in place; a button without params gets new ones that
		// match the parent's width.
		if(lp != null){
			lp.height = height;
		}else{
			btn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}

		// Replaces all of the button's padding with 5 dp at the sides and none at the top and
		// bottom.
		int pad = (int) (5 * mContext.getResources().getDisplayMetrics().density);
		btn.setPadding(pad, 0, pad, 0);
	}
	
	
	/**
	 * 購入ボタンのイメージ設定
	 */
	@SuppressWarnings("deprecation")
	public void formatBottomBarBtn(Button btn, int DrawLength, int BtnType) {
		// Uses white as the colour passed to the background drawables.
		formatBottomBarBtn(btn, DrawLength, BtnType, Color.WHITE);
	}

	@SuppressWarnings("deprecation")
	public void formatBottomBarBtn(Button btn, int DrawLength, int BtnType, int textColor) {
		if (btn == null)
			return;
		CustomizeButton customForm = new CustomizeButton();
		StateListDrawable sld = null;
		Drawable nomalD = null;

		// BtnType 1 gives a state-list background, 0 and 2 give layered backgrounds that differ in
		// their first colour, and any other value clears the background.
		if (BtnType == 1) {
			// select in bottom bar
			sld = customForm.getStateListDrawable(DrawLength, textColor,
					Color.BLACK, Color.DKGRAY,  Color.DKGRAY);
			setBackground(btn, sld);
		} else if (BtnType == 0) {
			// no select in bottom bar
			nomalD = customForm.getLayerDrawable(DrawLength,
					textColor, Color.DKGRAY);
			btn.setBackgroundDrawable(nomalD);
		} else if (BtnType == 2) {
			nomalD = customForm.getLayerDrawable(DrawLength, Color.BLACK,
					Color.DKGRAY);
			btn.setBackgroundDrawable(nomalD);
		} else {
			setBackground(btn, null);
		}
		// textColor reaches only the background drawables; the title colour always comes from
		// BUY_BUTTON_TITLE_COLOR.
		btn.setTextColor(getColorFromKey("BUY_BUTTON_TITLE_COLOR"));
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setButtonHeight(btn, 32);
	}

	
	/**
	 * 数字専用ラベル用フォーマッター
	 */
	public void formatNumberLabel(TextView text) {
		// Uses the theme's base text colour; the overload below accepts any colour.
		formatNumberLabel(text, getColorFromKey("BASE_TEXT_COLOR"));
	}

	public void formatNumberLabel(TextView text, int color) {
		text.setTypeface(getTextTypeface(Typeface.NORMAL));
		// Background colour 0 is transparent.
		text.setBackgroundColor(0);
		text.setTextColor(color);
	}

	/**
	 * ラベル用フォーマッター
	 */
	public void formatTextLabel(TextView text) {
		formatTextLabel(text, getColorFromKey("BASE_TEXT_COLOR"));
	}

	public void formatTextLabel(TextView text, int color) {
		text.setTypeface(getTextTypeface(Typeface.NORMAL));
		text.setBackgroundColor(0);
		text.setTextColor(color);
	}

	public Typeface getTextTypeface(int typefaceStyle) {
		// Typeface.create looks up a family name and applies the requested style, for example
		// Typeface.BOLD.
		return Typeface.create(DEFAULT_TEXT_FONT, typefaceStyle);
	}

	public String getThemeId() {
		return mThemeId;
	}


	/**
	 * Reads only the cache; returns null when nothing is stored, with no disk read and no
	 * fallback.
	 */
	public Bitmap getBitmapFromCache(String assetFileName) {
		return mImageCache.get(assetFileName);
	}
	
	/**
	 * Looks in the cache first, then decodes <key>.png from the theme directory, then falls back
	 * to the bundled background resource.
	 */
	public Bitmap getBitmapFromKey(String assetFileName) {

		Bitmap bmp = mImageCache.get(assetFileName);
		if (bmp == null) {
			bmp = createBitmapFromKey(assetFileName);
			if (bmp != null) mImageCache.put(assetFileName, bmp);
		}
		
		if (bmp == null) {
			// This fallback bitmap is not cached, so it is decoded again on each call that reaches
			// it.
			bmp = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.background);
		}
		
		return bmp;
	}

	@SuppressLint("DefaultLocale")
	public Bitmap getLargeFlagImageByCurrency(String currency) {
		// Lowercased independently of the device locale, e.g. "USD" gives "flag_l_usd".
		return getBitmapFromKey("flag_l_" + currency.toLowerCase(Locale.ROOT));
	}

	public Bitmap getSmallFlagImageByCurrency(String currency) {
		// Same as the large flag with the "flag_s_" prefix, so "JPY" gives "flag_s_jpy".
		return getBitmapFromKey("flag_s_" + currency.toLowerCase(Locale.ROOT));
	}

	private Bitmap createBitmapFromKey(String assetFileName) {
		// The key gets the ".png" suffix, so "flag_s_usd" is read from flag_s_usd.png in the theme
		// directory.
		assetFileName = assetFileName + ".png";
		
		File file = new File(mThemeInternalDir, assetFileName);
		return BitmapFactory.decodeFile(file.getPath());
	}

	public Drawable getImageFromKey(String assetFileName) {

        // Shares cache keys with getBitmapFromKey, so whichever method decodes a key first decides
        // whether the cached bitmap was density-scaled.
        Bitmap bitmap = mImageCache.get(assetFileName);
        if (bitmap == null) {

            File file = new File(mThemeInternalDir, assetFileName + ".png");
            // With inDensity 320 and inTargetDensity 480, a 100 px wide image decodes at 150 px
            // wide.
            bitmap = BitmapFactory.decodeFile(file.getPath(), mBitmapOptions);
            if (bitmap != null) mImageCache.put(assetFileName, bitmap);
        }

        Drawable result = null;
        if (bitmap != null) {
            // Each call wraps the shared cached bitmap in a new BitmapDrawable.
            result = new BitmapDrawable(mContext.getResources(), bitmap);
        }
        if (result == null) {
            // Context.getDrawable is an API 21 method.
            result = mContext.getDrawable(R.drawable.background);
        }

        return result;
	}

	/**
	 *  copy asset file to internal storage
	 * @param srcPath
	 * @param targetPath
	 * @param isResizeImage if true, resize image
	 * @return true on success
	 */
	private boolean copyFile(String srcPath, String targetPath, boolean isResizeImage) {
        InputStream is = null;
        OutputStream os = null;
        OutputStream bos = null;
        try {
            is = mContext.getAssets().open(srcPath);
            os = new FileOutputStream(targetPath);
			// Only PNG targets are resized; every other file is copied byte for byte.
			if (isResizeImage && targetPath.endsWith(".png")) {
				Bitmap b = BitmapFactory.decodeStream(is);
				float scale = 0.5f;
				// The size is halved and rounded: 200×150 gives 100×75, and a width of 101 gives
				// 51.
				int scaledWidth = Math.round(b.getWidth() * scale);
				int scaledHeight = Math.round(b.getHeight() * scale);
				Bitmap resizedBitmap = Bitmap.createScaledBitmap(b, scaledWidth, scaledHeight, true);
				// The quality argument has no effect for PNG, which is lossless.
				resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				b.recycle();
				resizedBitmap.recycle();
			} else {
				bos = new BufferedOutputStream(os);
				int length;
				// Copies in 128 KB chunks; read returns -1 at the end of the stream, which ends
				// the loop.
				byte[] buf = new byte[1024*128];
				while ((length = is.read(buf)) >= 0) {
					bos.write(buf, 0, length);
				}
				bos.flush();
			}
        } catch (IOException e) {
        	Log.e(TAG, "extract failed." ,e);
        	return false;
        } finally {
            // Closing bos also closes os; closing os again afterwards does nothing.
            if (bos != null) try { bos.close(); } catch (IOException e) {}
            if (os != null) try { os.close(); } catch (IOException e) {}
            if (is != null) try { is.close(); } catch (IOException e) {}
        }

        return true;
	}

	/**
	 *  拡張領域を削除する
	 */
	private boolean deleteThemesDir(File path)  {

		// ディレクトリの場合は再帰的に削除
		boolean result = true;

		// A null or missing path counts as success; deletion is depth-first, and the directory
		// itself is deleted only after all its contents are gone.
		if (null != path && path.exists()) {
			File[] files = path.listFiles();
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f.isDirectory()) {
					// After the first failed deletion, result stays false and the remaining
					// entries are skipped.
					if (result) {
						result = deleteThemesDir(f);
					}
				} else {
					if (result) {
						result = f.delete();
					}
				}
			}
			if (result) {
				result = path.delete();
			}
		}

		return result;
	}

	private int getCurrentVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "Get version code Exception: " + e.getMessage(), e);
			// When the package lookup fails, the version is treated as 1.
			return 1;
		}
	}

	/**
	 *  themesフォルダ以下のファイルを内部ストレージに解凍
	 *  VersionCodeが変更された場合は、一旦フォルダごと削除して再作成する
	 */
	private boolean extractAssets() {
		// バージョンコードをチェック
		SharedPreferences pref = mContext.getSharedPreferences(VERSION_CODE_PREF_FILE, Context.MODE_PRIVATE);
		int currentVersionCode = getCurrentVersionCode();
		// Defaults to 0 when nothing has been stored yet, so a first run with a positive version
		// code does the extraction.
		int code = pref.getInt(VERSION_CODE_PREF_KEY, 0);

		// extract themes
		boolean result = true;

		AssetManager assetManager = mContext.getAssets();

		// dpi = 120(ldpi), 160(mdpi), 240(hdpi), 320(xhdpi), 480(xxhdpi)
		int dpi = mContext.getResources().getDisplayMetrics().densityDpi;
		// The densities are set before the version check, so getImageFromKey scales correctly even
		// on runs that skip copying.
		mBitmapOptions.inTargetDensity = dpi;
		mBitmapOptions.inScreenDensity = dpi;

		String dirName; // THEME_DIR_NAME/[themeId]-dpi directory.
		String[] files;
		boolean isResizeImage;

		// Low densities take the larger assets and halve them: at dpi 160 the xhdpi files are
		// halved, and inDensity 160 makes decoding on a 120 dpi screen scale them by 0.75.
		if (dpi <= 160) {
			dirName = mThemeId + "-xhdpi";
			isResizeImage = true;
			mBitmapOptions.inDensity = 160;
		} else if (dpi <= 240){

			//First extract xxhdpi resource.
			dirName = mThemeId + "-xxhdpi";
			isResizeImage = true;
			mBitmapOptions.inDensity = 240;
		} else {

			isResizeImage = false;
			// Above 240 dpi the files are copied unscaled, and inDensity matches their bucket:
			// 320, 480 or 640.
			if (dpi <= 320) {
				//First extract xhdpi resource.
				dirName = mThemeId + "-xhdpi";
				mBitmapOptions.inDensity = 320;
			} else if (dpi <= 480) {
				dirName = mThemeId + "-xxhdpi";
				mBitmapOptions.inDensity = 480;
			}
			else {
				dirName = mThemeId + "-xxxhdpi";
				mBitmapOptions.inDensity = 640;
			}
		}
		// For example, theme id "t" at dpi 240 gives the asset directory "themes/t-xxhdpi".
		dirName = THEME_DIR_NAME + "/" + dirName;

		// The version stored after the last complete extraction matches, so the files already in
		// storage are reused.
		if (code == currentVersionCode) {
			Log.w(TAG, "VersionCode was updated, so need to update theme resource again");

			// mBitmapOptions is already set above, so getImageFromKey still decodes with
			// density scaling.
			return true;
		}

		// 初期処理
		File theme = mContext.getDir(THEME_DIR_NAME, Context.MODE_PRIVATE);
		// The whole theme directory is cleared before copying; when deletion fails, the method
		// returns true and copies nothing.
		if (theme.exists() && !deleteThemesDir(theme)) {
			// 再帰的に削除できなかった場合
			Log.w(TAG, "Theme resouces are exist in internal memory, so don't unzip again");
			return true;
		}
		// themes配下のdirectoryを再作成
		theme.mkdirs();

		try {
			// Lists the entries directly under the chosen density directory; each one is copied to
			// the top level of the theme directory.
			files = assetManager.list(dirName);
		} catch (IOException e) {
			Log.e(TAG, "", e);
			return false;
		}

		// The cast needs mContext to be a MainActivity that has the splash progress views in its
		// layout.
		MainActivity activity = (MainActivity)mContext;
		final ProgressBar prog = (ProgressBar) activity.findViewById(R.id.progress_splash);
		// スプラッシュの進捗バーを表示する
		activity.runOnUiThread(() -> {
			prog.setMax(files.length);
			activity.findViewById(R.id.progress_container_splash).setVisibility(View.VISIBLE);
		});

		for (int i = 0; i < files.length; i++) {
			String srcPath = dirName + "/" + files[i];
			File saveFile = new File(theme, files[i]);
			// Each copied file moves the progress bar forward by one, up to files.length.
			if (copyFile(srcPath, saveFile.getAbsolutePath(), isResizeImage)) {
				final ProgressBar prog2 = prog;
				activity.runOnUiThread(() -> prog2.setProgress(prog2.getProgress() + 1));
			} else {
				// On the first failure the partial directory is deleted and the loop stops; the
				// version is then not saved, so the next run copies again.
				deleteThemesDir(theme);
				result = false;
				break;
			}

		}

		if (result) {
			// バージョンコードを更新
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(VERSION_CODE_PREF_KEY, currentVersionCode);
			// commit writes the preference synchronously before the method returns.
			editor.commit();
		}

		return result;
	}

	/**
	 *  load theme color
	 */
	private boolean loadColorFile() {
		String line = null;

		InputStream ins = null;
		try {
			// Reads themes/<themeId>.csv from the APK assets.
			ins = mContext.getAssets().open(THEME_DIR_NAME + "/" + mThemeId + ".csv");
			InputStreamReader inputStreamReader = new InputStreamReader(ins, Charset.forName("UTF-8"));
			BufferedReader bufferReader = new BufferedReader(inputStreamReader);
			// The first line is read and discarded as a header; the do-while then reads each
			// remaining line.
			line = bufferReader.readLine();
			do
			{
			   line = bufferReader.readLine();
			   if(line != null && !line.trim().equals("")){

				   String[] tmps = line.split(",");
				   // A row needs at least six fields and a first field other than "#"; field 1 is
				   // the key, fields 2–4 are hex RGB and field 5 is an alpha fraction.
				   if(tmps!= null && tmps.length >= 6 && !"#".equals(tmps[0]))
				   {
					   int color = 0;

					   try
					   {
						   // For example, "x,BASE_TEXT_COLOR,FF,80,00,0.5" gives alpha 127 (255 ×
						   // 0.5 truncated), red 255, green 128 and blue 0.
						   int a = (int) (255 * Float.parseFloat(tmps[5]));
						   int r = Integer.parseInt(tmps[2], 16);
						   int g = Integer.parseInt(tmps[3], 16);
						   int b = Integer.parseInt(tmps[4], 16);
						   color = Color.argb(a, r, g, b);
					   }
					   catch (NumberFormatException e)
					   {
						   // A row whose numbers fail to parse still defines its key, as opaque
						   // black.
						   color = Color.BLACK;
					   }
					   // When a key appears twice, the later row overwrites the earlier one.
					   mColor.put(tmps[1], color);
					}
			   }
			}
			while(line != null);
		} catch (IOException e) {
			Log.e(TAG, "Color file is invalid format at the line=" + line, e);
			return false;
		}catch (Exception e) {
			// Any other failure also returns false, but colours stored from earlier rows stay in
			// mColor.
			Log.e(TAG, "Color file is invalid format at the line=" + line, e);
			return false;
		}finally {
			try {
				if(ins != null) ins.close();
			} catch (IOException e) {
				// 無視
			}
		}
		return true;
	}

	public boolean initTheme() {

	    // Colours are loaded before the images; when loading them fails, no extraction is
	    // attempted.
	    if (!loadColorFile()) {
            return false;
        }
	    // Copying may take time and touches the splash progress views through the activity.
	    if (!extractAssets()) {
	        return false;
        }
        return true;
    }

}
