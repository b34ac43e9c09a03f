/*
 * Routes a tap on a shortcut view to ShortcutPaneLayout: mode 0 goes to the portrait handler, and
 * any other mode goes to the landscape handler, with the stored activity, item info and tapped
 * view.
 */
package jp.ralvovik.v2.menu;

import android.view.View;

import jp.ralvovik.app.MainActivity;

public final class ShortcutClickListener implements View.OnClickListener{

	public final int mode;
	public final MainActivity activity;
	public final MenuItemInfo info;
	
	public ShortcutClickListener(MainActivity activity, MenuItemInfo info, int mode){
		this.mode = mode;
		this.activity = activity;
		this.info = info;
	}

	@Override
	public final void onClick(View v) {
		switch(mode){
		case 0:
			ShortcutPaneLayout.onPortraitShortcutTap(activity, info,  v);
			break;
		default:
			ShortcutPaneLayout.onLandscapeShortcutTap(activity, info,  v);
		}
	}
	
}
