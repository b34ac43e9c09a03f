/*
 * Builds a settings row that shows a parameter's label and a horizontal segmented control of its
 * choices, and keeps the parameter's value in step with the selected segment. build creates both
 * children from a TechParam, then calls setParam to check the segment that matches the current
 * value. Checking a segment later writes its index back into the parameter. build must run before
 * the row is measured or laid out, because onLayout reads labelView without a null check.
 */
package jp.ralvovik.v2.ui.newchart.setting;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.trading.FixedDecimal;

import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.common.CustomSegmentedGroup;
import jp.ralvovik.v2.ui.common.SegmentedButton;
import jp.ralvovik.v2.ui.newchart.technical.TechParam;

public class ChartSettingSegmentRowView extends ViewGroup {

	public TextView labelView = null;
	private CustomSegmentedGroup segmentedGroup;
	private MainActivity mainActivity;
	private TechParam param;

	public ChartSettingSegmentRowView(MainActivity activity) {
		super(activity);
		mainActivity = activity;
		init();
	}

	private void init() {
		Resources r = getContext().getResources();
		float sc = r.getDisplayMetrics().density;
		// Padding is 5dp on each side, which is 10 pixels at density 2.0.
		int p = (int)(5.0f * sc);
		setPadding(p, p, p, p);
	}

	public void build(TechParam param) {

		this.param = param;

		Resources r = getContext().getResources();
		float sc = r.getDisplayMetrics().density;

		labelView = new TextView(getContext());
		labelView.setText(param.text);
		labelView.setTextColor(0xFFFFFFFF);
		addView(labelView);

		segmentedGroup = new CustomSegmentedGroup(getContext());
		segmentedGroup.setOrientation(LinearLayout.HORIZONTAL);

		// theming
		segmentedGroup.doTheming();

		// add segmented button with text
		for (int i=0; i<param.segmentTexts.length; ++i) {
			SegmentedButton button = new SegmentedButton(getContext());
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			button.setText(param.segmentTexts[i]);
			segmentedGroup.addView(button);
		}

		// The lambda captures the TechParam passed to build, so later checks write into that
		// object even after setParam has replaced the field.
		segmentedGroup.setOnCheckedChangeListener((group, checkedId) -> {
			int index = segmentedGroup.getSelectedIndex();
			FixedDecimal fd = new FixedDecimal(0, index);
			param.param = fd;
		});
		addView(segmentedGroup);

		// This runs after the buttons are added, because setParam looks them up by child index.
		setParam(param);
	}

	public FixedDecimal getParam() {
		return param.param;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		Resources res = getContext().getResources();
		float sc = res.getDisplayMetrics().density;

		int y1 = getPaddingTop();
		int y2 = b - t - getPaddingBottom();
		int heightLimit = y2 - y1;

		int childLeft = getPaddingLeft();
		int childTop = getPaddingTop();
		int w;
		int h;

		w = labelView.getMeasuredWidth();
		h = labelView.getMeasuredHeight();
		// Centres the label in the content height: with 98 pixels of content (49dp at density 2)
		// and a 40-pixel label, the label starts 29 pixels below the top padding.
		childTop = y1 + (heightLimit - h) / 2;
		labelView.layout(childLeft,
				childTop,
				childLeft+w,
				childTop+h);
		// The segmented control starts 30dp to the right of the label's end.
		childLeft += w + (int)(30*sc);

		if (segmentedGroup != null) {
			w = segmentedGroup.getMeasuredWidth();
			h = segmentedGroup.getMeasuredHeight();
			childTop = y1 + (heightLimit - h) / 2;
			segmentedGroup.layout(childLeft,
					childTop,
					childLeft+w,
					childTop+h);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Resources res = getContext().getResources();
		float sc = res.getDisplayMetrics().density;

		// define size
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		// The width is whatever the parent offers, and the height is always 49dp plus padding, for
		// example 98 + 10 + 10 = 118 pixels at density 2.
		int height = (int)(49*sc);

		for (int i=0; i<getChildCount(); ++i) {
			View child = getChildAt(i);
			// Each child gets an unbounded width and exactly the row's content height.
			int childWSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			measureChild(child, childWSpec, childHSpec);
		}

		setMeasuredDimension(maxWidth, getPaddingTop() + height + getPaddingBottom());
	}

	// set value (selected segmented button)
	public void setParam(TechParam param) {

		this.param = param;

		// The stored value is read as a segment index. A value outside 0 to length-1 checks no
		// button, and this method never unchecks any button.
		int value = (int)param.param.toScaledLong();
		for (int i=0; i<param.segmentTexts.length; ++i) {
			RadioButton button = (RadioButton)segmentedGroup.getChildAt(i);
			if (button != null) {
				if (i == value) {
					button.setChecked(true);
				}
			}
		}
	}

}
