/*
 * Top bar for the landscape quick-order chart: inflates its own layout into itself and forwards
 * price-bound pairs to the header text view inside it.
 */
package jp.ralvovik.v2.ui.newchart;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import app.trading.PriceBounds;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.util.Tuple2;

public final class ChartLandscapeQuickOrderToolBar extends LinearLayout {
    private final ChartHeaderTextView chartHeaderTextView;

    public ChartLandscapeQuickOrderToolBar(Context context) {
        super(context);

        LayoutInflater.from(context)
                .inflate(R.layout.chart_top_bar_layout_for_landscape_quick_order, this);

        // The inflated layout must hold a ChartHeaderTextView with this id; another view type
        // makes the cast throw.
        chartHeaderTextView = (ChartHeaderTextView) findViewById(R.id.chart_header_text_view);
    }

    public final void drawHeaderText(Tuple2<PriceBounds, PriceBounds> ashiInfo) {
        chartHeaderTextView.setAshiInfo(ashiInfo);
    }
}
