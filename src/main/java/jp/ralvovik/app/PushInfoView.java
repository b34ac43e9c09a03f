package jp.ralvovik.app;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The connection banner laid over the content: while the push stream connects or reconnects it
 * shows a spinner and the message at the bottom of the screen; stop hides it. The view itself
 * fills the content area but takes no touches, so the screen under it stays usable.
 */
public final class PushInfoView extends FrameLayout {
	private final LinearLayout mBanner;
	private final TextView mMessageView;

	public PushInfoView(MainActivity activity) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		int padding = (int) (8 * density);

		mBanner = new LinearLayout(activity);
		mBanner.setOrientation(LinearLayout.HORIZONTAL);
		mBanner.setGravity(Gravity.CENTER);
		mBanner.setPadding(padding, padding, padding, padding);
		mBanner.setBackgroundColor(0xCC000000);

		ProgressBar spinner = new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall);
		mBanner.addView(spinner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		mMessageView = new TextView(activity);
		mMessageView.setTextColor(Color.WHITE);
		mMessageView.setPadding(padding, 0, 0, 0);
		mBanner.addView(mMessageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		addView(mBanner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		mBanner.setVisibility(View.GONE);
	}

	public void showInfo(String message) {
		mMessageView.setText(message);
		mBanner.setVisibility(View.VISIBLE);
	}

	public void stop() {
		mBanner.setVisibility(View.GONE);
	}
}
