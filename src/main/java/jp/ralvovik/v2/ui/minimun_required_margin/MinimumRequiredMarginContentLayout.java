/*
 * Builds the required-margin screen. The constructor registers screen settings and attaches a
 * MinimumRequiredMarginAdapter to the list inside the rate_base layout. Each onStartScreen call
 * inflates the column header and hands the activity's symbol table to the adapter. The header and
 * the rows read the same marginCalculationSystem value: a value of 1 shows the sell and buy margin
 * columns, and any other value shows the margin rate column in both.
 */
package jp.ralvovik.v2.ui.minimun_required_margin;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.trading.Amount;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.ui.common.layout.CustomListView;

@SuppressLint("ViewConstructor")
public class MinimumRequiredMarginContentLayout extends BaseContentGroupLayout
{
	
	private MinimumRequiredMarginAdapter mMinimumRequiredMarginAdapter;
	
	private void setupView()
	{
	   LayoutInflater layoutInflater = LayoutInflater.from(getContext());
	   View layout = layoutInflater.inflate(R.layout.minimum_required_margin_header, null);
	   
	   TextView header = null;
	   // Every header label gets the theme's RECT_BACKGROUND_COLOR as its text colour.
	   int[] header_list = {R.id.header_currency_pair, R.id.header_lot_amount, R.id.header_position_max_lot, R.id.header_exit_order_max_lot, R.id.header_new_order_minimum_limit, R.id.header_order_max_lot, R.id.header_sell_margin, R.id.header_buy_margin, R.id.header_margin_rate};
	   for (int id : header_list) {
	      header = (TextView)layout.findViewById(id);
	      header.setTextColor(getThemeManager().getColorFromKey("RECT_BACKGROUND_COLOR"));
	   }

	   Amount marginCalcSystem = getMainActivity().raptor.settings.marginCalculationSystem;
	   // The value is cast to int before comparing, so any fractional part is dropped. A result of
	   // 1 keeps the sell and buy margin headers, while 0 or 2 hide them and keep the margin rate
	   // header. MinimumRequiredMarginRow applies the same test to each row, so the columns line
	   // up.
	   if ((int)marginCalcSystem.value == 1) {
         header = (TextView)layout.findViewById(R.id.header_margin_rate);
         header.setVisibility(View.GONE);
      } else {
         header = (TextView)layout.findViewById(R.id.header_sell_margin);
         header.setVisibility(View.GONE);
         header = (TextView)layout.findViewById(R.id.header_buy_margin);
         header.setVisibility(View.GONE);
      }

	   LinearLayout list_header = (LinearLayout) findViewById(R.id.layout_list_header);
      list_header.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      
      /** 通貨ペア表組み込み・画面描画 **/
      mMinimumRequiredMarginAdapter.setItems(getMainActivity().raptor.symbolTable, marginCalcSystem);
	}
	
	public MinimumRequiredMarginContentLayout(MainActivity ma)
	{
		super(ma);
		setRequireLogin(true);
		setEnabledFXService(false);
		setRootScreenId(ScreenId.REQUIRED_MARGIN);
		setShowSecondBar(false);
		setTitle(R.string.MENUITEM_REQUIRED_MARGIN);

		// The adapter starts empty, and rows only appear once setupView passes it the symbol
		// table.
		CustomListView listview = (CustomListView) findViewById(R.id.list_rate);
		mMinimumRequiredMarginAdapter = new MinimumRequiredMarginAdapter(getContext());
		listview.setAdapter(mMinimumRequiredMarginAdapter);
	}

	@Override
	public View onCreateContentLayout(Bundle savedInstanceState)
	{
		LayoutInflater inflator = LayoutInflater.from(getContext());
		View view = inflator.inflate(R.layout.rate_base, null);
		return view;
	}

	@Override
	public void onStartScreen()
	{
		setupView();
	}

}
