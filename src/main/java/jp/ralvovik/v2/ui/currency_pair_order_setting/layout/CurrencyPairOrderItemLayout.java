/*
 * One row of the currency-pair list. The row layout is inflated into this view, and the row shows
 * a symbol's text next to a disclosure icon that is not clickable and takes its image from the
 * activity's theme manager.
 */
package jp.ralvovik.v2.ui.currency_pair_order_setting.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.trading.SymbolInfo;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;

public class CurrencyPairOrderItemLayout extends LinearLayout {
	
	private static final String TAG = CurrencyPairOrderItemLayout.class.getSimpleName();
	
	private Context mContext;
	private TextView mSymbolText;
	private ImageButton mIcon;
	
	public CurrencyPairOrderItemLayout(Context context) {
		super(context);
		
		mContext = context;
		
		setupView();
	}
	
	private void setupView(){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.currency_pair_order_item, this, true);
		mSymbolText = (TextView)findViewById(R.id.text_setting_currency);
		mIcon = (ImageButton)findViewById(R.id.btn_setting_currency);
		// The icon is not clickable, so it does not take taps for itself.
		mIcon.setClickable(false);
		try {
			// The context is cast to MainActivity to reach the theme; any failure here is logged,
			// and the row is still built without the image.
			Drawable drawable = ((MainActivity) mContext).getThemeManager().getImageFromKey( "detail_disclosure_button");
			mIcon.setBackground( drawable );
		} catch (Exception e) {
			Log.w( TAG, e.toString());
		}
	}
	
	public void setData(SymbolInfo symbolInfo){
		// A null symbol leaves the text unchanged.
		if( symbolInfo == null ) return;
		
		mSymbolText.setText(symbolInfo.symbolText);
	}

}
