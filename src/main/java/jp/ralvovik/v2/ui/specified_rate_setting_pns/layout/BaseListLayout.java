/*
 * Provides the shared list screen for rate notification settings: a header table, a ListView
 * backed by an inner adapter over itemList, a remaining-count label and a last-update label.
 * Subclasses fill the header and maxCount and override getView to populate rows; the adapter hands
 * row creation to that override. The update label blinks loading text from startDataLoading until
 * the first setData. After that it shows the refresh time in its normal color, or in red once
 * setError is called.
 */
package jp.ralvovik.v2.ui.specified_rate_setting_pns.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import app.trading.DateUtil;
import app.trading.ExpireTime;

import java.util.ArrayList;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.common.adapter.BaseListAdapter;
import jp.ralvovik.v2.ui.specified_rate_setting_pns.SpecifiedRateSettingPnsContentLayout;

/**
 * リストーレイアウト
 */
public abstract class BaseListLayout extends LinearLayout {
	protected TableLayout header;
	protected ListView listView;
	protected MainActivity mainActivity;
	/**
	 * Set by each subclass; used only to compute the remaining count shown by setData.
	 */
	protected int maxCount;

	private TextView textLastUpdateTime;
	private TextView textRemainCount;
	/**
	 * Null until the first setData; both startDataLoading and setError branch on it.
	 */
	private ExpireTime updateTime = null;
	/**
	 * Holds the error passed to setError; setData resets it to null.
	 */
	public Object lastError = null;

	public BaseListLayout(Context context) {
		this(context, null);
	}

	public BaseListLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseListLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The context must be a MainActivity, because the theme manager and row inflation go
		// through it; any other context fails this cast.
		this.mainActivity = (MainActivity) context;
		View viewRoot = LayoutInflater.from(context).inflate(R.layout.specified_rate_setting_pns_base_list_layout, this, true);

		this.header = (TableLayout)viewRoot.findViewById(R.id.header);

		this.listView = (ListView)viewRoot.findViewById(R.id.list_view);
		// ListView shows this empty view while the adapter reports zero items.
		this.listView.setEmptyView(findViewById(R.id.empty_view));
		this.listView.setClickable(true);
		this.listView.setFocusable(true);
		this.listView.setFocusableInTouchMode(true);

		this.textRemainCount = (TextView)findViewById(R.id.text_remain_count);
		this.textLastUpdateTime = (TextView)findViewById(R.id.text_last_update_time);
		// The original text color is kept in the tag so that setData and startDataLoading can
		// restore it after the red error color.
		this.textLastUpdateTime.setTag(this.textLastUpdateTime.getCurrentTextColor());

		ListView listView = getListView();
		listView.setClickable(true);
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		listView.setAdapter(new SpecifiedRateSettingPnsAdapter());
	}

	/**
	 * 選択解除
	 */
	public void clearSelection() {
		ListView listView = getListView();
		listView.clearChoices();
		listView.invalidateViews();
	}

	/**
	 * リストビュー取得
	 *
	 * @return リストビュー
	 */
	public ListView getListView() {
		return this.listView;
	}

	/**
	 * 登録可能件数取得
	 *
	 * @return 登録可能件数
	 */
	public int getMaxCount() {
		return this.maxCount;
	}

	/**
	 * 登録件数取得
	 *
	 * @return 登録件数
	 */
	public int getRowCount() {
		return this.itemList.size();
	}

	/**
	 * 選択行の設定IDリスト取得
	 *
	 * @return 選択行の設定IDリスト
	 */
	public List<String> getSelectedSettingIdList() {
		List<String> list = new ArrayList<String>();
		ListView listView = getListView();
		// May hold false entries for rows that were unchecked, hence the get check below; it is
		// null when the list has no choice mode.
		SparseBooleanArray checkedPositionBooleanArray = listView.getCheckedItemPositions();
		if (checkedPositionBooleanArray != null) {
			for (int i = 0; i < checkedPositionBooleanArray.size(); i++) {
				int position = checkedPositionBooleanArray.keyAt(i);
				if (checkedPositionBooleanArray.get(position)) {
					Object item = listView.getAdapter().getItem(position);
					// Positions past the list end give null and are skipped; each item is cast to
					// RateSettingData.
					if (item != null) list.add(((SpecifiedRateSettingPnsContentLayout.RateSettingData) item).getSettingId());
				}
			}
		}
		return list;
	}

	public View getView(int position, View convertView) {
		ItemLayout myView;
		// With nothing to recycle, a new ItemLayout is inflated; otherwise the old row is reused
		// and only its position changes, which setChecked needs for the stripe color.
		if (convertView == null) {
			myView = new ItemLayout();
		} else {
			myView = (ItemLayout) convertView;
		}
		myView.setPosition(position);
		return myView;
	}

	public class SpecifiedRateSettingPnsAdapter extends BaseListAdapter {
		public SpecifiedRateSettingPnsAdapter() {
			super(BaseListLayout.this.mainActivity);
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions at or past the end give null, which subclass getView and
			// getSelectedSettingIdList check for.
			if (itemList.isEmpty() || itemList.size() <= position) return null;
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// -1 marks positions outside the list.
			if (position < 0) return -1;
			if (position >= itemList.size()) return -1;
			return itemList.get(position).getId();
		}

		@Override
		public boolean hasStableIds() {
			// With stable ids, ListView can keep checked rows matched by getId across
			// notifyDataSetChanged.
			return true;
		}

		@Override
		public View getView(int position, View convertView) {
			return BaseListLayout.this.getView(position, convertView);
		}
	}

	/**
	 * Starts empty so that the adapter counts zero before the first setData; setData swaps in the
	 * caller's list, which the adapter then reads directly.
	 */
	protected List<? extends SpecifiedRateSettingPnsContentLayout.RateSettingData> itemList = new ArrayList<SpecifiedRateSettingPnsContentLayout.RateSettingData>();

	public void setData(List<? extends SpecifiedRateSettingPnsContentLayout.RateSettingData> itemList) {
		this.itemList = itemList;
		((BaseAdapter)this.listView.getAdapter()).notifyDataSetChanged();

		// E.g. maxCount 20 with 5 rows shows 残り:15件登録可能.
		this.textRemainCount.setText(String.format("残り:%d件登録可能", getMaxCount() - getRowCount()));
		this.updateTime = DateUtil.currentTime();
		String fmt = String.format("%02d:%02d:%02d", this.updateTime.hour, this.updateTime.minute, this.updateTime.second);
		SpannableString ss = new SpannableString("最終更新 " + fmt);
		// Only the HH:mm:ss part is colored, starting at total length minus time length. The color
		// comes from the tag saved in init, which undoes any red from setError.
		ss.setSpan(new ForegroundColorSpan((int)this.textLastUpdateTime.getTag()), ss.toString().length() - fmt.length(), ss.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		this.textLastUpdateTime.setText(ss);
		// Stops the blinking started by startDataLoading.
		this.textLastUpdateTime.clearAnimation();
		this.lastError = null;
	}

	public void setError(Object error) {
		this.lastError = error;
		// Before any successful load there is no time to redraw, so only lastError is recorded.
		if (this.updateTime != null) {
			String fmt = String.format("%02d:%02d:%02d", this.updateTime.hour, this.updateTime.minute, this.updateTime.second);
			SpannableString ss = new SpannableString("最終更新 " + fmt);
			ss.setSpan(new ForegroundColorSpan(Color.RED), ss.toString().length() - fmt.length(), ss.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			this.textLastUpdateTime.setText(ss);
			this.textLastUpdateTime.clearAnimation();
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		ListView listView = getListView();
		listView.setOnItemClickListener(onItemClickListener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
		ListView listView = getListView();
		listView.setOnItemLongClickListener(onItemLongClickListener);
	}

	public void startDataLoading() {
		// Runs only before the first data arrives and when no animation is running, so repeated
		// calls do not restart the blink.
		if (this.updateTime == null && this.textLastUpdateTime.getAnimation() == null) {
			this.textLastUpdateTime.setText("データ読み込み中");
			this.textLastUpdateTime.setTextColor((int)this.textLastUpdateTime.getTag());
			// Fades fully out over 500 ms and back, repeating until setData or setError clears it.
			Animation animation = new AlphaAnimation(1.f, 0.f);
			animation.setDuration(500L);
			animation.setRepeatMode(Animation.REVERSE);
			animation.setRepeatCount(Animation.INFINITE);
			this.textLastUpdateTime.startAnimation(animation);
		}
	}

	public class ItemLayout extends LinearLayout implements Checkable {
		private int position;
		private boolean isChecked;
		public TextView date;
		public TextView condition;
		public TextView registDateTime;
		public ImageView imageEffective;

		public ItemLayout() {
			super(BaseListLayout.this.mainActivity);
			LayoutInflater.from(BaseListLayout.this.mainActivity).inflate(R.layout.specified_rate_setting_pns_item_layout, this, true);

			this.registDateTime = findViewById(R.id.regist_date_time);
			this.date = findViewById(R.id.date);
			this.condition = findViewById(R.id.condition);
			this.imageEffective = findViewById(R.id.image_effective);
		}

		@Override
		public boolean isChecked() {
			return this.isChecked;
		}

		@Override
		public void setChecked(boolean isChecked) {
			// Checked rows turn blue; otherwise rows alternate theme colors by position parity,
			// e.g. position 4 uses BASE_LIST_ROW_COLOR_EVEN. This depends on setPosition, which
			// getView calls on every bind.
			setBackgroundColor(isChecked ? Color.BLUE : BaseListLayout.this.mainActivity.getThemeManager().getColorFromKey(this.position % 2 == 0 ? "BASE_LIST_ROW_COLOR_EVEN" : "BASE_LIST_ROW_COLOR_ODD"));
			this.isChecked = isChecked;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void toggle() {
			setChecked(!this.isChecked);
		}
	}
}
