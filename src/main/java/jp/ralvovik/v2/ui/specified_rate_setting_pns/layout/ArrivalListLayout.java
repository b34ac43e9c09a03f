/*
 * Shows the arrival-notification list: it builds a two-row header, caps registrations at 20, and
 * fills each row from a RateArriveDto fetched through the base adapter. The base class creates or
 * recycles the row and records its position before this class writes the texts.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import jp.ralvovik.v2.ui.specified_rate_setting_pns.SpecifiedRateSettingPnsContentLayout;

/**
 * 到着通知
 */
public final class ArrivalListLayout extends BaseListLayout {
	/**
	 * Copied into maxCount by setup, so the base class shows, e.g., 20 - 5 rows = 15 remaining
	 * slots.
	 */
	public static final int MAX_COUNT_ARRIVAL = 20;

	public ArrivalListLayout(Context context) {
		this(context, null);
	}

	public ArrivalListLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ArrivalListLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Runs after the base constructor has inflated the header, which setup clears and refills.
		setup();
	}

	private void addTextView(TableRow tableRow, String text) {
		TextView textView = new TextView(getContext());
		textView.setText(text);
		textView.setTextColor(this.mainActivity.getThemeManager().getColorFromKey("RECT_BACKGROUND_COLOR"));
		// Zero width with weight 1 splits each header row into equal columns.
		tableRow.addView(textView, new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	@Override
	public View getView(int position, View convertView) {
		convertView = super.getView(position, convertView);
		ItemLayout myView = (ItemLayout) convertView;

		SpecifiedRateSettingPnsContentLayout.RateArriveDto data = (SpecifiedRateSettingPnsContentLayout.RateArriveDto) this.listView.getAdapter().getItem(position);
		if (data != null) {
			myView.registDateTime.setText(data.getRegistDateTime().toDateTimeString());
			// A zero expiry shows 当日; otherwise the day count is shown, e.g. 3 becomes 3日.
			myView.date.setText((int) data.getExpireDate().value == 0 ? "当日" : String.format("%d日", (int) data.getExpireDate().value));
			String fmt = null;
			// Codes 1 to 6 pick a template that wraps the setting price; any other code leaves fmt
			// null, so the condition text is empty.
			switch ((int) data.getTriggerCondition().value) {
				case 1:
					fmt = "%s以上";
					break;
				case 2:
					fmt = "%s以下";
					break;
				case 3:
					fmt = "前日高値（%s）以上";
					break;
				case 4:
					fmt = "前日高値（%s）以下";
					break;
				case 5:
					fmt = "前日安値（%s）以上";
					break;
				case 6:
					fmt = "前日安値（%s）以下";
					break;
			}
			myView.condition.setText(fmt != null ? String.format("%sが" + fmt + "になったら", data.getCP().symbolText, data.getSettingPrice().toString()) : "");
			// Arrival rows show no bell icon, unlike the fluctuation list, which makes it visible.
			myView.imageEffective.setVisibility(View.GONE);
		}
		return convertView;
	}

	private void setup() {
		this.header.removeAllViews();
		TableRow tableRow = new TableRow(getContext());
		this.header.addView(tableRow);
		addTextView(tableRow, "受付日時");
		addTextView(tableRow, "期限");
		tableRow = new TableRow(getContext());
		this.header.addView(tableRow);
		addTextView(tableRow, "");
		addTextView(tableRow, "条件");
		this.maxCount = MAX_COUNT_ARRIVAL;
	}
}
