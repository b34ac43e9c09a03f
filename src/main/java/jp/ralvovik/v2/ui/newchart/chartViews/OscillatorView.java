/*
 * Draws one oscillator pane beneath the main chart and handles touches on it. updateChartSize and
 * updateDisplayMinMax must run before onDraw: the first sets the pixel sizes from getMargin, and
 * the second scans the indicator values that fit in the visible width to fix displayMin and
 * displayMax. onDraw then paints the background, scale lines, time lines, cross line, indicator
 * series, legend text, price labels, frame and vertical trend lines in that order, mapping values
 * to pixels with those bounds. Tap and swipe handlers share parentView's tapMode and
 * movingTrendLine to create, remove or drag vertical trend lines, and hand all other gestures to
 * the base class.
 */
package jp.ralvovik.v2.ui.newchart.chartViews;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.check.CommonUtils;
import app.check.ScreenUtil;

import app.trading.ChartModel;
import app.trading.DateTime;
import app.trading.FixedDecimal;
import app.trading.PriceBounds;

import java.util.ArrayList;
import java.util.List;

import jp.ralvovik.v2.ui.newchart.ChartRender;
import jp.ralvovik.v2.ui.newchart.ChartToolkit;
import jp.ralvovik.v2.ui.newchart.ChartUtil;
import jp.ralvovik.v2.ui.newchart.setting.ChartCommonSettings;
import jp.ralvovik.v2.ui.newchart.technical.CDecimal;
import jp.ralvovik.v2.ui.newchart.technical.TechCalculator;
import jp.ralvovik.v2.ui.newchart.technical.TechParam;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalInfo;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;
import jp.ralvovik.v2.ui.newchart.trend_line.TrendLineModel;
import jp.ralvovik.v2.util.Tuple2;
import jp.ralvovik.v2.util.Tuple3;

public class OscillatorView extends ChartViewer {
    /**
     * The oscillator this pane shows; its code picks the MACD, HEIKIN, ULTIMATEOSC or generic
     * drawing and range branches, and its optional fixedMinMax and fixedVScaleLine override the
     * computed range and scale lines.
     */
    private TechnicalKind.OscillatorKind kind;

    public OscillatorView(ChartToolkit chartToolkit, ChartView parentView, TechnicalKind kind) {
        super(chartToolkit, parentView);
        // The cast throws ClassCastException when the given kind is not an OscillatorKind, so only
        // oscillator kinds may be passed in.
        this.kind = (TechnicalKind.OscillatorKind)kind;
    }

    public void changeModel() {
    }

    @Override
    public ChartRender.ChartBorder getMargin() {
        double scale = getResources().getDisplayMetrics().density;
        double space = 2.5 * scale;
        ChartRender.ChartBorder margin = new ChartRender.ChartBorder(
                space,
                0.0,
                chartToolkit.getChartCommonSetting().is_expand_chart ? space : getPriceAreaWidth(),
                0.0
        );
        return margin;
    }

    public void updateChartSize() {
        // chartW and chartH are the drawable area left after subtracting both margins from the
        // view size; onDraw and updateDisplayMinMax read them and do not recompute them.
        ChartRender.ChartBorder margin = getMargin();
        screenW = getWidth();
        screenH = getHeight();
        chartW = screenW - margin.left_right();
        chartH = screenH - margin.top_bottom();
    }

    public void updateData() {

        // Only the vertical range and its scale lines are recomputed here; the indicator results
        // themselves come from the chart model's calculators.
        updateDisplayMinMax();
    }

    @Override
    public boolean isChartScreen(PointF point) {
        // Decides whether a touch counts as inside the chart. Points above or below the plot area,
        // left of the left margin, or over the right-hand price area count only while the parent
        // is scrolling. While the trend line tool is open, any other point counts, including the
        // price area.
        ChartRender.ChartBorder margin = getMargin();
        // チャートの縦幅
        if (point.y < margin.top || margin.top+chartH <= point.y) {
            // Keeps a scroll that started in the chart going when the finger drifts vertically out
            // of the pane.
            if (parentView.tapMode == ChartView.CHART_TAP_MODE.SCROLLING) {
                return true;
            }
            return false;
        }
        // チャート左端
        if (point.x < margin.left) {
            return parentView.tapMode == ChartView.CHART_TAP_MODE.SCROLLING;
        }
        // トレンドライン設定中
        if (parentView.trendLineToolView.isOpen()) {
            return true;
        }
        // チャート右端
        if (screenW - getPriceAreaWidth() <= point.x) {
            return parentView.tapMode == ChartView.CHART_TAP_MODE.SCROLLING;
        }
        return true;
    }

    @Override
    public void tapOutOfChartScreen(PointF point) {
    }

    @Override
    public void tapInChartScreen(PointF point) {

        // addTrendLine gets the tap first; when it places a line, the tap is consumed and nothing
        // else happens.
        if (addTrendLine(point)) {
            return;
        }

        if (parentView.trendLineToolView.isOpen()) {
            // トレンドライン削除
            TrendLineModel.TrendLine activeTrendLine = getTrendLine(point);
            if (activeTrendLine instanceof TrendLineModel.VerticalLine) {
                int mode = parentView.trendLineToolView.getMode();
                // When bit 0x20 of the tool mode is set, the tapped line is deleted for the
                // current config and interval. Otherwise it becomes the active line, a copy
                // becomes movingTrendLine, and the tap mode switches to TREND_LINE_V so that later
                // swipes move that copy.
                if ((mode & 0x20) == 0x20) {
                    chartToolkit.getMainActivity().trendLineModel.remove(parentView.chartModel.config, parentView.chartModel.interval, activeTrendLine);
                } else {
                    chartToolkit.getMainActivity().trendLineModel.setActiveTrendLine(activeTrendLine);
                    parentView.movingTrendLine = activeTrendLine.copy(null);
                    parentView.tapMode = ChartView.CHART_TAP_MODE.TREND_LINE_V;
                }
                // A redraw is requested in both cases so the removal or the highlight shows at
                // once.
                parentView.onDataUpdated();
                return;
            }
        }

        super.tapInChartScreen(point);
    }

    @Override
    public void swipeOutOfChartScreen(PointF point) {
        // Drags the vertical trend line while the finger is outside the plot area, for example
        // over the price labels. The move is accepted only when the tool is open and a vertical
        // line is being moved.
        if (parentView.trendLineToolView.isOpen()) {
            if (parentView.tapMode == ChartView.CHART_TAP_MODE.TREND_LINE_V) {
                if (parentView.movingTrendLine instanceof TrendLineModel.VerticalLine) {
                    ChartRender.ChartBorder margin = this.getMargin();
                    if (point.x < margin.left) {
                        return;
                    }
                    // The candidate time and offset are first turned back into a candle coordinate
                    // and then into a pixel x. A position that cannot be converted, or that would
                    // land left of the margin, is rejected, so the line never sits behind the left
                    // border.
                    final Tuple2<DateTime, Integer> candidate = getTimeOffsetFromPoint(point, true);
                    if (candidate == null) {
                        return;
                    }
                    final Integer ac = timeAndOffsetToCoordinate(candidate.first, candidate.second);
                    if (ac == null) {
                        return;
                    }
                    if (ashiCoordinateToClientPosX(ac) < margin.left) {
                        return;
                    }
                    ((TrendLineModel.VerticalLine) parentView.movingTrendLine).timeAndOffset = candidate;
                    parentView.onDataUpdated();
                }
            }
        }
    }

    @Override
    public void swipeInChartScreen(PointF point) {
        // Scroll, scale and undecided gestures go to the base class. A TREND_LINE_V drag instead
        // moves the vertical line to the time under the finger; this branch has no left-margin
        // check, because the point is already inside the chart.
        switch (parentView.tapMode) {
            case UNKNOWN:
                // no break;
            case SCROLLING:
                // no break;
            case SCALING:
                super.swipeInChartScreen(point);
                break;

            case TREND_LINE_V: {
                if (!(parentView.movingTrendLine instanceof TrendLineModel.VerticalLine)) {
                    return;
                }
                final Tuple2<DateTime, Integer> timeAndOffset = getTimeOffsetFromPoint(point, true);
                if (timeAndOffset == null) {
                    return;
                }
                ((TrendLineModel.VerticalLine) parentView.movingTrendLine).timeAndOffset = timeAndOffset;
                parentView.onDataUpdated();
            } break;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Every size below is in pixels, and density converts dp values such as 1 dp strokes.
        float scale = getContext().getResources().getDisplayMetrics().density;
        final ChartCommonSettings commonSettings = chartToolkit.getChartCommonSetting();
        ChartRender.ChartBorder margin = this.getMargin();

        // chartAreaWidth adds the parent's zoom offset to the plot width and limits how far back
        // the series drawers go; width and height stay the visible plot size used for clipping and
        // value mapping.
        final double chartAreaWidth = chartW + parentView.zoomOffsetPixelX;
        final double width = chartW;
        final double height = chartH;

        /** オシレーター枠線 */
        RectF rect = new RectF();
        // The background rectangle starts 1 dp above the top margin and extends 0.5 dp below the
        // plot height, and drawFrame later strokes this same rectangle.
        rect.left = (float) (margin.left);
        rect.top = (float) (margin.top - 1 * scale);
        rect.right = rect.left + (float) width;
        rect.bottom = rect.top + (float) height + 0.5f * scale;

        Paint paint = new Paint();
        paint.setStrokeWidth(1 * scale);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mapHandleColor.cl_background);
        canvas.drawRect(rect, paint);

        final ChartModel chartModel = parentView.chartModel;
        // With no model, only the background and frame are drawn.
        if (chartModel == null) {
            drawFrame(canvas, rect);
            return;
        }

        // Drawing stops after the frame when the model's scale differs from 3 and both display
        // bounds are numbers; the rest of the pane is painted only when scale is 3 or a bound is
        // NaN.
        if (chartModel.scale != 3
                && (!Double.isNaN(displayMin) && !Double.isNaN(displayMax))
                ) {
            drawFrame(canvas, rect);
            return;
        }

        /** 目盛り線 */
        {
            // Scale lines come from the kind's fixed list when it has one, otherwise from
            // scaleLineData filled by updateScaleLineData. Values that map to NaN, for example
            // while a bound is NaN, are skipped.
            if (kind.fixedVScaleLine != null) {
                for (FixedDecimal price : kind.fixedVScaleLine) {
                    final double value = price.toDouble();
                    final double scaleClientPosY = ChartRender.valueToClient(height, displayMin,
                            displayMax, value);
                    if (!Double.isNaN(scaleClientPosY)) {
                        ChartRender.drawScaleLine(canvas, margin.left, margin.top
                                        + scaleClientPosY, margin.left + width,
                                mapHandleColor.cl_rule_line);
                    }
                }
            } else {
                for (final double value : scaleLineData) {
                    final double scaleClientPosY = ChartRender.valueToClient(height, displayMin,
                            displayMax, value);
                    if (!Double.isNaN(scaleClientPosY)) {
                        ChartRender.drawScaleLine(canvas, margin.left, margin.top
                                        + scaleClientPosY, margin.left + width,
                                mapHandleColor.cl_rule_line);
                    }
                }
            }
        }
        /** 線グラフ */
        canvas.save();
        // Clipping to the plot rectangle keeps the series, time lines, cross line and legend from
        // spilling into the margins or price area until canvas.restore below.
        canvas.clipRect((float) (margin.left), (float) (margin.top),
                (float) (margin.left + width), (float) (margin.top + height));

        /* 時間線 */
        {
            Paint paint1 = new Paint();
            paint1.setTextSize(ChartUtil.dp2px(getContext(), 9));
            paint1.setStrokeWidth(1f);
            paint1.setStyle(Paint.Style.STROKE);
            paint1.setAntiAlias(true);

            paint1.setColor(mapHandleColor.cl_rule_line);
            // The parent supplies the x positions of the time lines relative to the plot, so the
            // left margin is added here so they line up with the main chart.
            List<Tuple2<Float, String>> lines = parentView.getTimeLines();
            for (Tuple2<Float, String> timeLine : lines) {
                final float pos = timeLine.first + (float) (margin.left);
                canvas.drawLine(pos, (float) margin.top, pos, (float) (margin.top + height), paint1);
            }
        }

        /** 十字線 */
        {
            // The cross line uses the theme's cross line colors, a 1 dp stroke and 9 text size,
            // and is drawn before the series so that the indicator lines stay on top of it.
            ChartRender.DrawSetting setting = new ChartRender.DrawSetting(
                    mapHandleColor.cl_cross_line,
                    mapHandleColor.cl_cross_line,
                    mapHandleColor.cl_cross_line_text,
                    1 * scale,
                    9f
            );
            drawCrossLine(canvas, setting);
        }

        final TechnicalInfo info = technicalSetting.getInfo(kind);
        final TechCalculator calculator = chartModel.calculators.get(kind);
        // Series are drawn only once the calculator has produced results. Each series is read
        // through an iterator that starts at the parent's ashiCoordinate minus one and is placed
        // with the candle width, so it lines up with the main chart's candles.
        if (calculator != null && calculator.resultBuf != null) {
            if (kind.code == TechnicalKind.MACD.code) {

                /** ヒストグラム */
                if (info.params.get(4).enabled) {
                    final ChartUtil.PriceIterator indicator = chartModel.createIndicatorPriceIterator(
                            kind, 2/* index*/, parentView.ashiCoordinate-1/* offset */);

                    ChartRender.drawBarChart(chartToolkit.getMainActivity(), canvas, indicator, margin,
                            (float) (parentView.candleWidth), height,
                            (float) (parentView.candleWidth + chartAreaWidth),
                            displayMin, displayMax, info.params.get(5).lineColor, info.params.get(6).lineColor,
                            info.params.get(7).lineColor, info.params.get(8).lineColor);
                }

                /** macd */
                TechParam param = info.params.get(2);
                if (param.enabled) {
                    final ChartUtil.PriceIterator indicator = chartModel.createIndicatorPriceIterator(
                            kind, 0/* index*/, parentView.ashiCoordinate-1/* offset */);

                    ChartRender.drawLineChart(chartToolkit.getMainActivity(), canvas, indicator, margin,
                            (float) (parentView.candleWidth), height,
                            (float) (parentView.candleWidth + chartAreaWidth),
                            displayMin, displayMax, param.lineColor, param.lineType);
                }

                /** シグナル */
                param = info.params.get(3);
                if (param.enabled) {
                    final ChartUtil.PriceIterator indicator = chartModel.createIndicatorPriceIterator(
                            kind, 1/* index*/, parentView.ashiCoordinate-1/* offset */);

                    ChartRender.drawLineChart(chartToolkit.getMainActivity(), canvas, indicator, margin,
                            (float) (parentView.candleWidth), height,
                            (float) (parentView.candleWidth + chartAreaWidth),
                            displayMin, displayMax, param.lineColor, param.lineType);
                }
            } else if (kind.code == TechnicalKind.HEIKIN.code) {
                // HEIKIN results are drawn as candles from an iterator that starts at
                // ashiCoordinate itself. The right edge is chartAreaWidth with no extra candle
                // width.
                final ChartUtil.AshiIterator iterator = chartModel.createIndicatorAshiIterator(kind, parentView.ashiCoordinate);
                ChartRender.drawCandleChart(chartToolkit.getMainActivity(), canvas, iterator, margin,
                        (float) parentView.candleWidth, height, (float) (chartAreaWidth),
                        displayMin, displayMax, commonSettings);

            } else if (kind.code == TechnicalKind.ULTIMATEOSC.code) {

                /** UO */
                TechParam param = info.params.get(3);
                if (param.enabled) {
                    final ChartUtil.PriceIterator indicator = chartModel.createIndicatorPriceIterator(
                            kind, 0/* index*/, parentView.ashiCoordinate-1/* offset */);

                    ChartRender.drawLineChart(chartToolkit.getMainActivity(), canvas, indicator, margin,
                            (float) (parentView.candleWidth), height,
                            (float) (parentView.candleWidth + chartAreaWidth),
                            displayMin, displayMax, info.params.get(3).lineColor,
                            info.params.get(3).lineType);
                }
            } else {
                // In the generic case each result buffer index is paired with the parameter at the
                // same index. A buffer is skipped only when its parameter has an enable switch and
                // that switch is off; a parameter without a switch is always drawn.
                for (int i = 0; i < calculator.resultBuf.size(); i++) {
                    if (info.params.get(i).hasEnabled &&
                            !info.params.get(i).enabled) {
                        // 描画しない
                        continue;
                    }

                    final ChartUtil.PriceIterator indicator = chartModel.createIndicatorPriceIterator(
                            kind, i/* index*/, parentView.ashiCoordinate-1/* offset */);

                    ChartRender.drawLineChart(chartToolkit.getMainActivity(), canvas, indicator, margin,
                            (float) (parentView.candleWidth), height,
                            (float) (parentView.candleWidth + chartAreaWidth),
                            displayMin, displayMax, info.params.get(i).lineColor, info.params.get(i).lineType);
                }
            }
        }


        if (calculator != null && calculator.resultBuf != null) {
            // Legend text starts 2 dp right of and 1 dp below the plot's top-left corner, and its
            // entries are laid out by drawMultiLineTextsOnChart within the plot width.
            double x = 2f * scale + margin.left; /* text drawing base point */
            double y = 1.f * scale + margin.top;

            ArrayList<Tuple2<String, Integer>> texts = new ArrayList<>();
            int col_gray = Color.rgb(120, 120, 120);
            // 名前
            {
                // テクニカル
                String e = kind.text;
                String p = " ";
                // The kind's name always comes first in gray, followed by a space that separates
                // it from the values.
                texts.add(new Tuple2<>(e + p, col_gray));
            }

            if (commonSettings.is_show_technical_detail) {
                // 数値
                if (kind.code == TechnicalKind.HEIKIN.code && calculator.resultBuf.size() > 0) {
                    // 0番目にのみ含まれる
                    final List<PriceBounds> prs = calculator.resultBuf.get(0).data4;
                    if (prs != null) {

                        int cursorIndex = 0;
                        {
                            // カーソルが存在する
                            final Tuple3<DateTime, Integer, ?> crossLineTimeAndOffset = parentView.crossLineTimeAndOffset;
                            if (crossLineTimeAndOffset != null) {
                                // 表示位置, クロスライン位置
                                final Integer hp = timeAndOffsetToCoordinate(crossLineTimeAndOffset.first, crossLineTimeAndOffset.second);
                                if (hp != null) {
                                    cursorIndex = hp;
                                }
                            }
                        }
                        // TODO 存在しないデータにアクセスした場合どうなる？
                        final int index = cursorIndex;
                        if (CommonUtils.isValidIndex(prs, index)) {
                            final String open = prs.get(index).openPrice.formatGrouped();
                            final String high = prs.get(index).upperBound.formatGrouped();
                            final String low = prs.get(index).lowerBound.formatGrouped();
                            final String close = prs.get(index).closePrice.formatGrouped();
                            // For example open 1.1, high 1.3, low 1.0 and close 1.2 become "O:1.1
                            // H:1.3 L:1.0 C:1.2 ", with each number formatted by formatGrouped.
                            String detail = "O:" + open + " H:" + high + " L:" + low + " C:" + close + " ";
                            texts.add(new Tuple2<>(detail, col_gray));
                        }
                    }
                } else {
                    for (int i = 0; i < info.params.size(); i++) {
                        // 有効なパラメータ
                        final TechParam techParam = info.params.get(i);
                        // Only parameters that are both drawable and enabled get a legend entry,
                        // so a hidden line also loses its value text.
                        if (!techParam.isDrawable || !techParam.enabled) {
                            continue;
                        }

                        // The cursor index is resolved again for each parameter in the same way:
                        // the cross line's coordinate if it converts, otherwise 0.
                        int cursorIndex = 0;
                        {
                            // カーソルが存在する
                            final Tuple3<DateTime, Integer, ?> crossLineTimeAndOffset = parentView.crossLineTimeAndOffset;
                            if (crossLineTimeAndOffset != null) {
                                // 表示位置, クロスライン位置
                                final Integer hp = timeAndOffsetToCoordinate(crossLineTimeAndOffset.first, crossLineTimeAndOffset.second);
                                if (hp != null) {
                                    cursorIndex = hp;
                                }
                            }
                        }

                        // Kinds that define their own output text build it through createParamStr;
                        // empty or null strings add no entry.
                        if (info.isDefinedOutputParam) {
                            // 複数出力
                            String detail = info.createParamStr(i, calculator, cursorIndex);
                            if (detail != null && !detail.isEmpty()){
                                texts.add(new Tuple2<>(detail + " ", techParam.lineColor));
                            }
                        } else {
                            // 値出力
                            String price = "";
                            // TODO 存在しないデータへのアクセスをおこなった場合どうなる？
                            final CDecimal parameterDetail = calculator.getResult(i, cursorIndex);
                            if (parameterDetail != null) {
                                price = parameterDetail.toString();
                            }
                            // テクニカル
                            int color = col_gray;
                            if (techParam.hasLineColor) {
                                color = techParam.lineColor;
                            }
                            String e = techParam.text;
                            String p = techParam.param.formatGrouped();
                            texts.add(new Tuple2<>(e + "[" + p + "] " + price + " ", color));
                        }
                    }
                }
            }
            ChartRender.drawMultiLineTextsOnChart(chartToolkit.getMainActivity(), canvas, x, y, width, texts);
        }

        // Restoring before the price labels lets them draw in the right-hand price area, outside
        // the clip.
        canvas.restore();

        // 目盛り文字
        int color = -1;
        // In expanded mode the labels use the expanded-price color; otherwise -1 is passed as the
        // color.
        if (chartToolkit.getChartCommonSetting().is_expand_chart) {
            color = mapHandleColor.cl_expanded_price_text;
        }

        // last_pos starts as NaN, and each drawScaleText call receives the value returned by the
        // previous call, so the labels are drawn in order against the one placed before.
        double last_pos = Double.NaN;
        if (kind.fixedVScaleLine != null) {
            for (FixedDecimal price : kind.fixedVScaleLine) {
                last_pos = ChartRender.drawScaleText(chartToolkit.getMainActivity(), canvas, width, height, margin,
                        displayMin, displayMax, price.toDouble(), price.formatGrouped(), last_pos,
                        screenW - getPriceAreaWidth()/2.,
                        color
                );
            }
        } else {
            // Computed scale values are rounded to getFlen digits before formatting, and the label
            // sits at the center of the price area.
            final int flen = getFlen(kind);
            for (final double value : scaleLineData) {
                FixedDecimal price = FixedDecimal.fromDouble(value, flen);
                last_pos = ChartRender.drawScaleText(chartToolkit.getMainActivity(), canvas, width, height, margin,
                        displayMin, displayMax, value, price.formatGrouped(), last_pos,
                        screenW - getPriceAreaWidth()/2.,
                        color
                );
            }
        }

        // The frame and trend lines come last so that they sit on top of the unclipped labels as
        // well as the series.
        drawFrame(canvas, rect);
        drawTrendLine(canvas);
    }

    private void drawFrame(Canvas canvas, RectF rect) {
        final float scale = getResources().getDisplayMetrics().density;
        // frame
        Paint paint = new Paint();
        paint.setStrokeWidth(1 * scale);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(mapHandleColor.cl_frame);

        // When expanded and this kind is the last entry in the parent's osciList, the frame is an
        // open path with left, top and right sides and no bottom edge; every other pane gets a
        // closed rectangle.
        if (mapHandleColor.is_expand_chart
                && (parentView.osciList.indexOf(kind) == parentView.osciList.size()-1)) {
            // 拡張表示かつ最後のウィンドウ
            Path path = new Path();
            path.moveTo(rect.left, rect.bottom);
            path.lineTo(rect.left, rect.top);
            path.lineTo(rect.right, rect.top);
            path.lineTo(rect.right, rect.bottom);
            canvas.drawPath(path, paint);
        } else {
            canvas.drawRect(rect, paint);
        }
    }

    private void drawCrossLine(Canvas canvas, ChartRender.DrawSetting setting) {
        // 列の位置
        final Tuple3<DateTime, Integer, ?> crossLineTimeAndOffset = parentView.crossLineTimeAndOffset;
        final Tuple2<DateTime,Integer> timeAndOffset = (crossLineTimeAndOffset == null) ? null :
                new Tuple2<>(crossLineTimeAndOffset.first, crossLineTimeAndOffset.second);
        if (timeAndOffset != null) {
            drawVerticalLine(canvas,
                    parentView.isMovingCrossLineVertical() ? CHART_LINE_TYPE.CROSS_LINE_ACTIVE : CHART_LINE_TYPE.CROSS_LINE,
                    setting,
                    timeAndOffset,
                    parentView.crossLineTimeAndOffset.third,
                    false
            );
        }
    }

    private void drawTrendLine(Canvas canvas) {
        // Trend lines share one orange color with white text and a 1 dp stroke.
        int col = Color.rgb(255,120, 0);
        final ChartRender.DrawSetting setting = new ChartRender.DrawSetting(
                col, col, Color.WHITE, ChartUtil.dp2px(chartToolkit.getMainActivity(), 1), 9
        );
        TrendLineModel trendLineModel = chartToolkit.getMainActivity().trendLineModel;
        // Stored lines are looked up by the current config and interval, and only vertical lines
        // are drawn in this pane, highlighted when active. parentView.chartModel is read without a
        // null check, so this is reached only after onDraw has passed its null-model return.
        for (TrendLineModel.TrendLine trendLine : trendLineModel.get(parentView.chartModel.config, parentView.chartModel.interval)) {
            if (trendLine instanceof TrendLineModel.VerticalLine) {
                TrendLineModel.VerticalLine vline = (TrendLineModel.VerticalLine) trendLine;
                drawVerticalLine(canvas, vline.isActive() ? CHART_LINE_TYPE.TREND_LINE_ACTIVE : CHART_LINE_TYPE.TREND_LINE, setting, vline.timeAndOffset, vline.getRealTime(), true);
            }
        }
        // 移動中のトレンドライン
        if (parentView.movingTrendLine instanceof TrendLineModel.VerticalLine) {
            TrendLineModel.VerticalLine vline = (TrendLineModel.VerticalLine) parentView.movingTrendLine;
            drawVerticalLine(canvas, CHART_LINE_TYPE.TREND_LINE_MOVING, setting, vline.timeAndOffset, null, false);
        }
    }
    /**
     * 上下にスペースを空けるようにチャートを拡張します。
     */
    private Tuple2<Double,Double> expandChart(double min, double max) {
        // Reserves 5 dp above and below the data. Example: min 0, max 100, chartH 220 and 10 px
        // margins at density 2 give 100 / 200 = 0.5 per pixel, so the range becomes -5 to 105. The
        // Math.max keeps the divisor at least 1 when the pane is shorter than both margins, and
        // NaN bounds stay NaN.
        final double spaceTop = ChartUtil.dp2px(chartToolkit.getMainActivity(),5);
        final double spaceBottom = ChartUtil.dp2px(chartToolkit.getMainActivity(), 5);
        final double pixelsPerPrice = (max - min) / Math.max(chartH - (spaceTop + spaceBottom), 1.0);
        min -= spaceBottom * pixelsPerPrice;
        max += spaceTop * pixelsPerPrice;
        return new Tuple2<>(min, max);
    }
    public void updateDisplayMinMax() {
        // Returns without change if there is no parent or model, or if chartW is still NaN because
        // updateChartSize has not run.
        if (parentView == null) {
            return;
        }
        if (parentView.chartModel == null) {
            return;
        }
        if (Double.isNaN(chartW)) {
            return;
        }
        final ChartModel chartModel = parentView.chartModel;
        // 左側の無表示可能エリア
        getMargin();
        // チャートの描画幅
        double chartAreaWidth = chartW + parentView.zoomOffsetPixelX;

        // A fixed range, such as a 0 to 100 oscillator, skips the data scan and is only padded.
        // This return also skips updateScaleLineData, so such kinds rely on fixedVScaleLine for
        // their scale.
        if (kind.fixedMinMax != null) {
            final Tuple2<Double, Double> mm = expandChart(kind.fixedMinMax.first, kind.fixedMinMax.second);
            displayMin = mm.first;
            displayMax = mm.second;
            return;
        }

        // NaN means that no finite value has been seen yet, so the first finite value sets both
        // bounds.
        double tentativeDisplayMin = Double.NaN;
        double tentativeDisplayMax = Double.NaN;

        final TechnicalInfo info = technicalSetting.getInfo(kind);
        final TechCalculator calculator = chartModel.calculators.get(kind);
        if (calculator != null && calculator.resultBuf != null) {
            // For MACD only the enabled outputs take part, so the range fits what is actually
            // drawn: index 0 when parameter 2 is on, index 1 when parameter 3 is on and index 2
            // when parameter 4 is on.
            if (kind.code == TechnicalKind.MACD.code) {
                if (info.params.get(2).enabled) {
                    final ChartUtil.PriceIterator p = chartModel.createIndicatorPriceIterator(kind, 0/* index*/, parentView.ashiCoordinate/* offset*/);
                    float w = (float) (parentView.candleWidth);
                    float c = (float) (chartAreaWidth + parentView.candleWidth);
                    // Each value uses one candle width of the budget c, which starts one candle
                    // wider than the plot. For example, width 300 and candles of 10 give c = 310,
                    // so 31 values are read before c reaches 0. Infinite and NaN values are
                    // ignored.
                    while (p.hasNext() && 0.1 < c) {
                        final double value = p.next();
                        if (ScreenUtil.isFiniteValue(value)) {
                            if (Double.isNaN(tentativeDisplayMax) || tentativeDisplayMax < value) {
                                tentativeDisplayMax = value;
                            }
                            if (Double.isNaN(tentativeDisplayMin) || value < tentativeDisplayMin) {
                                tentativeDisplayMin = value;
                            }
                        }
                        c -= w;
                    }
                }
                if (info.params.get(3).enabled) {
                    final ChartUtil.PriceIterator p = chartModel.createIndicatorPriceIterator(kind, 1/* index*/, parentView.ashiCoordinate/* offset*/);
                    float w = (float) (parentView.candleWidth);
                    float c = (float) (chartAreaWidth + parentView.candleWidth);
                    while (p.hasNext() && 0.1 < c) {
                        final double value = p.next();
                        if (ScreenUtil.isFiniteValue(value)) {
                            if (Double.isNaN(tentativeDisplayMax) || tentativeDisplayMax < value) {
                                tentativeDisplayMax = value;
                            }
                            if (Double.isNaN(tentativeDisplayMin) || value < tentativeDisplayMin) {
                                tentativeDisplayMin = value;
                            }
                        }
                        c -= w;
                    }
                }
                if (info.params.get(4).enabled) {
                    final ChartUtil.PriceIterator p = chartModel.createIndicatorPriceIterator(kind, 2/* index*/, parentView.ashiCoordinate/* offset*/);
                    float w = (float) (parentView.candleWidth);
                    float c = (float) (chartAreaWidth + parentView.candleWidth);
                    while (p.hasNext() && 0.1 < c) {
                        final double value = p.next();
                        if (ScreenUtil.isFiniteValue(value)) {
                            if (Double.isNaN(tentativeDisplayMax) || tentativeDisplayMax < value) {
                                tentativeDisplayMax = value;
                            }
                            if (Double.isNaN(tentativeDisplayMin) || value < tentativeDisplayMin) {
                                tentativeDisplayMin = value;
                            }
                        }
                        c -= w;
                    }
                }
            } else if (kind.code == TechnicalKind.HEIKIN.code) {
                // Heikin candles contribute their minRate and maxRate. Null candles still use up
                // width, so gaps do not stretch the scan further back.
                final ChartUtil.AshiIterator iterator = chartModel.createIndicatorAshiIterator(kind, parentView.ashiCoordinate);
                float w = (float) (parentView.candleWidth);
                float c = (float) (chartAreaWidth + parentView.candleWidth);
                while (iterator.hasNext() && 0.1 < c) {
                    final PriceBounds ch = iterator.next();
                    if (ch != null) {
                        tentativeDisplayMin = ScreenUtil.min(tentativeDisplayMin, ch.minRate);
                        tentativeDisplayMax = ScreenUtil.max(tentativeDisplayMax, ch.maxRate);
                    }
                    c -= w;
                }
            } else {
                // 未指定の場合
                for (int i = 0; i < calculator.resultBuf.size(); i++) {
                    final ChartUtil.PriceIterator p = chartModel.createIndicatorPriceIterator(kind, i/* index*/, parentView.ashiCoordinate/* offset*/);
                    float w = (float) (parentView.candleWidth);
                    float c = (float) (chartAreaWidth + parentView.candleWidth);
                    while (p.hasNext() && 0.1 < c) {
                        final double value = p.next();
                        if (ScreenUtil.isFiniteValue(value)) {
                            if (Double.isNaN(tentativeDisplayMax) || tentativeDisplayMax < value) {
                                tentativeDisplayMax = value;
                            }
                            if (Double.isNaN(tentativeDisplayMin) || value < tentativeDisplayMin) {
                                tentativeDisplayMin = value;
                            }
                        }
                        c -= w;
                    }
                }
            }
        }
        // If nothing finite was found, both bounds stay NaN after padding, and the scale-line NaN
        // checks in onDraw then skip those lines.
        final Tuple2<Double, Double> mm = expandChart(tentativeDisplayMin, tentativeDisplayMax);
        displayMin = mm.first;
        displayMax = mm.second;

        // 目盛線データ
        updateScaleLineData(chartModel.config.decimalDigits);
    }
}
