/*
 * Routes a chooser selection to one save method of the settings layout, picked by the kind fixed
 * at construction.
 */
package ui.settings;

import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserSelectionListener;
import jp.ralvovik.v2.ui.application_init_setting.ApplicationInitSettingContentLayout;

public final class LayoutActionListener implements ChooserSelectionListener {
	/**
	 * Fixed for the listener's life, so each instance saves to exactly one setting.
	 */
	public final int kind;
	public final ApplicationInitSettingContentLayout layout;
	
	public LayoutActionListener(ApplicationInitSettingContentLayout layout, int kind) {
		this.kind = kind;
		this.layout = layout;
	}
	
	@Override
	public final void onItemSelected(ChooserOption option) {
		// Kinds 0 to 9 each map to one setting; any other value, including negatives, falls
		// through to saveImeSlippage.
		switch (kind) {
		case 0:
			layout.saveLaunchView(option);
			break;
		case 1:
			layout.saveImeOrderPrice(option);
			break;
		case 2:
			layout.saveAutoUpdateInterval(option);
			break;
		case 3:
			layout.saveChartUpdateInterval(option);
			break;
		case 4:
			layout.saveKaikeiUpdateInterval(option);
			break;
		case 5:
			layout.saveOnTapRateCell(option);
			break;
		case 6:
			layout.saveRotationOption(option);
			break;
		case 7:
			layout.saveOnTapPositionCell(option);
			break;
		case 8:
			layout.saveOnTapOrderListCell(option);
			break;
		case 9:
			layout.saveImeOrderQty(option);
			break;
		default:
			layout.saveImeSlippage(option);
			break;
		}
		
	}
}
