/*
 * Shows the rate-fluctuation notification list: it builds a two-row header, caps registrations at
 * 10, and fills each row from a RateRangeDto. A row shows the registration time, the latest
 * delivery time, a condition sentence and a bell icon that reflects the effective flag. Row
 * creation and position tracking come from the base class's getView, which this override calls
 * first.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.ui.specified_rate_setting_pns.SpecifiedRateSettingPnsContentLayout;

/**
 * 値動通知設定 レイアウトクラス です。
 */
public final class FluctuationListLayout extends BaseListLayout {
	/**
	 * Copied to maxCount by setup, e.g. 10 - 4 rows leaves 6 registrable.
	 */
	public static final int MAX_COUNT_FLUCTUATION = 10;

	public FluctuationListLayout(Context context) {
		this(context, null);
	}

	public FluctuationListLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FluctuationListLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	private void addTextView(TableRow tableRow, String text) {
		TextView textView = new TextView(getContext());
		textView.setText(text);
		textView.setTextColor(this.mainActivity.getThemeManager().getColorFromKey("RECT_BACKGROUND_COLOR"));
		tableRow.addView(textView, new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	@Override
	public View getView(int position, View convertView) {
		convertView = super.getView(position, convertView);
		ItemLayout myView = (ItemLayout) convertView;

		SpecifiedRateSettingPnsContentLayout.RateRangeDto data = (SpecifiedRateSettingPnsContentLayout.RateRangeDto) this.listView.getAdapter().getItem(position);
		if (data != null) {
			myView.registDateTime.setText(data.getRegistDateTime().toDateTimeString());
			// A setting with no delivery time shows a dash.
			myView.date.setText(data.getDeliveryDateTime() != null ? data.getDeliveryDateTime().toDateTimeString() : "-");
			String period = "";
			// Codes 1 to 6 map to minute periods; an unknown code leaves the period empty, but the
			// sentence is still built.
			switch ((int)data.getSpecifiedTimeUnit().value) {
				case 1:
					period = "3分";
					break;
				case 2:
					period = "5分";
					break;
				case 3:
					period = "10分";
					break;
				case 4:
					period = "15分";
					break;
				case 5:
					period = "30分";
					break;
				case 6:
					period = "60分";
					break;
			}
			// %,d groups digits by the default locale, e.g. 1500 becomes 1,500 where commas are
			// the separator.
			myView.condition.setText(String.format("%sが%s間に%,dpips変動", data.getCP().symbolText, period, (int)data.getRateRange().value));
			ImageView imageView = (ImageView)myView.findViewById(R.id.image_effective);
			// Made visible on every bind, since this list shows the bell that the arrival list
			// hides.
			imageView.setVisibility(View.VISIBLE);

			// Flag "1" picks the bell icon and anything else the muted-bell icon; mutate gives
			// this row its own drawable state, so the white filter does not touch the shared
			// resource.
			Drawable drawable = getResources().getDrawable(data.getEffectiveFlag().equals("1") ? R.drawable.baseline_notifications_white_24 : R.drawable.baseline_notifications_off_white_24).mutate();
			drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
			imageView.setImageDrawable(drawable);
		}
		return convertView;
	}

	private void setup() {
		// Clears whatever header the base layout inflated, then adds two rows of two equal-weight
		// cells.
		this.header.removeAllViews();
		TableRow tableRow = new TableRow(getContext());
		this.header.addView(tableRow);
		addTextView(tableRow, "受付日時");
		addTextView(tableRow, "最新配信日時");
		tableRow = new TableRow(getContext());
		this.header.addView(tableRow);
		addTextView(tableRow, "");
		addTextView(tableRow, "条件");
		this.maxCount = MAX_COUNT_FLUCTUATION;
	}
}
