/*
 * Draws the time strip under a chart and handles touches on it. onDraw fills the background, draws
 * the parent view's time lines with their labels clipped to the chart area, then the vertical
 * trend-line labels and the cross-line label, and the frame last. Colors come from the color map's
 * expand-chart flag, while margins and whether vertical lines are drawn follow the common
 * setting's flag. While the trend-line tool is open, taps and swipes select, remove or move
 * vertical trend lines; otherwise they place the vertical cross line. updateChartSize derives
 * chartW and chartH from the view size minus getMargin.
 */
package jp.ralvovik.v2.ui.newchart.chartViews;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.trading.DateTime;

import java.util.ArrayList;
import java.util.Iterator;

import jp.ralvovik.v2.ui.newchart.ChartRender;
import jp.ralvovik.v2.ui.newchart.ChartToolkit;
import jp.ralvovik.v2.ui.newchart.ChartUtil;
import jp.ralvovik.v2.ui.newchart.trend_line.TrendLineModel;
import jp.ralvovik.v2.util.Tuple2;

public class ChartUnderViewer extends ChartViewer {
    public ChartUnderViewer(ChartToolkit toolkit, ChartView parentView){
        super(toolkit, parentView);
    }

    /**
     * Labels the cross line only when the parent view holds a cross-line position; the line itself
     * is drawn only on an expanded chart, and the label's time is recomputed from the x position
     * that calcPosAndTime returns.
     */
    private void drawCrossLineLabel(Canvas canvas) {
        int fore_color = this.mapHandleColor.cl_cross_line;
        int back_color = this.mapHandleColor.cl_cross_line;
        int text_color = this.mapHandleColor.cl_cross_line_text;

        float density = getResources().getDisplayMetrics().density;
        ChartRender.DrawSetting style = new ChartRender.DrawSetting(fore_color, back_color, text_color, 1.0f * density, 9.0f);

        if (this.parentView.crossLineTimeAndOffset != null) {
            if (this.chartToolkit.getChartCommonSetting().is_expand_chart){
                this.drawVerticalLine(canvas, this.parentView.isMovingCrossLineVertical() ? CHART_LINE_TYPE.CROSS_LINE_ACTIVE : CHART_LINE_TYPE.CROSS_LINE, style, new Tuple2(this.parentView.crossLineTimeAndOffset.first, this.parentView.crossLineTimeAndOffset.second), this.parentView.crossLineTimeAndOffset.third, true);
            }
            Tuple2 pos = this.calcPosAndTime(new Tuple2(this.parentView.crossLineTimeAndOffset.first, this.parentView.crossLineTimeAndOffset.second), this.parentView.crossLineTimeAndOffset.third, this.parentView.isMovingCrossLineVertical());
            // calcPosAndTime may return null, and then no label is drawn.
            if (pos != null) {
                DateTime time = this.coordinateToDate(this.clientToAshiCoordinate(((Double) pos.first).doubleValue()));
                ChartRender.drawVerticalLabel(this.chartToolkit.getMainActivity(), canvas, ((Double) pos.first).doubleValue(), this.chartH, this.chartW, this.getMargin(), style, time, this.parentView.chartModel.interval, this.parentView.isMovingCrossLineVertical(), this.chartToolkit.getChartCommonSetting().is_expand_chart);
            }
        }
    }

    /**
     * Strokes the left, bottom and right edges of rect and leaves the top open; when the color map
     * is not expanded the paint is transparent, so nothing shows.
     */
    private void drawFrame(Canvas canvas, RectF rect) {
        Paint paint = new Paint();
        paint.setStrokeWidth(1.0f * this.getResources().getDisplayMetrics().density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(this.mapHandleColor.is_expand_chart ? this.mapHandleColor.cl_frame : Color.TRANSPARENT);
        Path path = new Path();
        path.moveTo(rect.left, rect.top);
        path.lineTo(rect.left, rect.bottom);
        path.lineTo(rect.right, rect.bottom);
        path.lineTo(rect.right, rect.top);
        canvas.drawPath(path, paint);
    }

    /**
     * Labels each vertical trend line stored for this chart's config and interval, plus the line
     * being dragged, in a fixed orange style; trend lines of other kinds are skipped.
     */
    private void drawTrendLineLabel(Canvas canvas) {
        int color = Color.rgb(255, 120, 0);
        // dp2px of 1.0 gives a stroke width of one dp in pixels.
        float density = ChartUtil.dp2px(this.chartToolkit.getMainActivity(), 1.0);
        ChartRender.DrawSetting style = new ChartRender.DrawSetting(color, color, Color.WHITE, density, 9.0f);

        // The stored lines go into a new list, so adding the moving line below does not touch the
        // model's own list.
        ArrayList trendLines = new ArrayList(this.chartToolkit.getMainActivity().trendLineModel.get(this.parentView.chartModel.config, this.parentView.chartModel.interval));
        TrendLineModel.TrendLine movingLine = this.parentView.movingTrendLine;
        if (movingLine != null) {
            trendLines.add(movingLine);
        }
        Iterator i = trendLines.iterator();
        while (i.hasNext()) {
            TrendLineModel.TrendLine tl = (TrendLineModel.TrendLine) i.next();
            if (tl instanceof TrendLineModel.VerticalLine) {
                TrendLineModel.VerticalLine vl = (TrendLineModel.VerticalLine) tl;
                if (this.chartToolkit.getChartCommonSetting().is_expand_chart) {
                    this.drawVerticalLine(canvas, vl.isActive() ? CHART_LINE_TYPE.TREND_LINE_ACTIVE : CHART_LINE_TYPE.TREND_LINE, style, vl.timeAndOffset, vl.getRealTime(), true);
                }

                // The third argument tells calcPosAndTime whether this line is the one being
                // dragged; a label is drawn only if both the position and the time come back
                // non-null.
                Tuple2 pos = this.calcPosAndTime(vl.timeAndOffset, vl.getRealTime(), vl.equals(this.parentView.movingTrendLine));
                if (pos != null && pos.second != null) {
                    ChartRender.drawVerticalLabel(this.getContext(), canvas, (Double) pos.first, this.chartH, this.chartW, this.getMargin(), style, (DateTime) pos.second, this.parentView.chartModel.interval, vl.isActive(), this.chartToolkit.getChartCommonSetting().is_expand_chart);
                }
            }
        }
    }

    @Override
    public ChartRender.ChartBorder getMargin() {
        float dp = this.getResources().getDisplayMetrics().density;
        return new ChartRender.ChartBorder(2.5 * (double)dp, 0.0, (this.chartToolkit.getChartCommonSetting().is_expand_chart ? 2.5 * (double)dp : this.getPriceAreaWidth()),(double) (2.0f * dp));
    }

    @Override
    public boolean isChartScreen(PointF pos) {
        // Returns false for every point, so no point in this strip counts as chart screen.
        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Without the expanded color map the background and rule lines stay transparent and only
        // white text is visible.
        int bgColor = Color.TRANSPARENT;
        int lineColor = Color.TRANSPARENT;
        int textColor = Color.WHITE;

        if (this.mapHandleColor.is_expand_chart) {
            bgColor = this.mapHandleColor.cl_background;

            lineColor = this.mapHandleColor.cl_rule_line;
            textColor = this.mapHandleColor.cl_expanded_date_text;
        }

        float density = this.getContext().getResources().getDisplayMetrics().density;

        ChartRender.ChartBorder margin = this.getMargin();
        RectF rect = new RectF((float)margin.left, (float)margin.top, (float)(margin.left + this.chartW), (float)(margin.top + this.chartH - 0.5f * density));
        Paint bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(bgColor);
        canvas.drawRect(rect, bgPaint);
        // With no chart model only the background and frame are drawn.
        if (this.parentView.chartModel == null) {
            this.drawFrame(canvas, rect);
            return;
        }
        // Labels are centered on the whole view height, not on the chart rect.
        int verticalCenter = this.getHeight() / 2;

        canvas.save();
        // The clip's right edge is 2.5 dp inside the screen width rather than at the chart width;
        // lines and labels beyond it are cut until restore.
        canvas.clipRect((float)margin.left, (float)margin.top, (float)((double)this.screenW - 2.5 * density), (float)((double)margin.top + this.chartH));

        Paint textPaint = new Paint();
        textPaint.setTextSize(9.0f * density);
        textPaint.setDither(true);
        textPaint.setAntiAlias(true);

        Paint.FontMetrics  fontMetrics = textPaint.getFontMetrics();
        // Android ascent is negative, so this is usually negative too: with ascent -9 and descent
        // 2 it is -7, and subtracting half of it moves the baseline 3.5 px below the center, which
        // centers the glyphs.
        float textHeight = fontMetrics.ascent + fontMetrics.descent;


        Iterator timeLinesIterator = this.parentView.getTimeLines().iterator();
        while (timeLinesIterator.hasNext()) {
            Tuple2 tl = (Tuple2) timeLinesIterator.next();
            textPaint.setColor(lineColor);
            // Each time line's first value is an x offset inside the chart, shifted here by the
            // left margin; the line is drawn even when it has no label.
            float posX = (float) tl.first + (float)margin.left;
            canvas.drawLine(posX, (float)margin.top, posX, (float)((double)margin.top + this.chartH), textPaint);
            String text = (String) tl.second;
            if (text == null || text.isEmpty()) continue;
            // Labels at or left of the left margin, or past the chart's right edge, are skipped,
            // though their line was already drawn.
            if (posX <= margin.left || posX > margin.left + this.chartW) continue;

            textPaint.setColor(textColor);
            // Moving left by half the measured width centers the text on the line.
            canvas.drawText(text, (float)((double)posX - (double)textPaint.measureText(text) / 2.0), (float)((double)verticalCenter - (double)textHeight / 2.0), textPaint);
        }
        canvas.restore();

        // These labels are drawn after restore, so the clip above does not cut them.
        this.drawTrendLineLabel(canvas);
        this.drawCrossLineLabel(canvas);

        // Drawn last so the frame sits over the background, lines and labels.
        this.drawFrame(canvas, rect);
    }

    @Override
    public void swipeOutOfChartScreen(PointF pos) {
        // With the tool open, a swipe moves the dragged line only in vertical trend-line mode with
        // a vertical line being dragged; any other swipe there does nothing.
        if (this.parentView.trendLineToolView.isOpen()) {
            if (this.parentView.tapMode == ChartView.CHART_TAP_MODE.TREND_LINE_V
                    && this.parentView.movingTrendLine instanceof TrendLineModel.VerticalLine) {

                ChartRender.ChartBorder margin = this.getMargin();

                // Each check below leaves the line where it was: a touch left of the margin, no
                // time at that point, no bar coordinate for that time, or a converted x left of
                // the margin.
                if (pos.x < margin.left) return;

                Tuple2 timeAndOffset = getTimeOffsetFromPoint(pos, true);
                if (timeAndOffset == null) return;

                Integer ashiCoord = timeAndOffsetToCoordinate((DateTime) timeAndOffset.first, (Integer) timeAndOffset.second);
                if (ashiCoord == null) return;

                // The time is turned back into a client x and checked again, since it can map left
                // of the margin even when the touch did not.
                double clientX = ashiCoordinateToClientPosX(ashiCoord);
                if (clientX < margin.left) return;

                ((TrendLineModel.VerticalLine) this.parentView.movingTrendLine).timeAndOffset = timeAndOffset;
                this.parentView.onDataUpdated();
            }
        } else {
            // With the tool closed the swipe moves the cross line to the touched x, with y pinned
            // to the top margin.
            ChartRender.ChartBorder margin = this.getMargin();
            PointF new_pos = new PointF(pos.x, (float) margin.top);
            this.setCrossLineVertical(new_pos, true);
        }
    }

    @Override
    public void tapOutOfChartScreen(PointF pos) {
        // A tap first tries to add a trend line; if one was added, nothing else happens.
        if (this.addTrendLine(pos)) {
            return;
        }

        if (this.parentView.trendLineToolView.isOpen()) {
            TrendLineModel.TrendLine tLine = this.getTrendLine(pos);
            // Taps that hit no line, or a line that is not vertical, change nothing.
            if (tLine instanceof TrendLineModel.VerticalLine) {
                // mode bit 32 means the tapped line is removed instead of selected
                if ((this.parentView.trendLineToolView.getMode() & 32) == 32) {
                    this.chartToolkit.getMainActivity().trendLineModel.remove(this.parentView.chartModel.config, this.parentView.chartModel.interval, tLine);
                } else {
                    // Selecting marks the line active, keeps a copy as the moving line and
                    // switches tap mode, so later swipes move that copy.
                    this.chartToolkit.getMainActivity().trendLineModel.setActiveTrendLine(tLine);
                    this.parentView.movingTrendLine = tLine.copy(null);
                    this.parentView.tapMode = ChartView.CHART_TAP_MODE.TREND_LINE_V;
                }
                // Redraws after either a removal or a selection.
                this.parentView.onDataUpdated();
            }
        } else {
            // With the tool closed a tap places the vertical cross line at the touched point.
            this.setCrossLineVertical(pos, false);
        }
    }

    /**
     * Reads the current view size, so it needs a laid-out view; getMargin is taken first because
     * the margin feeds both chartW and chartH.
     */
    public void updateChartSize()
    {
        ChartRender.ChartBorder margin = this.getMargin();
        this.screenW = this.getWidth();
        this.screenH = this.getHeight();
        this.chartW = (double)((float)this.screenW) - margin.left_right();
        this.chartH = (double)((float)this.screenH) - margin.top_bottom();
    }
}
