package jp.ralvovik.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import jp.co.okasan_online.activefx.R;

/**
 * The update offer shown by the version check at start. The forced form (the installed version is
 * below the minimum the server allows) has only the button to the store and cannot be closed, so
 * the app goes no further. The optional form (a newer version exists) adds "later" and the box
 * "do not show next time"; "later" closes it and tells the listener whether the box was ticked.
 */
public final class UpdateOfferDialog {
	private static final String TITLE = "アップデートのお知らせ";
	private static final String FORCE_MESSAGE = "新しいバージョンのアプリが公開されています。\nこのバージョンではご利用いただけません。アップデートしてください。";
	private static final String OFFER_MESSAGE = "新しいバージョンのアプリが公開されています。\nアップデートしてください。";

	/**
	 * Told when the optional offer is closed with "later".
	 */
	public interface OnLaterListener {
		void onLater(boolean isCheckBoxChecked);
	}

	private final MainActivity activity;
	private final OnLaterListener listener;
	private AlertDialog dialog;

	private UpdateOfferDialog(MainActivity activity, OnLaterListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public static UpdateOfferDialog showForceDialog(MainActivity activity) {
		UpdateOfferDialog offer = new UpdateOfferDialog(activity, null);
		offer.show(FORCE_MESSAGE, false);
		return offer;
	}

	public static UpdateOfferDialog showDialog(MainActivity activity, OnLaterListener listener) {
		UpdateOfferDialog offer = new UpdateOfferDialog(activity, listener);
		offer.show(OFFER_MESSAGE, true);
		return offer;
	}

	private void show(String message, boolean optional) {
		float density = activity.getResources().getDisplayMetrics().density;
		int padding = (int) (16 * density);
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(padding, 0, padding, 0);

		Button storeButton = new Button(activity);
		storeButton.setText("アップデート");
		storeButton.setOnClickListener(new ActivityViewClickListener(1, activity.getHelper(), this));
		content.addView(storeButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(TITLE)
				.setMessage(message)
				.setView(content)
				.setCancelable(false);
		if (optional) {
			AppCompatCheckBox checkBox = new AppCompatCheckBox(activity, null);
			checkBox.setText(R.string.label_do_not_show_next_time);
			content.addView(checkBox);
			builder.setNegativeButton("後で", new UpdateDialogClickListener(this, checkBox, 1));
		}
		dialog = builder.create();
		dialog.setOwnerActivity(activity);
		dialog.show();
	}

	/**
	 * Opens the app's page in the store. The offer stays open, so the user finds it again on
	 * returning.
	 */
	public static void onPlayStoreClick(MainActivityHelper helper, UpdateOfferDialog offer, View view) {
		helper.openUrlInBrowser("market://details?id=" + offer.activity.getPackageName());
	}

	public static void onLaterButtonClick(UpdateOfferDialog offer, AppCompatCheckBox checkBox, DialogInterface dialog, int which) {
		dialog.dismiss();
		offer.listener.onLater(checkBox.isChecked());
	}
}
