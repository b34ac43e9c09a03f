/*
 * Hosts one chart pane as an Android ViewGroup: a main price chart, up to two oscillator panes, a
 * time-axis strip, a trend-line toolbar and a magnifier, plus a switch panel, a chart order button
 * or a fullscreen button depending on how many panes share the screen and which content layout
 * holds them. setChartModel attaches data and shows a loading message, and onLoaded or
 * onErrorOccurred then switches between the charts and a message overlay drawn in dispatchDraw.
 * Horizontal position is shared state: ashiCoordinate, a candle index, plus zoomOffsetPixelX, a
 * sub-candle pixel remainder. moveAshiCoordinateWithPixelX keeps that position in range, and
 * onLayout resolves the Integer.MIN_VALUE sentinel to the home position. onDataUpdated refreshes
 * the children, drops cached time lines and rebuilds the technical detail text, while saveSettings
 * writes the scroll position and candle width back to this pane's individual setting.
 */
package jp.ralvovik.v2.ui.newchart.chartViews;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import app.trading.ChartModel;
import app.trading.CommodityProfitInfo;
import app.trading.DateTime;
import app.trading.FixedDecimal;
import app.trading.ExecutionType;
import app.trading.PriceBounds;
import app.trading.Side;
import app.trading.SymbolInfo;
import app.trading.TimeFrame;

import java.util.ArrayList;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.ui.dialogs.listener.ConfirmDialogListener;
import jp.ralvovik.v2.ui.newchart.AttrMultiLineText;
import jp.ralvovik.v2.ui.newchart.ChartContentLayout;
import jp.ralvovik.v2.ui.newchart.ChartLandscapeQuickOrderContentLayout;
import jp.ralvovik.v2.ui.newchart.ChartOrderContentLayout;
import jp.ralvovik.v2.ui.newchart.ChartRender;
import jp.ralvovik.v2.ui.newchart.ChartSwitchPanel;
import jp.ralvovik.v2.ui.newchart.ChartToolkit;
import jp.ralvovik.v2.ui.newchart.ChartToolkitListener;
import jp.ralvovik.v2.ui.newchart.ChartUtil;
import jp.ralvovik.v2.ui.newchart.chart_order.ChartOrderButton;
import jp.ralvovik.v2.ui.newchart.setting.ChartCommonSettings;
import jp.ralvovik.v2.ui.newchart.setting.ChartEnums;
import jp.ralvovik.v2.ui.newchart.setting.ChartIndividualSetting;
import jp.ralvovik.v2.ui.newchart.setting.ChartScreenSetting;
import jp.ralvovik.v2.ui.newchart.technical.CDecimal;
import jp.ralvovik.v2.ui.newchart.technical.TechCalculator;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;
import jp.ralvovik.v2.ui.newchart.trend_line.MagnifierView;
import jp.ralvovik.v2.ui.newchart.trend_line.TrendLineModel;
import jp.ralvovik.v2.ui.newchart.trend_line.TrendLineToolView;
import jp.ralvovik.v2.util.Tuple2;
import jp.ralvovik.v2.util.Tuple3;

import chart.ChartSnapshot;

public class ChartView extends ViewGroup
{
	public final ChartScreenSetting chartSetting; // nullableに注意
	/**
	 * Index of this pane in chartSetting.individuals and in the per-pane technical, symbol and
	 * candle-type getters.
	 */
	public final int individualNo;

	private ChartToolkit chartToolkit;
	public final int viewCount;
	public ChartModel chartModel;

	/**
	 * Pixel width of one candle, bounded by updateCandleWidth to 1.5 to 20 dp and defaulting to 3
	 * dp when the stored setting is NaN.
	 */
	public double candleWidth;
	/**
	 * Integer.MIN_VALUE means no position yet, and normalizeAshiCoordinate replaces it with the
	 * home coordinate during the next layout.
	 */
	public int ashiCoordinate = Integer.MIN_VALUE;

	/**
	 * Pixels of scroll left over after whole candles are taken into ashiCoordinate;
	 * moveAshiCoordinateWithPixelX leaves it between 0 and candleWidth.
	 */
	public double zoomOffsetPixelX = 0.0;

	public double crossLinePrice = Double.NaN; // クロスラインが水平方向移動した価格(例: 123.45 円)

	/**
	 * Every configured technical, with trendList and osciList holding the subsets flagged isTrend
	 * and isOscillator; one kind may appear in both subsets.
	 */
	public final List<TechnicalKind> technicalList = new ArrayList<>();
	public final List<TechnicalKind> trendList = new ArrayList<>();
	public final List<TechnicalKind> osciList = new ArrayList<>();

	/**
	 * Current gesture mode; the cross-line checks below read it, and closing the trend-line
	 * toolbar resets it to UNKNOWN.
	 */
	public CHART_TAP_MODE tapMode = CHART_TAP_MODE.UNKNOWN;

	public MainChartView mainChart;
	public OscillatorView osciChart;
	public OscillatorView osciChart2;
	public ChartUnderViewer underView;
	public ChartUnderViewer underExtendView;
	public final TrendLineToolView trendLineToolView;

	private ChartSwitchPanel switchPanel;
	public final MagnifierView magnifierView;

	/**
	 * A trend line being drawn or dragged; it is added to the trend line model when the toolbar
	 * closes.
	 */
	public TrendLineModel.TrendLine movingTrendLine;

	public CommodityProfitInfo positionSummary;
	/**
	 * Cached time-axis labels built by getTimeLines; onDataUpdated and onLayout set it back to
	 * null so the labels are rebuilt.
	 */
	private ArrayList<Tuple2<Float, String>> timeLines = null;

	TextPaint messagePaint = new TextPaint();
	/**
	 * Text drawn over the chart area by dispatchDraw, or null for no overlay; setMessage turns an
	 * empty string into null.
	 */
	String messageText = null;

	private ChartOrderButton chartOrderButton;
	public AppCompatButton fullscreenBtn;

	/**
	 * Last measured height of the technical detail text, compared in onDataUpdated to decide
	 * whether a relayout is needed.
	 */
	private int techDetailH = 0;
	AttrMultiLineText techTrendParamTexts = new AttrMultiLineText();

	public ChartEnums.AshiMatagiType ashiMatagiType;
	/**
	 * Cross-line position as a candle time, an offset in candles from that time, and the resolved
	 * date; makeTechTrendDetail turns it into a candle index.
	 */
	public Tuple3<DateTime, Integer, DateTime> crossLineTimeAndOffset;

	/**
	 * Releases the model's buffers with the same reset that setChartModel applies to a replaced
	 * model, disposes the magnifier, then saves the scroll position and candle width.
	 */
	public void dispose()
	{
		if (chartModel != null)
		{
			chartModel.lastSnapshot = null;
			chartModel.buffers = new ChartSnapshot();
			chartModel.scale = 6;
		}

		if (magnifierView != null)
		{
			magnifierView.dispose();
		}

		saveSettings();
	}

	public static enum CHART_TAP_MODE
	{
		UNKNOWN,
		SCROLLING,
		SCALING,
		CROSS_LINE_H,		// 水平移動
		CROSS_LINE_V,		// 垂直移動
		CROSS_LINE,			// 垂直・水平移動
		TREND_LINE_H,		// 水平トレンドライン
		TREND_LINE_V,		// 垂直トレンドライン
		TREND_LINE_S_NEW,	// スラントトレンドライン 新規作成
		TREND_LINE_S_START,	// スラントトレンドライン 開始点移動
		TREND_LINE_S_END,	// スラントトレンドライン 終了点移動
		TREND_LINE_S        // スラントトレンドライン 線自体
	}

	/**
	 * Scrolls by pixel_x pixels and clamps the result. The accumulated offset first becomes whole
	 * candles added to ashiCoordinate plus a remainder. For example, with candleWidth 10, a
	 * remainder of 3 and pixel_x 25, the total of 28 gives two candles and a remainder of 8.
	 * Counting how many candles fill chartW plus that remainder then gives the index of the last
	 * visible candle.
	 */
	public void moveAshiCoordinateWithPixelX(double pixel_x)
	{
		// A missing model or an empty candle array leaves the position untouched.
		if (chartModel == null) return;
		if (chartModel.getCandles().length == 0) return;

		// 次のトータルタッチ幅の中に何本足が含まれるかを計算
		double width = zoomOffsetPixelX + pixel_x;
		int left_offset = 0;
		// Both loops normalise the remainder into the range 0 to candleWidth, moving one candle
		// for each full width in either direction.
		while (width > candleWidth) {
			width -= candleWidth;
			left_offset += 1;
		}
		while (width < 0) {
			width += candleWidth;
			left_offset -= 1;
		}

		// With chartW 100 and a remainder of 8, the loop below subtracts 10 from 108 eleven times
		// before going negative, so right_offset is 11.
		int new_ashi_coordinate = ashiCoordinate + left_offset;
		double width_px = mainChart.chartW + width;
		int right_offset = 0;
		while (width_px >= 0) {
			width_px -= candleWidth;
			right_offset += 1;
		}

		int last_ashi_coord = new_ashi_coordinate + right_offset;
		// The window is accepted only if its last index lies inside the candle array and above 5;
		// otherwise it is pinned to one of the two ends.
		if (last_ashi_coord < chartModel.getCandles().length)
		{
			// add at right side
			if (last_ashi_coord > 5)
			{
				// left side not show
				ashiCoordinate = new_ashi_coordinate;
				zoomOffsetPixelX = width;
			}
			else
			{
				// left side is show
				right_offset = 5;
				left_offset = 0;
				width_px = 0;
				while (width_px < mainChart.chartW)
				{
					width_px += candleWidth;
					left_offset += 1;
				}
				ashiCoordinate = right_offset - left_offset;
				zoomOffsetPixelX = Math.abs(width_px) - mainChart.chartW;
			}
		}
		else
		{
			// Scrolled past the end of the data: pins the window so that it ends at the candle
			// count, setting ashiCoordinate to length minus the number of candles needed to fill
			// chartW.
			left_offset = 0;
			width_px = 0;
			while (width_px < mainChart.chartW)
			{
				width_px += candleWidth;
				left_offset += 1;
			}
			ashiCoordinate = chartModel.getCandles().length - left_offset;
			zoomOffsetPixelX = Math.abs(width_px) - mainChart.chartW;
		}
	}

	/**
	 * Attaches a model and starts a reload. If the builder differs from the current model's
	 * builder, the home position is requested first. The previous model's buffers are then
	 * dropped, and the main chart, the oscillators and the shared trend line model are pointed at
	 * the new one. The views stay hidden behind the loading message until onLoaded or
	 * onErrorOccurred runs.
	 */
	public void setChartModel(ChartModel newChartModel)
	{
		// reset the home position when the chart options have changed
		if (chartModel != null)
		{
			if (!newChartModel.builder.equals(chartModel.builder))
			{
				homeAshiCoordinateLater();
			}
		}

		// Clears only a model that is really being replaced; passing the same instance again keeps
		// its buffers.
		if ((chartModel != null) && (chartModel != newChartModel))
		{
			chartModel.lastSnapshot = null;
			chartModel.buffers = new ChartSnapshot();
			chartModel.scale = 6;
			chartModel = null;
		}

		chartModel = newChartModel;
		chartModel.chartView = this;
		chartModel.scale = 1;

		mainChart.changeModel();
		if (osciChart != null) osciChart.changeModel();
		if (osciChart2 != null) osciChart2.changeModel();
		chartToolkit.getMainActivity().trendLineModel.setChartModel(chartModel);

		setMessage("読み込み中…");
		setViewsVisibility(false);

		onDataUpdated();
	}

	/**
	 * Builds the child views in a fixed order, and that order is their drawing order. Only the
	 * first two oscillator kinds get panes. The switch panel exists only for a single-pane screen
	 * outside the landscape quick-order layout. The order button exists only when the content
	 * layout is exactly ChartContentLayout, since a subclass fails the class comparison. The
	 * fullscreen button exists only on multi-pane screens.
	 */
	public ChartView(ChartToolkit toolkit, int view_count, ChartScreenSetting this_chart_setting, int chart_index)
	{
		super(toolkit.getMainActivity());

		viewCount = view_count;
		individualNo = chart_index;
		chartSetting = this_chart_setting;
		chartToolkit = toolkit;

		for (TechnicalKind kind : this_chart_setting.getTechnicals(chart_index))
		{
			technicalList.add(kind);
			if (kind.isTrend) trendList.add(kind);
			if (kind.isOscillator) osciList.add(kind);
		}

		addView(mainChart = new MainChartView(toolkit, this));

		if (osciList.size() > 0)
		{
			addView(osciChart = new OscillatorView(toolkit, this, osciList.get(0)));
		}

		if (osciList.size() > 1)
		{
			addView(osciChart2 = new OscillatorView(toolkit, this, osciList.get(1)));
		}

		// Transparent strip placed just above the time axis. While the trend-line toolbar is open
		// it forwards taps and swipes to the main chart, so lines can be drawn down to the axis.
		addView(underExtendView = new ChartUnderViewer(toolkit, this) {
			@Override
			public void onDraw(Canvas canvas) {}

			@Override
			public boolean isChartScreen(PointF point)
			{
				if (!parentView.trendLineToolView.isOpen()) return false;

				// Moves the point's y by the stacked chart heights minus this strip's height, then
				// asks the main chart whether the moved point is on the chart.
				double heightUntilBottom = mainChart.getMargin().top + mainChart.chartH;
				if (osciChart != null) heightUntilBottom += osciChart.chartH;
				if (osciChart2 != null) heightUntilBottom += osciChart2.chartH;
				point.y += heightUntilBottom - this.chartH;

				return parentView.mainChart.isChartScreen(point);
			}

			@Override
			public void swipeInChartScreen(PointF point)
			{
				parentView.mainChart.swipeInChartScreen(point);
			}

			@Override
			public void swipeOutOfChartScreen(PointF point)
			{
				if (parentView.trendLineToolView.isOpen())
				{
					parentView.mainChart.swipeInChartScreen(point);
				}
				else
				{
					super.swipeOutOfChartScreen(point);
				}
			}

			@Override
			public void tapInChartScreen(PointF point)
			{
				parentView.mainChart.tapInChartScreen(point);
			}

			@Override
			public void tapOutOfChartScreen(PointF point)
			{
				if (parentView.trendLineToolView.isOpen())
				{
					parentView.mainChart.tapInChartScreen(point);
				}
				else
				{
					super.tapOutOfChartScreen(point);
				}
			}
		});

		addView(underView = new ChartUnderViewer(toolkit, this));

		trendLineToolView = new TrendLineToolView(toolkit.getMainActivity());
		trendLineToolView.setTrendLineToolListener(new TrendLineToolView.TrendLineToolListener() {
			// Sets the sliding menu's touch mode to 0 while the toolbar is open, and onClose sets
			// it back to 1.
			@Override public void onOpen()
			{
				toolkit.getMainActivity().getSlidingMenuManager().setTouchMode(0);
			}

			@Override public void onClose()
			{
				tapMode = CHART_TAP_MODE.UNKNOWN;

				// Commits a pending line to the model for this symbol and interval before
				// deactivating the model, so a half-drawn line is kept rather than lost.
				if (movingTrendLine != null)
				{
					TrendLineModel model = toolkit.getMainActivity().trendLineModel;
					model.add(chartModel.config, chartModel.interval, movingTrendLine);
					movingTrendLine = null;
				}

				toolkit.getMainActivity().trendLineModel.deactivate();
				toolkit.getMainActivity().getSlidingMenuManager().setTouchMode(1);
			}

			// Asks for confirmation and then clears every trend line for the current symbol and
			// interval. The dialog text uses the builder's period label, while the clear uses
			// chartModel.interval.
			@Override public void onClickTrash()
			{
				// チャートに描いた線を全て消す

				ChartModel chartModel = ChartView.this.chartModel;
				SymbolInfo symbolInfo = chartModel.config;
				TimeFrame timeFrame = chartModel.builder.period;

				toolkit.getMainActivity().getHelper().showConfirmDialog(null,
						String.format("%s %sで描いた\nすべてのトレンドラインを消去します。", symbolInfo.symbolText, timeFrame.label),
						"消去", "キャンセル", new ConfirmDialogListener() {
					@Override
					public void onConfirmAction()
					{
						TrendLineModel model = toolkit.getMainActivity().trendLineModel;
						model.clear(ChartView.this.chartModel.config, ChartView.this.chartModel.interval);
						onDataUpdated();
					}

					@Override
					public void onCancelAction() {}
				});
			}

			@Override public void onCheckChangedHorizontalLine(boolean b) {}
			@Override public void onCheckChangedVerticalLine(boolean b) {}
			@Override public void onCheckChangedStraightLine(boolean b) {}
			@Override public void onCheckChangedFiboRetLine(boolean b) {}
			@Override public void onCheckChangedMagnet(boolean b) {}
			@Override public void onCheckChangedEraser(boolean b) {}
		});
		addView(trendLineToolView);

		// Hides the toolbar on multi-pane screens and in the order layouts; setViewsVisibility
		// checks the same conditions before showing it again.
		if (viewCount != 1
			|| toolkit.getContentLayout() instanceof ChartLandscapeQuickOrderContentLayout
			|| toolkit.getContentLayout() instanceof ChartOrderContentLayout)
		{
			trendLineToolView.setVisibility(View.GONE);
		}

		if (viewCount == 1 && !(toolkit.getContentLayout() instanceof ChartLandscapeQuickOrderContentLayout))
		{
			switchPanel = new ChartSwitchPanel(toolkit, trendList.size());
			switchPanel.setChartSwitchPanelListener(new ChartSwitchPanel.ChartSwitchPanelListener()
			{
				// Shows or hides the order button to match the switch, then redraws, because
				// onLayout positions the panel around a visible order button.
				@Override public void onCheckChangedChartOrder(boolean checked)
				{
					onChartOrderCheckChanged(checked);

					// チャートからリアル発注ボタンを追加または削除
					if (chartOrderButton != null) chartOrderButton.setVisibility(checked ? View.VISIBLE : View.GONE);

					onDataUpdated();
				}

				@Override public void onCheckChangedQuickOrder(boolean checked)
				{
					onQuickOrderCheckChanged(checked);
				}

				@Override public void onCheckChangedTechDetail(boolean checked)
				{
					toolkit.getChartCommonSetting().is_show_technical_detail = checked;
					onDataUpdated();
				}
			});
			addView(switchPanel);
		}

		magnifierView = new MagnifierView(toolkit, this);
		magnifierView.setVisibility(GONE);
		addView(magnifierView);

		if (viewCount == 1 && toolkit.getContentLayout().getClass() == ChartContentLayout.class)
		{
			chartOrderButton = new ChartOrderButton(getContext());
			chartOrderButton.setMainChartView(mainChart);
			chartOrderButton.setDesign(toolkit.getChartCommonSetting());
			chartOrderButton.setChartOrderButtonListener(new ChartToolkitListener(toolkit));
			// The button starts visible only if the chart order switch is already checked.
			chartOrderButton.setVisibility(getChartOrderChecked() ? View.VISIBLE : View.GONE); // hidden unless the switch came back on
			addView(chartOrderButton);
		}

		if (viewCount != 1)
		{
			final ChartView _this = this;
			// The button draws its icon scaled to 80 percent around the canvas centre on top of
			// the normal button drawing.
			fullscreenBtn = new AppCompatButton(getContext(), null)
			{
				@Override public void onDraw(Canvas canvas)
				{
					super.onDraw(canvas);
					Bitmap image = (Bitmap) toolkit.getImageMap().values.get(R.drawable.baseline_filter_1_white_24);
					canvas.save();
					canvas.scale(0.8f, 0.8f, canvas.getWidth() / 2, canvas.getHeight() / 2);
					canvas.drawBitmap(image,
							new Rect(0, 0, image.getWidth(), image.getHeight()),
							new Rect(0, 0, canvas.getWidth(), canvas.getWidth()), null);
					canvas.restore();
				}
			};

			// Saves this pane's position, copies its symbol, candle types, candle width and scroll
			// position into the first individual setting of single-chart screen 01, and then
			// switches to that screen. Technicals are copied only when the screen does not keep
			// its own technical settings.
			fullscreenBtn.setOnClickListener((View view) -> {
				_this.saveSettings();

				ChartIndividualSetting holder = toolkit.getAppSettings().getChartScreen01().individuals[0];
				holder.cpCode = chartSetting.getCPCode(individualNo);
				holder.ashiType = chartSetting.getAshiType(individualNo);
				holder.makingType = chartSetting.getMakingType(individualNo);
				holder.candleWidth = chartSetting.individuals[individualNo].candleWidth;
				holder.ashiCoordinate = chartSetting.individuals[individualNo].ashiCoordinate;

				if (!chartSetting.getKeepTechnicalSetting()) {
					holder.technicalList = new ArrayList<>(chartSetting.getTechnicals(individualNo));
				}
				toolkit.changeChartScreen(1);
			});

			fullscreenBtn.setBackgroundColor(Color.TRANSPARENT);
			addView(fullscreenBtn);
		}

		float sca = getContext().getResources().getDisplayMetrics().density;
		messagePaint.setTextSize(12*sca);
		messagePaint.setColor(Color.WHITE);
		messagePaint.setDither(true);
		messagePaint.setAntiAlias(true);
		// A NaN candle width in the settings means none was stored, so the width falls back to 3
		// dp; for example, 9 px at a density of 3.
		double zw = chartSetting.individuals[individualNo].candleWidth;
		if (Double.isNaN(zw)) zw = 3 * sca;
		candleWidth = zw;

		ashiMatagiType = ChartEnums.AshiMatagiType.getByCode(toolkit.getChartCommonSetting().ashi_matagi_type);

		// May restore Integer.MIN_VALUE, which makes the first layout choose the home position.
		ashiCoordinate = chartSetting.individuals[individualNo].ashiCoordinate;
	}

	/**
	 * Closes the trend-line toolbar when the device configuration changes.
	 */
	public void configurationChanged(Configuration origconfig)
	{
		trendLineToolView.close();
	}

	@Override
	public void dispatchDraw(Canvas canvas)
	{
		// Children are drawn first, so the message overlay covers them.
		super.dispatchDraw(canvas);

		{
			if (messageText == null) return;

			ChartRender.ChartBorder zoomSpacing = mainChart.getMargin();
			float scale = getResources().getDisplayMetrics().density;

			// The overlay fills the chart area inside the main chart's margins, minus the 15 dp
			// time-axis strip, with the background colour and a frame.
			float drawableWidth = getWidth() - (float) zoomSpacing.left_right();
			float drawableHeight = getHeight() - (float) zoomSpacing.top_bottom();
			drawableHeight -= 15 * scale;

			RectF rect = new RectF();
			rect.left = (float) zoomSpacing.left;
			rect.top = (float) zoomSpacing.top;
			rect.right = rect.left + drawableWidth;
			rect.bottom = rect.top + drawableHeight;
			rect.bottom -= 0.5f * scale;

			Paint paint = new Paint();
			ChartCommonSettings setting = chartToolkit.getChartCommonSetting();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(setting.cl_background);
			canvas.drawRect(rect, paint);

			paint.setStrokeWidth(0.8f*scale);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(setting.cl_frame);
			canvas.drawRect(rect, paint);

			Rect bounds = new Rect();
			Paint.FontMetrics metrics = messagePaint.getFontMetrics();
			messagePaint.getTextBounds(messageText, 0, messageText.length(), bounds);
			int x = (int) zoomSpacing.left + (int) drawableWidth / 2 - (bounds.width() / 2);
			int y = (int) zoomSpacing.top + (int) drawableHeight / 2;
			// Subtracting the ascent, which is negative, places the text's top at the vertical
			// midpoint, with the text centred horizontally by its measured bounds.
			canvas.drawText(messageText, x, y - metrics.ascent, messagePaint);
		}
	}

	/**
	 * Opens the order screen as the next screen of the current content layout, with side,
	 * execution type and rate filled in.
	 */
	private static void showOrderScreen(ChartToolkit atoolkit, Side side, ExecutionType orderType, FixedDecimal rate)
	{
		Bundle param = new Bundle(); // create ContentLayout

		ChartOrderContentLayout cLayout = new ChartOrderContentLayout(atoolkit.getMainActivity(), param);
		cLayout.setOrderParams(side, orderType, rate);

		atoolkit.getContentLayout().openNextScreen(cLayout, param);
	}

	public static void openOrderScreen(ChartToolkit atoolkit, Side side, ExecutionType orderType, FixedDecimal rate)
	{
		showOrderScreen(atoolkit, side, orderType, rate);
	}

	public ChartOrderButton getChartOrderButton() { return chartOrderButton; }

	/**
	 * Returns false when this pane has no switch panel.
	 */
	public boolean getChartOrderChecked()
	{
		if (switchPanel != null)
		{
			return switchPanel.chartOrderBtn.isChecked();
		}

		return false;
	}

	public boolean getQuickOrderChecked()
	{
		if (switchPanel != null)
		{
			return switchPanel.quickOrderBtn.isChecked();
		}

		return false;
	}

	public ChartSwitchPanel getSwitchPanel() { return switchPanel; }

	/**
	 * Pushes new data to the charts and redraws them. It also rebuilds the technical detail text
	 * and, when the switch panel is shown at the top, requests a relayout if the text's height
	 * changed, because onLayout places the panel below that text.
	 */
	public void onDataUpdated()
	{
		mainChart.updateData();
		if (osciChart != null) osciChart.updateData();
		if (osciChart2 != null) osciChart2.updateData();

		timeLines = null;
		mainChart.invalidate();
		if (osciChart != null) osciChart.invalidate();
		if (osciChart2 != null) osciChart2.invalidate();
		underView.invalidate();

		if (magnifierView != null && magnifierView.getVisibility() == View.VISIBLE)
		{
			magnifierView.invalidate();
		}

		techTrendParamTexts = makeTechTrendDetail();

		if (chartToolkit.getChartCommonSetting().is_show_technical_detail)
		{
			if (switchPanel != null && switchPanel.getVisibility() == View.VISIBLE
					&& chartToolkit.getChartCommonSetting().quick_panel_position.isTop())
			{
				int h = techTrendParamTexts.measureHeight(getContext(), mainChart.chartW);
				if (techDetailH != h)
				{
					requestLayout();
					invalidate();
				}
				techDetailH = h;
			}
		} else
		{
			// With the detail switched off the text is emptied, so later height measurements see
			// no detail lines.
			techTrendParamTexts.clear();
		}
	}

	/**
	 * Removes the message, shows the views and starts the technical calculation. onChartLoaded is
	 * the hook that runs last.
	 */
	public void onLoaded()
	{
		setMessage(null);
		setViewsVisibility(true);
		requestLayout();
		invalidate(); // redraw
	
		chartToolkit.kickTechnicalCalculation();
		onChartLoaded();
	}

	public void onErrorOccurred()
	{
		setMessage("エラーが発生しました");
		setViewsVisibility(false);
		requestLayout();
		invalidate(); // redraw
	}

	/**
	 * Hides with INVISIBLE rather than GONE, so the children keep their layout space while the
	 * message overlay is shown.
	 */
	private void setViewsVisibility(boolean visible)
	{
		if (visible)
		{
			mainChart.setVisibility(View.VISIBLE);
			if (osciChart != null) osciChart.setVisibility(View.VISIBLE);
			if (osciChart2 != null) osciChart2.setVisibility(View.VISIBLE);
			underView.setVisibility(View.VISIBLE);
			if (fullscreenBtn != null) fullscreenBtn.setVisibility(View.VISIBLE);
			if (switchPanel != null) switchPanel.setVisibility(View.VISIBLE);

			// トレンドラインの描画部分を表示
			if (viewCount == 1
				&& !(chartToolkit.getContentLayout() instanceof ChartLandscapeQuickOrderContentLayout)
				&& !(chartToolkit.getContentLayout() instanceof ChartOrderContentLayout))
			{
				trendLineToolView.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			mainChart.setVisibility(View.INVISIBLE);
			if (osciChart != null) osciChart.setVisibility(View.INVISIBLE);
			if (osciChart2 != null) osciChart2.setVisibility(View.INVISIBLE);
			underView.setVisibility(View.INVISIBLE);
			if (fullscreenBtn != null) fullscreenBtn.setVisibility(View.INVISIBLE);
			if (switchPanel != null) switchPanel.setVisibility(View.INVISIBLE);

			if (trendLineToolView != null) trendLineToolView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Places every child from the measured sizes and the main chart's margins. The toolbar is
	 * anchored at the top right. The main chart and oscillators share the height left over after
	 * the time-axis strip, in the ratio 100 for no oscillator, 70/30 for one and 60/20/20 for two;
	 * with 500 px to share and one oscillator, that is 350 and 150. The scroll position is
	 * normalised and clamped after the main chart has its size.
	 */
	@Override
	public void onLayout(boolean changed, int params_left, int params_top, int params_right, int params_bottom)
	{
		float sca = getResources().getDisplayMetrics().density;
		final int width = params_right - params_left;
		final int height = params_bottom - params_top;
		double one_third_y;
		double mainBottom = mainChart.getMargin().bottom;

		ChartRender.ChartBorder zoomSpacing;
		ChartRender.ChartBorder zoomSpacing2;
		// Outer border of half a dp on each side, with the toolbar's offset added on the right and
		// the main chart's bottom margin added at the bottom.
		zoomSpacing = new ChartRender.ChartBorder(1 * 0.5 * sca, 1 * 0.5 * sca, 1 * 0.5 * sca + trendLineToolView.getOffset(), 1 * 0.5 * sca + mainBottom);
		int quickHD = trendLineToolView.getMeasuredWidth();
		int quickVD = trendLineToolView.getMeasuredHeight();
		int quickL = width - quickHD;
		int quickT = 0;
		int quickR = quickL + quickHD;
		int quickB = quickT + quickVD;
		trendLineToolView.layout(quickL, quickT, quickR, quickB);
		zoomSpacing2 = mainChart.getMargin();
		if (fullscreenBtn != null)
		{
			// Centres a square the size of the top margin over the price axis, spanning from y 0
			// to the top margin.
			int baseline_filter_1_white_l_24Left = (int)((double)width - mainChart.getPriceAreaWidth() / 2.0 - zoomSpacing2.top / 2.0);
			int baseline_filter_1_white_l_24Top = (int)((double)zoomSpacing2.top);
			baseline_filter_1_white_l_24Top -= zoomSpacing2.top;
			int baseline_filter_1_white_l_24Right = (int)((double)width - mainChart.getPriceAreaWidth() / 2.0 + zoomSpacing2.top / 2.0);
			int baseline_filter_1_white_l_24Bottom = (int)((double)zoomSpacing2.top);
			fullscreenBtn.layout(baseline_filter_1_white_l_24Left, baseline_filter_1_white_l_24Top, baseline_filter_1_white_l_24Right, baseline_filter_1_white_l_24Bottom);
		}

		ChartRender.ChartBorder magnifierSpacing = mainChart.getMargin();
		int magnifierL = (int)magnifierSpacing.left;
		int magnifierT = (int)magnifierSpacing.top;
		int magnifierR = magnifierL + (int)(width - trendLineToolView.getOffset() - magnifierSpacing.left_right());
		int magnifierB = magnifierT + (int)(height - (15 * sca) - magnifierSpacing.top_bottom());
		magnifierView.layout(magnifierL, magnifierT, magnifierR, magnifierB);

		switch (getOscillatorCount())
		{
			case 0:
				mainChart.layout((int)zoomSpacing.left, (int)zoomSpacing.top, width - (int)zoomSpacing.right,
					getHeight() - (int) (zoomSpacing.bottom + (15 * sca)) + (int) mainBottom);
				mainChart.updateChartSize();
				// Resolves the home sentinel only after updateChartSize, because the home
				// coordinate depends on the laid-out width.
				normalizeAshiCoordinate();
				mainChart.updateDisplayMinMax();

				underView.layout((int)zoomSpacing.left, height - (int) (zoomSpacing.bottom + (15 * sca) + (1 * sca)), width - (int)zoomSpacing.right, height - (int) (zoomSpacing.bottom + (1 * sca)));
				underView.updateChartSize();
				// Clamps the position again for the new width without scrolling.
				moveAshiCoordinateWithPixelX(0);
				break;
			case 1:
				one_third_y = (height - zoomSpacing.top_bottom() - (15 * sca)) * 0.7;
				double one_fifth_y = (height - zoomSpacing.top_bottom() - (15 * sca)) * 0.3;

				mainChart.layout((int)zoomSpacing.left, (int)zoomSpacing.top, width - (int)zoomSpacing.right, (int)(zoomSpacing.top + one_third_y) + (int)mainBottom);
				mainChart.updateChartSize();
				normalizeAshiCoordinate();
				mainChart.updateDisplayMinMax();

				// The oscillator starts where the main chart's share ends; the main chart extends
				// a further bottom-margin height and so overlaps the oscillator by that amount.
				osciChart.layout((int)zoomSpacing.left, (int)(zoomSpacing.top + one_third_y), width - (int)zoomSpacing.right, (int)(zoomSpacing.top + one_third_y + one_fifth_y));
				osciChart.updateChartSize();
				osciChart.updateDisplayMinMax();

				underView.layout((int)zoomSpacing.left, (int)(zoomSpacing.top + one_third_y + one_fifth_y - (1 * sca)), width - (int)zoomSpacing.right, (int)(zoomSpacing.top + one_third_y + one_fifth_y - (1 * sca)) + (int)(15*sca));
				underView.updateChartSize();
				moveAshiCoordinateWithPixelX(0);
				break;
			case 2:
				one_third_y = (height - zoomSpacing.top_bottom() - (15 * sca)) * 0.6;
				double two_fifth_y = (height - zoomSpacing.top_bottom() - (15 * sca)) * 0.2;

				mainChart.layout((int)zoomSpacing.left, (int)zoomSpacing.top, width - (int)zoomSpacing.right, (int)(zoomSpacing.top + one_third_y) + (int)mainBottom);
				mainChart.updateChartSize();
				normalizeAshiCoordinate();
				mainChart.updateDisplayMinMax();

				osciChart.layout((int)zoomSpacing.left, (int)(zoomSpacing.top + one_third_y), width - (int)zoomSpacing.right, (int)(zoomSpacing.top + one_third_y + two_fifth_y));
				osciChart.updateChartSize();
				osciChart.updateDisplayMinMax();

				osciChart2.layout((int)zoomSpacing.left, (int)(zoomSpacing.top + one_third_y + two_fifth_y), width - (int)zoomSpacing.right, (int)(zoomSpacing.top + one_third_y + two_fifth_y + two_fifth_y));
				osciChart2.updateChartSize();
				osciChart2.updateDisplayMinMax();

				underView.layout((int)zoomSpacing.left, (int)(zoomSpacing.top + one_third_y + two_fifth_y + two_fifth_y - (1 * sca)), width - (int)zoomSpacing.right, (int)(zoomSpacing.top + one_third_y + two_fifth_y + two_fifth_y - (1 * sca)) + (int)(15*sca));
				underView.updateChartSize();
				moveAshiCoordinateWithPixelX(0);
				break;
		}

		// リアル発注ボタンが表示されている場合のみ
		if (chartOrderButton != null && chartOrderButton.getVisibility() == View.VISIBLE)
		{
			// ボタンの位置を調整
			int ml_offset = (int)(mainChart.getMargin().left + (1.0 * sca));
			int mr_offset = (int)(mainChart.getRight() - mainChart.getPriceAreaWidth() - chartOrderButton.getMeasuredWidth());
			int left_offset = Math.min(Math.max(chartOrderButton.getLeft(), ml_offset), mr_offset);
			chartOrderButton.layout(left_offset, chartOrderButton.getTop(), left_offset + chartOrderButton.getMeasuredWidth(), chartOrderButton.getBottom());
		}

		if (switchPanel != null && switchPanel.getVisibility() == View.VISIBLE)
		{
			switchPanel.invalidate();

			int width_orig = switchPanel.getMeasuredWidth();
			int height_orig = switchPanel.getMeasuredHeight();

			int l_offset = mainChart.getLeft() + (int)zoomSpacing2.left + (int)(2*sca);
			int r_offset = mainChart.getRight() - (int)mainChart.getPriceAreaWidth() - (int)(2*sca);
			int t_offset = mainChart.getBottom() - (int)zoomSpacing2.bottom - (int)(2*sca);
			// Stays an empty rect when no order button is visible, and an empty rect never
			// intersects, so the panel keeps its chosen corner.
			Rect orderRect = new Rect(0,0,0,0);
			if (chartOrderButton != null && chartOrderButton.getVisibility() == View.VISIBLE)
			{
				orderRect.left = chartOrderButton.getLeft();
				orderRect.top = chartOrderButton.getTop();
				orderRect.right = chartOrderButton.getRight();
				orderRect.bottom = chartOrderButton.getBottom();
			}

			ChartEnums.SwitchPosition pos = chartToolkit.getChartCommonSetting().quick_panel_position;

			// Top placements sit below the technical detail text. When the panel would overlap the
			// order button, a top placement moves to the bottom and a bottom placement moves to
			// the top.
			if (pos == ChartEnums.SwitchPosition.LEFT_TOP)
			{
				int techH = techTrendParamTexts.measureHeight(this.getContext(), mainChart.chartW);

				int t = mainChart.getTop() + techH + (int)zoomSpacing2.top + (int)(2.0 * sca);
				int l = l_offset;
				int b = t + height_orig;
				int r = l + width_orig;
				Rect curRect = new Rect(l, t, r, b);
				if (curRect.intersect(orderRect))
				{
					t = t_offset - height_orig;
				}
				switchPanel.layout(l, t, r, t + height_orig);
			} else if (pos == ChartEnums.SwitchPosition.LEFT_BOTTOM)
			{
				int t = t_offset - height_orig;
				int l = l_offset;
				int b = t + height_orig;
				int r = l + width_orig;
				Rect curRect = new Rect(l, t, r, b);
				if (curRect.intersect(orderRect))
				{
					int techH = techTrendParamTexts.measureHeight(this.getContext(), mainChart.chartW);
					t = mainChart.getTop() + techH + (int)zoomSpacing2.top + (int)(2.0 * sca);
				}
				switchPanel.layout(l, t, r, t + height_orig);
			}
			else if (pos == ChartEnums.SwitchPosition.RIGHT_TOP)
			{
				int techH = techTrendParamTexts.measureHeight(this.getContext(), mainChart.chartW);

				int t = mainChart.getTop() + techH + (int)zoomSpacing2.top + (int)(2.0 * sca);
				int r = r_offset;
				int b = t + height_orig;
				int l = r - width_orig;
				Rect curRect = new Rect(l, t, r, b);
				if (curRect.intersect(orderRect))
				{
					t = t_offset - height_orig;
				}
				switchPanel.layout(l, t, r, t+height_orig);
			} else if (pos == ChartEnums.SwitchPosition.RIGHT_BOTTOM)
			{
				int t = t_offset - height_orig;
				int r = r_offset;
				int b = t + height_orig;
				int l = r - width_orig;
				Rect curRect = new Rect(l, t, r, b);
				if (curRect.intersect(orderRect))
				{
					int techH = techTrendParamTexts.measureHeight(this.getContext(), mainChart.chartW);
					t = mainChart.getTop() + techH + (int)zoomSpacing2.top + (int)(2.0 * sca);
				}
				switchPanel.layout(l, t, r, t+height_orig);
			}
		}

		// The strip sits directly above the time axis, 15 dp high.
		underExtendView.layout(underView.getLeft(), underView.getTop() - (int)(15*sca), underView.getRight(), underView.getTop());
		underExtendView.updateChartSize();

		timeLines = null;
	}

	/**
	 * Measures the children with unspecified specs so that onLayout can read their natural sizes,
	 * and reports a fixed 100 by 100 for this view.
	 */
	@Override
	public void onMeasure(int parentW, int parentH)
	{
		int sw = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int sh = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		measureChild(mainChart, sw, sh);
		measureChild(underView, sw, sh);
		measureChild(trendLineToolView, sw, sh);
		if (switchPanel != null) measureChild(switchPanel, sw, sh);
		if (chartOrderButton != null) measureChild(chartOrderButton, sw, sh);
		measureChild(magnifierView, sw, sh);
		measureChild(underExtendView, sw, sh);

		setMeasuredDimension(100, 100);
	}

	/**
	 * Receives cross-line moves, horizontal as a price delta and vertical as the time, offset and
	 * date tuple.
	 */
	public interface CrossLineListener
	{
		void onMovedHorizontal(double delta);

		void onMovedVertical(Tuple3<DateTime, Integer, DateTime> d);
	}

	public CrossLineListener crossLineListener;

	public void setCrossLineListener(CrossLineListener l)
	{
		this.crossLineListener = l;
	}

	public void onMovedHorizontalCrossLine(double r)
	{
		if (crossLineListener != null) crossLineListener.onMovedHorizontal(r);
	}

	public void onMovedVerticalCrossLine(Tuple3<DateTime, Integer, DateTime> r)
	{
		if (crossLineListener != null) crossLineListener.onMovedVertical(r);
	}

	public boolean isMovingCrossLineVertical()
	{
		return tapMode == CHART_TAP_MODE.CROSS_LINE || tapMode == CHART_TAP_MODE.CROSS_LINE_V;
	}

	public boolean isMovingCrossLineHorizontal()
	{
		return tapMode == CHART_TAP_MODE.CROSS_LINE || tapMode == CHART_TAP_MODE.CROSS_LINE_H;
	}

	/**
	 * Moves the cross line to the latest candle. When a second price series is present the price
	 * is the mid of both closes; otherwise it is the first series' close rate. The time offset is
	 * 0, and the method returns without change when no first candle exists.
	 */
	public void setCrossLineToNowAndLatestPosition()
	{
		Tuple2<PriceBounds, PriceBounds> first = chartModel.getFirstPair();

		DateTime date;
		double price;

		if (first.second != null)
		{
			// current mid price
			date = first.first.date;
			price = ChartUtil.calcMidPrice(first.first.closePrice, first.second.closePrice).toDouble();
		}
		else
		{
			if (first.first == null) return;
			date = first.first.date;
			price = first.first.closeRate;
		}

		crossLinePrice = price;

		Tuple2<DateTime, Integer> timeAndOffset = new Tuple2<>(date, 0);
		crossLineTimeAndOffset = new Tuple3<>(timeAndOffset.first, timeAndOffset.second, ChartUtil.timeAndOffsetToDate(timeAndOffset, chartModel.interval));
		onDataUpdated();
	}

	/**
	 * Saves the position before closing the toolbar, because closing it can commit a trend line.
	 */
	public void pause()
	{
		saveSettings();

		trendLineToolView.close();
	}

	/**
	 * Reloads the current model the same way setChartModel does, but keeps the scroll position and
	 * does not reset the home coordinate.
	 */
	public void resume()
	{
		chartModel.scale = 1;

		setMessage("読み込み中…");
		setViewsVisibility(false);

		mainChart.changeModel();
		if (osciChart != null) osciChart.changeModel();
		if (osciChart2 != null) osciChart2.changeModel();

		onDataUpdated();
	}

	public void setMessage(String text)
	{
		messageText = (text == null || text.isEmpty()) ? null : text;
	}

	/**
	 * Home position is a negative index equal to one fifth of the candles that fit in the chart
	 * width, leaving empty room. For example, a width of 1000 with no toolbar offset and 40 px of
	 * margins gives 960 / 10 / 5 = 19.2, which truncates to -19 at candleWidth 10.
	 */
	private int getHomeAshiCoordinate()
	{
		ChartRender.ChartBorder labelSpace;
		labelSpace = this.mainChart.getMargin();
		double possibleEmptyWidth = (double) getWidth() - trendLineToolView.getOffset();
		double offsetRight = possibleEmptyWidth - labelSpace.left_right();
		int ashiWidthsDiff = (int)(offsetRight / candleWidth / 5.0);

		return -ashiWidthsDiff;
	}

	private void normalizeAshiCoordinate()
	{
		if (ashiCoordinate == Integer.MIN_VALUE)
		{
			ashiCoordinate = getHomeAshiCoordinate();
		}
	}

	private int getOscillatorCount()
	{
		int count = 0;

		if (osciChart != null) count++;
		if (osciChart2 != null) count++;

		return count;
	}

	/**
	 * Writes scroll and candle width back only when both the screen setting and this pane's entry
	 * exist.
	 */
	private void saveSettings()
	{
		if (this.chartSetting != null)
		{
			ChartIndividualSetting child = this.chartSetting.individuals[this.individualNo];
			if (child != null)
			{
				child.ashiCoordinate = this.ashiCoordinate;
				child.candleWidth = this.candleWidth;
			}
		}
	}

	/**
	 * Zooms to a new candle width, clamped to 1.5 to 20 dp, around the focus point. i counts
	 * candle slots from the chart's right edge down to the slot holding focus.x. With chartW 100,
	 * width 12 and focus.x 70, i is 2, so changing from width 10 scrolls by 2.5 × 2 = 5 px, which
	 * keeps the focused candle near the same spot.
	 */
	public void updateCandleWidth(double width, PointF focus)
	{
		float scale = getResources().getDisplayMetrics().density;
		double min_width = 1.5 * scale, max_width = 20.0f * scale;
		if (width < min_width) {
			width = min_width;
		} else if (width > max_width) {
			width = max_width;
		}
		// A width equal to the current one is ignored, so clamping at either bound stops repeated
		// redraws.
		if (width == candleWidth) return;
		int i = 0;
		double ww = mainChart.chartW;
		while (ww > 0) {
			if (focus.x > (ww - width) && focus.x <= ww) {
				break;
			}
			ww -= width;
			i++;
		}
		double w_offset = (i + 0.5) * (width - candleWidth);
		candleWidth = width;
		moveAshiCoordinateWithPixelX(w_offset);
		onDataUpdated();
	}

	/**
	 * Hooks with empty bodies, called after loading and when the order switches change.
	 */
	public void onChartLoaded()
	{
	}

	public void onChartOrderCheckChanged(boolean checked)
	{
	}

	public void onQuickOrderCheckChanged(boolean checked)
	{
	}

	/**
	 * The chart order and quick order switches exclude each other, both on the panel and in the
	 * common settings; turning one off leaves the other unchanged.
	 */
	public void setChartOrderChecked(boolean checked)
	{
		if (switchPanel == null) return;

		switchPanel.chartOrderBtn.setChecked(checked);

		chartToolkit.getChartCommonSetting().is_available_chart_order = checked;

		if (checked)
		{
			switchPanel.quickOrderBtn.setChecked(false);
			chartToolkit.getChartCommonSetting().is_available_quick_order = false;
		}
	}

	public void setQuickOrderChecked(boolean checked)
	{
		if (switchPanel == null) return;

		switchPanel.quickOrderBtn.setChecked(checked);

		chartToolkit.getChartCommonSetting().is_available_quick_order = checked;

		if (checked)
		{
			switchPanel.chartOrderBtn.setChecked(false);
			chartToolkit.getChartCommonSetting().is_available_chart_order = false;
		}
	}

	/**
	 * Builds the time-axis labels on first use from the iterator starting at ashiCoordinate. The
	 * end is the drawable width plus the sub-candle remainder plus one candle, so a partly visible
	 * candle still gets a label.
	 */
	public ArrayList<Tuple2<Float, String>> getTimeLines()
	{
		if (timeLines == null)
		{
			ChartRender.ChartBorder zoomSpacing;
			zoomSpacing = this.mainChart.getMargin();
			int width = this.mainChart.getWidth();
			final double x_end = width - zoomSpacing.left_right() + this.zoomOffsetPixelX;
			ChartUtil.AshiIterator itr;
			itr = this.chartModel.createAshiIterator(ashiCoordinate);

			timeLines = ChartRender.getTimeLine(chartToolkit.getMainActivity(), itr, (float) candleWidth, (float)(x_end + candleWidth), this.chartModel.builder.period);
		}

		return timeLines;
	}

	/**
	 * Marks the position for reset to home on the next layout.
	 */
	public void homeAshiCoordinateLater() {
		ashiCoordinate = Integer.MIN_VALUE;
		invalidate();
	}

	/**
	 * Builds the technical detail lines. A Heikin-Ashi line comes first when the candle type is
	 * AVERAGE, and trend technicals follow when detail display is on; both apply only on screens
	 * with at most two panes. Values are taken at the cross-line candle, or at index 0 when there
	 * is no cross line or its time is not found.
	 */
	private AttrMultiLineText makeTechTrendDetail()
	{
		boolean isShow = chartToolkit.getChartCommonSetting().is_show_technical_detail;
		var rawData = chartModel;

		// candle index under the cross line, null when there is none
		Integer cIdx = null;
		if (crossLineTimeAndOffset != null)
		{
			Integer uI = rawData.findIndexByTime(crossLineTimeAndOffset.first);
			if (uI != null) cIdx = uI + crossLineTimeAndOffset.second;
		}

		var calcTybaList = new ArrayList<TechnicalKind>();

		if (rawData.candleType == ChartEnums.RCandleType.AVERAGE && viewCount <= 2)
			calcTybaList.add(TechnicalKind.HEIKIN);

		if (isShow && viewCount <= 2)
		{
			calcTybaList.addAll(trendList);
		}

		if (calcTybaList.isEmpty()) return new AttrMultiLineText();

		var root = new AttrMultiLineText();

		for (var ty: calcTybaList)
		{
			var ti = chartToolkit.getAppSettings().getTechnicalInfoStore().getInfo(ty);
			var ca = (TechCalculator) rawData.calculators.get(ty);

			// TENKAN produces no line of its own.
			if (ty.code == TechnicalKind.TENKAN.code) continue;

			int mutedCol = Color.rgb(120, 120, 120);
			String titleLabel = ty.text + " ";

			if (ty.code == TechnicalKind.HEIKIN.code)
			{
				var titleLine = root.nextLine(false);
				titleLine.add(titleLabel, mutedCol);

				// Add OHLC
				int idx = cIdx != null ? cIdx : 0;
				// The OHLC values are appended only when the index lies within the normal candles;
				// otherwise the line shows the title alone.
				if (idx >= 0 && idx < ((PriceBounds[]) rawData.buffers.normalCandles).length)
				{
					var ohlc = ((PriceBounds[]) rawData.buffers.normalCandles)[idx];
					titleLine.add(
						"O:" + ohlc.openPrice.formatGrouped() + " " +
						"H:" + ohlc.upperBound.formatGrouped() + " " +
						"L:" + ohlc.lowerBound.formatGrouped() + " " +
						"C:" + ohlc.closePrice.formatGrouped() + " ", mutedCol
					);
				}
			}
			else
			{
				var titleLine = root.nextLine(true);
				titleLine.add(titleLabel, mutedCol);

				// Add params
				for (int j = 0; j < ti.params.size(); j++)
				{
					var paramInfo = ti.params.get(j);
					// Skips parameters that are not drawable or are switched off. Kinds with
					// defined output parameters format their own text, and other kinds show the
					// label, parameter value and computed result in the line colour.
					if (!paramInfo.isDrawable || !paramInfo.enabled) continue;
					int llk = cIdx != null ? cIdx : 0;

					String paramValText;

					if (!ti.isDefinedOutputParam)
					{
						CDecimal r = ca.getResult(j, llk);
						paramValText = (r != null) ? r.toString() : "";
						int col = paramInfo.hasLineColor ? paramInfo.lineColor : mutedCol;
						titleLine.add(paramInfo.text + "[" + paramInfo.param.formatGrouped() + "] " + paramValText + " ", col);
					}
					else
					{
						paramValText = ti.createParamStr(j, ca, llk);

						if (paramValText != null && !paramValText.isEmpty())
							titleLine.add(paramValText + " ", paramInfo.lineColor);
					}
				}
			}
		}

		return root;
	}
}
