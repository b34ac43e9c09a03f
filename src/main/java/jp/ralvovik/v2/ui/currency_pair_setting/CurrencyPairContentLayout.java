/*
 * Lets the user reorder currency pairs by dragging and switch each pair's display on or off, then
 * writes both back to the app settings. onCreateContentLayout builds the view once, while
 * onStartScreen rebuilds mCPList from the displayed-pair settings each time the screen starts and
 * hands it to the adapter. Drops reorder mCPList and send it to the adapter again, while the row
 * switches flip flags on the same item objects. Leaving or destroying the screen saves the list
 * through saveSetting and then drops it.
 */
package jp.ralvovik.v2.ui.currency_pair_setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.mobeta.android.dslv.DragSortListView;

import com.mobeta.android.dslv.DragSortListView.DropListener;

import app.check.CommonUtils;

import app.settings.AppSettings;
import app.settings.OrderSettings;

import app.trading.SymbolInfo;
import app.trading.TradingClient;

import java.util.ArrayList;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.ui.currency_pair_setting.adapter.CurrencyPairAdapter;
import jp.ralvovik.v2.ui.currency_pair_setting.data.CurrencyPairInfo;

@SuppressLint("ViewConstructor")
public class CurrencyPairContentLayout extends BaseContentGroupLayout {
	private static final String TAG = CurrencyPairContentLayout.class.getSimpleName();

	/**
	 * The order of this list is the order that gets saved as sortOrder; it is null before the
	 * screen starts and after it is left.
	 */
	private ArrayList<CurrencyPairInfo> mCPList;
    private CurrencyPairAdapter mCurrAdapter;
    private DragSortListView mCurrListView;
	private DropListener mOnDropListener;


	public CurrencyPairContentLayout(MainActivity mainActivity) {
		super(mainActivity);
		setEnabledFXService(false);

		setTitle(R.string.MENUITEM_CURRENCY_PAIR_SETTING);

		setShowSecondBar(false);
		setEnabledTopRightBtn(false);
	}

	@Override
	public View onCreateContentLayout(Bundle savedInstanceState) {
    	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.currency_pair, null);
	    mCurrListView = (DragSortListView)view.findViewById(R.id.draglist);
	    mCurrListView.setDivider(new ColorDrawable(getThemeManager().getColorFromKey("TABLEVIEW_SEPARATOR_COLOR")));
	    mCurrListView.setDividerHeight(1);
	    mCurrAdapter = new CurrencyPairAdapter(getContext());
	    mCurrListView.setAdapter(mCurrAdapter);

        mOnDropListener = createOnDropListener();
	    mCurrListView.setDropListener(mOnDropListener);

		return view;
	}

	@Override
	public void onStartScreen() {
		mCPList = new ArrayList<CurrencyPairInfo>();

		MainActivity mainActivity = getMainActivity();
		TradingClient raptor = mainActivity.raptor;
        // Without a loaded symbol table the list stays empty and the adapter keeps its old data;
        // saveSetting then writes nothing because the list is empty.
        if (raptor.symbolTable.symbolsArray == null)
            return;

		AppSettings settings = getFXManager().getAppSettings();
		ArrayList<OrderSettings> infos = settings.getDisplayedCurrencyPairs();
		for (final OrderSettings info : infos) {
            final int symbolCode = info.symbolCode;
            final SymbolInfo symbol = raptor.symbolTable.getById(symbolCode);
			// Settings whose symbol code is not in the table are left off the screen, and so also
			// out of the list saved later.
			if(symbol != null) {
				String symbolCodeText = symbol.symbolCodeText;
				CurrencyPairInfo item = new CurrencyPairInfo(symbolCodeText, symbol.symbolText, info.display);
				mCPList.add(item);
			}
		}
		mCurrAdapter.setData(mCPList);
	}

	@Override
	public void onBackToPreviousScreen() {
		super.onPauseScreen();
		// Settings are saved before the list is cleared; in the other order saveSetting would see
		// a null list and save nothing.
		saveSetting();
		
		if (mCPList != null) {
			mCPList.clear();	
			mCPList = null;
		}
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// If the back handler already ran, mCPList is null here and this second save does nothing.
		saveSetting();

		if (mCPList != null) {
			mCPList.clear();
			mCPList = null;
		}
	}

	/**
	 * Walks the screen list in order and finds the stored setting with the same symbol code. It
	 * gives that setting the row index as sortOrder and the switch state as display, then saves
	 * only the settings that matched, in screen order.
	 */
	private void saveSetting() {
		if (mCPList != null && mCPList.size() != 0) {
			AppSettings settings = getFXManager().getAppSettings();
			ArrayList<OrderSettings> infos = settings.getCurrencyPairSettings();
			ArrayList<OrderSettings> visibleInfos = new ArrayList<OrderSettings>();
			for (int i = 0; i < mCPList.size(); i++) {
                CurrencyPairInfo pair = mCPList.get(i);
                OrderSettings info = CommonUtils.findFirst(infos, v -> isSameSymbol(pair, v));
                if (info != null) {
                    info.sortOrder = i;
                    info.display = pair.getIsDisplay();

                    visibleInfos.add(info);
                }
			}
			settings.saveCurrencyPairs(visibleInfos);
		}
	}

    private DropListener createOnDropListener() {
        return new DropListener() {
            @Override
            public void drop(int from, int to) {
                // With [A,B,C,D] and a drop from 1 to 2, B is added at index 3, giving
                // [A,B,C,B,D], and remove drops the first B, leaving [A,C,B,D]. A drop from 2 to 0
                // removes C and inserts it at 0, giving [C,A,B,D].
                if (from != to) {
                    CurrencyPairInfo item = mCPList.get(from);
                    if (from < to) {
                        // insert behind the target first; the original entry lies before it and is the one removed
                        mCPList.add(to + 1, item);
                        mCPList.remove(item);
                    } else {
                        mCPList.remove(item);
                        mCPList.add(to, item);
                    }
                    mCurrAdapter.setData(mCPList);
                }
            }
        };
    }

	/**
	 * Compares the setting's int code, written as decimal text, with the item's code text, so 12
	 * matches "12" but not "012".
	 */
	private static boolean isSameSymbol(CurrencyPairInfo pair, OrderSettings oinfo) {
		return Integer.toString(oinfo.symbolCode).equals(pair.getSymbolCode());
	}

}
