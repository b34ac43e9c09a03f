package ui.settings;

import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserSelectionListener;
import jp.ralvovik.v2.ui.application_init_setting.ApplicationInitSettingContentLayout;

/**
 * One class serves several choosers. kind picks which static apply method receives the layout and
 * the chosen option.
 */
public final class LayoutActionListener implements ChooserSelectionListener {
	public final int kind;
	public final ApplicationInitSettingContentLayout layout;
	
	public LayoutActionListener(ApplicationInitSettingContentLayout layout, int kind) {
		this.kind = kind;
		this.layout = layout;
	}
	
	@Override
	public final void onItemSelected(ChooserOption option) {
		switch (kind) {
		case 0:
			ApplicationInitSettingContentLayout.applyLaunchView(layout, option);
			break;
		case 1:
			ApplicationInitSettingContentLayout.applyImeOrderPrice(layout, option);
			break;
		case 2:
			ApplicationInitSettingContentLayout.applyAutoUpdateInterval(layout, option);
			break;
		case 3:
			ApplicationInitSettingContentLayout.applyChartUpdateInterval(layout, option);
			break;
		case 4:
			ApplicationInitSettingContentLayout.applyKaikeiUpdateInterval(layout, option);
			break;
		case 5:
			ApplicationInitSettingContentLayout.applyOnTapRateCell(layout, option);
			break;
		case 6:
			ApplicationInitSettingContentLayout.applyRotationOption(layout, option);
			break;
		case 7:
			ApplicationInitSettingContentLayout.applyOnTapPositionCell(layout, option);
			break;
		case 8:
			ApplicationInitSettingContentLayout.applyOnTapOrderListCell(layout, option);
			break;
		case 9:
			ApplicationInitSettingContentLayout.applyImeOrderQty(layout, option);
			break;
		// Any kind outside 0–9, including negative values, applies slippage. A new chooser kind
		// therefore needs its own case above this.
		default:
			ApplicationInitSettingContentLayout.applyImeSlippage(layout, option);
			break;
		}
		
	}
}
