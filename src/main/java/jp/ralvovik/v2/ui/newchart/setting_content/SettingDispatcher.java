/*
 * Implements three callback interfaces through one selector-driven object. format turns a value
 * into a label, test accepts or rejects a value, and transform maps a technical kind to another
 * object, each by casting the argument to the type its handler takes. The selector numbers are
 * shared, but each method handles its own subset, and its default branch catches every number it
 * does not list, so a selector listed under one method falls to the default of the other two.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import jp.ralvovik.v2.ui.newchart.setting.ChartEnums;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;

import app.logging.Describer;
import app.logging.Filter;
import app.logging.Transformer;
import app.trading.TimeFrame;

// Forwards each call to the handler chosen by selector.
public final class SettingDispatcher implements Describer, Filter, Transformer {
    /**
     * Listed cases are 0, 1, 4, 5, 9, 13, 16, 17 and 18 for format; 2, 3, 6, 7, 8, 14 and 15 for
     * test; and 10, 11 and 12 for transform.
     */
    public final int selector;

    public SettingDispatcher(int selector) {
        this.selector = selector;
    }

    @Override
    public final String format(Object o) {
        // Example: selector 2 is a test case, so calling format with it falls to the default
        // branch and casts o to RMakingType.
        switch (selector) {
            case 0:
                return BaseChartSetting.describeLineItem((BaseChartSetting.LineItem)o);
            case 1:
                return ChartDualSettingContentLayout.getMakingTypeLabel((ChartEnums.RMakingType)o);
            case 4:
                return ChartDualSettingContentLayout.getSharedMakingTypeLabel((ChartEnums.RMakingType)o);
            case 5:
                return ChartDualSettingContentLayout.getAshiTypeLabel((TimeFrame)o);
            case 9:
                return ChartDualSettingContentLayout.getTechnicalLabelOrNone((TechnicalKind)o);
            case 13:
                // Selector 13 is the only case that takes an Integer instead of an enum or a
                // TimeFrame.
                return ChartHlbandSetting.describeValue((Integer)o);
            case 16:
                return ChartQuadSettingContentLayout.describeRMakingType16((ChartEnums.RMakingType)o);
            case 17:
                return ChartQuadSettingContentLayout.describeTimeFrame((TimeFrame)o);
            case 18:
                return ChartQuadSettingContentLayout.describeKind((TechnicalKind)o);
            default:
                return ChartQuadSettingContentLayout.describeRMakingTypeOther((ChartEnums.RMakingType)o);
        }
    }

    @Override
    public final boolean test(Object o) {
        // The default branch catches every selector not listed here, such as 0 or 19, and casts o
        // to TimeFrame.
        switch (selector) {
            case 2:
                return ChartDualSettingContentLayout.isTechKindActive((TechnicalKind)o);
            case 3:
                return ChartDualSettingContentLayout.isSharedAshiTick((TimeFrame)o);
            case 6:
                return ChartDualSettingContentLayout.isTechKindSelected((TechnicalKind)o);
            case 7:
                return ChartDualSettingContentLayout.isTechKindPresent((TechnicalKind)o);
            case 8:
                return ChartDualSettingContentLayout.isBidAskTickAshi((TimeFrame)o);
            case 14:
                return ChartQuadSettingContentLayout.acceptsTimeFrame14((TimeFrame)o);
            case 15:
                return ChartQuadSettingContentLayout.acceptsKind((TechnicalKind)o);
            default:
                return ChartQuadSettingContentLayout.acceptsTimeFrameOther((TimeFrame)o);
        }
    }
    @Override
    public final Object transform(Object o) {
        // Every branch casts o to TechnicalKind; selectors other than 10 to 12 go to the quad
        // layout's mapKind.
        switch (selector) {
            case 10:
                return ChartDualSettingContentLayout.getTechnicalLabel((TechnicalKind)o);
            case 11:
                return ChartDualSettingContentLayout.getTechnicalSummary((TechnicalKind)o);
            case 12:
                return ChartDualSettingContentLayout.getTechnicalDisplayText((TechnicalKind)o);
            default:
                return ChartQuadSettingContentLayout.mapKind((TechnicalKind)o);
        }
    }
}
