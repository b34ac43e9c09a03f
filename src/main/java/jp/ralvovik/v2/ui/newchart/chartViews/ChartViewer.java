/*
 * Draws chart overlays (horizontal, vertical, two-point and Fibonacci lines with their price or
 * time labels) and turns touches into pinch zoom, scrolling, cross-line and trend-line actions on
 * the owning ChartView. Positions move between three spaces: price (mapped through displayMin,
 * displayMax and chartH), candle index (ashiCoordinate, mapped through parentView's
 * ashiCoordinate, candleWidth and zoomOffsetPixelX) and client pixels offset by getMargin().
 * Subclasses supply the chart-area test, the margins and handling of touches outside the chart
 * area. State is shared with parentView through fields such as tapMode, movingTrendLine,
 * crossLinePrice and crossLineTimeAndOffset, and most changes end with parentView.onDataUpdated()
 * to redraw. Sizes and the price range start as NaN, and the guards in the conversion and drawing
 * methods return NaN, null or nothing until they are set.
 */
package jp.ralvovik.v2.ui.newchart.chartViews;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.check.ScreenUtil;

import app.settings.TechnicalInfoStore;

import app.trading.ChartModel;
import app.trading.DateTime;
import app.trading.FixedDecimal;
import app.trading.PriceBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.ralvovik.v2.ui.newchart.ChartLine;
import jp.ralvovik.v2.ui.newchart.ChartRender;
import jp.ralvovik.v2.ui.newchart.ChartToolkit;
import jp.ralvovik.v2.ui.newchart.ChartUtil;
import jp.ralvovik.v2.ui.newchart.setting.ChartCommonSettings;
import jp.ralvovik.v2.ui.newchart.setting.ChartEnums;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;
import jp.ralvovik.v2.ui.newchart.trend_line.TrendLineModel;
import jp.ralvovik.v2.util.Tuple2;
import jp.ralvovik.v2.util.Tuple3;

public abstract class ChartViewer extends View {

    /**
     * Selects the styling in the draw methods. Active cross and trend lines double the stroke
     * width, chart-order lines triple it in drawHorizontalLine, and TREND_LINE_MOVING switches to
     * a dashed 8-2-1-2 dp pattern with end handles.
     */
    public enum CHART_LINE_TYPE {
        CURRENT_PRICE_LINE,  //現在値
        AVERAGE_PRICE_LINE,  //平均値
        CROSS_LINE,  //クロスライン
        CROSS_LINE_ACTIVE,  //クロスライン(アクティブ)
        TREND_LINE,  //トレンドライン
        TREND_LINE_ACTIVE, //トレンドライン(アクティブ)
        TREND_LINE_MOVING, //移動中のトレンドライン
        CHART_ORDER,  //チャート注文(非アクティブ)
        CHART_ORDER_ACTIVE  //チャート注文（アクティブ・選択時)
    }

    /**
     * Owning chart view. Its tapMode, candleWidth, ashiCoordinate, zoomOffsetPixelX and chartModel
     * are read and written throughout, so both views must be kept in step.
     */
    public ChartView parentView;
    protected final ChartToolkit chartToolkit;

    public TechnicalInfoStore technicalSetting;
    /**
     * Captured once in the constructor, while the touch and drawing code here reads
     * chartToolkit.getChartCommonSetting() again on each call.
     */
    protected ChartCommonSettings mapHandleColor;

    /**
     * Stored in dp and converted to pixels only by getPriceAreaWidth, so code needing pixels must
     * go through that method.
     */
    public double PRICE_AREA_WIDTH = 45; //単位dp

    /**
     * NaN until assigned from outside. chartW and chartH feed every pixel conversion, and
     * getPixelParPrice returns 0 while chartH is NaN.
     */
    public double screenW = Double.NaN;
    public double screenH = Double.NaN;
    public double chartW = Double.NaN;
    public double chartH = Double.NaN;

    /**
     * Visible price range. Prices outside it are not drawn, and getValueFromPoint and
     * updateScaleLineData give up while either bound is NaN.
     */
    public double displayMin = Double.NaN;
    public double displayMax = Double.NaN;

    /**
     * Touch-down position and the scroll position (parentView.ashiCoordinate) at that moment.
     * lastSwipePoint holds the previous move point so each scroll step uses only the delta since
     * the last event.
     */
    protected PointF tapInPoint;
    protected int tapInAshiCoordinate;
    protected PointF lastSwipePoint;

    /**
     * Radius, converted to pixels through dp2px, within which isTapJudgment and getTrendLine treat
     * a touch as hitting a line.
     */
    private static final int TAP_RANGE = 13; // 単位dp タップ判定範囲

    /**
     * 2点のラインの両端をチャート領域付近にクリッピングします
     * @return 座標が求められない場合 null
     */
    private Tuple2<PointF,PointF> calcLinePoint(TrendLineModel.StraightLineStruct pointFrom, TrendLineModel.StraightLineStruct pointTo) {

        // Both endpoints are converted to client pixels first, and each is then clipped against
        // the same full line so the clipped segment keeps the original slope.
        Tuple2<PointF, PointF> result = getLineClientPoint(pointFrom, pointTo);
        if (result == null) return null;

        PointF p1 = result.first;
        PointF p2 = result.second;

        // Each endpoint is clipped on its own, and a point already inside the box is returned
        // unchanged.
        PointF possibleY1 = clipPoint(result, p1);
        PointF possibleY2 = clipPoint(result, p2);

        return new Tuple2<>(possibleY1, possibleY2);
    }

    /**
     * Clips against a box that extends a scaled 4-unit margin past the left, right and bottom
     * chart edges, while the top bound is 0. For example, with scale 2, left margin 0 and chartW
     * 300, x is kept within -8 to 308. The x bound is applied first by sliding along the line,
     * then the y bound is applied to the result.
     */
    private PointF clipPoint(Tuple2<PointF, PointF> result, PointF point) {
        ChartRender.ChartBorder rectPadding = getMargin();

        float POINT_OVER_MARGIN = 4.0f * ChartUtil.getScale(chartToolkit.getMainActivity());
        double x1 = -POINT_OVER_MARGIN;
        double y1 = 0.0;
        double x2 = rectPadding.left + chartW + POINT_OVER_MARGIN;
        double y2 = rectPadding.top + chartH + POINT_OVER_MARGIN;

        // Built from the two unclipped endpoints, so the intersectY and intersectX lookups move
        // the point along the original line.
        ChartLine line = new ChartLine(result.first, result.second);

        double clippedX = point.x; // 内部
        double clippedY = point.y;
        if (point.x < x1) { // 左に出てる
            clippedX = x1;
            clippedY = line.intersectY(x1);
        } else if (point.x > x2) { // 右に出てる
            clippedX = x2;
            clippedY = line.intersectY(x2);
        }

        // Tests the y value produced by the x step, so a point outside both horizontally and
        // vertically ends on the top or bottom bound.
        if (clippedY < y1) { // 上に出てる
            clippedX = line.intersectX(y1);
            clippedY = y1;
        } else if (clippedY > y2) { // 下に出てる
            clippedX = line.intersectX(y2);
            clippedY = y2;
        }

        return new PointF((float) clippedX, (float) clippedY);
    }

    /**
     * Sets up software-layer drawing and a single touch listener. Each event goes first to the
     * pinch detector, then to the gesture detector, and only then to the manual up, down and move
     * handling. This order keeps a pinch from also scrolling and keeps a double tap from also
     * starting a scroll.
     */
    @SuppressLint("ClickableViewAccessibility")
    public ChartViewer(ChartToolkit chartToolkit, ChartView parentView) {
        super(chartToolkit.getMainActivity());
        this.chartToolkit = chartToolkit;
        this.parentView = parentView;
        this.technicalSetting = chartToolkit.getAppSettings().getTechnicalInfoStore();
        this.mapHandleColor = chartToolkit.getChartCommonSetting();

        // ソフトウェアレイヤーで描画する
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // タッチ処理
        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(chartToolkit.getMainActivity(), new ScaleGestureDetector.OnScaleGestureListener() {

            // Candle width and finger span captured when the pinch begins, so each onScale applies
            // the total ratio since the start rather than compounding ratios between events.
            private double startCandleWidth;
            private float startSpan;
            private PointF p = new PointF();


            @Override public boolean onScale( ScaleGestureDetector detector ) {

                // For example, a start span of 200 px with candle width 10 and a current span of
                // 300 px gives scale 1.5 and width 15. The width is passed with the focus point
                // captured at the start.
                double scale = detector.getCurrentSpan() / (double)startSpan;
                double candleWidth = startCandleWidth * scale;
                ChartViewer.this.parentView.updateCandleWidth(candleWidth, p);

                return true;
            }

            @Override public boolean onScaleBegin( ScaleGestureDetector detector ) {
                // While tapMode is SCALING no other mode applies. onScaleEnd sets it back to
                // UNKNOWN.
                ChartViewer.this.parentView.tapMode = ChartView.CHART_TAP_MODE.SCALING;
                startCandleWidth = ChartViewer.this.parentView.candleWidth;
                startSpan = detector.getCurrentSpan();
                p = new PointF(detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override public void onScaleEnd( ScaleGestureDetector detector ) {
                ChartViewer.this.parentView.tapMode = ChartView.CHART_TAP_MODE.UNKNOWN;
            }
        });


        final GestureDetector gestureDetector = new GestureDetector(chartToolkit.getMainActivity(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {

                // Ignored while the trend-line tool is open, but still reported as handled, so the
                // touch listener stops there.
                if (ChartViewer.this.parentView.trendLineToolView.isOpen()) {
                    return true; // トレンドライン選択の際はイベント無効化
                }

                // Clears both cross lines (time/offset set to null, price set to NaN) and then
                // redraws.
                ChartViewer.this.parentView.crossLineTimeAndOffset = null;
                ChartViewer.this.parentView.crossLinePrice = Double.NaN;
                ChartViewer.this.parentView.onDataUpdated();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

                // チャート画面なら
                if (!isChartScreen(new PointF(e.getX(), e.getY())))  return;

                // フルスクリーンボタンを押下する
                View fullscreenBtn = ChartViewer.this.parentView.fullscreenBtn;
                // A long press inside the chart area acts as a click on the full-screen button, if
                // parentView has one.
                if (fullscreenBtn != null) {
                    fullscreenBtn.callOnClick();
                }
            }
        });

        this.setOnTouchListener((v, event) -> {

            // ピンチ検出時の処理
            scaleDetector.onTouchEvent(event);
            // Returning here while a pinch is in progress keeps the same moves out of the scroll
            // handling below.
            if (scaleDetector.isInProgress()) // ピンチタップ時の処理
                return true;

            // ダブルタップ・長押し検出時の処理
            boolean continueFlag = gestureDetector.onTouchEvent(event);
            // A true result from the gesture detector ends the event here, so the up, down and
            // move handling below does not run for it.
            if (continueFlag)
                return true;

            // 指が離れたとき
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Any finger lift ends the current mode. Because tapMode becomes UNKNOWN first,
                // the showMagnifierView call below always hides the magnifier on lift.
                this.parentView.tapMode = ChartView.CHART_TAP_MODE.UNKNOWN;
                // トレンドライン移動中ならロック(add)
                if (this.parentView.movingTrendLine != null) {
                    // The dragged line is stored under the current config and interval, the same
                    // pair getTrendLine later reads, then cleared and deactivated so it is no
                    // longer drawn as moving.
                    chartToolkit.getMainActivity().trendLineModel.add(this.parentView.chartModel.config, this.parentView.chartModel.interval, this.parentView.movingTrendLine);
                    this.parentView.movingTrendLine = null;
                    // ロックになるのでアクティブを解除する
                    chartToolkit.getMainActivity().trendLineModel.deactivate();
                }
                // 直線ならアクティブ解除
                else if (chartToolkit.getMainActivity().trendLineModel.getActiveTrendLine() instanceof TrendLineModel.StraightLine) {
                    // Runs only when no line is being moved. A two-point line left active by a tap
                    // is deactivated when the finger lifts.
                    chartToolkit.getMainActivity().trendLineModel.deactivate();
                }
                showMagnifierView();
                this.parentView.onDataUpdated();
                return true;
            }

            // タップ座標
            PointF p = new PointF(event.getX(), event.getY());
            // The magnifier gets the finger position before the area checks, so it follows the
            // finger outside the chart too.
            this.parentView.magnifierView.setTouchPoint(p);

            // チャート領域外
            if (!isChartScreen(p)) {
                // Only DOWN and MOVE are passed on. Any other action outside the chart only
                // updates the magnifier.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // タッチ
                        tapOutOfChartScreen(p);
                        break;
                    case MotionEvent.ACTION_MOVE:  // スライド
                        swipeOutOfChartScreen(p);
                        break;
                }
                showMagnifierView();
                return true;
            }

            // チャート領域内
            switch (event.getAction()) {
                // Inside the chart, a DOWN starts the subclass's tap handling and a MOVE continues
                // it.
                case MotionEvent.ACTION_DOWN:  // タッチ
                    tapInChartScreen(p);
                    break;
                case MotionEvent.ACTION_MOVE: // スライド
                    swipeInChartScreen(p);
                    break;
            }
            showMagnifierView();
            return true;
        });

    }

    private void showMagnifierView() {
        // Shown only when the setting is on and the view is dragging a horizontal or two-point
        // trend line. TREND_LINE_V is not in the list, so dragging a vertical line keeps the
        // magnifier hidden.
        if (
                chartToolkit.getChartCommonSetting().is_show_trend_line_magnifier
                        && (
                        parentView.tapMode == ChartView.CHART_TAP_MODE.TREND_LINE_H
                                || parentView.tapMode == ChartView.CHART_TAP_MODE.TREND_LINE_S
                                || parentView.tapMode == ChartView.CHART_TAP_MODE.TREND_LINE_S_NEW
                                || parentView.tapMode == ChartView.CHART_TAP_MODE.TREND_LINE_S_START
                                || parentView.tapMode == ChartView.CHART_TAP_MODE.TREND_LINE_S_END
                )
        ) {
            parentView.magnifierView.setVisibility(View.VISIBLE);
        } else {
            parentView.magnifierView.setVisibility(View.GONE);
        }

    }

    public abstract boolean isChartScreen(PointF clientPos);   // チャート画面内か

    /**
     * Default tap behaviour: enter SCROLLING and record the start point and scroll index.
     * swipeInChartScreen only scrolls while the mode is still SCROLLING.
     */
    public void tapInChartScreen(PointF clientPos) { // チャート画面へのタッチ
        parentView.tapMode = ChartView.CHART_TAP_MODE.SCROLLING;
        lastSwipePoint = clientPos;
        tapInPoint = clientPos;
        tapInAshiCoordinate = parentView.ashiCoordinate;
    }

    public abstract void tapOutOfChartScreen(PointF clientPos); // チャート画面外へのタッチ

    public abstract void swipeOutOfChartScreen(PointF pointF); // チャート画面外でこすった時

    /**
     * Border offsets of the drawing area. Every price and candle conversion here adds or removes
     * border.left and border.top.
     */
    public abstract ChartRender.ChartBorder getMargin();

    /**
     * 価格軸の幅
     */
    public double getPriceAreaWidth() {
        // For example, density 2 gives 45 × 2 = 90 px.
        return PRICE_AREA_WIDTH * getResources().getDisplayMetrics().density;
    }

    public void swipeInChartScreen(PointF pointF) {
        // Other modes such as trend-line or cross-line drags are handled elsewhere, so a move in
        // those modes does not scroll.
        if (parentView.tapMode != ChartView.CHART_TAP_MODE.SCROLLING) {
            return; // トレンドライン等、スクロールモード以外の処理
        }
        // With no previous point the delta is 0, so the first move does not jump.
        if (lastSwipePoint == null) {
            lastSwipePoint = pointF;
        }
        // For example, a last x of 100 and a current x of 130 give dx 30. The point is then stored
        // so the next move measures from 130.
        float dx = pointF.x - lastSwipePoint.x;
        parentView.moveAshiCoordinateWithPixelX(dx);
        parentView.onDataUpdated();
        lastSwipePoint = pointF;

    }

    /**
     * トレンドラインの追加
     * 座標はチャートのパネル部分に対して適用されるものとする
     *  @return 追加した場合 true 追加しなかった場合 false
     */
    public boolean addTrendLine(PointF p) {
        // Does nothing unless the trend-line tool is open.
        if (!parentView.trendLineToolView.isOpen()) return false;

        // The snap type from settings is passed to each new line.
        ChartEnums.AshiMatagiType ashiMatagiType = ChartEnums.AshiMatagiType.getByCode(chartToolkit.getChartCommonSetting().ashi_matagi_type);
        TrendLineModel.TrendLine newTrendLine;
        boolean isUpdated = false;

        // 水平線の処理
        if ((parentView.trendLineToolView.getMode() & 1) == 1) {
            double priceAtClient = getValueFromPoint(p);
            // Accepts only a price inside the visible range, bounds included.
            if (!Double.isNaN(priceAtClient) && priceAtClient >= this.displayMin && priceAtClient <= this.displayMax) {
                newTrendLine = new TrendLineModel.HorizontalLine(priceAtClient, ashiMatagiType);
                parentView.movingTrendLine = newTrendLine;
                isUpdated = true;
                parentView.tapMode = ChartView.CHART_TAP_MODE.TREND_LINE_H;
            }
        }

        // 垂直線の処理
        if ((parentView.trendLineToolView.getMode() & 2) == 2) {
            // With limitVisibleArea true, a tap on the partial candle at the left edge or right of
            // the chart gives null and no line.
            Tuple2<DateTime, Integer> hoge = getTimeOffsetFromPoint(p, true);
            if (hoge != null) {
                /*点のx座標からDateTimeIntを取得*/
                newTrendLine = new TrendLineModel.VerticalLine(hoge, ashiMatagiType);
                parentView.movingTrendLine = newTrendLine;
                isUpdated = true;
                parentView.tapMode = ChartView.CHART_TAP_MODE.TREND_LINE_V;
            }
        }

        /*
          2点線・フィボナッチの処理
         */
        if ((parentView.trendLineToolView.getMode() & 8) == 8
                || (parentView.trendLineToolView.getMode() & 4) == 4
        ) {
            double fromPrice = getValueFromPoint(p);
            // A two-point or Fibonacci line needs an in-range price. Otherwise the method returns
            // false before the redraw and tool reset below.
            if (Double.isNaN(fromPrice) || fromPrice < this.displayMin || fromPrice > this.displayMax) {
                return false;
            }

            // With limitVisibleArea false, a point before the first or after the last candle still
            // resolves, as an edge candle's time plus an offset.
            Tuple2<DateTime, Integer> timeAndOffset = getTimeOffsetFromPoint(p, false);
            if (timeAndOffset == null) {
                return false;
            }

            // トレンドライン磁石機能
            if ((parentView.trendLineToolView.getMode() & 16) == 16) {
                // Magnet mode moves the start price to the nearest open, close, high or low of the
                // candle under the tap.
                fromPrice = getNearPrice(timeAndOffset, fromPrice);
            }

            // 2点線とフィボナッチの分岐
            TrendLineModel.StraightLine newStraightLine;
            // Bit 4 creates a plain two-point line, otherwise bit 8 creates a Fibonacci
            // retracement. Both start with identical from and to values, a zero-length line.
            if ((parentView.trendLineToolView.getMode() & 4) == 4) {
                newStraightLine = new TrendLineModel.StraightLine(
                        timeAndOffset.first, timeAndOffset.second, fromPrice, // from
                        timeAndOffset.first, timeAndOffset.second, fromPrice, // to
                        ashiMatagiType);
            } else {
                newStraightLine = new TrendLineModel.FibonacciRetracement(
                        timeAndOffset.first, timeAndOffset.second, fromPrice, // from
                        timeAndOffset.first, timeAndOffset.second, fromPrice, // to
                        ashiMatagiType);
            }
            // Unlike horizontal and vertical lines, a new two-point line is also made the active
            // line as well as the moving one.
            chartToolkit.getMainActivity().trendLineModel.setActiveTrendLine(newStraightLine);
            parentView.movingTrendLine = newStraightLine;
            isUpdated = true;
            parentView.tapMode = ChartView.CHART_TAP_MODE.TREND_LINE_S_NEW;
        }

        // The redraw and tool reset happen only when a line was created, so a tap that created
        // nothing leaves the tool open.
        if (isUpdated) {
            parentView.onDataUpdated();
            parentView.trendLineToolView.reset();
        }
        return isUpdated;
    }



    public void drawHorizontalLine(Canvas canvas, CHART_LINE_TYPE chartLineType, ChartRender.DrawSetting drawSetting, double price) {
        if (Double.isNaN(price)) return;
        // Uses a half-open range, so a price equal to displayMax is not drawn.
        if (price < this.displayMin || price >= this.displayMax) return;

        ChartRender.ChartBorder rectPadding = getMargin();
        // valueToClient measures from the chart's top edge, so the top margin is added. Lines
        // landing exactly on the top or bottom edge are then skipped.
        double y = valueToClient(price);
        double y1 = rectPadding.top + y;
        if (y1 <= rectPadding.top || y1 >= rectPadding.top + chartH) return;

        // Width multiplier: active cross and trend lines ×2, chart-order lines ×3, others ×1. The
        // moving style below ignores it.
        int strokeWidthMag = 1;
        if (chartLineType == CHART_LINE_TYPE.CROSS_LINE_ACTIVE || chartLineType == CHART_LINE_TYPE.TREND_LINE_ACTIVE) {
            strokeWidthMag = 2;
        } else if (chartLineType == CHART_LINE_TYPE.CHART_ORDER || chartLineType == CHART_LINE_TYPE.CHART_ORDER_ACTIVE) {
            strokeWidthMag = 3;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        if (chartLineType == CHART_LINE_TYPE.TREND_LINE_MOVING) {
            float[] pattern = { ChartUtil.dp2px(chartToolkit.getMainActivity(), 8), ChartUtil.dp2px(chartToolkit.getMainActivity(), 2), ChartUtil.dp2px(chartToolkit.getMainActivity(), 1), ChartUtil.dp2px(chartToolkit.getMainActivity(), 2) };
            paint.setStrokeWidth(drawSetting.strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(new DashPathEffect(pattern, 0));
            paint.setColor(drawSetting.strokeColor);
            canvas.drawLine((float)rectPadding.left, (float)y1, (float)(rectPadding.left + chartW), (float)y1, paint);
            paint.setPathEffect(null);

            // 両端の突起
            canvas.save();
            // The clip rectangle's left and right edges pass through the two circle centres, so
            // only the inner half of each end handle is drawn.
            canvas.clipRect((float)rectPadding.left, (float)rectPadding.top, (float)(rectPadding.left + chartW - 1), (float)(rectPadding.top + chartH));
            double circleRadius = ChartUtil.dp2px(chartToolkit.getMainActivity(), 4);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(drawSetting.fillColor);

            canvas.drawCircle((float)rectPadding.left, (float)y1, (float)circleRadius, paint);
            canvas.drawCircle((float)(rectPadding.left + chartW), (float)y1, (float)circleRadius, paint);
            canvas.restore();

        } else {
            paint.setStrokeWidth(drawSetting.strokeWidth * strokeWidthMag);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(drawSetting.strokeColor);
            canvas.drawLine((float)rectPadding.left, (float)y1, (float)(rectPadding.left + chartW), (float)y1, paint);
        }

        // A value label in the price area appears only for the active cross line, a moving trend
        // line and the selected chart order. It uses the config's decimal digits with grouping.
        if (chartLineType == CHART_LINE_TYPE.CROSS_LINE_ACTIVE
                || chartLineType == CHART_LINE_TYPE.TREND_LINE_MOVING
                || chartLineType == CHART_LINE_TYPE.CHART_ORDER_ACTIVE)
        {
            String label = FixedDecimal.fromDouble(price, parentView.chartModel.config.decimalDigits).formatGrouped();

            ChartRender.drawHorizontalValue(chartToolkit.getMainActivity(), canvas, y1, chartH, screenW - getPriceAreaWidth(), rectPadding, drawSetting, label);
        }
    }

    public void drawHorizontalLabel(Canvas canvas, CHART_LINE_TYPE chartLineType, ChartRender.DrawSetting drawSetting, double price) {
        // Formats the price with the chart's decimal digits and passes it to the labelled
        // overload.
        FixedDecimal fixedDecimal = FixedDecimal.fromDouble(price, parentView.chartModel.config.decimalDigits);
        String label = fixedDecimal.formatGrouped();
        drawHorizontalLabel(canvas, chartLineType, drawSetting, price, label);
    }

    /**
     * 価格ラベルの描画
     */
    public void drawHorizontalLabel(Canvas canvas, CHART_LINE_TYPE chartLineType, ChartRender.DrawSetting drawSetting, double price, String  label) {
        // Same visibility rules as drawHorizontalLine, so a label appears only where its line can
        // also appear.
        if (Double.isNaN(price)) return;
        if (price < this.displayMin || price >= this.displayMax) return;

        ChartRender.ChartBorder rectPadding = getMargin();
        double y = valueToClient(price);
        double y1 = rectPadding.top + y;
        if (y1 <= rectPadding.top || y1 >= rectPadding.top + chartH) return;
        boolean isActive = (chartLineType == CHART_LINE_TYPE.CROSS_LINE_ACTIVE || chartLineType == CHART_LINE_TYPE.TREND_LINE_ACTIVE);


        // Labels start at the left edge of the price-axis area.
        double x = screenW - getPriceAreaWidth();

        // Cross lines get a pentagon label, everything else a rounded rectangle. isActive is true
        // only for CROSS_LINE_ACTIVE and TREND_LINE_ACTIVE.
        if (chartLineType == CHART_LINE_TYPE.CROSS_LINE || chartLineType == CHART_LINE_TYPE.CROSS_LINE_ACTIVE) {
            ChartRender.drawHorizontalPentagonLabel(chartToolkit.getMainActivity(), canvas, x, y1, getPriceAreaWidth(), chartH, rectPadding, drawSetting, label, isActive);
        } else {
            ChartRender.drawHorizontalRoundRectLabel(chartToolkit.getMainActivity(), canvas, x, y1, getPriceAreaWidth(), chartH, rectPadding, drawSetting, label, isActive);
        }
    }

    /**
     * 2点線の描画
     */
    public void drawStraightLine(Canvas canvas, CHART_LINE_TYPE chartLineType, ChartRender.DrawSetting drawSetting, TrendLineModel.StraightLineStruct pointFrom, TrendLineModel.StraightLineStruct pointTo) {

        if (Double.isNaN(pointFrom.price) || Double.isNaN(pointTo.price)) return;
        // Skipped only when both ends are on the same side outside the range. A line with one end
        // inside, or crossing the range, is still drawn.
        if (pointFrom.price < this.displayMin && pointTo.price < this.displayMin) return;
        if (pointFrom.price >= this.displayMax && pointTo.price >= this.displayMax) return;

        Tuple2<PointF, PointF> result = calcLinePoint(pointFrom, pointTo);
        if (result == null) return;

        PointF possibleY1 = result.first;
        PointF possibleY2 = result.second;
        // The clipped points are stored on the structs. drawFiboRet overwrites them with unclipped
        // points right after calling this method.
        pointFrom.drawPoint = possibleY1;
        pointTo.drawPoint = possibleY2;


        ChartRender.ChartBorder rectPadding = getMargin();

        // draw line
        canvas.save();
        // The clip is inset by one pixel on the right and bottom.
        canvas.clipRect((float)rectPadding.left, (float)rectPadding.top, (float)(rectPadding.left + chartW - 1), (float)(rectPadding.top + chartH - 1));

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        double circleRadius = ChartUtil.dp2px(chartToolkit.getMainActivity(), 4);

        if (chartLineType == CHART_LINE_TYPE.TREND_LINE_MOVING) {
            float[] pattern = { ChartUtil.dp2px(chartToolkit.getMainActivity(), 8), ChartUtil.dp2px(chartToolkit.getMainActivity(), 2), ChartUtil.dp2px(chartToolkit.getMainActivity(), 1), ChartUtil.dp2px(chartToolkit.getMainActivity(), 2) };
            paint.setStrokeWidth(drawSetting.strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(new DashPathEffect(pattern, 0));
            paint.setColor(drawSetting.strokeColor);
            canvas.drawLine(pointFrom.drawPoint.x, pointFrom.drawPoint.y, pointTo.drawPoint.x, pointTo.drawPoint.y,paint);
            paint.setPathEffect(null);

            // 操作中の端点の突起
            if (parentView.tapMode != ChartView.CHART_TAP_MODE.TREND_LINE_S_NEW) {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(drawSetting.fillColor);
                ArrayList<PointF> drawPoint = new ArrayList<>();
                if (parentView.tapMode == ChartView.CHART_TAP_MODE.TREND_LINE_S_START) { // 始点のみ
                    drawPoint.add(pointFrom.drawPoint);
                } else if (parentView.tapMode == ChartView.CHART_TAP_MODE.TREND_LINE_S_END) {
                    drawPoint.add(pointTo.drawPoint);
                } else if (parentView.tapMode == ChartView.CHART_TAP_MODE.TREND_LINE_S) {
                    drawPoint.add(pointFrom.drawPoint);
                    drawPoint.add(pointTo.drawPoint);
                }

                for (PointF tmpPointF : drawPoint) {
                    canvas.drawRect(
                            new RectF(
                                    tmpPointF.x - (float)circleRadius,
                                    tmpPointF.y - (float)circleRadius,
                                    tmpPointF.x + (float)circleRadius,
                                    tmpPointF.y + (float)circleRadius
                            ), paint);
                }
            } else {
                // 新規作成中は両端に円を表示
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(drawSetting.fillColor);
                canvas.drawCircle(pointFrom.drawPoint.x, pointFrom.drawPoint.y, (float) circleRadius, paint);
                canvas.drawCircle(pointTo.drawPoint.x, pointTo.drawPoint.y, (float) circleRadius, paint);
            }

        } else {
            // A static line is drawn solid, twice as wide when active, and an active line also
            // gets filled circles at both endpoints.
            paint.setStrokeWidth(drawSetting.strokeWidth * (chartLineType == CHART_LINE_TYPE.TREND_LINE_ACTIVE ? 2 : 1));
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(drawSetting.strokeColor);
            canvas.drawLine(pointFrom.drawPoint.x, pointFrom.drawPoint.y, pointTo.drawPoint.x, pointTo.drawPoint.y,paint);

            // 操作対象のトレンドラインに対して始点及び終点に突起表示を付ける処理
            if (chartLineType == CHART_LINE_TYPE.TREND_LINE_ACTIVE) {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(drawSetting.fillColor);
                canvas.drawCircle(pointFrom.drawPoint.x, pointFrom.drawPoint.y, (float) circleRadius, paint);
                canvas.drawCircle(pointTo.drawPoint.x, pointTo.drawPoint.y, (float) circleRadius, paint);
            }
        }

        canvas.restore();

    }

    //*フィボナッチの描画
    public void drawFiboRet(Canvas canvas, CHART_LINE_TYPE chartLineType, ChartRender.DrawSetting drawSetting, TrendLineModel.StraightLineStruct pointFrom, TrendLineModel.StraightLineStruct pointTo) {
        // 基準線の描画
        drawStraightLine(canvas, chartLineType, drawSetting, pointFrom, pointTo);
        // The endpoints are recomputed without clipping because the Fibonacci levels are measured
        // from the real endpoint heights, not from where the line was cut at the chart edge.
        Tuple2<PointF, PointF> drawPoint = getLineClientPoint(pointFrom, pointTo);
        if (drawPoint == null) return; // 範囲内ではない
        pointFrom.drawPoint = drawPoint.first;
        pointTo.drawPoint = drawPoint.second;

        // フィボナッチの各水平線でループ
        double[] fibos = new double[]{
                0.0, 23.6, 38.2, 50.0, 61.8, 76.4, 100.0, 161.8, 261.8, 423.6
        };

        // The dash lengths are scaled units from ChartUtil.getScale rather than dp2px values.
        float scale = ChartUtil.getScale(chartToolkit.getMainActivity());
        float[] dashStyle = { 8 * scale, 2 * scale, 1 * scale, 2 * scale }; // 点線の指定


        ChartRender.ChartBorder rectPadding = getMargin();
        // Right and bottom drawing edges are inset by one pixel, matching the clip below.
        double otherChartEdge = rectPadding.left + chartW - 1;
        double bottomEdge = rectPadding.top + chartH - 1;

        // フィボナッチを引ける範囲を決定
        double minX = Math.min(pointFrom.drawPoint.x, pointTo.drawPoint.x);
        // Level lines run from the leftmost endpoint to the right edge, so an endpoint at or
        // beyond that edge leaves nothing to draw.
        if (minX >= otherChartEdge) return; // これ以降どう頑張っても範囲外

        canvas.save();
        canvas.clipRect((float)rectPadding.left, (float)rectPadding.top, (float)otherChartEdge, (float)bottomEdge);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(drawSetting.strokeColor);
        // Each level lies between the endpoint heights by its percentage. For example, from.y 400
        // and to.y 200 give 400 − 0.618 × 200 = 276.4 at 61.8, and 400 − 1.618 × 200 = 76.4 at
        // 161.8, beyond the to point.
        for (double fibo : fibos) {
            // フィボナッチの率に応じたYを求める
            double y = pointFrom.drawPoint.y - fibo / 100d * (pointFrom.drawPoint.y - pointTo.drawPoint.y);
            // Yが画面外（上下）はスキップ
            if (y < 0 || bottomEdge < y) continue;
            // フィボナッチ各線の左端を決定
            double otherChartX = Math.max(minX, rectPadding.left);
            // フィボナッチ線を引く
            if (ScreenUtil.isInvalid(otherChartX) || ScreenUtil.isInvalid(y)) continue;
            // Levels whose x or y ScreenUtil reports as invalid are skipped.
            if (ScreenUtil.isInvalid(otherChartEdge) || ScreenUtil.isInvalid(y)) continue;
            // Levels 0 and 100 fall on the endpoint heights and follow the trend-line style. For
            // line types other than the three listed no line is drawn at those levels, but the
            // label below still is.
            if (fibo == 0 || fibo == 100) {
                // フィボナッチの 0 / 100 ならトレンドラインと同じ線種
                switch (chartLineType) {
                    case TREND_LINE:
                        paint.setStrokeWidth(drawSetting.strokeWidth);
                        canvas.drawLine((float)otherChartX, (float)y, (float)otherChartEdge, (float)y,paint);
                        break;
                    case TREND_LINE_ACTIVE:
                        paint.setStrokeWidth(drawSetting.strokeWidth * 2);
                        canvas.drawLine((float)otherChartX, (float)y, (float)otherChartEdge, (float)y,paint);
                        break;
                    case TREND_LINE_MOVING:
                        paint.setStrokeWidth(drawSetting.strokeWidth);
                        paint.setPathEffect(new DashPathEffect(dashStyle, 0));
                        canvas.drawLine((float)otherChartX, (float)y, (float)otherChartEdge, (float)y,paint);
                        paint.setPathEffect(null);
                        break;
                }
            } else { // フィボナッチの 0 / 100 でないなら、線種はトレンドラインに関わらず点線
                paint.setStrokeWidth(drawSetting.strokeWidth);
                paint.setPathEffect(new DashPathEffect(dashStyle, 0));
                canvas.drawLine((float)otherChartX, (float)y, (float)otherChartEdge, (float)y,paint);
                paint.setPathEffect(null);
            }
            // Produces labels such as "61.8%". String.format without a locale uses the default
            // locale, so the decimal mark can vary.
            String label = String.format("%.1f%%", fibo);

            // The label is placed using chartW, where drawHorizontalLine passes screenW minus the
            // price-area width.
            ChartRender.drawHorizontalValue(chartToolkit.getMainActivity(), canvas, y, chartH, chartW, rectPadding, drawSetting, label);

        }
        canvas.restore();
    }

    public void drawVerticalLine(Canvas canvas, CHART_LINE_TYPE chartLineType, ChartRender.DrawSetting drawSetting, Tuple2<DateTime, Integer> timeOffset, DateTime debugTime, boolean isAdjusted) {
        // Returns without drawing when calcPosAndTime rejects the position, for example when the
        // candle is scrolled out of view.
        Tuple2<Double, DateTime> posAndTime = calcPosAndTime(timeOffset, debugTime, isAdjusted);
        if (posAndTime == null) return;

        ChartRender.ChartBorder rectPadding = getMargin();
        double x = posAndTime.first;
        DateTime time = posAndTime.second;

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // A moving line is dashed, and gets top and bottom circles only when isAdjusted is true.
        if (chartLineType == CHART_LINE_TYPE.TREND_LINE_MOVING) {
            float[] pattern = { ChartUtil.dp2px(chartToolkit.getMainActivity(), 8), ChartUtil.dp2px(chartToolkit.getMainActivity(), 2), ChartUtil.dp2px(chartToolkit.getMainActivity(), 1), ChartUtil.dp2px(chartToolkit.getMainActivity(), 2) };
            paint.setStrokeWidth(drawSetting.strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(new DashPathEffect(pattern, 0));
            paint.setColor(drawSetting.strokeColor);
            canvas.drawLine((float)x, (float)rectPadding.top, (float)x, (float)(rectPadding.top + chartH),paint);
            paint.setPathEffect(null);

            // 上下端の突起
            if (isAdjusted) {
                canvas.save();
                // The bottom clip edge is one pixel above the lower circle's centre, so only its
                // upper half shows.
                canvas.clipRect((float)rectPadding.left, (float)rectPadding.top, (float)(rectPadding.left + chartW), (float)(rectPadding.top + chartH - 1));
                double circleRadius = ChartUtil.dp2px(chartToolkit.getMainActivity(), 4);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(drawSetting.fillColor);
                canvas.drawCircle((float)x, (float)rectPadding.top, (float)circleRadius, paint);
                canvas.drawCircle((float)x, (float)(rectPadding.top + chartH), (float)circleRadius, paint);
                canvas.restore();
            }

        } else {

            // Active cross and trend lines double the stroke width; others use the base width.
            int strokeWidthMag = 1;
            if (chartLineType == CHART_LINE_TYPE.CROSS_LINE_ACTIVE || chartLineType == CHART_LINE_TYPE.TREND_LINE_ACTIVE) {
                strokeWidthMag = 2;
            }

            paint.setStrokeWidth(drawSetting.strokeWidth * strokeWidthMag);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(drawSetting.strokeColor);

            canvas.drawLine((float)x, (float)rectPadding.top, (float)x, (float)(rectPadding.top + chartH),paint);
        }

        // The time label is drawn only for an adjusted line that is the active cross line or a
        // moving trend line.
        if (isAdjusted && (chartLineType == CHART_LINE_TYPE.CROSS_LINE_ACTIVE || chartLineType == CHART_LINE_TYPE.TREND_LINE_MOVING)) {
            ChartRender.drawVerticalValue(chartToolkit.getMainActivity(), canvas, x, chartH, chartW, getMargin(), drawSetting, time, parentView.chartModel.interval);
        }

    }

    /*
     * 渡された情報から、描画用の座標・時刻を算出する。
     */
    public Tuple2<Double,DateTime> calcPosAndTime(Tuple2<DateTime,Integer> timeOffset, DateTime debugTime, boolean isAdjusted) {
        // The index estimated from debugTime is tried first, and the stored time plus offset is
        // the fallback. The result is null if neither yields an index or the x position is
        // off-screen.
        if (timeOffset == null) return null;

        Integer coodRaw = parentView.chartModel.getEstimateIndex(debugTime, parentView.chartModel.interval);
        if (coodRaw == null) {
            coodRaw = timeAndOffsetToCoordinate(timeOffset.first, timeOffset.second);
        }

        if (coodRaw == null) return null;
        int cood = coodRaw;

        double clientX = ashiCoordinateToClientPosX(cood);
        if (Double.isNaN(clientX)) return null;

        ChartRender.ChartBorder border = getMargin();
        // The left edge is excluded and the right edge included, so a candle centred exactly on
        // the left border is dropped.
        if (clientX > border.left + chartW || clientX <= border.left) return null;

        DateTime time = null;
        // A negative index gives a null time. Otherwise the time comes from the candle unless a
        // debugTime is given and isAdjusted is false, in which case debugTime is returned as is.
        if (cood >= 0) {
            if (debugTime == null || isAdjusted)
                time = coordinateToDate(cood);
            else
                time = debugTime;
        }

        return new Tuple2<>(clientX, time);
    }

    // *トレンドライン判定
    public boolean isTapJudgment(PointF p, Integer paramX, Double paramY) {

        // パラメータyからクライアント座標Double
        double clientY = 0.0d;
        // A null parameter leaves that client coordinate at 0 while p keeps its own value, so the
        // distance then includes p's full offset on that axis.
        ChartRender.ChartBorder border = getMargin();
        if (paramY != null) {
            clientY = valueToClient(paramY) + border.top;
        }
        // パラメータxからクライアント座標Double
        double clientX = 0.0d;
        if (paramX != null) {
            clientX = ashiCoordinateToClientPosX(paramX);
        }
        double distance = ChartUtil.getDistance(clientX, clientY, p.x, p.y);
        // A hit means the distance is within TAP_RANGE converted to pixels (13 dp).
        return (distance <= ChartUtil.dp2px(chartToolkit.getMainActivity(), TAP_RANGE));
    }

    public double getValueFromPoint(PointF p) {
        ChartRender.ChartBorder border = getMargin();
        // Only the left and top edges are checked, so a point below the chart can give a price
        // below displayMin. Callers compare the result with the range.
        if (p.x < border.left) return Double.NaN;
        if (p.y < border.top) return Double.NaN;
        if (Double.isNaN(this.displayMin)) return Double.NaN;
        if (Double.isNaN(this.displayMax)) return Double.NaN;
        double value = clientToValue(p.y - border.top);

        return value;
    }


    /**
     * 価格目盛り線の位置を算出する
     */
    public void updateScaleLineData(int currentDispScale) {
        if (Double.isNaN(this.displayMin)) return;
        if (Double.isNaN(this.displayMax)) return;

        // The line count is capped at 6 and at one line per 30 px of height. For example, chartH
        // 300 gives min(10, 6) = 6.
        int maxCount = Math.min((int)this.chartH / 30, 6); // 30pxごとにざっくり
        double dispWidth = this.displayMax - this.displayMin;
        // For example, a range of 0.5 with currentDispScale 2 scales to 50. The candidates 1 and 5
        // give counts 50 and 10, both above 6, and 10 gives 5, so the multiplier is 10 and the
        // step is 10 × 10^-2 = 0.1.
        double scaledWidth = dispWidth * Math.pow(10, currentDispScale);

        double multiplier = Double.NaN;
        double[] ms = new double[] { 1, 5, 10, 25, 50, 100, 250, 500, 1000, 2500, 5000, 10000, 25000, 50000, 100000, 250000, 500000 };
        // 先頭16個の候補から選ぶ
        for (int i = 0; i < 16; i++) {
            double m = ms[i];
            int count =(int) (scaledWidth / m);
            if (count <= maxCount) {
                multiplier = m;
                break;
            }
        }

        // When no candidate keeps the count under the cap, no scale lines are kept.
        if (Double.isNaN(multiplier)) {
            this.scaleLineData = new Double[0];
            return;
        }

        double step = multiplier * Math.pow(10, -currentDispScale);
        double n = this.displayMin;
        // Moves n down to the grid line at or below displayMin. Java's % keeps the dividend's
        // sign, hence the branch: min 100.23 with step 0.1 starts at 100.2, min −0.23 starts at
        // −0.23 − 0.07 = −0.30, and min 0 starts at −0.1.
        double según = n % step;
        n = this.displayMin - (n > 0 ? según : (step - Math.abs(según)));

        ArrayList<Double> arrayScaleLineData = new ArrayList<>();
        // The step is added before each check, so the first line lies above displayMin and the
        // last is at most displayMax. For 100.23 to 100.73 this gives 100.3 through 100.7.
        while(true) {
            n += step;
            if (!(n <= this.displayMax)) break;
            arrayScaleLineData.add(n);
        }
        // 降順ソート
        Collections.sort(arrayScaleLineData, (num1, num2) -> Double.compare(num2, num1));
        this.scaleLineData = arrayScaleLineData.toArray(new Double[arrayScaleLineData.size()]);
    }

    // 価格線の群を保持する配列
    public Double[] scaleLineData = new Double[0];

    /**
     * Splits an index into a valid candle index and an overflow offset. With 100 candles, −3 gives
     * (0, −3), 105 gives (99, 6) and 50 gives (50, 0). With no candles maxX is −1, so index 0
     * gives (−1, 1).
     */
    public Tuple2<Integer, Integer> toCoordinateAndOffset(int coordinate) {
        int count = this.parentView.chartModel.getCandles().length;
        int maxX = count - 1;
        int offset, minus;
        if (coordinate < 0) {
            minus = 0;
            offset = coordinate;
        } else if (coordinate > maxX) {
            minus = maxX;
            offset = coordinate - maxX;
        } else {
            minus = coordinate;
            offset = 0;
        }
        return new Tuple2<>(minus, offset);
    }

    public Tuple2<DateTime,Integer> clientToTimeAndOffset(double clientX) {
        double i = clientToAshiCoordinate(clientX);
        Tuple2<Integer, Integer> coordinateAndOffset = toCoordinateAndOffset((int) i);

        DateTime time = null;
        ChartModel chartModel = parentView.chartModel;
        // A negative index, which happens when there are no candles, leaves the time null while
        // the offset is still returned.
        if (coordinateAndOffset.first >= 0) {
            PriceBounds[] candles = chartModel.getCandles();
            if (coordinateAndOffset.first < candles.length) {
                time = candles[coordinateAndOffset.first].date;
            }
        }
        return new Tuple2<>(time, coordinateAndOffset.second);
    }

    public Integer timeAndOffsetToCoordinate(DateTime time, int offset) {
        // The index is the matched candle index plus the offset, or null when the time matches no
        // candle.
        Integer hashi = parentView.chartModel.findIndexByTime(time);
        if (hashi != null) {
            int coordinate = hashi + offset;
            return coordinate;
        } else {
            return null;
        }
    }

    /**
     * AshiCoordinateをChartの座標に【スケーリングあり】
     */
    public double ashiCoordinateToClientPosX(int AshiCoordinate) {
        // Candle index ashiCoordinate is centred half a candle in from the right edge, and higher
        // indices lie further left. With chartW 300, zoom offset 0, candle width 10 and left
        // margin 0, index 20 (the current ashiCoordinate) maps to 295 and index 21 to 285.
        ChartRender.ChartBorder rectPadding = getMargin();
        double r = AshiCoordinate - this.parentView.ashiCoordinate;
        return this.chartW + this.parentView.zoomOffsetPixelX - r * this.parentView.candleWidth - this.parentView.candleWidth / 2 + rectPadding.left;
    }

    /**
     * ChartのXからAshiCoordinate【スケーリングあり】
     */
    public int clientToAshiCoordinate(double clientPosX) {
        ChartRender.ChartBorder rectPadding = getMargin();
        // Inverse of ashiCoordinateToClientPosX, truncated toward zero. With the same numbers x
        // 295 gives 20 + (int)0.5 = 20, and x 285 gives 20 + (int)1.5 = 21.
        return this.parentView.ashiCoordinate + (int)((this.chartW + this.parentView.zoomOffsetPixelX - (clientPosX - rectPadding.left)) / this.parentView.candleWidth);
    }

    /**
     * クライアントY座標から価格へ変換
     */
    public double clientToValue(double y) {
        // Expects y measured from the chart's top edge; callers remove border.top first.
        return ChartRender.clientToValue(this.chartH, this.displayMin, this.displayMax, y);
    }

    public double valueToClient(double value) {
        return ChartRender.valueToClient(this.chartH, this.displayMin, this.displayMax, value);
    }

    public int getFlen(TechnicalKind.OscillatorKind technicalKind) {
        // Returns 3 when there is no model. A flen of −1 means the config's decimal digits, −2
        // means one more than that, and any other value is used as is.
        if (parentView.chartModel == null) return 3;
        switch (technicalKind.flen) {
            case -1: return parentView.chartModel.config.decimalDigits;
            case -2: return parentView.chartModel.config.decimalDigits + 1;
            default: return technicalKind.flen;
        }
    }

    public DateTime coordinateToDate(int coordinate) {
        // Returns null when the model has no display candle for that index.
        PriceBounds c = parentView.chartModel.getDisplayCandle(coordinate);
        return c != null ? c.date : null;
    }


    public Tuple2<PointF, PointF> getLineClientPoint(TrendLineModel.StraightLineStruct pointFrom, TrendLineModel.StraightLineStruct pointTo) {
        if (Double.isNaN(pointFrom.price) || Double.isNaN(pointTo.price)) return null;

        // Exact time lookup first, then an estimate from realTime. The result is null if either
        // endpoint cannot be placed.
        Integer coodFrom = timeAndOffsetToCoordinate(pointFrom.time, pointFrom.offset);
        if (coodFrom == null) {
            coodFrom = parentView.chartModel.getEstimateIndex(pointFrom.realTime, parentView.chartModel.interval);
        }
        Integer coodTo = timeAndOffsetToCoordinate(pointTo.time, pointTo.offset);
        if (coodTo == null) {
            coodTo = parentView.chartModel.getEstimateIndex(pointTo.realTime, parentView.chartModel.interval);
        }
        if (coodFrom == null || coodTo == null) return null;

        ChartRender.ChartBorder border = getMargin();
        // The x value already includes the left margin from ashiCoordinateToClientPosX. Only the
        // top margin is added to y.
        PointF pFrom = new PointF((float)ashiCoordinateToClientPosX(coodFrom), (float)(valueToClient(pointFrom.price) + border.top));
        PointF pTo = new PointF((float)ashiCoordinateToClientPosX(coodTo), (float)(valueToClient(pointTo.price) + border.top));
        return new Tuple2<>(pFrom, pTo);
    }

    /**
     * 1pixel当たり何価格に相当するかを取得する関数
     */
    public double getPixelParPrice() {
        // Returns 0 while the height or range is unset. For example, a range of 100 to 110 over
        // 500 px gives 0.02 price units per pixel.
        if (Double.isNaN(this.chartH)) return 0.0D;
        if (Double.isNaN(this.displayMax)) return 0.0D;
        if (Double.isNaN(this.displayMin)) return 0.0D;
        return ((this.displayMax - this.displayMin) / this.chartH);
    }

    /**
     * クライアント座標とのX方向の距離
     */
    public double getDistanceVertical(PointF point, int paramX) {
        // The point's y is zeroed and clientY stays 0, so only the horizontal gap to the candle's
        // x counts. For example, x 290 against a candle at 285 gives 5.
        return getDistance(new PointF(point.x, 0.0f), paramX, null);
    }

    public double getDistanceHorizontal(PointF point, double paramY) {
        // The point's x is zeroed and clientX stays 0, so only the vertical gap to the price's y
        // counts.
        return getDistance(new PointF(0.0f, point.y), null, paramY);
    }

    public double getDistance(PointF p, Integer paramX, Double paramY) {
        // Either parameter may be null, in which case that axis stays at client coordinate 0.
        ChartRender.ChartBorder border = getMargin();

        // パラメータyからクライアント座標Double
        double clientY = 0.0d;
        if (paramY != null) {
            clientY = valueToClient(paramY) + border.top;
        }

        // パラメータxからクライアント座標Double
        double clientX = 0.0d;
        if (paramX != null) {
            clientX = ashiCoordinateToClientPosX(paramX);
        }

        double distance = ChartUtil.getDistance(clientX, clientY, p.x, p.y);
        return distance;
    }

    /**
     * @summary 金額トレンドラインの視認性を向上させるために
     * ローソク足のOHLCの中で最も近しい値に丸める。
     */
    public double getNearPrice(Tuple2<DateTime, Integer> timeAndOffset, double samplePrice) {

        // The candle is looked up through the stored time plus offset. If the model gives no
        // candle, the price is returned unchanged.
        Integer cood = timeAndOffsetToCoordinate(timeAndOffset.first, timeAndOffset.second);
        PriceBounds c = parentView.chartModel.getDisplayCandle(cood);

        if (c == null) return samplePrice;

        double tmp;
        Double nearPrice = null;
        // Candidates are tried in the order open, close, high, low, and only a strictly closer one
        // replaces the current choice, so ties keep the earlier one. For example, O 100, C 102, H
        // 105, L 99 with 101.5 gives 102.
        for (double candidatePrice : new double[] { c.openRate, c.closeRate, c.highRate, c.lowRate }) {
            tmp = candidatePrice;

            if (nearPrice == null) {
                nearPrice = tmp;
            } else {
                double fromNear = Math.abs(nearPrice - samplePrice);
                double fromNow = Math.abs(tmp - samplePrice);
                if (fromNear > fromNow) {
                    nearPrice = tmp;
                }
            }
        }

        return nearPrice;
    }

    /*
     * タップ位置に近いトレンドラインを検索して返す
     */
    public TrendLineModel.TrendLine getTrendLine(PointF p) {
        // Lines are read for the current config and interval, the same pair the touch listener
        // stores under.
        List<TrendLineModel.TrendLine> list = chartToolkit.getMainActivity().trendLineModel.get(parentView.chartModel.config, parentView.chartModel.interval);

        if (list==null || list.isEmpty()) return null;

        TrendLineModel.TrendLine minLine = null;
        double minDistance = Double.NaN;
        for (TrendLineModel.TrendLine line : list) {
            double distance;
            if (line instanceof TrendLineModel.HorizontalLine) {
                TrendLineModel.HorizontalLine hLine = (TrendLineModel.HorizontalLine)line;
                distance = getDistanceHorizontal(p, hLine.price);

            } else if(line instanceof TrendLineModel.VerticalLine) {
                TrendLineModel.VerticalLine vLine = (TrendLineModel.VerticalLine)line;
                // Vertical lines are placed with getIndexAt, while two-point lines below use the
                // exact-time lookup with an estimate fallback.
                Integer cood = parentView.chartModel.getIndexAt(vLine.timeAndOffset.first, vLine.timeAndOffset.second);
                if (cood == null) {
                    distance = Double.NaN;
                } else {
                    distance = getDistanceVertical(p, cood);
                }

            } else if(line instanceof TrendLineModel.StraightLine) {
                TrendLineModel.StraightLine sLine = (TrendLineModel.StraightLine)line;

                Integer cood = timeAndOffsetToCoordinate(sLine.from.time, sLine.from.offset);
                if (cood == null) {
                    cood = parentView.chartModel.getEstimateIndex(sLine.from.realTime, parentView.chartModel.interval);
                }
                Integer cood2 = timeAndOffsetToCoordinate(sLine.to.time, sLine.to.offset);
                if (cood2 == null) {
                    cood2 = parentView.chartModel.getEstimateIndex(sLine.to.realTime, parentView.chartModel.interval);
                }
                if (cood == null || cood2 == null) {
                    distance = Double.NaN;
                }
                else {
                    double from = getDistance(p, cood, sLine.from.price);
                    double to = getDistance(p, cood2, sLine.to.price);

                    // A two-point line's distance is the smallest of the distances to each
                    // endpoint and ChartUtil's point-to-line distance between the two client
                    // points.
                    distance = (from < to) ? from : to;

                    ChartRender.ChartBorder rectPadding = getMargin();

                    PointF pFrom = new PointF((float)ashiCoordinateToClientPosX(cood), (float)valueToClient(sLine.from.price) + (float)rectPadding.top);
                    PointF pTo = new PointF((float)ashiCoordinateToClientPosX(cood2), (float)valueToClient(sLine.to.price) + (float)rectPadding.top);

                    double d = ChartUtil.getDistance(p, pFrom, pTo);

                    distance = (distance > d) ? d : distance;
                }
            } else {
                distance = Double.NaN;
            }
            // Only lines within TAP_RANGE qualify, and NaN distances fail the comparison. Because
            // of the <=, a later line at an equal distance replaces an earlier one.
            if (distance <= ChartUtil.dp2px(chartToolkit.getMainActivity(), TAP_RANGE) && (Double.isNaN(minDistance) || distance <= minDistance)) {
                minLine = line;
                minDistance = distance;
            }
        }

        return minLine;
    }

    /**
     * 水平クロスラインの設定
     */
    public void setCrossLineHorizontal(PointF pointF, boolean is_drug) {
        // With is_drug true, the call only continues an existing horizontal or combined cross-line
        // drag. A plain tap may start one from any mode.
        if (is_drug) {
            if (parentView.tapMode != ChartView.CHART_TAP_MODE.CROSS_LINE_H && parentView.tapMode != ChartView.CHART_TAP_MODE.CROSS_LINE)
                return;
        }
        double p = getValueFromPoint(pointF);
        if (Double.isNaN(p)) return;
        if (p < this.displayMin || p > this.displayMax) return;

        // The combined CROSS_LINE mode is kept; otherwise the mode becomes the horizontal
        // cross-line drag.
        if (parentView.tapMode != ChartView.CHART_TAP_MODE.CROSS_LINE) {
            parentView.tapMode = ChartView.CHART_TAP_MODE.CROSS_LINE_H;
        }

        parentView.crossLinePrice = p;
        this.parentView.onMovedHorizontalCrossLine(p);

        //チャート注文ボタンを画面へ表示
        if (parentView.getSwitchPanel() != null) {
            if (parentView.getSwitchPanel().chartOrderBtn.isChecked()) {
                if(parentView.getChartOrderButton()!=null){
                    parentView.getChartOrderButton().setVisibility(View.VISIBLE);
                }
            }
        }

        parentView.onDataUpdated();
    }

    public void setCrossLineVertical(PointF pointF, boolean is_drug) {
        // Same drag rule as the horizontal case, for the vertical cross-line mode.
        if (is_drug) {
            if (parentView.tapMode != ChartView.CHART_TAP_MODE.CROSS_LINE_V && parentView.tapMode != ChartView.CHART_TAP_MODE.CROSS_LINE)
                return;
        }

        ChartRender.ChartBorder rectPadding = getMargin();
        if (pointF.x < rectPadding.left) return;
        if (pointF.y < rectPadding.top) return;

        Tuple2<DateTime, Integer> timeAndOffset = getTimeOffsetFromPoint(pointF, true);
        if (timeAndOffset == null) return;

        Integer cood = timeAndOffsetToCoordinate(timeAndOffset.first, timeAndOffset.second);
        if (cood == null) return;
        double titui = ashiCoordinateToClientPosX(cood);

        // The line snaps to the candle under the touch, and is refused when that candle's centre
        // lies left of the chart area.
        if (titui < rectPadding.left) return; // チャートの左端より外には作らない

        if (parentView.tapMode != ChartView.CHART_TAP_MODE.CROSS_LINE) {
            parentView.tapMode = ChartView.CHART_TAP_MODE.CROSS_LINE_V;
        }

        // The third element is the date derived from time, offset and interval, so an offset past
        // the last candle still has a date.
        DateTime nextTime = ChartUtil.timeAndOffsetToDate(timeAndOffset, this.parentView.chartModel.interval);
        parentView.crossLineTimeAndOffset = new Tuple3<>(timeAndOffset.first, timeAndOffset.second, nextTime);

        parentView.onMovedVerticalCrossLine(parentView.crossLineTimeAndOffset);
        parentView.onDataUpdated();
    }

    public Tuple2<DateTime,Integer> getTimeOffsetFromPoint(PointF pointF, boolean limitVisibleArea) {
        if (this.parentView==null || this.parentView.chartModel==null) return null;
        ChartRender.ChartBorder rectPadding = getMargin();

        // remainder is the partial candle width at the left edge. For example, chartW 305 with
        // candle width 10 gives remainder 5 and offsetLeft 30.
        double remainder = this.chartW % this.parentView.candleWidth;
        if (limitVisibleArea && pointF.x < rectPadding.left + remainder) return null;
        if (limitVisibleArea && pointF.x > rectPadding.left + this.chartW) return null;
        if (this.parentView.chartModel == null) return null;
        int offsetLeft = (int)(this.chartW / this.parentView.candleWidth);
        // Counts whole candles from the left to the point, rounding up by almost one candle. With
        // the numbers above and zero zoom offset, x = left + 300 gives (295 + 9) / 10 = 30 and
        // index ashiCoordinate, while x = left + 285 gives 28 and index ashiCoordinate + 2.
        int offsetRight = (int)((pointF.x - rectPadding.left - remainder - this.parentView.zoomOffsetPixelX + this.parentView.candleWidth - 1.0) / this.parentView.candleWidth);
        int coordinate = offsetLeft - offsetRight;
        coordinate += this.parentView.ashiCoordinate;

        PriceBounds[] candles = this.parentView.chartModel.getCandles();
        if (candles == null || candles.length == 0) return null;

        // An index outside the candle array is caught. A negative index yields the first candle's
        // date with that negative offset, and a large one yields the last candle's date with the
        // distance past it, matching toCoordinateAndOffset.
        try {
            DateTime candleDate = candles[coordinate].date;
            return new Tuple2<>(candleDate, 0);
        } catch (IndexOutOfBoundsException e) {
            if (coordinate < 0) {
                return new Tuple2<>(candles[0].date,coordinate);
            } else {
                int lastIndex = candles.length-1;
                return new Tuple2<>(candles[lastIndex].date,coordinate-lastIndex);
            }
        }
    }
}
