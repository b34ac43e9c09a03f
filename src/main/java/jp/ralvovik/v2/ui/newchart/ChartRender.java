/*
 * Static helpers that draw an Android price chart onto a Canvas: value and y-coordinate
 * conversion, candles, bars, lines, dots, two-line fills, the cloud, date and price labels, scale
 * text and a header with open, high, low and close figures. The series methods all walk their
 * iterators the same way: the first item sits in the rightmost slot, starting from paddingRight,
 * and each later item moves one itemWidth to the left. Drawing stops when an iterator runs out or
 * the slot passes the left edge. X positions are then shifted by border.left and y positions by
 * border.top. No state is shared between calls; each call builds its own Paint objects, and dp
 * sizes are turned into pixels with the display density.
 */
package jp.ralvovik.v2.ui.newchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import app.check.ScreenUtil;

import app.logging.AppLogger;

import app.trading.DateTime;
import app.trading.DateUtil;
import app.trading.PriceBounds;
import app.trading.QuoteSide;
import app.trading.TimeFrame;
import app.trading.ExpireTime;

import java.util.ArrayList;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.ui.newchart.setting.ChartCommonSettings;
import jp.ralvovik.v2.ui.newchart.setting.ChartEnums;
import jp.ralvovik.v2.util.Tuple2;

import compat.ColorResolver;

/**チャートの描画*/
public class ChartRender {

	/**
	 * Immutable style bundle for the label and value methods; fontSize is in dp and is multiplied
	 * by the display density where it is used, and strokeWidth is doubled for emphasized lines.
	 */
	public static class DrawSetting {
		public final int strokeColor, fillColor, textColor;
		public final float strokeWidth, fontSize;
		public DrawSetting(int strokeColor, int fillColor, int textColor, float strokeWidth, float fontSize) {
			this.strokeColor = strokeColor;
			this.fillColor = fillColor;
			this.textColor = textColor;
			this.strokeWidth = strokeWidth;
			this.fontSize = fontSize;
		}
	}

	/**
	 * Mutable width and height pair in pixels, used for measured text and returned by
	 * drawMultiLineTextsOnChart.
	 */
	public static class TextSize {
		public float width, height;
		public TextSize(float width, float height) {
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * Margins around the plot area; left and top shift chart coordinates into canvas coordinates,
	 * and the label methods also reuse this type as inner text padding, with 4dp on the left and
	 * right.
	 */
	public static class ChartBorder {
		public double left, top, right, bottom;
		public ChartBorder(double left, double top, double right, double bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}
		/**
		 * Sums used where horizontal or vertical padding must be added to a measured size.
		 */
		public double left_right() { return left + right; }
		public double top_bottom() { return top + bottom; }
	}


	/** 始値, 高値, 安値, 終値を描画 */
	private static float drawOHLC(Context ctx, Canvas canvas,
		PriceBounds bounds, QuoteSide sideWrapper, float left_x, float upper_y)
	{
		// Density turns the dp gaps below into pixels, truncated to whole pixels by the int casts.
		float density = ctx.getResources().getDisplayMetrics().density;
		// leftMargin separates the optional side label from the figures, and charSpace separates
		// the O, H, L and C groups; at density 2 these are 16px and 20px.
		int leftMargin = (int) (8.f * density);
		int charSpace = (int) (10.f * density);
		float prevWidth = 0;
		float result;

		float x = left_x;
		if (sideWrapper != null) {
			// The side label is drawn only when a side is given; every drawn width is added to x
			// so the next piece starts where the previous one ended.
			prevWidth = drawTextOnChart(ctx, canvas, x, upper_y, 9.f, Color.WHITE, sideWrapper.label + ":");
			x += prevWidth + leftMargin;
		}
		prevWidth = drawTextOnChart(ctx, canvas, x, upper_y, 9.f, Color.WHITE, "O:" + bounds.openPrice.toString());
		x += prevWidth + charSpace;
		// The H and L letters take the bull and bear candle colours, and their values follow with
		// no gap, so each letter and its value read as one group.
		prevWidth = drawTextOnChart(ctx, canvas, x, upper_y, 9.f, ColorResolver.resolve(ctx, R.color.bull_candle), "H:");
		x += prevWidth;
		prevWidth = drawTextOnChart(ctx, canvas, x, upper_y, 9.f, Color.WHITE, bounds.upperBound.toString());
		x += prevWidth + charSpace;
		prevWidth = drawTextOnChart(ctx, canvas, x, upper_y, 9.f, ColorResolver.resolve(ctx, R.color.bear_candle), "L:");
		x += prevWidth;
		prevWidth = drawTextOnChart(ctx, canvas, x, upper_y, 9.f, Color.WHITE, bounds.lowerBound.toString());
		x += prevWidth + charSpace;
		prevWidth = drawTextOnChart(ctx, canvas, x, upper_y, 9.f, Color.WHITE, "C:" + bounds.closePrice.toString());
		x += prevWidth;

		// The width is measured from left_x to the end of the close text, and callers can use it
		// to place more text to the right.
		result = x - left_x; // 描画サイズ

		return result;
	}

	/** 日時の文字列フォーマット */
	private static String formatString(DateTime dt, TimeFrame ty)
	{
		StringBuilder strb = new StringBuilder();
		// Cases follow the declaration order of TimeFrame, so reordering that enum changes these
		// formats. Ordinals 0 and 1 give hh:mm:ss, 2 to 7 give month/day and time, 8 to 11 give the date
		// and time, 12 and 13 give the date, and 14 gives year/month. Anything else gives an empty string.
		switch (ty.ordinal()) {
		case 0:
		case 1: {
			// Ordinals 0 and 1 build hh:mm:ss by hand with two-digit padding, while the other
			// cases rely on the date and time helpers.
			ExpireTime time = dt.toTimeOfDay();
			strb.append(DateUtil.padTwoDigits(time.hour) + ":" + DateUtil.padTwoDigits(time.minute) + ":" + DateUtil.padTwoDigits(time.second));
			break;
		}
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			strb.append(dt.toLocalDate().toMonthDayString()).append(" ");
			strb.append(dt.toTimeOfDay().toTimeString());
			break;
		case 8:
		case 9:
		case 10:
		case 11:
			strb.append(dt.toLocalDate().toSlashString()).append(" ");
			strb.append(dt.toTimeOfDay().toTimeString());
			break;
		case 12:
		case 13:
			strb.append(dt.toLocalDate().toSlashString());
			break;
		case 14:
			strb.append(dt.toLocalDate().toYearMonthString());
			break;
		default:
			break;
		}
		return strb.toString();
	}

	/**
	 * 足の間隔と線の太さから足の間のスペースを求める
	 * @param range 足の間隔
	 * @param prevLineWidth 線の太さ
	 * @return 適切なスペース(0:間隔が狭すぎるためスペースなし)
	 */
	public static double calcAhiSpaceAndLine(double range, double prevLineWidth)
	{
		//現状の1目盛りサイズが狭い場合のスペースの考慮
		double spaceAndLine;
		// With r = range / prevLineWidth, r of 4 or more gives one line width of space; r below 3
		// gives 0; r from 3 up to 4 gives r/6 line widths, between 0.5 and about 0.67. Example:
		// range 3.5 and width 1 give 0.583, range 2 gives 0, and range 10 gives 1.
		if (range / prevLineWidth < 4) {
			if (range / prevLineWidth / 6 < 0.5)
				spaceAndLine = 0;
			else
				spaceAndLine = Math.min(range / prevLineWidth / 6, 1) * prevLineWidth;
		}
		else
			spaceAndLine = 1 * prevLineWidth;
		// drawBarChart and drawCandleChart add one line width to this value and subtract the total
		// from each slot to get the body width.
		return spaceAndLine;
	}

	/**
	 * クライアント座標から値に変換
	 * @param clientY クライアントのY値
	 * @return 値
	 */	
	public static double clientToValue(double height, double min_value, double max_value, double clientY)
	{
		// A reversed range returns 0; equal min and max return min_value for any clientY, because
		// the span is 0.
		if (min_value > max_value)
			return 0; // 値の幅がおかしい

		double mul = max_value - min_value;
		// This is the inverse of valueToClient, with y growing downward, so clientY = height maps
		// to min_value and clientY = 0 maps to max_value. Example: height 200, range 100 to 110
		// and clientY 50 give 100 + 10 * 150 / 200 = 107.5.
		return min_value + mul * (height - clientY) / height;
	}

	/**
	 * 値からクライアントのY値に変換
	 * @return クライアントのY値
	 */
	public static double valueToClient(double height, double min_value, double max_value, double value)
	{
		// Values outside the range map outside 0..height; nothing is clamped. Equal min and max
		// divide by zero, giving NaN when value equals min and an infinity otherwise. Example:
		// height 200, range 100 to 110 and value 107.5 give 200 - 7.5 * 200 / 10 = 50.
		return height - (value - min_value) * height / (max_value - min_value);
	}

	/** 始値・終値の高い方が高値より小さいかどうか */
	public static boolean hasUpperLine(double openRate, double closeRate, double maxValue) {
		// True only when the high is strictly above the body top, so a candle whose high equals
		// its open or close gets no upper wick.
		return (Math.max(openRate, closeRate) < maxValue);
	}

	/** 始値・終値の低い方が安値より大きいかどうか */
	public static boolean hasLowerLine(double openRate, double closeRate, double minValue) {
		// True only when the low is strictly below the body bottom, so no lower wick is drawn when
		// the low equals the body edge.
		return (Math.min(openRate, closeRate) > minValue);
	}

	/**あしのチャート形がどのような形かを返す
	 * @param bounds 時間足のデータ
	 * @return 1,0,-1の値にて帰す。 -1:陽線,0:十字線,1:陰線
	 */
	public static int judgeChartForm(PriceBounds bounds) {
		// drawCandleChart switches on exactly -1, 0 and 1, so the body is drawn only when this
		// comparison yields one of those values.
		return bounds.openPrice.compareTo(bounds.closePrice);
	}

	/**
	 * チャートエリアにテキストを表示
	 * @param left 文字列を右に表示するX座標
	 * @param upper_y 文字列を置くＹ座標
	 * @param text_size 文字列の大きさ
	 * @param text_col 文字列の色
	 * @param text 文字列
	 * @return 描画した文字列サイズ
	 */
	public static float drawTextOnChart(Context ctx, Canvas canvas, double left, double upper_y, float text_size, int text_col, String text)
	{
		// A new Paint is built on every call, with the size given in dp and converted to pixels.
		Paint tp = new Paint();
		tp.setTextSize(ChartUtil.dp2px(ctx, text_size));
		tp.setColor(text_col);
		tp.setDither(true); // なめらかにする
		tp.setAntiAlias(true);
		tp.setTypeface(Typeface.MONOSPACE);
		//文字の上端を基準にする
		FontMetrics fm = tp.getFontMetrics();
		// drawText places the baseline at the given y; ascent is negative, so subtracting it moves
		// the baseline down and puts the top of the text at upper_y.
		canvas.drawText(text, (float)left, (float)(upper_y - fm.ascent), tp);
		// The returned pixel width lets callers such as drawOHLC and drawCloseAshiInfo chain text
		// pieces from left to right.
		return tp.measureText(text);
	}

	/**
	 * チャートエリアにテキストを表示
	 * @param left 文字列を右に表示するX座標
	 * @param vcenter_y 文字列を上下中央に表示するY座標
	 * @param text_size 文字列の大きさ
	 * @param text_col 文字列の色
	 * @param text 文字列
	 */
	public static void drawVerticalCenterTextOnChart(Context ctx, Canvas canvas, double left, double vcenter_y, float text_size, int text_col, String text)
	{
		// Unlike drawTextOnChart, this paint keeps the default typeface and returns no width.
		Paint tp = new Paint();
		tp.setTextSize(ChartUtil.dp2px(ctx, text_size));
		tp.setColor(text_col);
		tp.setDither(true); // なめらかにする
		tp.setAntiAlias(true);
		//文字の上下中央を基準にする
		FontMetrics fm = tp.getFontMetrics();
		// Half of ascent plus descent is the offset from the baseline to the middle of the glyph
		// box, so subtracting it centres the text on vcenter_y.
		canvas.drawText(text, (float)left, (float)(vcenter_y - (fm.ascent + fm.descent) / 2), tp);
	}

	/**
	 * チャートエリアに複数行でテキストを表示
	 * @param left 文字列を右に表示するX座標
	 * @param upper_y 文字列を置くＹ座標
	 * @param line_len 改行幅
	 * @param textInfoList 文字列と色の一覧
	 * @return 最終行の幅と全体の高さ
	 */
	public static TextSize drawMultiLineTextsOnChart(Context ctx, Canvas canvas, double left, double upper_y, double line_len, List<Tuple2<String, Integer>> textInfoList)
	{
		// Each line's height is tracked separately, but all pieces share one font size, so it
		// always ends up equal to textHeight.
		double lineHeight = 0; // 行サイズ(文字枠下辺上辺の距離)
		double lineWidth = 0.0; // 現在の行の幅

		Paint tp = new Paint();
		tp.setDither(true); // なめらかにする
		tp.setAntiAlias(true);
		// A fixed 9dp size is used for every piece; only the colour changes per piece.
		tp.setTextSize(ChartUtil.dp2px(ctx, 9));
		FontMetrics fm = tp.getFontMetrics();
		float textHeight = fm.descent - fm.ascent;

		double textL = left; // ここから描画
		double textT = upper_y; // 上が基準になる
		for (Tuple2<String, Integer> pair : textInfoList) {
			String text = pair.first;
			double textWidth = tp.measureText(text);
			// A piece moves to a new line when it would reach or pass line_len. Pieces are never
			// split, and a piece wider than line_len still goes on a line of its own, even as the
			// first piece, where the move is only the 1dp gap.
			if (lineWidth + textWidth >= line_len) {
				// 右がオーバーするので改行
				textT += lineHeight + ChartUtil.dp2px(ctx, 1);
				lineWidth = 0;
				lineHeight = 0;
				textL = left;
			}
			lineWidth += textWidth;
			lineHeight = Math.max(lineHeight, textHeight);

			// A null canvas lets callers measure the block without drawing it.
			if (canvas != null) {
				tp.setColor(pair.second);
				canvas.drawText(text, (float)textL, (float)(textT - fm.ascent), tp);
			}
			textL += textWidth;
		}

		// Returns the width of the last line only and the total height from upper_y to the bottom
		// of the last line. Example: two lines of height 12 with a 2px gap give 12 + 2 + 12 = 26.
		// An empty list gives 0 by 0.
		return new TextSize((float)(lineWidth), (float)(lineHeight + textT - upper_y));
	}


	/**
	 * ラベルを引く(Vertical)
	 * @param dt 日時
	 * @param ty 足の種類
	 * @param isEmphasize 強調表示するか
	 * @param isLabelInCanvas ラベルをキャンバス内に収めるか
	 */
	public static void drawVerticalLabel(Context ctx, Canvas canvas, double x, double height, double canvas_width, ChartBorder border,
	                                     DrawSetting setting, DateTime dt, TimeFrame ty, boolean isEmphasize, boolean isLabelInCanvas)
	{
		// Labels whose x lies outside (border.left, border.left + canvas_width] are skipped, and
		// so is a missing date.
		if (x > (canvas_width + border.left) || x <= border.left) {
			return;
		}
		if (dt == null) {
			return;
		}
		float density = ctx.getResources().getDisplayMetrics().density;
		String labelText = formatString(dt, ty);
		// The height argument sets the label rectangle height directly, not the text height.
		float rect_height = (float)height;

		Paint tp = new Paint();
		tp.setTextSize(setting.fontSize * density);
		FontMetrics tpFm = tp.getFontMetrics();
		TextSize textSize = new TextSize(tp.measureText(labelText), tpFm.descent - tpFm.ascent);

		// 4dp of padding sits on each side of the text inside the rounded rectangle.
		ChartBorder localBorder = new ChartBorder(4 * density, 0, 4 * density, 0);
		float rect_width = (float)(textSize.width + localBorder.left_right());

		float minimum_x = (float)(border.left + 1 * density);
		// With isLabelInCanvas, the rectangle must end 1dp inside the plot's right edge; otherwise
		// there is no right limit.
		float maximum_x = isLabelInCanvas ? (float)(border.left + canvas_width - rect_width - 1 * density) : Float.MAX_VALUE;
		// The label is centred on x and then clamped; max is applied before min, so if the plot is
		// narrower than the label, the right limit wins. Example: x = border.left + 5 with a 60px
		// label gives x - 30, which is below the minimum, so rect_left becomes border.left + 1dp.
		float rect_left = Math.min(Math.max((float)(x - rect_width / 2), minimum_x), maximum_x);
		// The rectangle's centre sits half its height below border.top, so its top edge lies on
		// the border.
		float rect_vcenter = (float)(border.top + rect_height/2);

		//Line描画
		tp.setStrokeWidth(setting.strokeWidth * (isEmphasize ? 2 : 1));
		tp.setStyle(Paint.Style.STROKE);
		tp.setAntiAlias(true);
		tp.setColor(setting.strokeColor);
		// The line runs from the very top of the canvas, not border.top, down to the label centre;
		// the rectangle drawn next covers its lower end.
		canvas.drawLine((float)x, 0, (float)x, rect_vcenter, tp);

		//矩形描画
		drawRoundRectDisplayArea(ctx, canvas, rect_left, rect_vcenter, rect_width, rect_height, setting.strokeColor, setting.strokeColor);

		//文字描画
		tp.setStyle(Paint.Style.FILL);
		tp.setColor(setting.textColor);
		// The text starts after the left padding and is vertically centred on the rectangle's
		// centre line.
		canvas.drawText(labelText, rect_left + (float)localBorder.left, rect_vcenter - (tpFm.ascent + tpFm.descent) / 2, tp);
	}

	/**
	 * ラベルを引く(Horizontal Pentagon type)
	 * @param labelText ラベルの文字列
	 * @param isEmphasize 強調表示するか
	 */
	public static void drawHorizontalPentagonLabel(Context ctx, Canvas canvas, double x, double y, double canvas_width, double height, ChartBorder border,
		DrawSetting setting, String labelText, boolean isEmphasize)
	{
		float density = ctx.getResources().getDisplayMetrics().density;

		Paint tp = new Paint();
		tp.setAntiAlias(true);
		tp.setTextSize(setting.fontSize * density);
		FontMetrics tpFm = tp.getFontMetrics();
		TextSize textSize = new TextSize(tp.measureText(labelText), tpFm.descent - tpFm.ascent);

		ChartBorder localBorder = new ChartBorder(4 * density, 0, 4 * density, 0);
		final float overRight = 3 * density;
		// canvas_width here is the whole label width: the body loses the tip width on both sides,
		// and the tip is 3dp wide.
		float rect_width = (float)(canvas_width - 2 * overRight);
		float rect_height = (float)(textSize.height + localBorder.top_bottom());
		// x is where the pointed tip starts; the body begins overRight to the right of it.
		float rect_left =   (float)x; // 四角形左端
		float rect_top =    (float)y; // 四角形上端(初期値)

		//Line描画
		tp.setStrokeWidth(setting.strokeWidth * (isEmphasize ? 2 : 1));
		tp.setStyle(Paint.Style.STROKE);
		tp.setColor(setting.strokeColor);
		// A short tick is drawn at the original y before rect_top can change, so it always marks
		// the value even when the body is shifted.
		canvas.drawLine(
			rect_left,
			rect_top,
			rect_left + overRight,
			rect_top,
			tp);

		// line_y is where the tip points; it starts at y, and only the centred case below moves
		// rect_top.
		float line_y = rect_top; // 五角形の先端のY座標
		// Three placements: near the bottom the body sits above y and the tip meets its bottom
		// edge; near the top the body starts at y and the tip meets its top edge; otherwise the
		// body is centred on y and the tip meets its middle.
		if ((y + rect_height) > (border.top + height)) {
			// 最終行チェック. 全体に収まらない場合は y座標を調整
			rect_top = (float)(y - rect_height); // 四角形上端
		}
		else if (y < (rect_height / 2 + border.top)) {
			// 上端にかかってしまう場合は y座標をそのまま四角形上端にする
		}
		else {
			rect_top = (float)(y - rect_height / 2);
			line_y = rect_top + rect_height / 2;
		}

		// diffY bevels the two right-hand corners by 1dp; the path runs from the tip across the
		// top, down the right side and back along the bottom.
		final float diffY = 1.f * density;
		Path pentaPath = new Path();
		pentaPath.moveTo(rect_left,                          line_y);
		pentaPath.lineTo(rect_left + overRight,              rect_top);
		pentaPath.lineTo(rect_left + overRight + rect_width - diffY, rect_top);
		pentaPath.lineTo(rect_left + overRight + rect_width, rect_top + diffY);
		pentaPath.lineTo(rect_left + overRight + rect_width, rect_top + rect_height - diffY);
		pentaPath.lineTo(rect_left + overRight + rect_width - diffY, rect_top + rect_height);
		pentaPath.lineTo(rect_left + overRight, rect_top + rect_height);

		//枠描画
		tp.setStrokeWidth(setting.strokeWidth);
		tp.setStyle(Paint.Style.FILL);
		tp.setColor(setting.fillColor);
		// The same path is filled and then stroked, so the outline is drawn over the fill.
		canvas.drawPath(pentaPath, tp);
		tp.setStyle(Paint.Style.STROKE);
		tp.setColor(setting.strokeColor);
		canvas.drawPath(pentaPath, tp);

		//文字描画
		tp.setStyle(Paint.Style.FILL);
		tp.setColor(setting.textColor);
		// The text is centred horizontally in the body, excluding the tip, and vertically on the
		// body's middle.
		canvas.drawText(
			labelText,
			rect_left + overRight + (rect_width - textSize.width) / 2,
			rect_top + (rect_height - (tpFm.ascent + tpFm.descent)) / 2,
			tp);
	}

	public static void drawRoundRectDisplayArea(Context ctx, Canvas canvas, double left, double vcenter, double width, double height, int fillCol, int strokeCol)
	{
		float density = ctx.getResources().getDisplayMetrics().density;

		// The rectangle is positioned by its vertical centre, so callers pass the centre line
		// rather than the top.
		double top = vcenter - height / 2;
		RectF rectf = new RectF((float)left, (float)top, (float)(left + width), (float)(top + height));
		// A corner radius of half the height gives fully rounded ends.
		float r = (float)(height / 2);
		Paint arcp = new Paint();
		arcp.setAntiAlias(true); // アンチエイリアス
		arcp.setStrokeWidth(1 * density); // 外枠太さ
		arcp.setColor(fillCol); // 色
		arcp.setStyle(Paint.Style.FILL); // 内部塗りの角丸四角形を描く
		// It is filled first and then outlined with a 1dp stroke; callers in this class pass the
		// same colour for both.
		canvas.drawRoundRect(rectf, r, r, arcp);

		arcp.setColor(strokeCol);
		arcp.setStyle(Paint.Style.STROKE); // 枠だけの角丸四角形を描く
		canvas.drawRoundRect(rectf, r, r, arcp);
	}

	/**
	 * ラベルを引く(Horizontal WithRoundRect)
	 * @param labelText ラベルの文字列
	 * @param isEmphasize 強調表示するか
	 */
	public static void drawHorizontalRoundRectLabel(Context ctx, Canvas canvas, double x, double y, double canvas_width, double height, ChartBorder border,
		DrawSetting setting, String labelText, boolean isEmphasize)
	{
		float density = ctx.getResources().getDisplayMetrics().density;

		Paint tp = new Paint();
		tp.setAntiAlias(true);
		tp.setTextSize(setting.fontSize * density);
		FontMetrics tpFm = tp.getFontMetrics();
		TextSize textSize = new TextSize(tp.measureText(labelText), tpFm.descent - tpFm.ascent);

		ChartBorder localBorder = new ChartBorder(4 * density, 0, 4 * density, 0);
		// The body spans canvas_width minus 4dp and starts 1dp right of x, so it stays inside a
		// value column of that width.
		float rect_width = (float)(canvas_width - localBorder.left);
		float rect_height = (float)(textSize.height + localBorder.top_bottom());
		float rect_left =   (float)(x + 1 * density); // 四角形左端
		float rect_top =    (float)y; // 四角形上端(初期値)

		//Line描画
		tp.setStrokeWidth(setting.strokeWidth * (isEmphasize ? 2 : 1));
		tp.setStyle(Paint.Style.STROKE);
		tp.setColor(setting.strokeColor);
		// A 5dp tick at the original y starts at x; most of it lies under the rectangle drawn
		// later, which starts at x + 1dp.
		canvas.drawLine(
			(float)x, 
			rect_top,
			(float)(x + 5 * density),
			rect_top,
			tp);

		// The same three placements as the pentagon label: above y near the bottom, starting at y
		// near the top, and centred on y otherwise.
		if ((y + rect_height) > (border.top + height)) {
			// 最終行チェック. 全体に収まらない場合は y座標を調整
			rect_top = (float)(y - rect_height); // 四角形上端
		}
		else if (y < (rect_height / 2 + border.top)) {
			// 上端にかかってしまう場合は y座標をそのまま四角形上端にする
		}
		else {
			rect_top = (float)(y - rect_height / 2);
		}

		//矩形描画
		drawRoundRectDisplayArea(ctx, canvas, rect_left, rect_top + rect_height / 2, rect_width, rect_height, setting.strokeColor, setting.strokeColor);

		//文字描画
		tp.setStrokeWidth(setting.strokeWidth);
		tp.setStyle(Paint.Style.FILL);
		tp.setColor(setting.textColor);
		canvas.drawText(labelText, rect_left + (rect_width - textSize.width) / 2,  rect_top + (rect_height - (tpFm.ascent + tpFm.descent)) / 2, tp);
	}

	/**
	 * 値を引く(Horizontal)
	 * @param y 値のY座標
	 * @param valueText 値の文字列
	 */
	public static void drawHorizontalValue(Context ctx, Canvas canvas, double y, double height, double canvas_width, ChartBorder border,
	                                       DrawSetting setting, String valueText)
	{
		float density = ctx.getResources().getDisplayMetrics().density;

		Paint tp = new Paint();

		tp.setTextSize(setting.fontSize * density);
		FontMetrics tpFm = tp.getFontMetrics();
		TextSize textSize = new TextSize(tp.measureText(valueText), tpFm.descent - tpFm.ascent);
		float left = 0;
		float top = 0;

		// キャンバス右端に表示
		left = (float)(border.left + canvas_width - textSize.width - 10 * density); // キャンバス右端
		// The baseline sits 2dp above y, so the text reads just above the line at that value.
		top =    (float)(y - 2 * density); // 値のY座標

		// If y is within one text height of border.top, the text moves down by its own height so
		// it stays on the canvas and reads below the line. Example: a 20px text at y = border.top
		// + 10 moves its baseline from y - 2dp to y - 2dp + 20.
		if (y <= (textSize.height + border.top)) {
			// キャンバス上部の場合
			top = top + textSize.height;
		}

		tp.setAntiAlias(true);
		tp.setStrokeWidth(setting.strokeWidth); // 外枠太さ
		// The text is drawn in fillColor, not textColor.
		tp.setColor(setting.fillColor);
		canvas.drawText(valueText, left, top, tp);
	}

	/**
	 * Verticalの値を引く
	 * @param dt 日時
	 * @param ty 足の種類
	 */
	public static void drawVerticalValue(Context ctx, Canvas canvas, double x, double y, double canvas_width, ChartBorder border,
	                                     DrawSetting setting, DateTime dt, TimeFrame ty)
	{
		// Same range and null checks as drawVerticalLabel.
		if (x > (canvas_width + border.left) || x <= border.left) {
			return;
		}
		if (dt == null) {
			return;
		}
		float density = ctx.getResources().getDisplayMetrics().density;
		String labelText = formatString(dt, ty);
		Paint tp = new Paint();

		tp.setTextSize(setting.fontSize * density);
		FontMetrics tpFm = tp.getFontMetrics();
		TextSize textSize = new TextSize(tp.measureText(labelText), tpFm.descent - tpFm.ascent);
		float left = 0;
		float top = 0;

		// キャンバス上部にする
		top = (float)(y + border.top - (textSize.height + 10 * density)); // 値のY座標

		// The text normally starts 2dp right of x; if it would reach the plot's right edge, it
		// flips to end 2dp left of x.
		if ((x + textSize.width + 2 * density) >= (border.left + canvas_width)) {
			// キャンバス右端の場合
			left = (float)(x - textSize.width - 2 * density);
		}
		else {
			left = (float)(x + 2 * density);
		}

		// The result is clamped so the text never starts left of the plot.
		left = (left < border.left) ? (float)border.left : left;

		tp.setAntiAlias(true);
		tp.setColor(setting.fillColor);
		canvas.drawText(labelText, left, top, tp);
	}


	/**
	 * 時間線の位置とラベルを求める
	 * @param iter 足のiterator
	 * @param itemWidth アイテムの幅
	 * @param paddingRight AshiChart右側の余白
	 * @param ty 足の種類
	 * @return 時間線の位置とラベルの一覧
	 */
	public static ArrayList<Tuple2<Float, String>> getTimeLine(Context context, ChartUtil.AshiIterator iter, float itemWidth, float paddingRight, TimeFrame ty)
	{
		// This paint is only used to measure label widths at the same 9dp size as other chart
		// text.
		Paint tp = new Paint();
		tp.setTextSize(ChartUtil.dp2px(context, 9));
		tp.setStrokeWidth(1);
		tp.setStyle(Paint.Style.STROKE);
		tp.setAntiAlias(true);


		final ArrayList<Tuple2<Float, String>> result = new ArrayList<>();
		if (!iter.hasNext()) {
			return result;
		}

		// Positions start at the centre of the rightmost slot and are not shifted by border.left;
		// the caller adds any offset.
		float centerRight = paddingRight - itemWidth / 2;
		PriceBounds prev_last_time = null;
		float nextWidth = Float.MAX_VALUE;
		// Iteration stops once a slot centre passes -itemWidth, which allows one partly visible
		// slot at the left edge.
		while (iter.hasNext() && (-itemWidth < centerRight)) {
			PriceBounds last_time = iter.next();
			// Each boundary needs two items: the previous item's date is compared with the current
			// one, and the result is placed at the current item's centre.
			if (prev_last_time != null) {
				String text = getTimeLineText(prev_last_time.date, last_time.date, ty);
				// A null text means no boundary, so nothing is added; an empty string adds a line
				// with no label.
				if (text != null) {
					float width = tp.measureText(text);
					// 前の線と描画が重なり合う場合は、文字を描画しない
					if ((centerRight + width / 2) < nextWidth) {
						nextWidth = (float)(centerRight - (width / 2));
						result.add(new Tuple2<>(centerRight, text));
					}
					else {
						result.add(new Tuple2<>(centerRight, ""));
					}
				}
			}
			centerRight -= itemWidth;
			prev_last_time = last_time;
		}
		return result;
	}

	public static String getTimeLineText(DateTime before, DateTime info, TimeFrame ty)
	{
		// Changes are checked from coarse to fine, and the first rule that applies returns; every
		// returned text is formatted from the earlier date, before.
		boolean yearChanged = before.year != info.year;
		boolean monthChanged = before.month != info.month;
		boolean weekChanged = before.week != info.week;
		boolean dayChanged = before.day != info.day;
		boolean hourChanged = before.hour != info.hour;
		boolean minChanged = before.minute != info.minute;

		if (yearChanged) {
			String render = (before).toLocalDate().toYearMonthString();
			return render;
		}
		// Monthly charts mark only year changes.
		if (ty.equals(TimeFrame.MONTH)) {
			return null;
		}
		if (monthChanged) {
			String render = before.toLocalDate().toYearMonthString();
			return render;
		}
		// Weekly and daily charts mark year and month changes only.
		if (ty.equals(TimeFrame.WEEK)) {
			return null;
		}
		if (ty.equals(TimeFrame.DAY)) {
			return null;
		}
		if (weekChanged) {
			String render = before.toLocalDate().toMonthDayString();
			return render;
		}
		if (dayChanged) {
			// For a day change, ordinals 9 to 11 do not mark the day and fall through to the hour
			// check; all other ordinals show month and day.
			switch (ty.ordinal()) {
			case 9:
			case 10:
			case 11:
				break;
			default:
				String render = before.toLocalDate().toMonthDayString();
				return render;
			}
		}
		if (hourChanged) {
			// Hourly marks depend on the ordinal: 0 to 3 mark every hour, 4 and 5 every fourth
			// hour, 6 and 7 every eighth hour, and 8 to 11 mark none. Any other ordinal is logged
			// as an error.
			switch (ty.ordinal()) {
			case 0:
			case 1:
			case 2:
			case 3:
			{
				String render = before.toTimeOfDay().toTimeString();
				return render;
			}
			case 4:
			case 5:
				// Example: at ordinal 4 a change away from hour 8 is marked, while one away from
				// hour 9 is not.
				if (before.hour % 4 == 0) {
					String render = before.toTimeOfDay().toTimeString();
					return render;
				}
				break;
			case 6:
			case 7:
				if (before.hour % 8 == 0) {
					String render = before.toTimeOfDay().toTimeString();
					return render;
				}
				break;
			case 8:
			case 9:
			case 10:
			case 11:
				break;
			default:
				AppLogger.error("drawVerticalLineWithLabel", "hourChanged,ashiType=" + ty.toString());
				break;
			}
		}
		// Minute marks apply only to ordinal 1, at minutes divisible by 10.
		if (minChanged && ty.ordinal() == 1 && before.minute % 10 == 0) {
			String render = before.toTimeOfDay().toTimeString();
			return render;
		}
		return null;
	}

	/**
	 * 線グラフを描画
	 * @param iter 値、ClientのY値を得るためのiterator
	 * @param itemWidth アイテムの幅
	 * @param chartHeight 高さ
	 * @param paddingRight AshiChart右側の余白
	 * @param min_value クライアントのY値に変換するときに必要となる
	 * @param max_value クライアントのY値に変換するときに必要となる
	 * @param lineColor 線の色
	 * @param ty 線の種類
	 */
	public static void drawLineChart(Context context, Canvas canvas, ChartUtil.PriceIterator iter, ChartBorder border,
	                                 float itemWidth, double chartHeight, float paddingRight, double min_value, double max_value,
	                                 int lineColor, ChartEnums.LineType ty)
	{
		if (!iter.hasNext()) {
			return;
		}
		float density = context.getResources().getDisplayMetrics().density;
		// LineType supplies the thickness in dp and an optional path effect for the line style.
		float lineSize = ty.lineSize * density;


		Paint tp = new Paint();
		tp.setStrokeWidth(lineSize); //太さ
		tp.setStyle(Paint.Style.STROKE);
		tp.setAntiAlias(true); //アンチエイリアス
		tp.setColor(lineColor);

		PathEffect effect = ChartEnums.LineType.getPathEffect(context, ty);
		if (effect != null) {
			tp.setPathEffect(effect);
		}

		final Path path = new Path();
		double prevValue = Double.NaN;
		float centerRight = paddingRight - itemWidth / 2;
		final float leftX = (float) (border.left);
		final float topY = (float) border.top;
		while (iter.hasNext() && (-itemWidth < centerRight)) {
			double value;
			value = iter.next();
			float clientX = centerRight + leftX;
			// Coordinates are computed for every item, but they are used only when the value
			// passes the validity check.
			float clientY = (float) valueToClient(chartHeight, min_value, max_value, value) + topY;
			
			// A point is joined to the previous one only if the previous value was also valid;
			// otherwise it starts a new subpath, so invalid values leave gaps in the line.
			if (!ScreenUtil.isInvalid(value)) {
				// 値が有効
				if (ScreenUtil.isInvalid(prevValue)){
					// 前回の値が無効
					path.moveTo(clientX, clientY);
				} else {
					path.lineTo(clientX, clientY);
				}
			}
			
			prevValue = value;
			centerRight -= itemWidth;
		}
		// When no value was valid the path is empty, and nothing is drawn.
		if (!path.isEmpty()) {
			canvas.drawPath(path, tp);
		}
	}

	/**
	 * 2本の線グラフとその間の塗りを描画
	 * @param iterA 1本目の値のiterator
	 * @param iterB 2本目の値のiterator
	 * @param itemWidth アイテムの幅
	 * @param chartHeight 高さ
	 * @param paddingRight AshiChart右側の余白
	 * @param min_value クライアントのY値に変換するときに必要となる
	 * @param max_value クライアントのY値に変換するときに必要となる
	 */
	public static void drawBidAndAskChart(Context context, Canvas canvas,
		ChartUtil.PriceIterator iterA, ChartUtil.PriceIterator iterB, ChartBorder border,
		float itemWidth, double chartHeight, float paddingRight, double min_value, double max_value)
	{
		if (!iterA.hasNext() || !iterB.hasNext()) {
			return;
		}
		float density = context.getResources().getDisplayMetrics().density;

		List<PointF> pointArrayB = new ArrayList<>();
		List<PointF> pointArrayA = new ArrayList<>();
		float centerRight = paddingRight - itemWidth / 2;
		final float topY = (float) (border.top);
		final float leftX = (float)(border.left);
		// Colours are fixed here: line A is green, line B is pink, and the area between them is
		// orange at alpha 50.
		int lineColorA = Color.rgb(0, 255, 0);
		int lineColorB = Color.rgb(255, 175, 175);
		int fillColor = Color.argb(50, 255, 128, 0);

		Path pathA = new Path();
		Path pathB = new Path();
		double prevValueA = Double.NaN;
		double prevValueB = Double.NaN;
		// Both iterators advance together, and drawing stops when either one runs out.
		while (iterA.hasNext() && iterB.hasNext() && (-itemWidth < centerRight)) {
			double valueA = iterA.next();
			double valueB = iterB.next();
			if (!ScreenUtil.isInvalid(valueA)) {
				if (ScreenUtil.isInvalid(prevValueA)) {
					// 前回の値が無効
					pathA.moveTo(centerRight + leftX, (float) valueToClient(chartHeight, min_value, max_value, valueA) + topY);
				} else {
					pathA.lineTo(centerRight + leftX, (float) valueToClient(chartHeight, min_value, max_value, valueA) + topY);
				}
			}
			if (!ScreenUtil.isInvalid(valueB)) {
				if (ScreenUtil.isInvalid(prevValueB)) {
					// 前回の値が無効
					pathB.moveTo(centerRight + leftX, (float) valueToClient(chartHeight, min_value, max_value, valueB) + topY);
				} else {
					pathB.lineTo(centerRight + leftX, (float) valueToClient(chartHeight, min_value, max_value, valueB) + topY);
				}
			}
			// A slot joins the fill only when both values are valid, so the fill runs straight
			// across slots where either line has a gap.
			if (ScreenUtil.isValid(valueA) && ScreenUtil.isValid(valueB)) {
				// 両方の値が有効な場合のみ塗りの範囲に加える
				float clientX = centerRight + leftX;
				pointArrayA.add(new PointF(clientX, (float)(valueToClient(chartHeight, min_value, max_value, valueA) + topY)));
				pointArrayB.add(new PointF(clientX, (float)(topY + valueToClient(chartHeight, min_value, max_value, valueB))));
			}
			centerRight -= itemWidth;
			prevValueA = valueA;
			prevValueB = valueB;
		}

		Paint paint = new Paint();
		paint.setAntiAlias(true); // アンチエイリアス
		// The fill polygon goes through the A points from right to left, then back through the B
		// points in reverse, which closes the band between the two lines.
		if (pointArrayA.size() > 0 || pointArrayB.size() > 0) {
			Path fillPath = new Path();
			for (int i = 0; i < pointArrayA.size(); i++) {
				PointF pt = pointArrayA.get(i);
				float x = pt.x;
				float y = pt.y;
				if (i == 0) {
					fillPath.moveTo(x, y);
				}
				else {
					fillPath.lineTo(x, y);
				}
			}
			for (int i = pointArrayB.size() - 1; i >= 0; i--) {
				PointF pt = pointArrayB.get(i);
				fillPath.lineTo(pt.x, pt.y);
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fillColor);
			// The fill is drawn before the lines so both lines stay visible on top of it.
			canvas.drawPath(fillPath, paint);
		}

		// Both lines are drawn 1dp wide with the same paint, changing only its colour.
		paint.setStrokeWidth(density * 1.f);
		paint.setStyle(Paint.Style.STROKE);
		if (!pathA.isEmpty()) {
			paint.setColor(lineColorA);
			canvas.drawPath(pathA, paint);
		}
		if (!pathB.isEmpty()) {
			paint.setColor(lineColorB);
			canvas.drawPath(pathB, paint);
		}
	}

	/**
	 * バーチャートを描画
	 * @param iter 値、ClientのY値を得るためのiterator
	 * @param itemWidth アイテムの間隔（幅と違う）
	 * @param chartHeight 高さ
	 * @param paddingRight AshiChart右側の余白
	 * @param min_value クライアントのY値に変換するときに必要となる
	 * @param max_value クライアントのY値に変換するときに必要となる
	 * @param pos_frame 正の値の枠線色
	 * @param pos_fill 正の値の塗り色
	 * @param neg_frame 負の値の枠線色
	 * @param neg_fill 負の値の塗り色
	 */
	public static void drawBarChart(Context context, Canvas canvas, ChartUtil.PriceIterator iter, ChartBorder border,
	                                float itemWidth, double chartHeight, float paddingRight, double min_value, double max_value,
	                                int pos_frame, int pos_fill, int neg_frame, int neg_fill)
	{
		if (!iter.hasNext()) {
			return;
		}
		float density = context.getResources().getDisplayMetrics().density;
		final float ahiBarWidth = 1.f * density;
		// spaceAndLine is the gap plus one bar stroke. Example: itemWidth 10 at density 2 has a
		// stroke of 2 and a ratio of 5, so the gap is 2 and the total is 4.
		float spaceAndLine = (float)calcAhiSpaceAndLine(itemWidth, ahiBarWidth) + ahiBarWidth;

		float topY = (float) (border.top);
		// leftX is shifted left by half of that total so each bar stays centred in its slot.
		float leftX = (float)(border.left - spaceAndLine / 2 );
		// centerRight starts at the right edge of the slot, not its centre, unlike the line
		// charts.
		float centerRight = paddingRight;

		//Line描画
		Paint tp = new Paint();
		tp.setStyle(Paint.Style.STROKE);
		tp.setStrokeWidth(ahiBarWidth); // 外枠太さ
		tp.setAntiAlias(true);

		//面描画
		Paint pt = new Paint();
		pt.setStyle(Paint.Style.FILL);
		pt.setStrokeWidth(ahiBarWidth); // 外枠太さ
		pt.setAntiAlias(true);

		double value = 0;
		RectF rect = new RectF();
		// Bars stop once a slot's right edge reaches 0, so no partly hidden bar is drawn at the
		// left edge.
		while (iter.hasNext() && (0 < centerRight)) {
			value = iter.next();
			if (!ScreenUtil.isInvalid(value)) {
				// Negative bars hang from the zero line down to the value, and others rise from
				// the zero line to the value; both are at least 1px tall, so zero still shows a
				// sliver.
				if (value < 0) {
					float clientY_0 = (float) valueToClient(chartHeight, min_value, max_value, 0) + topY;
					float clientY = (float) valueToClient(chartHeight, min_value, max_value, value) + topY;

					float rect_top = clientY_0;
					float rect_height = Math.max(clientY - rect_top, 1);
					// Example: centerRight 100, border.left 0, itemWidth 10 and a total of 4 give
					// leftX -2, left 92 and right 98, which centres a 6px bar in the slot from 90
					// to 100.
					rect.left = leftX + centerRight - itemWidth + spaceAndLine;
					rect.top = rect_top;
					rect.right = rect.left + itemWidth - spaceAndLine;
					rect.bottom = rect_top + rect_height;
					pt.setColor(neg_fill);
					canvas.drawRect(rect, pt); // 面描画
					tp.setColor(neg_frame);
					// Each bar is filled and then outlined in its frame colour.
					canvas.drawRect(rect, tp); // 枠線描画
				} else { // value >= 0
					float clientY = (float) valueToClient(chartHeight, min_value, max_value, value) + topY;
					float clientY_0 = (float) valueToClient(chartHeight, min_value, max_value, 0) + topY;

					float rect_top = clientY;
					float rect_height = Math.max(clientY_0 - clientY, 1);
					rect.left = leftX + centerRight - itemWidth + spaceAndLine;
					rect.top = rect_top;
					rect.right = rect.left + itemWidth - spaceAndLine;
					rect.bottom = rect_top + rect_height;
					pt.setColor(pos_fill);
					canvas.drawRect(rect, pt); // 面描画
					tp.setColor(pos_frame);
					canvas.drawRect(rect, tp); // 枠線描画
				}
			}
			centerRight -= itemWidth;
		}
	}

	/**
	 * ローソク足を描画
	 * @param ashiIter 値、ClientのY値を得るためのiterator
	 * @param itemWidth アイテムの幅
	 * @param chartHeight 高さ
	 * @param paddingRight AshiChart右側の余白
	 * @param min_value クライアントのY値に変換するときに必要となる
	 * @param max_value クライアントのY値に変換するときに必要となる
	 * @param conf 色の設定
	 */
	public static void drawCandleChart(Context context, Canvas canvas, ChartUtil.AshiIterator ashiIter, ChartBorder border,
		float itemWidth, double chartHeight, float paddingRight, double min_value, double max_value, ChartCommonSettings conf)
	{
		if (!ashiIter.hasNext()) {
			return;
		}
		float density = context.getResources().getDisplayMetrics().density;
		final float ahiBarWidth = 1.f * density;
		float spaceAndLine = (float)calcAhiSpaceAndLine(itemWidth, ahiBarWidth) + ahiBarWidth;

		float topY = (float) border.top;
		float leftX = (float)(border.left - spaceAndLine/2 );
		float centerRight = paddingRight;
		
		//Line描画
		Paint tp = new Paint();
		tp.setStyle(Paint.Style.STROKE);
		tp.setStrokeWidth(ahiBarWidth); // 外枠太さ
		tp.setAntiAlias(true);
		
		//面描画
		Paint pt = new Paint();
		pt.setStyle(Paint.Style.FILL);
		pt.setStrokeWidth(ahiBarWidth); // 外枠太さ
		pt.setAntiAlias(true);

		// 足の形に応じた色
		int concolor   = conf.cl_concurrent_line;
		int posFrmColor = conf.cl_positive_frame;
		int posFillColor = conf.cl_positive_fill;
		int negFrmColor = conf.cl_negative_frame;
		int negFillColor = conf.cl_negative_fill;
		
		// The wick colour follows the body colour of the current candle; the initial value is used
		// only if no body case matches.
		int lineColor = Integer.MIN_VALUE; // ヒゲの色(初期値)

		RectF rect = new RectF();
		while (ashiIter.hasNext() && (0 < centerRight)) {
			PriceBounds bar = ashiIter.next();
			// A missing bar still uses up its slot, so later candles keep their positions.
			if (bar == null) {
				// データがない場合
				centerRight -= itemWidth;
				continue;
			}
			// 値 -> Y座標
			final float open_y   = (float) valueToClient(chartHeight, min_value, max_value, bar.openRate)  + topY;
			final float high_y   = (float) valueToClient(chartHeight, min_value, max_value, bar.highRate)   + topY;
			final float low_y    = (float) valueToClient(chartHeight, min_value, max_value, bar.lowRate)   + topY;
			final float close_y  = (float) valueToClient(chartHeight, min_value, max_value, bar.closeRate)  + topY;

			int chartForm = judgeChartForm(bar);
			switch (chartForm) {
			case -1: {// 陽線
				// For a rising candle the close is higher, so close_y is the smaller y and the box
				// top; the box is at least 1px tall.
				float rect_top = close_y;
				float rect_height = Math.max(Math.abs(open_y - close_y), 1);
				rect.left = leftX + centerRight - itemWidth + spaceAndLine;
				rect.top = rect_top;
				rect.right = rect.left + itemWidth - spaceAndLine;
				rect.bottom = rect_top + rect_height;

				pt.setColor(posFillColor); // 塗り色
				canvas.drawRect(rect, pt); // 面描画
				tp.setColor(posFrmColor); // 枠線色
				canvas.drawRect(rect, tp); // 枠線(4点描画)
				lineColor = posFrmColor;
			}
			break;
			// Equal open and close draw a flat line at the close across the body width.
			case 0: {        // 同点
				float left_x = leftX + centerRight - itemWidth + spaceAndLine;
				float right_x = left_x + itemWidth - spaceAndLine;
				tp.setColor(concolor); // 線の色
				canvas.drawLine(left_x, close_y, right_x, close_y, tp);
				lineColor = concolor;
			}
			break;
			case 1: {  // 陰線
				// For a falling candle the open is higher, so open_y is the box top.
				float rect_top = open_y;
				float rect_height = Math.max(Math.abs(close_y - open_y), 1);
				rect.left = leftX + centerRight - itemWidth + spaceAndLine;
				rect.top = rect_top;
				rect.right = rect.left + itemWidth - spaceAndLine;
				rect.bottom = rect_top + rect_height;

				pt.setColor(negFillColor); // 塗り色
				canvas.drawRect(rect, pt); // 面描画
				tp.setColor(negFrmColor); // 枠線色
				canvas.drawRect(rect, tp); // 枠線(4点描画)
				lineColor = negFrmColor;
			}
			break;
			}

			tp.setColor(lineColor);
			// centerRight is moved before centerX is computed, so centerX is measured from this
			// slot's left edge. Example: itemWidth 10, a total of 4 and centerRight 100 give 90 +
			// 4 + 3 - 2 = 95, the middle of the 92 to 98 body.
			centerRight = centerRight - itemWidth;
			float centerX    = centerRight + spaceAndLine + (itemWidth - spaceAndLine) / 2 + leftX;
			
			// ヒゲ
			if (hasUpperLine(bar.openRate, bar.closeRate, bar.highRate)) {
				// 上ヒゲ(線が必要な場合)
				float upperY     = Math.min(open_y, close_y);
				tp.setColor(lineColor);
				canvas.drawLine(centerX, high_y, centerX, upperY, tp);
			}
			if (hasLowerLine(bar.openRate, bar.closeRate, bar.lowRate)) {
				// 下ヒゲ(線が必要な場合)
				final float lowerY     = Math.max(open_y, close_y);
				tp.setColor(lineColor);
				canvas.drawLine(centerX, low_y, centerX, lowerY, tp);
			}
		}
	}

	/**
	 * パラボリックを描画
	 * @param iter 値、ClientのY値を得るためのiterator
	 * @param itemWidth アイテムの幅
	 * @param chartHeight 高さ
	 * @param paddingRight AshiChart右側の余白
	 * @param min_value クライアントのY値に変換するときに必要となる
	 * @param max_value クライアントのY値に変換するときに必要となる
	 * @param color 点の色
	 */
	public static void drawParabolicChart(Context context, Canvas canvas,
	                                      ChartUtil.PriceIterator iter, ChartBorder border, float itemWidth, double chartHeight, float paddingRight,
	                                      double min_value, double max_value, int color)
	{
		if (!iter.hasNext()) {
			return;
		}
		float density = context.getResources().getDisplayMetrics().density;

		float centerRight = paddingRight - itemWidth / 2;
		final float leftX =  (float)(border.left);
		final float topY = (float) (border.top);
		double value = 0;

		// The dot diameter is 80% of itemWidth, but no smaller than 1/density; for example,
		// itemWidth 10 gives a radius of 4.
		double circleRadius = Math.max(itemWidth * 0.8, 1 / density) / 2;

		Paint arcp = new Paint();
		arcp.setAntiAlias(true); // アンチエイリアス
		arcp.setStyle(Paint.Style.FILL_AND_STROKE);
		arcp.setColor(color);

		while (iter.hasNext() && (0 < centerRight)) {
			value = iter.next();
			// Only NaN is skipped here, not the wider check the line charts use.
			if (!Double.isNaN(value)) {
				float cx = (float)(centerRight + leftX);
				// The centre is raised by the radius, so the dot's bottom touches the value's y.
				float cy = (float)((float)valueToClient(chartHeight, min_value, max_value, value) + topY - circleRadius);

				canvas.drawCircle(cx, cy, (float)circleRadius, arcp);
			}
			centerRight -= itemWidth;
		}
	}

	/**
	 * 各足の高値・安値の価格を描画
	 * @param ashiIter 値、ClientのY値を得るためのiterator
	 * @param itemWidth アイテムの幅
	 * @param chartHeight 高さ
	 * @param paddingRight AshiChart右側の余白
	 * @param min_value クライアントのY値に変換するときに必要となる
	 * @param max_value クライアントのY値に変換するときに必要となる
	 * @param tenkanColor 高値の文字色
	 * @param kijunColor 安値の文字色
	 */
	public static void drawTenkanChart(Context context, Canvas canvas, ChartUtil.AshiIterator ashiIter, ChartBorder border,
	                                   float itemWidth, double chartHeight, float paddingRight, double min_value, double max_value, int tenkanColor, int kijunColor)
	{
		if (!ashiIter.hasNext()) {
			return;
		}
		float density = context.getResources().getDisplayMetrics().density;
		Paint tp = new Paint();
		float bottomPadding = 2 * density;
		// Text is 9dp and centred on the x it is given, which is the slot centre.
		tp.setTextSize(9 * density);
		tp.setDither(true); // なめらかにする
		tp.setAntiAlias(true);
		tp.setTextAlign(Paint.Align.CENTER);

		Rect bounds = new Rect();
		// The height of a digit is measured once and used to push the low text below its point.
		tp.getTextBounds("0", 0, 1, bounds);

		float centerRight = paddingRight;
		// Slots stop when their right edge is within 0.1px of the left edge.
		while (ashiIter.hasNext() && (0.1 < centerRight)) {
			PriceBounds ashiData = ashiIter.next();
			if (ashiData == null) {
				// データがない場合
				centerRight -= itemWidth;
				continue;
			}

			// The NaN checks use the double rates, but the printed text comes from the bound
			// objects.
			if (!Double.isNaN(ashiData.highRate)) {
				String highText = ashiData.upperBound.toString();
				// The high text's baseline sits 2dp above the high's y, so the text appears above
				// the point.
				float clientY = (float)(valueToClient(chartHeight, min_value, max_value, ashiData.highRate) + border.top) - bottomPadding;
				tp.setColor(tenkanColor);
				canvas.drawText(highText, centerRight - itemWidth / 2.f, clientY, tp);
			}

			if (!Double.isNaN(ashiData.lowRate)) {
				String lowText = ashiData.lowerBound.toString();
				// The low text's baseline is one digit height plus 2dp below the low's y, so its
				// top sits about 2dp under the point.
				float clientY = (float) (valueToClient(chartHeight, min_value, max_value, ashiData.lowRate) + border.top) + bounds.height() + bottomPadding;
				tp.setColor(kijunColor);
				canvas.drawText(lowText, centerRight - itemWidth / 2.f, clientY, tp);
			}
			centerRight -= itemWidth;
		}
	}

	/**
	 * 一目均衡表を描画 雲
	 * @param iterA 1本目の値のiterator
	 * @param iterB 2本目の値のiterator
	 * @param itemWidth アイテムの幅
	 * @param chartHeight 高さ
	 * @param paddingRight AshiChart右側の余白
	 * @param min_value クライアントのY値に変換するときに必要となる
	 * @param max_value クライアントのY値に変換するときに必要となる
	 * @param senkouaColor 1本目が上の場合の色
	 * @param senkoubColor 2本目が上の場合の色
	 */
	public static void drawAndFill(
		Context context, Canvas canvas,
		ChartUtil.PriceIterator iterA, ChartUtil.PriceIterator iterB, ChartBorder border,
		float itemWidth, double chartHeight, float paddingRight, double min_value, double max_value,
		int senkouaColor, int senkoubColor)
	{
		if (!iterA.hasNext() || !iterB.hasNext()) {
			return;
		}

		List<PointF> upPointArray = new ArrayList<>();
		List<PointF> dnPointArray = new ArrayList<>();
		float centerRightA = paddingRight - itemWidth / 2;
		final float leftX = (float)(border.left);
		final float topY = (float) (border.top);

		PointF prevPointA = null;
		PointF prevPointB = null;
		// Stays -1 until the first crossing; after a crossing it is 1 when line A is above, that
		// is when pos1 has the smaller y, and 0 otherwise.
		int touchSpansCount = -1;
		while (iterA.hasNext() && iterB.hasNext()) {
			if (!(-itemWidth < centerRightA)) {
				break;
			}
			double data1 = iterA.next();
			double data2 = iterB.next();
			// A slot where either value is invalid is skipped without resetting the previous
			// points, so the cloud joins straight across the gap.
			if (ScreenUtil.isInvalid(data1) || ScreenUtil.isInvalid(data2)) {
				centerRightA -= itemWidth;
				continue;
			}

			PointF pos1 = new PointF(centerRightA + leftX, (float)valueToClient(chartHeight, min_value, max_value, data1) + topY);
			PointF pos2 = new PointF(centerRightA + leftX, (float)valueToClient(chartHeight, min_value, max_value, data2) + topY);

			if (prevPointA != null && prevPointB != null) {
				// If both ends of the segment keep the same order, the lines did not cross; equal
				// y values count as a possible crossing and go to the intersection test.
				if ((prevPointA.y > prevPointB.y && pos1.y > pos2.y) || (prevPointA.y < prevPointB.y && pos1.y < pos2.y)) {
					//交差なし
					upPointArray.add(pos1);
					dnPointArray.add(pos2);
				}
				else {
					// The crossing point of the previous-to-current segments of both lines is
					// computed; if there is none, the points are simply appended.
					PointF aShinDenPoint = ChartUtil.getInterSection(
						new ChartLine(new PointF(prevPointA.x, prevPointA.y), new PointF(pos1.x, pos1.y)),
						new ChartLine(new PointF(prevPointB.x, prevPointB.y), new PointF(pos2.x, pos2.y)));

					if (aShinDenPoint != null) {//前回の足と今回の足にて、線の交差あり
						// The closing cloud's colour is chosen from which line was above before
						// the crossing: senkouaColor when A had the smaller y.
						int upColor = prevPointA.y < prevPointB.y ? senkouaColor : senkoubColor;

						// The previous pair is appended again with the lines swapped, and then the
						// crossing point closes both edges.
						upPointArray.add(prevPointB);	// 前回足の2本目の点
						dnPointArray.add(prevPointA);	// 前回足の1本目の点

						upPointArray.add(aShinDenPoint);// 交点まで
						dnPointArray.add(aShinDenPoint);
						// The polygon runs along the upper list and back along the lower list in
						// reverse, so it closes at the crossing point.
						Path path1 = new Path();
						for (int i = 0; i < upPointArray.size(); i++) {
							PointF pt = upPointArray.get(i);
							float x = pt.x, y = pt.y;
							if (i == 0)
								path1.moveTo(x, y);
							else
								path1.lineTo(x, y);
						}
						for (int i = dnPointArray.size() - 1; i >= 0; i--) {
							PointF pt = dnPointArray.get(i);
							float x = pt.x, y = pt.y;
							path1.lineTo(x, y);
						}

						// A default Paint fills, so the cloud is drawn as a solid area.
						Paint paint = new Paint();
						paint.setAntiAlias(true); // アンチエイリアス
						paint.setColor(upColor);
						canvas.drawPath(path1, paint);

						//新しい雲の開始
						upPointArray.clear();
						dnPointArray.clear();

						//新しい雲は交点から始まる
						upPointArray.add(aShinDenPoint);
						dnPointArray.add(aShinDenPoint);

						upPointArray.add(pos1);
						dnPointArray.add(pos2);

						touchSpansCount = pos1.y < pos2.y ? 1 : 0;
					}
					else {
						// 交点が求まらない場合はそのまま追加
						upPointArray.add(pos1);
						dnPointArray.add(pos2);
					}
				}
			}
			else {
				//1足目を登録
				upPointArray.add(pos1);
				dnPointArray.add(pos2);
			}
			centerRightA -= itemWidth;
			prevPointA = pos1;
			prevPointB = pos2;
		}

		//残りの雲を描画
		if (upPointArray.size() > 0 || dnPointArray.size() > 0) {
			// The last cloud uses the colour recorded at the last crossing, or, with no crossing,
			// the order of the last valid pair; prevPointA is set whenever the lists hold points.
			int upColor = 0;
			if (touchSpansCount != -1) {
				upColor = touchSpansCount == 1 ? senkouaColor : senkoubColor;
			}
			else {
				upColor = prevPointA.y < prevPointB.y ? senkouaColor : senkoubColor;
			}
			
			Path path = new Path();
			for (int i = 0; i < upPointArray.size(); i++) {
				PointF pt = upPointArray.get(i);
				float x = pt.x;
				float y = pt.y;
				if (i == 0) {
					path.moveTo(x, y);
				}
				else {
					path.lineTo(x, y);
				}
			}
			for (int i = dnPointArray.size() - 1; i >= 0; i--) {
				PointF pt = dnPointArray.get(i);
				float x = pt.x;
				float y = pt.y;
				path.lineTo(x, y);
			}
			
			Paint paint = new Paint();
			paint.setAntiAlias(true); // アンチエイリアス
			paint.setColor(upColor);
			canvas.drawPath(path, paint);
		}
	}

	/**
	 * チャートエリアの中にある線を描画
	 * @param canvas 描画先
	 * @param from_x 座標x
	 * @param from_y 座標y
	 * @param to_x 座標x
	 * @param line_col 色
	 */
	public static void drawScaleLine(Canvas canvas, double from_x, double from_y, double to_x, int line_col)
	{
		// The stroke is 1px and is not scaled by density.
		Paint tp = new Paint();
		tp.setStrokeWidth(1);
		tp.setStyle(Paint.Style.STROKE);
		tp.setColor(line_col);

		// Only a horizontal line is drawn; from_y is used for both ends.
		canvas.drawLine((float)from_x, (float)from_y, (float)to_x, (float)from_y, tp);
	}

	/**
	 * 目盛りの値をチャートエリアにテキストとして表示
	 * @param canvas 描画先
	 * @param canvasHeight キャンバスの高さ
	 * @param min_value 値をクライアントのY値に変換するのに使う
	 * @param max_value 値をクライアントのY値に変換するのに使う
	 * @param value 表示する値
	 * @param text 表示する文字列
	 * @param preUpperY 前回表示した文字列の下端のＹ座標
	 * @param preLeftX 文字列の中心のX座標
	 * @param color 色
	 * @return 表示した文字列の下端のＹ座標(表示しない場合はpreUpperY)
	 */
	public static double drawScaleText(Context ctx, Canvas canvas, double left,
	                                   double canvasHeight, ChartBorder border, double min_value, double max_value,
	                                   double value, String text, double preUpperY, double preLeftX, int color)
	{
		// y is the value's position in canvas coordinates.
		final double y = valueToClient(canvasHeight, min_value, max_value, value) + border.top;
		// NaN appears when min and max are equal and the value equals them; nothing is drawn, and
		// the previous position is passed back.
		if (Double.isNaN(y)) {
			// 描画しない
			return preUpperY;
		}
		else {
			Paint tp = new Paint();
			tp.setAntiAlias(true); // アンチエイリアス
			tp.setTextSize(ChartUtil.dp2px(ctx, 9.f)); // 文字のサイズ

			FontMetrics fontMetrics = tp.getFontMetrics();
			// ascent plus descent is the offset used below both to centre the text on y and to
			// decide whether it collides with the previous label.
			final float text_height = fontMetrics.ascent + fontMetrics.descent;
			// A label is drawn when there was no earlier label (NaN) or when its baseline is no
			// more than 1px above preUpperY; otherwise it is skipped to avoid overlap.
			boolean drawLowerText = Double.isNaN(preUpperY) || ((preUpperY - 1) <= (y - (text_height / 2)));
			
			// Labels whose text would fall outside the vertical range of the plot are skipped.
			drawLowerText = drawLowerText && !((y- (text_height/2) - border.top) > canvasHeight);	//描画範囲外は表示しない
			drawLowerText = drawLowerText && !((y+(text_height/2)-border.top)<0);				//描画範囲外は表示しない

			if (drawLowerText) {
				// Using y minus half of ascent plus descent as the baseline centres the glyphs
				// vertically on y.
				final double upper_y = y - text_height / 2;
				tp.setColor(color);
				tp.setDither(true); // なめらかにする
				// The text is centred horizontally on preLeftX.
				canvas.drawText(text, (float)(preLeftX - tp.measureText(text) / 2), (float)upper_y, tp);
				// The returned y + (ascent + descent) / 2 is what the caller passes as preUpperY
				// for the next label.
				return y + (text_height / 2);
			}
			else {
				// 描画しない
				return preUpperY;
			}
		}
	}

	/**
	 * タイトルヘッダを描画
	 * @param screenType 画面の種類
	 * @param pairInfo 現在足情報
	 * @param bmEntrance 1つ目のアイコン
	 * @param bmExit 2つ目のアイコン
	 * @param pairText 通貨ペアの文字列
	 */
	public static void drawHeader(Context ctx, Canvas canvas, ChartBorder border, int screenType, Tuple2<PriceBounds, PriceBounds> pairInfo,
	                              Bitmap bmEntrance, Bitmap bmExit, String pairText) {
		Paint pt = new Paint();
		// Screen type 1 shows the current bar's figures; types 2 and 4 show icons and the pair
		// name; any other type draws nothing.
		switch (screenType) {
		case 1:
			drawCloseAshiInfo(ctx, canvas, border, pairInfo);
			break;
		case 2:
		case 4:
			float leftX = 0;
			// && binds tighter than ||, so the icons are drawn for type 2 always and for type 4
			// only in landscape, and in both cases only when both bitmaps exist.
			if (((screenType == 2) || (screenType == 4) && ChartUtil.isLandScape(ctx)) && (bmEntrance != null && bmExit != null)) {
				leftX = (float)border.left;
				// The icons are centred vertically inside the top margin and placed side by side,
				// with 4dp before the text.
				float lineTop = (float)((border.top - bmEntrance.getHeight()) / 2.);
				canvas.drawBitmap(bmEntrance, leftX, lineTop, pt);
				leftX += bmEntrance.getWidth();
				canvas.drawBitmap(bmExit, leftX, lineTop, pt);
				leftX += bmExit.getWidth() + ChartUtil.dp2px(ctx, 4);
			}
			if (pairText.length() != 0) {
				// The pair name is centred in the top margin, at 16dp for type 2 and 11dp for type
				// 4; it starts at x 0 when no icons were drawn.
				drawVerticalCenterTextOnChart(ctx, canvas, leftX, (double)(border.top / 2), screenType == 2 ? 16.f : 11.f, Color.WHITE, pairText);//通貨ペア表示
			}
			break;
		}
	}

	/**
	 * 現在足情報 (O H L C)を描画
	 * @param canvas チャートエリア
	 * @param pairInfo 現在足情報
	 */
	public static void drawCloseAshiInfo(Context ctx, Canvas canvas, ChartBorder border, Tuple2<PriceBounds, PriceBounds> pairInfo)
	{
		// Only the first entry is required; the second adds a second row of figures.
		PriceBounds askInfo = pairInfo.first, bidInfo = pairInfo.second;
		if (askInfo == null) {
			return;
		}
		String timeText = askInfo.date.toDateTimeString();
		float density = ctx.getResources().getDisplayMetrics().density;
		final int timeToOhlc = (int) (20 * density);

		float lenTime = 0;
		// The date and time go at the top-left of the plot's x range, at y 0; its width sets where
		// the landscape figures start.
		lenTime = drawTextOnChart(ctx, canvas, border.left, 0, 9, Color.WHITE, timeText);

		// In landscape the figures sit 20dp right of the time text, in rows at y 0 and half of the
		// top margin less 2dp.
		if (ChartUtil.isLandScape(ctx)) { // 横画面
			if (bidInfo != null) {
				float dist = (float)(border.top - 2 * density) / 2;
				float left = (float)(border.left + lenTime + timeToOhlc);
				drawOHLC(ctx, canvas, askInfo, QuoteSide.BID, left, 0);
				drawOHLC(ctx, canvas, bidInfo, QuoteSide.ASK, left, dist);
			}
			else {
				float left = (float)(border.left + lenTime + timeToOhlc);
				drawOHLC(ctx, canvas, askInfo, null, left, 0);
			}
		}
		else { // 縦画面
			if (bidInfo != null) {
				// In portrait the figures go under the time text. Example: border.top 60 at
				// density 2 gives (60 - 4) / 3, about 18.7, so the rows sit at about 18.7 and
				// 37.3.
				float dist = (float)(border.top - 2 * density) / 3;
				drawOHLC(ctx, canvas, askInfo, QuoteSide.BID, (float)border.left, dist);
				drawOHLC(ctx, canvas, bidInfo, QuoteSide.ASK, (float)border.left, 2 * dist);
			}
			else {
				// With a single entry, the one row sits halfway down the top margin less 2dp.
				float dist = (float)(border.top - 2 * density) / 2;
				drawOHLC(ctx, canvas, askInfo, null, (float)border.left, dist);
			}
		}
	}
}
