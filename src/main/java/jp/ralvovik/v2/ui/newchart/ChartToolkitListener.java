/*
 * Connects a ChartToolkit to two callbacks: a grid item pick passed to
 * ChartToolBarHelper.divNumClick and a chart order button press passed to
 * ChartView.openOrderScreen, each call receiving this toolkit.
 */
package jp.ralvovik.v2.ui.newchart;

import android.view.View;

import app.popover.OnGridItemClickListener;
import app.trading.FixedDecimal;
import app.trading.ExecutionType;
import app.trading.Side;

import jp.ralvovik.v2.ui.newchart.chartViews.ChartView;
import jp.ralvovik.v2.ui.newchart.chart_order.ChartOrderButton;

public final class ChartToolkitListener implements OnGridItemClickListener, ChartOrderButton.ChartOrderButtonListener {
    public final ChartToolkit toolkit;

    public ChartToolkitListener(ChartToolkit toolkit) {
        this.toolkit = toolkit;
    }
    
    @Override
    public void onItemClick(View itemView, int position, long itemId, boolean hasSetting) {
        ChartToolBarHelper.divNumClick(toolkit, itemView, position, itemId, hasSetting);
    }

    @Override
    public void onClickOrderButton(Side side, ExecutionType orderType, FixedDecimal price) {
        // Side, execution type and price from the button are passed through unchanged.
        ChartView.openOrderScreen(toolkit, side, orderType, price);
        
    }
}
