/*
 * Holds the data for one menu entry: label, an int header label, screen id, activity name, an
 * optional Uri and a login flag, plus shortcut-bar data set later through setters.
 * ShortcutIconCache keys its rendered bitmaps by shortcutId and draws shortcutLabel, falling back
 * to label when that is null. ShortcutPaneLayout matches activityName against the saved shortcut
 * names and passes screenId to the activity when a shortcut is tapped.
 */
package jp.ralvovik.v2.menu;

import android.net.Uri;

/**
 * メニューアイテム情報を保持するクラス
 */
public class MenuItemInfo {
	private String label;
	private int headerLabel;
	private int screenId;
	private String activityName;
	private Uri uri;
	private boolean isRequireLogin;
	private String iconId = null;			// ショートカットアイコンのID
	private String shortcutId = null;		// ショートカットアイコンのID（アイコンそれぞれでユニークにすること）
	private String disabledIconId = null;	// ショートカットアイコンのID(disabled)
	private boolean enabled;				// 有効/無効
	private boolean isRequireLoginForEnable = false;	// 有効/無効の制御にログインを含める/含めないの設定
	private String shortcutLabel = null;	// ショートカット用のラベル
	private boolean isDisableShortcut = false;		// ショートカットメニューに表示させない/する

	/**
	 * Shorter form: the item gets no Uri and does not require login.
	 */
	public MenuItemInfo(String label, int headerLabel, int screenId, String activityName) {
		this(label, headerLabel, screenId, activityName, null, false);
	}

	public MenuItemInfo(String label, int headerLabel, int screenId, String activityName, Uri uri, boolean isRequireLogin) {
		this.label = label;
		this.headerLabel = headerLabel;
		this.screenId = screenId;
		this.activityName = activityName;
		this.uri = uri;
		this.isRequireLogin = isRequireLogin;
		// Every new item starts enabled; only setEnabled changes that.
		this.enabled = true;
	}

	public String getActivityName() {
		return activityName;
	}

	/**
	 * disableのときのアイコン名を返す
	 */
	public String getDisabledIconId(){
		return disabledIconId;
	}

	public int getHeaderLabel() {
		return headerLabel;
	}

	/**
	 * アイコンのIDを返す
	 */
	public String getIconId(){
		return iconId;
	}

	/**
	 * enableになるタイミングにログインを含める/含めないの設定
	 */
	public boolean getIsRequireLoginForEnable(){
		return isRequireLoginForEnable;
	}

	public String getLabel() {
		return label;
	}

	public int getScreenId() {
		return screenId;
	}

	/**
	 * ショートカットアイコンのIDを返す
	 */
	public String getShortcutId() {
		// Null until setShortcutId is called; ShortcutIconCache uses this value both as the key of
		// its bitmap maps and as the png file name it looks for in its themes directory.
		return shortcutId;
	}

	/**
	 * ショートカット用のテキストのラベルを返す
	 */
	public  String getShortcutLabel(){
		// Null unless set; ShortcutIconCache then draws getLabel instead.
		return shortcutLabel;
	}

	public Uri getUri() {
		return uri;
	}

	/**
	 * ショートカットメニューにしない/する
	 */
	public boolean isDisableShortcut() {
		return isDisableShortcut;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isRequireLogin() {
		return isRequireLogin;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	/**
	 * ショートカットメニューにしない/する
	 */
	public void setDisableShortcut(boolean isDisableShortcut) {
		this.isDisableShortcut = isDisableShortcut;
	}

	/**
	 * disableのときのアイコン名を設定
	 */
	public void setDisabledIconId(String disabledIconId) {
		this.disabledIconId = disabledIconId;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setHeaderLabel(int headerLabel) {
		this.headerLabel = headerLabel;
	}

	/**
	 * アイコンのIDを設定
	 */
	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	/**
	 * enableになるタイミングにログインを含める/含めないの設定
	 */
	public void setIsRequireLoginForEnable(boolean isRequireLoginForEnable){
		this.isRequireLoginForEnable = isRequireLoginForEnable;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setScreenId(int screenId) {
		this.screenId = screenId;
	}

	/**
	 * ショートカットアイコンのIDを設定
	 */
	public void setShortcutId(String setShortcutId) {
		this.shortcutId = setShortcutId;
	}

	/**
	 * ショートカット用のテキストのラベルを設定
	 */
	public void setShortcutLabel(String shortcutLabel){
		this.shortcutLabel = shortcutLabel;
	}
}
