/*
 * Adapts one captured object to three callback interfaces, each casting target to the type its
 * handler needs. The target is a color listener for int value changes, a line type for the filter
 * test, and a ChartSettingContentLayout for table clicks.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import jp.ralvovik.v2.ui.common.RoundedTableView;
import jp.ralvovik.v2.ui.dialogs.ColorPickerDialogFragment;
import jp.ralvovik.v2.ui.newchart.setting.ChartEnums;
import jp.ralvovik.ui.IntValueListener;

import app.logging.Filter;

// Forwards each callback to the handler that fits the captured target.
public final class ListenerForwarder implements Filter, IntValueListener, RoundedTableView.ClickListener {
    /**
     * Typed as Object, so only the interface actually used on an instance needs to match; calling
     * another one throws ClassCastException.
     */
    public final Object target;

    public ListenerForwarder(Object target) {
        this.target = target;
    }

    @Override
    public final void onValueChanged(int i) {
        ChartCommonSettingContentLayout.notifyColorChanged((ColorPickerDialogFragment.OnColorChangedListener) target, i);
    }

    @Override
    public final boolean test(Object o) {
        // Casts o to LineItem and checks it against the captured line type.
        return BaseChartSetting.matchesLineType((ChartEnums.LineType)target, (BaseChartSetting.LineItem)o);
    }

    @Override
    public final void onClick(int i) {
        ChartSettingContentLayout.onOscillatorClick((ChartSettingContentLayout) target, i);
    }
}
