/*
 * Inflates the order toolbar layout into this LinearLayout and passes bar price bounds to its
 * header text view.
 */
package jp.ralvovik.v2.ui.newchart;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import app.trading.PriceBounds;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.util.Tuple2;

/**
 * 注文用のTopBarのView
 */
public final class ChartOrderToolBar extends LinearLayout {
    private final ChartHeaderTextView chartHeaderTextView;

    public ChartOrderToolBar(Context context) {
        super(context);

        var inflater = LayoutInflater.from(context);
        // TopBarのレイアウトファイルを読み込み
        inflater.inflate(R.layout.chart_top_bar_layout_for_order, this);

        // The cast below assumes the view with this id is a ChartHeaderTextView. Any other type
        // throws ClassCastException during construction.
        var v = findViewById(R.id.chart_header_text_view);

        chartHeaderTextView = (ChartHeaderTextView) v;
    }

    public void drawHeaderText(Tuple2<PriceBounds, PriceBounds> ashiInfo) {
        // The price bounds pair is handed over as received.
        chartHeaderTextView.setAshiInfo(ashiInfo);
    }
}
