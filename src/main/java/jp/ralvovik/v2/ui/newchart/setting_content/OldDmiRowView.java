/*
 * A settings row for the old DMI switch; when the switch is turned on, it shows a notice through
 * its ChartDmiSetting.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.view.View;

import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.newchart.setting.ChartSettingRowView;
import jp.ralvovik.v2.ui.newchart.technical.TechParam;

class OldDmiRowView extends ChartSettingRowView {
	final ChartDmiSetting setting;
	
	public OldDmiRowView(ChartDmiSetting setting, MainActivity parent) {
		super(parent);
		this.setting = setting;
	}
	
	// Tells the user where to select the old DMI once it has been switched on
	void onSwitchClick(View v) {
		if (switchBtn.isChecked()) {
			setting.showErrorDialog(
				null,
				"「旧バージョンのDMI」が使用可能になりました。\n" +
				"テクニカル選択画面に戻り、選択してください",
				"OK", null);
		}
	}
	
	@Override
	public void setParam(TechParam param) {
		super.setParam(param);
		
		// The listener is attached after super.setParam, and only when switchBtn exists; turning
		// the switch off shows nothing.
		if (switchBtn != null)
			switchBtn.setOnClickListener(v -> onSwitchClick(v));
	}
}
