package jp.ralvovik.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.logging.AppLogger;
import app.logging.Version;
import app.settings.AppSettings;

import jp.co.okasan_online.activefx.R;

/**
 * The notice shown once the start has finished when the app was updated since it last ran (the
 * version AppSettings.saveNow stored is older than the installed one). Ticking "do not show next
 * time" turns the notice off for later updates.
 */
public final class AppUpdateDialog {
	private static final String TAG = "AppUpdateDialog";
	private static final String KEY_SHOW_UPDATE_NOTICE = "is_show_update_notice";

	private AppUpdateDialog() {
	}

	/**
	 * Nothing is shown on the first start (no settings were saved before) or when the installed
	 * version cannot be read.
	 */
	public static void showDialog(MainActivity activity) {
		AppSettings settings = activity.getFXManager().getAppSettings();
		if (settings.noVersionCheck || !settings.getBoolean(KEY_SHOW_UPDATE_NOTICE, true)) {
			return;
		}
		Version current;
		try {
			current = Version.parse(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			AppLogger.errorWithThrowable(TAG, "failed get now version.", e);
			return;
		}
		if (current == null || settings.latestVersion.compareWith(current) >= 0) {
			return;
		}

		float density = activity.getResources().getDisplayMetrics().density;
		int padding = (int) (16 * density);
		LinearLayout content = new LinearLayout(activity);
		content.setPadding(padding, 0, padding, 0);
		AppCompatCheckBox checkBox = new AppCompatCheckBox(activity, null);
		checkBox.setText(R.string.label_do_not_show_next_time);
		content.addView(checkBox);

		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("アップデートのお知らせ")
				.setMessage("アプリをバージョン " + current + " に更新しました。")
				.setView(content)
				.setPositiveButton(R.string.label_close, new UpdateDialogClickListener(activity, checkBox, 0))
				.create();
		dialog.setOwnerActivity(activity);
		dialog.show();
	}

	public static void onDialogButtonClick(MainActivity activity, AppCompatCheckBox checkBox, DialogInterface dialog, int which) {
		dialog.dismiss();
		if (checkBox.isChecked()) {
			activity.getFXManager().getAppSettings().putValue(false, KEY_SHOW_UPDATE_NOTICE);
		}
	}
}
