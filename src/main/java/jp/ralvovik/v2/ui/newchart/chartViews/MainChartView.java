/*
 * Renders the main price pane of a chart and handles touches on it. updateDisplayMinMax scans the
 * candles, indicator outputs and turning points that fit in the visible width, pads the result
 * with expandChart and stores displayMin/displayMax. onDraw then maps every price to a y position
 * through that pair. It paints background, header, scale and time lines, indicator bands, the
 * price series, position averages, indicator lines, scale text, current prices, trend lines, the
 * cross line and the frame, each layer over the ones before. updateDisplayMinMax does nothing
 * while chartW is NaN, so updateChartSize must first derive chartW and chartH from the view size,
 * and changeModel must run once a model is set so the header flags and text match it. The swipe
 * and tap handlers switch on parentView.tapMode to move the cross line or edit trend lines, then
 * call parentView.onDataUpdated.
 */
package jp.ralvovik.v2.ui.newchart.chartViews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.check.ScreenUtil;

import app.trading.ChartModel;
import app.trading.SymbolInfo;
import app.trading.Rate;
import app.trading.DateTime;
import app.trading.TimeFrame;
import app.trading.FixedDecimal;
import app.trading.QuoteSide;
import app.trading.PriceBounds;

import jp.ralvovik.v2.ui.newchart.ChartLandscapeQuickOrderContentLayout;
import jp.ralvovik.v2.ui.newchart.ChartOrderContentLayout;
import jp.ralvovik.v2.ui.newchart.ChartRender;
import jp.ralvovik.v2.ui.newchart.ChartToolkit;
import jp.ralvovik.v2.ui.newchart.ChartUtil;
import jp.ralvovik.v2.ui.newchart.setting.ChartCommonSettings;
import jp.ralvovik.v2.ui.newchart.setting.ChartEnums;
import jp.ralvovik.v2.ui.newchart.technical.TechCalculator;
import jp.ralvovik.v2.ui.newchart.technical.TechParam;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalInfo;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;
import jp.ralvovik.v2.ui.newchart.trend_line.TrendLineModel;
import jp.ralvovik.v2.util.Tuple2;
import jp.ralvovik.v2.util.Tuple3;

public class MainChartView extends ChartViewer {
    /**
     * Header label assembled by changeModel from the symbol text, the interval label and the
     * candle/price type text, separated by single spaces. It stays empty until changeModel runs,
     * and only the canvas-drawn header in onDraw uses it.
     */
    private String cpInfoText = "";
    /**
     * Chart-wide settings taken from the toolkit in the constructor. onDraw reads the
     * average-price and turning-point switches from it and hands it to the candle renderer;
     * updateDisplayMinMax reads the turning-point switch from it.
     */
    ChartCommonSettings commonSetting = null;
    /**
     * Flag bitmaps of the pair's base and quote currencies, loaded with the activity's theme
     * manager in changeModel and passed only to the canvas-drawn header.
     */
    private Bitmap flag1;
    private Bitmap flag2;

    /**
     * Pads a price range so the extremes do not touch the pane edges. A range narrower than one
     * price step (10 to the power of minus decimalDigits) is widened by one step on each side and
     * nothing else: with 3 digits a flat 150.000 becomes 149.999 to 150.001. Otherwise 5dp of
     * padding goes below and 5dp above, plus extra above when PARABOLIC is shown, and those pixels
     * are then turned into price.
     */
    private Tuple2<Double, Double> expandChart(double pMin, double pMax) {
        double minWidth = Math.pow(10.0, -parentView.chartModel.config.decimalDigits);
        double width = pMax - pMin;
        if (width < minWidth) {
            return new Tuple2<>(pMin - minWidth, pMax + minWidth);
        }

        double posHeight = ChartUtil.dp2px(chartToolkit.getMainActivity(), 5);

        double candleWidth = parentView.candleWidth;

        if (parentView.trendList.contains(TechnicalKind.PARABOLIC)) {
            double minPixelWidth = 1.0 / ChartUtil.getScale(chartToolkit.getMainActivity());
            // Half the larger of 80% of the candle width and 1 / ChartUtil.getScale(...). It is
            // added to the top padding only while PARABOLIC is in the trend list, so wider candles
            // get more headroom.
            double considerParabolicHeight = Math.max(candleWidth * 0.8, minPixelWidth) / 2;
            posHeight += considerParabolicHeight;
        }

        double negHeight = ChartUtil.dp2px(chartToolkit.getMainActivity(), 5);

        // Dividing by the height left after padding makes the padding land on exactly the
        // requested pixels once the widened range fills chartH. Example: width 1.0, chartH 200 and
        // 10 px on each side give 1/180 per pixel, so pMin drops by about 0.056 and the data spans
        // 180 px. Math.max keeps the divisor at least 1 when the pane is shorter than the padding.
        double pricePerPx = width / Math.max(chartH - (posHeight + negHeight), 1);
        pMin -= negHeight * pricePerPx;
        pMax += posHeight * pricePerPx;
        return new Tuple2<>(pMin, pMax);
    }

    /**
     * Refreshes the header bitmaps and text from parentView.chartModel, which is read without a
     * null check, so this may only be called once a model is set. With viewCount 4 the
     * candle/price type contributes its sstext; every other count uses stext.
     */
    public void changeModel() {
        ChartModel c = parentView.chartModel;

        // Both bitmaps are reloaded from the current pair on every call, so a symbol change needs
        // this call before the next canvas-drawn header shows the right flags.
        flag1 = c.config.currencyPair.base.getFlagBitmap(chartToolkit.getMainActivity().getThemeManager());
        flag2 = c.config.currencyPair.quote.getFlagBitmap(chartToolkit.getMainActivity().getThemeManager());
        cpInfoText = c.config.symbolText + " ";
        cpInfoText += c.interval.label + " ";
        cpInfoText += parentView.viewCount == 4
                ? ChartEnums.RMakingType.getByParam(c.candleType, c.priceType).sstext
                : ChartEnums.RMakingType.getByParam(c.candleType, c.priceType).stext;
    }

    /**
     * Paint order is the stacking order: background first and frame last, with indicator bands
     * before the price series and indicator lines after it. Prices become y positions through
     * displayMin/displayMax, so updateDisplayMinMax must have run for the current data.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Screen density, used to turn stroke widths, the half-dp frame inset and the 2dp
        // detail-text offset into pixels.
        float dense = getContext().getResources().getDisplayMetrics().density;
        // Paired with the nanoTime read at the end to measure how long this draw took.
        long start = System.nanoTime();

        ChartRender.ChartBorder border = getMargin();
        // Horizontal span in pixels that the series renderers cover: the chart width plus the zoom
        // offset. updateDisplayMinMax walks the same span to decide which entries are visible, so
        // range and drawing stay in step.
        double actC_W = chartW + parentView.zoomOffsetPixelX;
        double candleWidth = parentView.candleWidth;

        RectF frame = new RectF();
        {
            // The frame spans the body area exactly, except that its bottom is pulled up by half a
            // dp.
            frame.left = (float) border.left;
            frame.top = (float) border.top;
            frame.right = frame.left + (float) chartW;
            frame.bottom = frame.top + (float) chartH - dense * 0.5f;
            // The background fill comes first so every later layer is painted over it.
            Paint p = new Paint();
            p.setStrokeWidth(dense * 1.0f);
            p.setStyle(Paint.Style.FILL);
            p.setColor(mapHandleColor.cl_background);
            canvas.drawRect(frame, p);
        }

        ChartModel model = parentView.chartModel;
        // Without a model there is nothing to scale against, so only the frame over the background
        // is shown.
        if (model == null) {
            // モデルが無い
            drawFrame(canvas, frame);
            return;
        }
        // Full rendering therefore happens only when scale is 3, or when either end of the range
        // is NaN, in which case drawing goes on with a NaN range.
        if (model.scale != 3 && !Double.isNaN(displayMin) && !Double.isNaN(displayMax)) {
            // 状態が 3 以外で Min/Max がある場合は枠だけ描く
            drawFrame(canvas, frame);
            return;
        }

        // クロスラインの時刻からローソク足を取り出す
        Tuple2<PriceBounds, PriceBounds> candleAtCross = null;
        {
            // first and second locate the cross line's candle by time and offset; third is handed
            // on as the vertical line's extra time in drawCrossLine.
            Tuple3<DateTime, Integer, DateTime> crossLine = parentView.crossLineTimeAndOffset;
            if (crossLine != null) {
                // A null or negative coordinate means the cross line maps to no candle index, so
                // candleAtCross stays null and the fallback below is used.
                Integer coordinate = timeAndOffsetToCoordinate(crossLine.first, crossLine.second);
                if (coordinate != null && coordinate >= 0) {
                    // Normal candles pair the displayed candle with the raw candle at the same
                    // index. The index is bounds-checked against rawCandles, so a shorter raw
                    // buffer yields null there instead of an exception.
                    if (model.candleType == ChartEnums.RCandleType.NORMAL) {
                        // 平均足ではないタイプ
                        candleAtCross = new Tuple2<>(
                                model.getCandle(coordinate),
                                coordinate < 0 || coordinate >= model.buffers.rawCandles.length
                                        ? null
                                        : model.buffers.rawCandles[coordinate]);
                    } else {
                        // 平均足のタイプ
                        candleAtCross = new Tuple2<>(
                                model.getCandle(coordinate),
                                null);
                    }
                }
            }
        }

        // Also taken when a cross line exists but could not be mapped to an index.
        if (candleAtCross == null) {
            // そうでなければ画面上の右端のローソク足を取り出す
            candleAtCross = model.getFirstPair();
        }

        // 始値・高値・安値・終値テキストを描く
        if (chartToolkit.getContentLayout() instanceof ChartLandscapeQuickOrderContentLayout) {
            ((ChartLandscapeQuickOrderContentLayout) chartToolkit.getContentLayout()).drawHeaderText(candleAtCross);
        } else if (chartToolkit.getContentLayout() instanceof ChartOrderContentLayout) {
            ((ChartOrderContentLayout) chartToolkit.getContentLayout()).drawHeaderText(candleAtCross);
        } else {
            // Only other layouts draw the header onto this canvas; the two order layouts receive
            // the candle pair through drawHeaderText instead, which is also why getMargin reserves
            // no header rows for them.
            ChartRender.drawHeader(chartToolkit.getMainActivity(), canvas, border, parentView.viewCount, candleAtCross, flag1, flag2, cpInfoText);
        }

        // チャート本体を描く

        // スケール線を描く
        for (double rule_line : scaleLineData) {
            // valueToClient maps the rule price into the 0..chartH band for the current range; a
            // NaN result skips that rule line, and border.top shifts the rest into view
            // coordinates.
            double value = ChartRender.valueToClient(chartH, displayMin, displayMax, rule_line);

            if (Double.isNaN(value)) {
                continue;
            }

            ChartRender.drawScaleLine(canvas, border.left, value + border.top, border.left + chartW, mapHandleColor.cl_rule_line);
        }

        // 本体領域
        canvas.save();
        // Everything until the matching restore is clipped to the body rectangle, so series and
        // bands given more width than chartW (actC_W plus one candle) are cut off at the frame.
        canvas.clipRect((float) border.left, (float) border.top, (float) (border.left + chartW), (float) (border.top + chartH));

        // 時間線
        {
            Paint p = new Paint();
            p.setTextSize(ChartUtil.dp2px(getContext(), 9));
            p.setStrokeWidth(1.0f);
            p.setStyle(Paint.Style.STROKE);
            p.setAntiAlias(true);
            p.setColor(mapHandleColor.cl_rule_line);
            for (Tuple2 time_line : parentView.getTimeLines()) {
                // Each time-line entry carries its x offset from the body's left edge as a Float
                // in first; the raw Tuple2 needs the explicit cast.
                float timeX = (float) border.left + (Float) time_line.first;
                canvas.drawLine(timeX, (float) border.top, timeX, (float) (border.top + chartH), p);
            }
        }

        // トレンド系は本体の後ろ側へ描く
        for (TechnicalKind t : parentView.trendList) {
            TechnicalInfo techTrend = technicalSetting.getInfo(t);
            TechCalculator calcurator = model.calculators.get(t);
            if (calcurator != null && calcurator.resultBuf == null) {
                continue;
            }

            if (t.code == TechnicalKind.ICHIMOKU.code) {
                // 一目均衡表の雲を塗る
                TechParam param52 = techTrend.params.get(5);
                // The cloud is shown only when params[5] is enabled. It fills between outputs 2
                // and 3, using the line colours of params[7] and params[6] at alpha 85 of 255,
                // about one third opacity.
                if (!param52.enabled)
                    continue;
                TechParam param6 = techTrend.params.get(6);
                TechParam param7 = techTrend.params.get(7);


                int color6 = Color.argb(85, Color.red(param7.lineColor), Color.green(param7.lineColor), Color.blue(param7.lineColor));
                int color4 = Color.argb(85, Color.red(param6.lineColor), Color.green(param6.lineColor), Color.blue(param6.lineColor));

                // Band and line iterators start at ashiCoordinate - 1, and their renderers get
                // candleWidth + actC_W. That is one index and one candle width beyond what the
                // candle iterator and the range scan use.
                ChartUtil.PriceIterator iterator1 = model.createIndicatorPriceIterator(t, 2, parentView.ashiCoordinate - 1);
                ChartUtil.PriceIterator iterator2 = model.createIndicatorPriceIterator(t, 3, parentView.ashiCoordinate - 1);
                ChartRender.drawAndFill(
                        chartToolkit.getMainActivity(),
                        canvas, iterator1, iterator2, border,
                        (float) candleWidth, chartH,
                        (float) (candleWidth + actC_W),
                        displayMin, displayMax, color6, color4);
            } else if (t.code == TechnicalKind.SPANMODEL.code) {
                // スパンモデルの雲を塗る
                TechParam param22 = techTrend.params.get(2);
                // The span cloud is shown only when params[2] is enabled, filling between outputs
                // 0 and 1 in the colours of params[3] and params[4] at alpha 85.
                if (!param22.enabled)
                    continue;
                TechParam param3 = techTrend.params.get(3);
                TechParam param4 = techTrend.params.get(4);

                int color3 = Color.argb(85, Color.red(param3.lineColor), Color.green(param3.lineColor), Color.blue(param3.lineColor));
                int color4 = Color.argb(85, Color.red(param4.lineColor), Color.green(param4.lineColor), Color.blue(param4.lineColor));
                ChartUtil.PriceIterator iterator1 = model.createIndicatorPriceIterator(t, 0, parentView.ashiCoordinate - 1);
                ChartUtil.PriceIterator iterator2 = model.createIndicatorPriceIterator(t, 1, parentView.ashiCoordinate - 1);
                ChartRender.drawAndFill(
                        chartToolkit.getMainActivity(),
                        canvas, iterator1, iterator2, border,
                        (float) candleWidth, chartH,
                        (float) (candleWidth + actC_W),
                        displayMin, displayMax, color3, color4);
            } else if (t.code == TechnicalKind.BOLLINGERBANDS.code) {
                // Outputs follow the layout of the line pass, where sigma i lives in outputs 2i-1
                // and 2i. params[4] fills the sigma-1 pair (1 and 2); params[5] fills sigma 2
                // against sigma 1 on each side (3 with 1, 2 with 4); params[6] fills sigma 3
                // against sigma 2 (5 with 3, 4 with 6). Each band passes one colour for both fill
                // arguments.
                TechParam param4 = techTrend.params.get(4);
                if (param4.enabled) {
                    int color2 = Color.argb(85, Color.red(param4.lineColor), Color.green(param4.lineColor), Color.blue(param4.lineColor));
                    ChartUtil.PriceIterator iterator1 = model.createIndicatorPriceIterator(t, 1, parentView.ashiCoordinate - 1);
                    ChartUtil.PriceIterator iterator2 = model.createIndicatorPriceIterator(t, 2, parentView.ashiCoordinate - 1);
                    ChartRender.drawAndFill(
                            chartToolkit.getMainActivity(),
                            canvas, iterator1, iterator2, border,
                            (float) candleWidth, chartH,
                            (float) (candleWidth + actC_W),
                            displayMin, displayMax, color2, color2);
                }

                TechParam param5 = techTrend.params.get(5);
                if (param5.enabled) {
                    int color2 = Color.argb(85, Color.red(param5.lineColor), Color.green(param5.lineColor), Color.blue(param5.lineColor));
                    {
                        ChartUtil.PriceIterator iterator1 = model.createIndicatorPriceIterator(t, 3, parentView.ashiCoordinate - 1);
                        ChartUtil.PriceIterator iterator2 = model.createIndicatorPriceIterator(t, 1, parentView.ashiCoordinate - 1);
                        ChartRender.drawAndFill(
                                chartToolkit.getMainActivity(),
                                canvas, iterator1, iterator2, border,
                                (float) candleWidth, chartH,
                                (float) (candleWidth + actC_W),
                                displayMin, displayMax, color2, color2);
                    }
                    {
                        ChartUtil.PriceIterator iterator1 = model.createIndicatorPriceIterator(t, 2, parentView.ashiCoordinate - 1);
                        ChartUtil.PriceIterator iterator2 = model.createIndicatorPriceIterator(t, 4, parentView.ashiCoordinate - 1);
                        ChartRender.drawAndFill(
                                chartToolkit.getMainActivity(),
                                canvas, iterator1, iterator2, border,
                                (float) candleWidth, chartH,
                                (float) (candleWidth + actC_W),
                                displayMin, displayMax, color2, color2);
                    }
                }

                TechParam param6 = techTrend.params.get(6);
                if (param6.enabled) {
                    int color2 = Color.argb(85, Color.red(param6.lineColor), Color.green(param6.lineColor), Color.blue(param6.lineColor));

                    {
                        ChartUtil.PriceIterator iterator1 = model.createIndicatorPriceIterator(t, 5, parentView.ashiCoordinate - 1);
                        ChartUtil.PriceIterator iterator2 = model.createIndicatorPriceIterator(t, 3, parentView.ashiCoordinate - 1);
                        ChartRender.drawAndFill(
                                chartToolkit.getMainActivity(),
                                canvas, iterator1, iterator2, border,
                                (float) candleWidth, chartH,
                                (float) (candleWidth + actC_W),
                                displayMin, displayMax, color2, color2);
                    }
                    {
                        ChartUtil.PriceIterator iterator1 = model.createIndicatorPriceIterator(t, 4, parentView.ashiCoordinate - 1);
                        ChartUtil.PriceIterator iterator2 = model.createIndicatorPriceIterator(t, 6, parentView.ashiCoordinate - 1);
                        ChartRender.drawAndFill(
                                chartToolkit.getMainActivity(),
                                canvas, iterator1, iterator2, border,
                                (float) candleWidth, chartH,
                                (float) (candleWidth + actC_W),
                                displayMin, displayMax, color2, color2);
                    }
                }
            } else if (t.code == TechnicalKind.SBOLLINGER.code) {
                {
                    // Same band layout as the Bollinger branch, shifted up one parameter.
                    // params[5] fills outputs 1 and 2, params[6] fills 3 with 1 and 2 with 4, and
                    // params[7] fills 5 with 3 and 6 with 4.
                    TechParam param5 = techTrend.params.get(5);
                    if (param5.enabled) {
                        int color2 = Color.argb(85, Color.red(param5.lineColor), Color.green(param5.lineColor), Color.blue(param5.lineColor));
                        ChartUtil.PriceIterator iterator1 = model.createIndicatorPriceIterator(t, 1, parentView.ashiCoordinate - 1);
                        ChartUtil.PriceIterator iterator2 = model.createIndicatorPriceIterator(t, 2, parentView.ashiCoordinate - 1);
                        ChartRender.drawAndFill(
                                chartToolkit.getMainActivity(),
                                canvas, iterator1, iterator2, border,
                                (float) candleWidth, chartH,
                                (float) (candleWidth + actC_W),
                                displayMin, displayMax, color2, color2);
                    }

                    TechParam param6 = techTrend.params.get(6);
                    if (param6.enabled) {
                        int color2 = Color.argb(85, Color.red(param6.lineColor), Color.green(param6.lineColor), Color.blue(param6.lineColor));
                        {
                            ChartUtil.PriceIterator iterator1 = model.createIndicatorPriceIterator(t, 3, parentView.ashiCoordinate - 1);
                            ChartUtil.PriceIterator iterator2 = model.createIndicatorPriceIterator(t, 1, parentView.ashiCoordinate - 1);
                            ChartRender.drawAndFill(
                                    chartToolkit.getMainActivity(),
                                    canvas, iterator1, iterator2, border,
                                    (float) candleWidth, chartH,
                                    (float) (candleWidth + actC_W),
                                    displayMin, displayMax, color2, color2);
                        }
                        {
                            ChartUtil.PriceIterator iterator1 = model.createIndicatorPriceIterator(t, 2, parentView.ashiCoordinate - 1);
                            ChartUtil.PriceIterator iterator2 = model.createIndicatorPriceIterator(t, 4, parentView.ashiCoordinate - 1);
                            ChartRender.drawAndFill(
                                    chartToolkit.getMainActivity(),
                                    canvas, iterator1, iterator2, border,
                                    (float) candleWidth, chartH,
                                    (float) (candleWidth + actC_W),
                                    displayMin, displayMax, color2, color2);
                        }
                    }

                    TechParam param7 = techTrend.params.get(7);
                    if (param7.enabled) {
                        int color2 = Color.argb(85, Color.red(param7.lineColor), Color.green(param7.lineColor), Color.blue(param7.lineColor));

                        {
                            ChartUtil.PriceIterator iterator1 = model.createIndicatorPriceIterator(t, 5, parentView.ashiCoordinate - 1);
                            ChartUtil.PriceIterator iterator2 = model.createIndicatorPriceIterator(t, 3, parentView.ashiCoordinate - 1);
                            ChartRender.drawAndFill(
                                    chartToolkit.getMainActivity(),
                                    canvas, iterator1, iterator2, border,
                                    (float) candleWidth, chartH,
                                    (float) (candleWidth + actC_W),
                                    displayMin, displayMax, color2, color2);
                        }
                        {
                            ChartUtil.PriceIterator iterator1 = model.createIndicatorPriceIterator(t, 6, parentView.ashiCoordinate - 1);
                            ChartUtil.PriceIterator iterator2 = model.createIndicatorPriceIterator(t, 4, parentView.ashiCoordinate - 1);
                            ChartRender.drawAndFill(
                                    chartToolkit.getMainActivity(),
                                    canvas, iterator1, iterator2, border,
                                    (float) candleWidth, chartH,
                                    (float) (candleWidth + actC_W),
                                    displayMin, displayMax, color2, color2);
                        }
                    }
                }
            }
        }

        // Shared by the cross line drawn inside the clip and by its price label drawn after the
        // clip is removed, so both use the same colours, 1dp stroke and text size 9.
        int crossLineColor = mapHandleColor.cl_cross_line;
        ChartRender.DrawSetting crossLineSetting = new ChartRender.DrawSetting(
                crossLineColor, crossLineColor, mapHandleColor.cl_cross_line_text, dense * 1.0f, 9);

        // バーチャートを描く
        {
            // The cross line goes down before the price series, so candles and lines cover it
            // where they cross.
            drawCrossLine(canvas, crossLineSetting);

            // Bid/ask mode draws two close-price lines: bids from normalCandles and asks from
            // rawCandles, each from ashiCoordinate - 1 to the end of its buffer.
            if (model.builder.side.equals(QuoteSide.BIDASK)) {
                // BID/ASK 表示
                ChartUtil.PriceIterator bidIterator = ChartUtil.createPriceIteratorFromAshiClose(ChartUtil.createAshiItelatorFromBuffer(model.buffers.normalCandles, parentView.ashiCoordinate - 1, model.buffers.normalCandles.length));
                ChartUtil.PriceIterator askIterator = ChartUtil.createPriceIteratorFromAshiClose(ChartUtil.createAshiItelatorFromBuffer(model.buffers.rawCandles, parentView.ashiCoordinate - 1, model.buffers.rawCandles.length));
                ChartRender.drawBidAndAskChart(
                        chartToolkit.getMainActivity(),
                        canvas, bidIterator, askIterator, border,
                        (float) candleWidth, chartH,
                        (float) (candleWidth + actC_W),
                        displayMin, displayMax);
            } else if (model.builder.period.equals(TimeFrame.TICK)) {
                // TICK 表示
                ChartUtil.PriceIterator priceIterator = ChartUtil.createPriceIteratorFromAshiClose(ChartUtil.createAshiItelatorFromBuffer(model.buffers.normalCandles, parentView.ashiCoordinate - 1, model.buffers.normalCandles.length));
                ChartRender.drawLineChart(
                        chartToolkit.getMainActivity(),
                        canvas, priceIterator, border,
                        (float) candleWidth, chartH,
                        (float) (candleWidth + actC_W),
                        displayMin, displayMax,
                        Color.rgb(255, 175, 175), ChartEnums.LineType.LINE);
            } else {
                // ローソク足
                ChartUtil.AshiIterator ashiIterator = model.createAshiIterator(parentView.ashiCoordinate);
                ChartRender.drawCandleChart(
                        chartToolkit.getMainActivity(),
                        canvas, ashiIterator, border,
                        (float) candleWidth, chartH,
                        (float) actC_W,
                        displayMin, displayMax, commonSetting);
            }
        }

        // Ends the first clip, so the average-price lines and labels below are drawn without it.
        canvas.restore();

        // 平均線を描く
        if (commonSetting.is_show_average_price && parentView.positionSummary != null) {
            ChartCommonSettings s = mapHandleColor;
            if (!parentView.positionSummary.buyLotCount.equals(0)) {
                // 買い
                ChartRender.DrawSetting setting = new ChartRender.DrawSetting(
                        s.cl_average_buy_position_line, s.cl_average_buy_position_line,
                        s.cl_average_buy_position_text,
                        ChartUtil.dp2px(chartToolkit.getMainActivity(), 1.0), 8);
                double value = parentView.positionSummary.buyAverageRate.doubleValue();
                String memo = parentView.positionSummary.memo;
                drawHorizontalLine(canvas, CHART_LINE_TYPE.AVERAGE_PRICE_LINE, setting, value);
                drawHorizontalLabel(canvas, CHART_LINE_TYPE.AVERAGE_PRICE_LINE, setting, value, "買" + memo);
            }
            if (!parentView.positionSummary.sellLotCount.equals(0)) {
                // 売
                ChartRender.DrawSetting setting = new ChartRender.DrawSetting(
                        s.cl_average_sell_position_line, s.cl_average_sell_position_line,
                        s.cl_average_sell_position_text,
                        ChartUtil.dp2px(chartToolkit.getMainActivity(), 1.0), 8);
                double value = parentView.positionSummary.sellAverageRate.doubleValue();
                String memo = parentView.positionSummary.remark;
                drawHorizontalLine(canvas, CHART_LINE_TYPE.AVERAGE_PRICE_LINE, setting, value);
                drawHorizontalLabel(canvas, CHART_LINE_TYPE.AVERAGE_PRICE_LINE, setting, value, "売" + memo);
            }
        }


        // A fresh clip to the same body rectangle, covering turning points and indicator lines and
        // released before the scale text.
        canvas.save();
        canvas.clipRect((float) border.left, (float) border.top, (float) (border.left + chartW), (float) (border.top + chartH));

        // 転換点を描く
        if (commonSetting.is_show_tenkan_ten && model.hasCustomPricing()) {
            ChartUtil.AshiIterator ashiIterator = model.createIndicatorAshiIterator(TechnicalKind.TENKAN, parentView.ashiCoordinate);
            ChartRender.drawTenkanChart(chartToolkit.getMainActivity(),
                    canvas, ashiIterator, getMargin(), (float) candleWidth,
                    chartH, (float) actC_W, displayMin, displayMax, commonSetting.cl_tenkan_ten_yama, commonSetting.cl_tenkan_ten_tani);
        }

        // Second indicator pass: lines are drawn over the candles. Kinds with a calculator but no
        // result are skipped, as in the band pass.
        for (TechnicalKind t : parentView.trendList) {
            TechnicalInfo techTrend = technicalSetting.getInfo(t);
            TechCalculator calcurator = model.calculators.get(t);
            if (calcurator != null && calcurator.resultBuf == null) {
                continue;
            }

            if (t.code == TechnicalKind.HEIKIN.code) {
                // 平均足は描画しない
                continue;
            } else if (t.code == TechnicalKind.PARABOLIC.code) {
                {
                    TechParam param2 = techTrend.params.get(2);
                    if (param2.enabled) {
                        ChartUtil.PriceIterator iterator = model.createIndicatorPriceIterator(t, 0, parentView.ashiCoordinate - 1);
                        ChartRender.drawParabolicChart(
                                chartToolkit.getMainActivity(),
                                canvas, iterator, border,
                                (float) candleWidth, chartH,
                                (float) (candleWidth + actC_W),
                                displayMin, displayMax, param2.lineColor);
                    }
                }

                {
                    TechParam param3 = techTrend.params.get(3);
                    if (param3.enabled) {
                        ChartUtil.PriceIterator iterator = model.createIndicatorPriceIterator(t, 1, parentView.ashiCoordinate - 1);
                        ChartRender.drawParabolicChart(
                                chartToolkit.getMainActivity(),
                                canvas, iterator, border,
                                (float) candleWidth, chartH,
                                (float) (candleWidth + actC_W),
                                displayMin, displayMax, param3.lineColor);
                    }
                }
            } else if (t.code == TechnicalKind.BOLLINGERBANDS.code) {
                {
                    // 中心線を描く
                    TechParam param0 = techTrend.params.get(0);
                    if (param0.enabled) {
                        ChartUtil.PriceIterator iterator = model.createIndicatorPriceIterator(t, 0, parentView.ashiCoordinate - 1);
                        ChartRender.drawLineChart(
                                chartToolkit.getMainActivity(),
                                canvas, iterator, border,
                                (float) candleWidth, chartH,
                                (float) (candleWidth + actC_W),
                                displayMin, displayMax, param0.lineColor, param0.lineType);
                    }
                }

                // シグマ 1 ～ 3 の線を描く
                for (int i = 1; i <= 3; ++i) {
                    // Sigma i reads params[i] and draws outputs 2i-1 and 2i with the same style: i
                    // = 2 draws outputs 3 and 4. The band pass relies on this layout.
                    TechParam param = techTrend.params.get(i);
                    if (!param.enabled) {
                        continue;
                    }
                    {
                        ChartUtil.PriceIterator iterator = model.createIndicatorPriceIterator(t, i * 2 - 1, parentView.ashiCoordinate - 1);
                        ChartRender.drawLineChart(
                                chartToolkit.getMainActivity(),
                                canvas, iterator, border,
                                (float) candleWidth, chartH,
                                (float) (candleWidth + actC_W),
                                displayMin, displayMax, param.lineColor, param.lineType);
                    }
                    {
                        ChartUtil.PriceIterator iterator = model.createIndicatorPriceIterator(t, i * 2, parentView.ashiCoordinate - 1);
                        ChartRender.drawLineChart(
                                chartToolkit.getMainActivity(),
                                canvas, iterator, border,
                                (float) candleWidth, chartH,
                                (float) (candleWidth + actC_W),
                                displayMin, displayMax, param.lineColor, param.lineType);
                    }
                }
            } else if (t.code == TechnicalKind.SBOLLINGER.code) {
                {
                    // 中心線を描く
                    TechParam param0 = techTrend.params.get(0);
                    if (param0.enabled) {
                        ChartUtil.PriceIterator iterator = model.createIndicatorPriceIterator(t, 0, parentView.ashiCoordinate - 1);
                        ChartRender.drawLineChart(
                                chartToolkit.getMainActivity(),
                                canvas, iterator, border,
                                (float) candleWidth, chartH,
                                (float) (candleWidth + actC_W),
                                displayMin, displayMax, param0.lineColor, param0.lineType);
                    }
                }

                // シグマ 1 ～ 3 の線を描く
                for (int i = 1; i <= 3; ++i) {
                    // Same sigma layout as the Bollinger branch: params[i] drives outputs 2i-1 and
                    // 2i.
                    TechParam param = techTrend.params.get(i);
                    if (!param.enabled) {
                        continue;
                    }
                    {
                        ChartUtil.PriceIterator iterator = model.createIndicatorPriceIterator(t, i * 2 - 1, parentView.ashiCoordinate - 1);
                        ChartRender.drawLineChart(
                                chartToolkit.getMainActivity(),
                                canvas, iterator, border,
                                (float) candleWidth, chartH,
                                (float) (candleWidth + actC_W),
                                displayMin, displayMax, param.lineColor, param.lineType);
                    }
                    {
                        ChartUtil.PriceIterator iterator = model.createIndicatorPriceIterator(t, i * 2, parentView.ashiCoordinate - 1);
                        ChartRender.drawLineChart(
                                chartToolkit.getMainActivity(),
                                canvas, iterator, border,
                                (float) candleWidth, chartH,
                                (float) (candleWidth + actC_W),
                                displayMin, displayMax, param.lineColor, param.lineType);
                    }
                }
                {
                    // The further line of this kind is output 7, switched and styled by params[4].
                    TechParam param0 = techTrend.params.get(4);
                    if (param0.enabled) {
                        ChartUtil.PriceIterator iterator = model.createIndicatorPriceIterator(t, 7, parentView.ashiCoordinate - 1);
                        ChartRender.drawLineChart(
                                chartToolkit.getMainActivity(),
                                canvas, iterator, border,
                                (float) candleWidth, chartH,
                                (float) (candleWidth + actC_W),
                                displayMin, displayMax, param0.lineColor, param0.lineType);
                    }
                }
            } else {
                // そのパラメータ数の分だけ処理をする
                for (int i = 0; i < calcurator.resultBuf.size(); ++i) {
                    // Generic kinds pair output i with params[i], so params must hold at least as
                    // many entries as resultBuf. A parameter without hasEnabled is always drawn;
                    // one with it is drawn only while enabled.
                    TechParam param = techTrend.params.get(i);
                    if (param.hasEnabled && !param.enabled) {
                        continue;
                    }

                    ChartUtil.PriceIterator iterator = model.createIndicatorPriceIterator(t, i, parentView.ashiCoordinate - 1);
                    ChartRender.drawLineChart(
                            chartToolkit.getMainActivity(),
                            canvas, iterator, border,
                            (float) candleWidth, chartH,
                            (float) (candleWidth + actC_W),
                            displayMin, displayMax,
                            param.lineColor, param.lineType);
                }
            }
        }

        // Ends the second clip; the scale text goes into the price area outside the body.
        canvas.restore();

        // スケールテキストを描く
        for (double rule_line : scaleLineData) {
            // Each label is the rule price rounded to decimalDigits with digit grouping, placed at
            // x = screenW minus half the price-area width. Expanded charts use their own
            // price-text colour; others use plain white.
            ChartRender.drawScaleText(
                    chartToolkit.getMainActivity(),
                    canvas, chartW, chartH, border,
                    displayMin, displayMax, rule_line,
                    FixedDecimal.fromDouble(rule_line, model.config.decimalDigits).formatGrouped(),
                    Double.NaN,
                    screenW - getPriceAreaWidth() / 2.0,
                    chartToolkit.getChartCommonSetting().is_expand_chart
                            ? mapHandleColor.cl_expanded_price_text
                            : Color.WHITE);
        }

        // Current-price lines come from model.getFirstPair() regardless of the cross line. first
        // and second each get a line and label when present and not NaN, so one pair can yield two
        // lines.
        Tuple2<PriceBounds, PriceBounds> candlePair = model.getFirstPair();

        // 現在値の線を描く
        {
            int currentPriceColor = mapHandleColor.cl_current_price_line;
            ChartRender.DrawSetting setting = new ChartRender.DrawSetting(
                    currentPriceColor, currentPriceColor, mapHandleColor.cl_current_price_text, dense * 1.0f, 9);
            PriceBounds candle;
            if ((candle = candlePair.first) != null && !Double.isNaN(candle.closeRate)) {
                drawHorizontalLine(canvas, CHART_LINE_TYPE.CURRENT_PRICE_LINE, setting, candle.closeRate);
                drawHorizontalLabel(canvas, CHART_LINE_TYPE.CURRENT_PRICE_LINE, setting, candle.closeRate);
            }

            if ((candle = candlePair.second) != null && !Double.isNaN(candle.closeRate)) {
                drawHorizontalLine(canvas, CHART_LINE_TYPE.CURRENT_PRICE_LINE, setting, candle.closeRate);
                drawHorizontalLabel(canvas, CHART_LINE_TYPE.CURRENT_PRICE_LINE, setting, candle.closeRate);
            }
        }

        // Trend lines are drawn after the current-price lines, so they cover them where they meet.
        drawTrendLine(canvas);

        // クロスライン価格を描画
        drawCrossLineLabel(canvas, crossLineSetting);

        // クロスラインのカーソル側の画面上の価格を更新
        SymbolInfo cp = parentView.chartModel.config;
        // Rate record for this symbol from the connection state, passed with the cross-line price
        // to the order button.
        Rate quote = chartToolkit.getRaptor().connectionState.findRate(cp);

        // The order button receives the cross-line price only while chartOrderBtn is checked, NaN
        // otherwise, and always the rate.
        if (parentView.getChartOrderButton() != null && parentView.getSwitchPanel() != null) {
            parentView.getChartOrderButton().setPriceAndRate(parentView.getSwitchPanel().chartOrderBtn.isChecked() ?
                    parentView.crossLinePrice : Double.NaN, quote);
        }

        // クロスラインの値を通常注文パネルに渡す
        if (chartToolkit.getContentLayout() instanceof ChartOrderContentLayout) {
            ((ChartOrderContentLayout) chartToolkit.getContentLayout()).setCrossLinePriceForChartOrderPanel(
                    Double.isNaN(parentView.crossLinePrice) ? null : FixedDecimal.fromDouble(parentView.crossLinePrice, cp.decimalDigits));
        }

        // テクニカル詳細を描く
        parentView.techTrendParamTexts.drawTechDetail(getContext(), canvas, border.left + dense * 2, border.top + dense * 2, chartW);

        // 枠を描く
        drawFrame(canvas, frame);

        // Nanoseconds divided by 1000 twice give whole milliseconds: 2,500,000 ns becomes 2 ms.
        long endNanoSec = System.nanoTime();
        long elapsedMilliSec = ((endNanoSec - start) / 1000) / 1000;
    }

    /**
     * Recomputes displayMin and displayMax for the visible data, then the scale rules. It returns
     * without change when the parent view, its model or chartW is not ready. Each source is
     * scanned from ashiCoordinate for as many entries as fit in actC_W at candleWidth each. The
     * folded extremes go through expandChart, and if either stays NaN both ends become NaN.
     */
    public void updateDisplayMinMax() {
        if (parentView == null) {
            return;
        }
        if (parentView.chartModel == null) {
            return;
        }
        if (Double.isNaN(chartW)) {
            return;
        }

        ChartModel model = parentView.chartModel;
        int ashiCoordinate = parentView.ashiCoordinate;

        ChartRender.ChartBorder border = getMargin();
        double actC_W = chartW + parentView.zoomOffsetPixelX;

        double __displayMax = Double.NaN, __displayMin = Double.NaN;

        // In bid/ask mode the low comes only from bid lows (normalCandles) and the high only from
        // ask highs (rawCandles), each scanned over the same pixel budget.
        if (model.builder.side.equals(QuoteSide.BIDASK)) {
            // BID/ASK 表示
            ChartUtil.PriceIterator bidBuffer = ChartUtil.createPriceIteratorFromAshiLow(ChartUtil.createAshiItelatorFromBuffer(model.buffers.normalCandles, ashiCoordinate, model.buffers.normalCandles.length));
            ChartUtil.PriceIterator askBuffer = ChartUtil.createPriceIteratorFromAshiHigh(ChartUtil.createAshiItelatorFromBuffer(model.buffers.rawCandles, ashiCoordinate, model.buffers.rawCandles.length));

            // 表示設定から実際にキャンドルを置ける数を計算
            float rightX = (float) actC_W;
            float cW = (float) parentView.candleWidth;

            // Named as a count but holds remaining pixels: it starts at actC_W and loses one
            // candle width per entry read.
            float showableCandleCount = rightX;

            // 安値を取る
            while (bidBuffer.hasNext()) {
                // Stops once no more than 0.1 px remains. The margin above 0 keeps float rounding
                // left by repeated subtraction from admitting an extra entry. Example: actC_W 300
                // at width 10 reads 30 entries; 305 reads 31, the last one partly visible.
                if (!(0.1 < showableCandleCount)) {
                    break;
                }

                double low = bidBuffer.next();
                __displayMin = ScreenUtil.minIgnoringNaN(__displayMin, low);
                showableCandleCount -= cW;
            }

            // 高値
            cW = (float) parentView.candleWidth;
            showableCandleCount = rightX;

            // 高値を取る
            while (askBuffer.hasNext()) {
                if (!(0.1 < showableCandleCount)) {
                    break;
                }

                double high = askBuffer.next();
                __displayMax = ScreenUtil.maxIgnoringNaN(__displayMax, high);
                showableCandleCount -= cW;
            }
        } else {
            // ローソク足
            ChartUtil.AshiIterator iterator = model.createAshiIterator(ashiCoordinate);

            // 表示設定から実際にキャンドルを置ける数を計算
            float rightX = (float) actC_W;
            float cW = (float) parentView.candleWidth;

            float showableCandleCount = rightX;

            // 高値・安値を取る
            while (iterator.hasNext()) {
                // Same pixel budget as the bid/ask scans. A null candle adds nothing but still
                // uses up one candle width, so later entries stay aligned with their screen slots.
                if (!(0.1 < showableCandleCount)) {
                    break;
                }

                PriceBounds candle = iterator.next();
                if (candle != null) {
                    __displayMax = ScreenUtil.maxIgnoringNaN(__displayMax, candle.highRate);
                    __displayMin = ScreenUtil.minIgnoringNaN(__displayMin, candle.lowRate);
                }
                showableCandleCount -= cW;
            }
        }

        // テクニカル系で高値安値の更新
        for (TechnicalKind t : parentView.trendList) {
            // Every output of every indicator with a result counts, whether or not its line is
            // enabled or drawn at all, so HEIKIN and hidden sigma lines also widen the range.
            // These iterators start at ashiCoordinate, one index later than the drawing iterators.
            TechnicalInfo trendCommonSetting = technicalSetting.getInfo(t);
            {
                TechCalculator cache = model.calculators.get(t);
                if (cache != null && cache.resultBuf == null) {
                    continue;
                }
            }

            // そのパラメータ数の分だけ処理をする
            TechCalculator calcurator = model.calculators.get(t);

            for (int i = 0; i < calcurator.resultBuf.size(); ++i) {
                ChartUtil.PriceIterator iterator = model.createIndicatorPriceIterator(t, i, parentView.ashiCoordinate);

                float showableCandleCount = (float) actC_W;
                float cW = (float) parentView.candleWidth;

                while (iterator.hasNext()) {
                    if (!(0.1 < showableCandleCount)) {
                        break;
                    }

                    double price = iterator.next();
                    __displayMax = ScreenUtil.maxIgnoringNaN(__displayMax, price);
                    __displayMin = ScreenUtil.minIgnoringNaN(__displayMin, price);
                    showableCandleCount -= cW;
                }
            }
        }

        // 転換点を含める
        if (commonSetting.is_show_tenkan_ten && model.hasCustomPricing()) {
            // Turning points scan one candle width more than the candles. Each upper bound is
            // raised and each lower bound lowered by offset, which is getPixelParPrice() times a
            // 9dp text height in pixels, leaving room above and below the turning points.
            ChartUtil.AshiIterator iterator = model.createIndicatorAshiIterator(TechnicalKind.TENKAN, parentView.ashiCoordinate);

            float cW = (float) parentView.candleWidth;
            float showableCandleCount = (float) (actC_W + parentView.candleWidth);

            double textH = 9 * chartToolkit.getMainActivity().getResources().getDisplayMetrics().density;
            double offset = getPixelParPrice() * textH;

            // 天井と底を調べる
            while (iterator.hasNext()) {
                if (!(0.1 < showableCandleCount)) {
                    break;
                }

                PriceBounds tenkanTen = iterator.next();
                if (tenkanTen != null) {
                    if (tenkanTen.upperBound != null) {
                        __displayMax = ScreenUtil.maxIgnoringNaN(__displayMax, tenkanTen.upperBound.toDouble() + offset);
                    }
                    if (tenkanTen.lowerBound != null) {
                        __displayMin = ScreenUtil.minIgnoringNaN(__displayMin, tenkanTen.lowerBound.toDouble() - offset);
                    }
                }
                showableCandleCount -= cW;
            }

            // 平均足の場合は上側に余白を足す
            if (model.candleType == ChartEnums.RCandleType.AVERAGE && parentView.viewCount != 4) {
                // For the average candle type outside the four-chart layout, the top gets that
                // offset a second time; this only happens while turning points are shown.
                __displayMax += offset;
            }
        }

        // チャートの上下にマージンメントを追加する
        if (!Double.isNaN(__displayMax) && !Double.isNaN(__displayMin)) {
            // Only a complete pair is padded; if either end stayed NaN, both are reset to NaN.
            Tuple2<Double, Double> pair = expandChart(__displayMin, __displayMax);
            displayMin = pair.first;
            displayMax = pair.second;
        } else {
            displayMin = displayMax = Double.NaN;
        }

        // Scale rules are rebuilt after the new range is stored, using the symbol's decimal
        // digits.
        updateScaleLineData(model.config.decimalDigits);
    }


    /**
     * Keeps the toolkit's common settings; the flags and header text stay unset until changeModel
     * runs.
     */
    public MainChartView(ChartToolkit chartToolkit, ChartView parentView) {
        super(chartToolkit, parentView);
        this.commonSetting = chartToolkit.getChartCommonSetting();
    }

    /**
     * Horizontal line type: chart-order variants while the switch panel's chartOrderBtn is
     * checked, cross-line variants otherwise, each in its ACTIVE form while the horizontal line is
     * being dragged. The vertical line is drawn only when the cross line has a time position, and
     * its type follows vertical dragging alone.
     */
    private void drawCrossLine(Canvas canvas, ChartRender.DrawSetting setting) {
        CHART_LINE_TYPE typeH = parentView.getSwitchPanel() != null && parentView.getSwitchPanel().chartOrderBtn.isChecked() ?
                parentView.isMovingCrossLineHorizontal() ? CHART_LINE_TYPE.CHART_ORDER_ACTIVE : CHART_LINE_TYPE.CHART_ORDER
                : parentView.isMovingCrossLineHorizontal() ? CHART_LINE_TYPE.CROSS_LINE_ACTIVE : CHART_LINE_TYPE.CROSS_LINE;
        drawHorizontalLine(canvas, typeH, setting, parentView.crossLinePrice);
        if (parentView.crossLineTimeAndOffset != null) {
            Tuple2<DateTime, Integer> timeOffset = new Tuple2<>(
                    parentView.crossLineTimeAndOffset.first, parentView.crossLineTimeAndOffset.second);
            CHART_LINE_TYPE typeV = parentView.isMovingCrossLineVertical() ? CHART_LINE_TYPE.CROSS_LINE_ACTIVE : CHART_LINE_TYPE.CROSS_LINE;
            // The triple's third element goes where drawTrendLine passes a line's getRealTime().
            drawVerticalLine(canvas, typeV, setting, timeOffset, parentView.crossLineTimeAndOffset.third, true);
        }
    }

    /**
     * The price label always uses the cross-line types, even in chart-order mode, switching to
     * ACTIVE only while the horizontal line is dragged.
     */
    private void drawCrossLineLabel(Canvas canvas, ChartRender.DrawSetting setting) {
        CHART_LINE_TYPE type = parentView.isMovingCrossLineHorizontal() ? CHART_LINE_TYPE.CROSS_LINE_ACTIVE : CHART_LINE_TYPE.CROSS_LINE;
        drawHorizontalLabel(canvas, type, setting, parentView.crossLinePrice);
    }

    /**
     * In expanded mode with no oscillator panes, the frame is only its left, top and right edges,
     * leaving the bottom open; otherwise it is a full rectangle. Either way the stroke is 1dp in
     * the frame colour.
     */
    private void drawFrame(Canvas canvas, RectF frame) {
        Paint p = new Paint();
        p.setStrokeWidth(getResources().getDisplayMetrics().density * 1.0f);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(mapHandleColor.cl_frame);

        if (mapHandleColor.is_expand_chart && parentView.osciList.isEmpty()) {
            Path path = new Path();
            path.moveTo(frame.left, frame.bottom);
            path.lineTo(frame.left, frame.top);
            path.lineTo(frame.right, frame.top);
            path.lineTo(frame.right, frame.bottom);
            canvas.drawPath(path, p);
        } else {
            canvas.drawRect(frame, p);
        }
    }

    /**
     * Draws the stored trend lines for the current symbol and interval in orange with white
     * labels, then overlays the line being edited as TREND_LINE_MOVING. While tapMode is
     * TREND_LINE_S_NEW, an active straight line or Fibonacci retracement is skipped in the stored
     * pass and left to the overlay, which falls back to the active line.
     */
    private void drawTrendLine(Canvas canvas) {
        int color = Color.rgb(255, 120, 0);
        float height = ChartUtil.dp2px(chartToolkit.getMainActivity(), 1.0);
        ChartRender.DrawSetting setting = new ChartRender.DrawSetting(color, color, Color.WHITE, height, 9);

        {
            TrendLineModel model = chartToolkit.getMainActivity().trendLineModel;
            for (TrendLineModel.TrendLine trendLine : model.get(parentView.chartModel.config, parentView.chartModel.interval)) {
                // Horizontal lines draw both line and price label; vertical lines get no label
                // call and are passed their real time.
                if (trendLine instanceof TrendLineModel.HorizontalLine) {
                    TrendLineModel.HorizontalLine line = (TrendLineModel.HorizontalLine) trendLine;
                    drawHorizontalLine(
                            canvas,
                            line.isActive() ? CHART_LINE_TYPE.TREND_LINE_ACTIVE : CHART_LINE_TYPE.TREND_LINE,
                            setting, line.price);
                    drawHorizontalLabel(
                            canvas,
                            line.isActive() ? CHART_LINE_TYPE.TREND_LINE_ACTIVE : CHART_LINE_TYPE.TREND_LINE,
                            setting, line.price);
                } else if (trendLine instanceof TrendLineModel.VerticalLine) {
                    TrendLineModel.VerticalLine line = (TrendLineModel.VerticalLine) trendLine;
                    drawVerticalLine(
                            canvas,
                            line.isActive() ? CHART_LINE_TYPE.TREND_LINE_ACTIVE : CHART_LINE_TYPE.TREND_LINE,
                            setting, line.timeAndOffset, line.getRealTime(), true);
                } else if (trendLine instanceof TrendLineModel.FibonacciRetracement) {
                    TrendLineModel.FibonacciRetracement line = (TrendLineModel.FibonacciRetracement) trendLine;
                    // 新規作成中のアクティブな線はここでは描かない
                    if (parentView.tapMode == ChartView.CHART_TAP_MODE.TREND_LINE_S_NEW && line.isActive()) {
                        continue;
                    }
                    drawFiboRet(
                            canvas,
                            line.isActive() ? CHART_LINE_TYPE.TREND_LINE_ACTIVE : CHART_LINE_TYPE.TREND_LINE,
                            setting, line.from, line.to);
                } else if (trendLine instanceof TrendLineModel.StraightLine) {
                    TrendLineModel.StraightLine line = (TrendLineModel.StraightLine) trendLine;
                    // スイングライン系はタップ中は表示しない
                    if (parentView.tapMode == ChartView.CHART_TAP_MODE.TREND_LINE_S_NEW && line.isActive()) {
                        continue;
                    }
                    drawStraightLine(
                            canvas,
                            line.isActive() ? CHART_LINE_TYPE.TREND_LINE_ACTIVE : CHART_LINE_TYPE.TREND_LINE,
                            setting, line.from, line.to);
                }
            }
        }

        {
            // movingTrendLine is the copy being dragged. A horizontal, vertical or Fibonacci
            // moving line is drawn directly. For anything else, including null, an active
            // Fibonacci retracement is drawn; failing that, a moving straight line, then an active
            // straight line; with none of these, nothing is drawn.
            TrendLineModel.TrendLine trendLine = parentView.movingTrendLine;
            if (trendLine instanceof TrendLineModel.HorizontalLine) {
                TrendLineModel.HorizontalLine line = (TrendLineModel.HorizontalLine) trendLine;
                drawHorizontalLine(canvas, CHART_LINE_TYPE.TREND_LINE_MOVING, setting, line.price);
                drawHorizontalLabel(canvas, CHART_LINE_TYPE.TREND_LINE_MOVING, setting, line.price);
            } else if (trendLine instanceof TrendLineModel.VerticalLine) {
                TrendLineModel.VerticalLine line = (TrendLineModel.VerticalLine) trendLine;
                // The moving vertical line is drawn with a null real time, unlike the stored pass.
                drawVerticalLine(canvas, CHART_LINE_TYPE.TREND_LINE_MOVING, setting, line.timeAndOffset, null, true);
            } else if (trendLine instanceof TrendLineModel.FibonacciRetracement) {
                TrendLineModel.FibonacciRetracement line = (TrendLineModel.FibonacciRetracement) trendLine;
                drawFiboRet(canvas, CHART_LINE_TYPE.TREND_LINE_MOVING, setting, line.from, line.to);
            } else {
                if (chartToolkit.getMainActivity().trendLineModel.getActiveTrendLine() instanceof TrendLineModel.FibonacciRetracement) {
                    TrendLineModel.FibonacciRetracement line = (TrendLineModel.FibonacciRetracement) chartToolkit.getMainActivity().trendLineModel.getActiveTrendLine();
                    drawFiboRet(canvas, CHART_LINE_TYPE.TREND_LINE_MOVING, setting, line.from, line.to);
                } else {
                    TrendLineModel.StraightLine line;
                    if (parentView.movingTrendLine instanceof TrendLineModel.StraightLine) {
                        line = (TrendLineModel.StraightLine) parentView.movingTrendLine;
                    } else if (chartToolkit.getMainActivity().trendLineModel.getActiveTrendLine() instanceof TrendLineModel.StraightLine) {
                        line = (TrendLineModel.StraightLine) chartToolkit.getMainActivity().trendLineModel.getActiveTrendLine();
                    } else {
                        return;
                    }
                    drawStraightLine(canvas, CHART_LINE_TYPE.TREND_LINE_MOVING, setting, line.from, line.to);
                }
            }
        }
    }

    /**
     * Reserves header rows at the top. vs counts 9dp text rows: 0 for the order layouts that take
     * the header through drawHeaderText; for viewCount 1, 1 in landscape and 2 in portrait, one
     * more when priceType's ordinal is 2; and 2 for any other viewCount. Example: vs 3 at density
     * 2 gives (3 × 9 + 2) × 2 = 58 px. The third value is 2.5dp in expanded mode, otherwise the
     * price-area width, and the last is 0.
     */
    @Override
    public ChartRender.ChartBorder getMargin() {
        float dense = getResources().getDisplayMetrics().density;

        int vs;
        if (chartToolkit.getContentLayout() instanceof ChartLandscapeQuickOrderContentLayout
                || chartToolkit.getContentLayout() instanceof ChartOrderContentLayout) {
            vs = 0;
        } else {
            if (parentView.viewCount == 1) {
                if (parentView.chartModel != null && parentView.chartModel.priceType.ordinal() == 2) {
                    vs = ChartUtil.isLandScape(chartToolkit.getMainActivity()) ? 2 : 3;
                } else {
                    vs = ChartUtil.isLandScape(chartToolkit.getMainActivity()) ? 1 : 2;
                }
            } else {
                vs = 2;
            }
        }

        return new ChartRender.ChartBorder(
                2.5 * dense,
                (vs * 9 + 2) * dense,
                chartToolkit.getChartCommonSetting().is_expand_chart ? 2.5 * dense : getPriceAreaWidth(), 0);
    }

    /**
     * A point counts as in the chart when it lies in the body's vertical band right of the left
     * margin and, in addition, the trend tool is open, it is left of the price area, or tapMode is
     * SCROLLING. Outside that band only SCROLLING keeps it in the chart, so touches on the price
     * area count as outside unless the tool is open or a scroll is under way.
     */
    @Override
    public boolean isChartScreen(PointF pt) {
        ChartRender.ChartBorder margin = getMargin();
        return (pt.y >= margin.top && pt.y < margin.top + chartH && pt.x >= margin.left) ?
                (parentView.trendLineToolView.isOpen() || !(pt.x >= screenW - getPriceAreaWidth()) || parentView.tapMode == ChartView.CHART_TAP_MODE.SCROLLING) :
                parentView.tapMode == ChartView.CHART_TAP_MODE.SCROLLING;
    }

    /**
     * Routes a drag inside the body by tapMode, with the touch's price and time position worked
     * out first. Each trend-line case returns early without changes when the expected line type or
     * a valid price or time is missing. Bit 0x10 of the trend tool mode replaces the price with
     * getNearPrice for the new time position.
     */
    @Override
    public void swipeInChartScreen(PointF pt) {
        double price = getValueFromPoint(pt);
        Tuple2<DateTime, Integer> timeOffset = getTimeOffsetFromPoint(pt, true);

        switch (parentView.tapMode) {
            case UNKNOWN:
            case SCALING:
            case SCROLLING:
                super.swipeInChartScreen(pt);
                break;
            // Both axes follow the finger, tapMode is set to CROSS_LINE again, and onDataUpdated
            // is called. The single-axis cases below move only their own axis and make no
            // onDataUpdated call here.
            case CROSS_LINE:
                setCrossLineHorizontal(pt, true);
                setCrossLineVertical(pt, true);
                parentView.tapMode = ChartView.CHART_TAP_MODE.CROSS_LINE;
                parentView.onDataUpdated();
                break;
            case CROSS_LINE_V:
                setCrossLineVertical(pt, true);
                break;
            case CROSS_LINE_H:
                setCrossLineHorizontal(pt, true);
                break;
            // Creating a straight line edits the end point of the active trend line held by the
            // model itself, not movingTrendLine.
            case TREND_LINE_S_NEW:
                if (!(chartToolkit.getMainActivity().trendLineModel.getActiveTrendLine() instanceof TrendLineModel.StraightLine)) {
                    return;
                }
                if (Double.isNaN(price) || timeOffset == null) {
                    return;
                }
                {
                    TrendLineModel.StraightLine line = (TrendLineModel.StraightLine) chartToolkit.getMainActivity().trendLineModel.getActiveTrendLine();
                    line.to.time = timeOffset.first;
                    line.to.offset = timeOffset.second;
                    if ((parentView.trendLineToolView.getMode() & 0x10) == 0x10) {
                        line.to.price = getNearPrice(timeOffset, price);
                    } else {
                        line.to.price = price;
                    }
                }
                parentView.onDataUpdated();
                break;
            case TREND_LINE_H:
                // Snapping applies only when a time position is available; without one, the raw
                // price is still taken.
                if (!(parentView.movingTrendLine instanceof TrendLineModel.HorizontalLine)) {
                    return;
                }
                if (Double.isNaN(price)) {
                    return;
                }
                {
                    TrendLineModel.HorizontalLine line = (TrendLineModel.HorizontalLine) parentView.movingTrendLine;
                    if (timeOffset != null && (parentView.trendLineToolView.getMode() & 0x10) == 0x10) {
                        price = getNearPrice(timeOffset, price);
                    }
                    line.price = price;
                }
                parentView.onDataUpdated();
                break;
            case TREND_LINE_V:
                // Only the time position changes; a vertical line has no price.
                if (!(parentView.movingTrendLine instanceof TrendLineModel.VerticalLine)) {
                    return;
                }
                if (timeOffset == null) {
                    return;
                }
                {
                    TrendLineModel.VerticalLine line = (TrendLineModel.VerticalLine) parentView.movingTrendLine;
                    line.timeAndOffset = timeOffset;
                }
                parentView.onDataUpdated();
                break;
            case TREND_LINE_S_START:
                // Moves only the start point, leaving the end where it was.
                if (!(parentView.movingTrendLine instanceof TrendLineModel.StraightLine)) {
                    return;
                }
                if (Double.isNaN(price) || timeOffset == null) {
                    return;
                }
                {
                    TrendLineModel.StraightLine line = (TrendLineModel.StraightLine) parentView.movingTrendLine;
                    line.from.time = timeOffset.first;
                    line.from.offset = timeOffset.second;
                    if ((parentView.trendLineToolView.getMode() & 0x10) == 0x10) {
                        line.from.price = getNearPrice(timeOffset, price);
                    } else {
                        line.from.price = price;
                    }
                }
                parentView.onDataUpdated();
                break;
            case TREND_LINE_S_END:
                // Moves only the end point, leaving the start where it was.
                if (!(parentView.movingTrendLine instanceof TrendLineModel.StraightLine)) {
                    return;
                }
                if (Double.isNaN(price) || timeOffset == null) {
                    return;
                }
                {
                    TrendLineModel.StraightLine line = (TrendLineModel.StraightLine) parentView.movingTrendLine;
                    line.to.time = timeOffset.first;
                    line.to.offset = timeOffset.second;
                    if ((parentView.trendLineToolView.getMode() & 0x10) == 0x10) {
                        line.to.price = getNearPrice(timeOffset, price);
                    } else {
                        line.to.price = price;
                    }
                }
                parentView.onDataUpdated();
                break;
            case TREND_LINE_S: {
                // Whole-line move. The offset is the tap-in point minus the current point, applied
                // to the active line's stored ends. Those ends stay at their tap-time place
                // because tapInChartScreen made movingTrendLine a copy, so each event recomputes
                // from the original position and drag steps do not accumulate. Example: tap-in at
                // (100, 200) and finger at (130, 190) move both ends 30 px right and 10 px up.
                if (!(parentView.movingTrendLine instanceof TrendLineModel.StraightLine)) {
                    return;
                }
                if (Double.isNaN(price) || timeOffset == null) {
                    return;
                }

                float offsetX = tapInPoint.x - pt.x;
                float offsetY = tapInPoint.y - pt.y;

                // 取り出す前にタップ時の定義を取り出す
                TrendLineModel.StraightLine activeLine = (TrendLineModel.StraightLine) chartToolkit.getMainActivity().trendLineModel.getActiveTrendLine();
                Tuple2<PointF, PointF> clientPoint = getLineClientPoint(activeLine.from, activeLine.to);
                if (clientPoint == null) {
                    return;
                }

                PointF from = new PointF(clientPoint.first.x - offsetX, clientPoint.first.y - offsetY);
                PointF to = new PointF(clientPoint.second.x - offsetX, clientPoint.second.y - offsetY);


                // The shifted ends are turned back into prices by removing the top margin before
                // clientToValue, and into time positions with false as the second argument, where
                // the other handlers pass true.
                ChartRender.ChartBorder margin = getMargin();
                double from_value = ChartRender.clientToValue(chartH, displayMin, displayMax, from.y - margin.top);
                double to_value = ChartRender.clientToValue(chartH, displayMin, displayMax, to.y - margin.top);
                Tuple2<DateTime, Integer> from_time = getTimeOffsetFromPoint(from, false);
                Tuple2<DateTime, Integer> to_time = getTimeOffsetFromPoint(to, false);

                // If either end maps to no time position the line stays as it was, but
                // onDataUpdated is still called.
                if (from_time != null && to_time != null) {
                    TrendLineModel.StraightLine line = (TrendLineModel.StraightLine) parentView.movingTrendLine;
                    line.from.time = from_time.first;
                    line.from.offset = from_time.second;
                    if ((parentView.trendLineToolView.getMode() & 0x10) == 0x10) {
                        line.from.price = getNearPrice(from_time, from_value);
                    } else {
                        line.from.price = from_value;
                    }
                    line.to.time = to_time.first;
                    line.to.offset = to_time.second;
                    if ((parentView.trendLineToolView.getMode() & 0x10) == 0x10) {
                        line.to.price = getNearPrice(to_time, to_value);
                    } else {
                        line.to.price = to_value;
                    }
                }
                parentView.onDataUpdated();
                break;
            }
        }
    }

    /**
     * With the trend tool open, only a vertical line being moved in TREND_LINE_V reacts. It is not
     * moved for x left of the left margin, nor to a time whose candle position lies left of it.
     * With the tool closed, only the cross line's price follows the finger.
     */
    @Override
    public void swipeOutOfChartScreen(PointF pt) {
        if (parentView.trendLineToolView.isOpen()) {
            if (parentView.tapMode == ChartView.CHART_TAP_MODE.TREND_LINE_V && parentView.movingTrendLine instanceof TrendLineModel.VerticalLine) {
                ChartRender.ChartBorder margin = getMargin();

                // サイドバーのサイズより小さい場合は無視
                if (pt.x < margin.left) {
                    return;
                }

                Tuple2<DateTime, Integer> timeOffset = getTimeOffsetFromPoint(pt, true);
                if (timeOffset == null) {
                    return;
                }

                // 画面左端より外には動かさない
                Integer coordinate = timeAndOffsetToCoordinate(timeOffset.first, timeOffset.second);
                if (coordinate == null) {
                    return;
                }
                if (ashiCoordinateToClientPosX(coordinate) < margin.left) {
                    return;
                }

                {
                    TrendLineModel.VerticalLine line = (TrendLineModel.VerticalLine) parentView.movingTrendLine;
                    line.timeAndOffset = timeOffset;
                }
                parentView.onDataUpdated();
            }
        } else {
            // クロスラインを上下方向に移動
            setCrossLineHorizontal(pt, true);
        }
    }

    /**
     * Runs the base tap handling, then lets addTrendLine consume the tap. With the trend tool
     * open, a tap on a line deletes it when mode bit 0x20 is set; otherwise it makes the line
     * active, copies it into movingTrendLine and picks the drag mode. With the tool closed, a tap
     * on the current cross line selects CROSS_LINE.
     */
    @Override
    public void tapInChartScreen(PointF pt) {
        super.tapInChartScreen(pt);

        // トレンドラインの選択もクロスラインの選択も行わない
        if (addTrendLine(pt)) {
            return;
        }

        if (parentView.trendLineToolView.isOpen()) {
            // トレンドラインが選択されている場合
            TrendLineModel.TrendLine activeTrendLine = getTrendLine(pt);
            if (activeTrendLine == null) {
                return;
            }

            // 削除モードの場合は削除する
            if ((parentView.trendLineToolView.getMode() & 0x20) == 0x20) {
                // Removal is keyed by the chart's symbol config and interval, the same key
                // drawTrendLine uses to read the stored lines.
                chartToolkit.getMainActivity().trendLineModel.remove(parentView.chartModel.config, parentView.chartModel.interval, activeTrendLine);
            } else {
                // 関係ないものは非アクティブに
                chartToolkit.getMainActivity().trendLineModel.setActiveTrendLine(activeTrendLine);
                // Drags then edit this copy while the stored active line keeps its tap-time
                // position, which the whole-line move in swipeInChartScreen depends on.
                parentView.movingTrendLine = activeTrendLine.copy(null);

                // 水平線、垂直線、スイング系でそれぞれ判定を行う
                if (activeTrendLine instanceof TrendLineModel.HorizontalLine) {
                    parentView.tapMode = ChartView.CHART_TAP_MODE.TREND_LINE_H;
                } else if (activeTrendLine instanceof TrendLineModel.VerticalLine) {
                    parentView.tapMode = ChartView.CHART_TAP_MODE.TREND_LINE_V;
                } else if (activeTrendLine instanceof TrendLineModel.StraightLine) {
                    TrendLineModel.StraightLine line = (TrendLineModel.StraightLine) activeTrendLine;

                    // Each end is located by time and offset, falling back to an index estimated
                    // from its real time. The start is tested before the end, so when both ends
                    // are under the finger the start wins; a tap near neither end moves the whole
                    // line. If either index is still null, tapMode is left as it was, as it also
                    // is for a line of any other kind.
                    Integer from_coordinate = timeAndOffsetToCoordinate(line.from.time, line.from.offset);
                    if (from_coordinate == null) {
                        from_coordinate = parentView.chartModel.getEstimateIndex(line.from.realTime, parentView.chartModel.interval);
                    }
                    Integer to_coordinate = timeAndOffsetToCoordinate(line.to.time, line.to.offset);
                    if (to_coordinate == null) {
                        to_coordinate = parentView.chartModel.getEstimateIndex(line.to.realTime, parentView.chartModel.interval);
                    }


                    if (from_coordinate != null && to_coordinate != null) {
                        if (isTapJudgment(pt, from_coordinate, line.from.price)) {
                            parentView.tapMode = ChartView.CHART_TAP_MODE.TREND_LINE_S_START;
                        } else if (isTapJudgment(pt, to_coordinate, line.to.price)) {
                            parentView.tapMode = ChartView.CHART_TAP_MODE.TREND_LINE_S_END;
                        } else {
                            parentView.tapMode = ChartView.CHART_TAP_MODE.TREND_LINE_S;
                        }
                    }
                }
            }
        } else {
            // クロスラインが選択されているか？
            if (parentView.crossLineTimeAndOffset != null && !Double.isNaN(parentView.crossLinePrice)) {
                // タップ中のチャートとクロスラインのチャートは異なる場合は判定を行わない
                double currentPrice = getValueFromPoint(pt);
                if (!Double.isNaN(currentPrice)) {
                    // クロスライン上にあるかどうか判断する
                    Integer coordinate = parentView.chartModel.getIndexAt(parentView.crossLineTimeAndOffset.first, parentView.crossLineTimeAndOffset.second);
                    // The hit test uses the model's getIndexAt for the cross line's time and
                    // offset, together with the cross-line price.
                    if (coordinate != null && isTapJudgment(pt, coordinate, parentView.crossLinePrice)) {
                        parentView.tapMode = ChartView.CHART_TAP_MODE.CROSS_LINE;
                    }
                }
            }
        }

        // Reached on every path that does not return early, including a tap that changed nothing.
        parentView.onDataUpdated();
    }

    /**
     * Outside the body, addTrendLine gets the first chance at the tap. Otherwise, while the trend
     * tool is closed, the cross line's price jumps to the tap, with false where the swipe path
     * passes true.
     */
    @Override
    public void tapOutOfChartScreen(PointF pt) {
        // トレンド線を追加する mode を更新する
        if (addTrendLine(pt)) {
            return;
        }

        if (!parentView.trendLineToolView.isOpen()) {
            // クロスラインを更新する
            setCrossLineHorizontal(pt, false);
        }
    }


    /**
     * Takes the view's current size and subtracts the margins: width 1080 with left and right
     * margins totalling 200 gives chartW 880. getMargin depends on viewCount, layout, orientation
     * and the expand setting, so this must run again when any of them change.
     */
    public void updateChartSize() {
        ChartRender.ChartBorder margin = getMargin();

        screenW = getWidth();
        screenH = getHeight();
        chartW = screenW - margin.left_right();
        chartH = screenH - margin.top_bottom();
    }


    /**
     * Range refresh entry point; it only recomputes displayMin/displayMax and the scale rules
     * through updateDisplayMinMax.
     */
    public void updateData() {
        updateDisplayMinMax();
    }
}
