/*
 * Manages a collapsible drawing-tool panel: an open/close tab, toggles for straight, horizontal,
 * vertical and Fibonacci retracement lines, eraser and magnet, and a trash button. init inflates
 * the layout and gives each button a small listener that calls a package-private handler here,
 * which then reports to the single TrendLineToolListener. The four line toggles and the eraser are
 * kept mutually exclusive, while doSkipListener mutes callbacks for check changes the view makes
 * itself; magnet stands apart. getMode turns the toggle states into bit flags, and onDraw paints
 * the tab and body background sized by isOpen.
 */
package jp.ralvovik.v2.ui.newchart.trend_line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import app.check.ScreenUtil;

import jp.co.okasan_online.activefx.R;

/**
 * トレンドライン描画ボタンView.<br>
 * テクニカルツールの各ボタンの表示管理を行う。<br>
 */
public class TrendLineToolView extends RelativeLayout {

	/** Type of trend line : 水平線表示 */
	public static final int HORIZONTAL = 1;
	/** Type of trend line : 垂直線表示 */
	public static final int VERTICAL = 2;
	/** Type of trend line : 直線表示 */
	public static final int STRAIGHT = 4;
	/** Type of trend line : フィボナッチリトレースメント表示 */
	public static final int FIBORET = 8;
	/** Type of trend line : 磁石モード切り替え */
	public static final int MAGNET = 16;
	/** Type of trend line : 消しゴムモード */
	public static final int ERASER = 32;

	/**
	 * テクニカルツールボタンListener.<br>
	 * テクニカルツールを変化させた時発生するEventを通知する。<br>
	 */
	public static interface TrendLineToolListener {
		/**
		 * onOpen and onClose fire after open() and close() have reset the toggles, so getMode read
		 * there returns at most the magnet bit.
		 */
		void onOpen();
		void onClose();
		/**
		 * The only check callback that doSkipListener never mutes.
		 */
		void onCheckChangedMagnet(boolean isChecked);
		void onCheckChangedHorizontalLine(boolean isChecked);
		void onCheckChangedVerticalLine(boolean isChecked);
		void onCheckChangedStraightLine(boolean isChecked);
		void onCheckChangedFiboRetLine(boolean isChecked);
		void onCheckChangedEraser(boolean isChecked);
		void onClickTrash();
	}

	/**
	 * Reused by every onDraw call; style and colour are set again before each shape, and
	 * anti-aliasing is switched back on at the start because the last line drawn turns it off.
	 */
	private final Paint paint = new Paint();

	/**
	 * False until open() runs; onDraw, getOffset and handleOpenCloseClick all read it.
	 */
	private boolean isOpen;

	private ImageButton btnOpenClose;
	private LinearLayout btnsLayout;
	private ToggleButton toggleMagnet;
	private ToggleButton toggleStraightLine;
	private ToggleButton toggleHorizontalLine;
	private ToggleButton toggleVerticalLine;
	private ToggleButton toggleFiboRetLine;
	private ToggleButton toggleEraser;

	/**
	 * Null until setTrendLineToolListener is called; every notification checks for null, so events
	 * before then are dropped.
	 */
	private TrendLineToolListener listener;

	/** プログラムからチェック状態を変更する間、リスナーへの通知を抑止するフラグ。 */
	private boolean doSkipListener;

	public TrendLineToolView(Context context) {
		this(context, null);
	}
	public TrendLineToolView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	/**
	 * Each constructor ends here, so init has bound every button field before any handler or
	 * public method can use it.
	 */
	public TrendLineToolView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * フィボナッチボタンを表示するか.<br>
	 * @return true:表示
	 */
	private boolean isShowFiboRet() {
		float widthDp = 0.0f;

		// Orientation 1 is Configuration.ORIENTATION_PORTRAIT, which selects which ScreenUtil size
		// is compared.
		if (getContext().getResources().getConfiguration().orientation == 1) {
			// portrait
			widthDp = (float) ScreenUtil.getPortraitSize(getContext());
		} else {
			// landscape
			widthDp = (float) ScreenUtil.getLandscapeSize(getContext());
		}

		float density = getContext().getResources().getDisplayMetrics().density;
		// The threshold scales with density: at density 2 the size must reach 1064 for the
		// Fibonacci button to be shown.
		if (widthDp >= 532 * density) {
			return true;
		}

		return false;
	}

	/**
	 * 開閉ボタンをクリックされた時の処理.<br>
	 * @param v
	 */
	void handleOpenCloseClick(View v) {
		if (isOpen == false) {
			open();
		} else {
			close();
		}
	}

	/**
	 * 直線ボタンのCheck状態変更イベントの処理.<br>
	 * @param button
	 * @param isChecked
	 */
	void handleStraightChecked(CompoundButton button, boolean isChecked) {
		// Notify first, then clear the other tools; their handlers run with isChecked false, so
		// the flag keeps them from notifying and they clear nothing themselves.
		if (listener != null && doSkipListener == false) {
			listener.onCheckChangedStraightLine(isChecked);
		}
		if (isChecked) {
			// The listener hears only this button's change, never that the other tools went off,
			// so it must treat a new check as replacing them.
			doSkipListener = true;
			toggleHorizontalLine.setChecked(false);
			toggleVerticalLine.setChecked(false);
			toggleFiboRetLine.setChecked(false);
			toggleEraser.setChecked(false);
			doSkipListener = false;
		}
	}

	/**
	 * 水平ボタンのCheck状態変更イベントの処理.<br>
	 * @param button
	 * @param isChecked
	 */
	void handleHorizontalChecked(CompoundButton button, boolean isChecked) {
		if (listener != null && doSkipListener == false) {
			listener.onCheckChangedHorizontalLine(isChecked);
		}
		// Same exclusivity as the straight line: every line tool and the eraser except this one is
		// unchecked silently.
		if (isChecked) {
			doSkipListener = true;
			toggleStraightLine.setChecked(false);
			toggleVerticalLine.setChecked(false);
			toggleFiboRetLine.setChecked(false);
			toggleEraser.setChecked(false);
			doSkipListener = false;
		}
	}

	/**
	 * 垂直ボタンのCheck状態変更イベントの処理.<br>
	 * @param button
	 * @param isChecked
	 */
	void handleVerticalChecked(CompoundButton button, boolean isChecked) {
		if (listener != null && doSkipListener == false) {
			listener.onCheckChangedVerticalLine(isChecked);
		}
		// Same silent clearing, sparing only the vertical toggle.
		if (isChecked) {
			doSkipListener = true;
			toggleStraightLine.setChecked(false);
			toggleHorizontalLine.setChecked(false);
			toggleFiboRetLine.setChecked(false);
			toggleEraser.setChecked(false);
			doSkipListener = false;
		}
	}

	/**
	 * フィボナッチボタンのCheck状態変更イベントの処理.<br>
	 * @param button
	 * @param isChecked
	 */
	void handleFiboRetChecked(CompoundButton button, boolean isChecked) {
		if (listener != null && doSkipListener == false) {
			listener.onCheckChangedFiboRetLine(isChecked);
		}
		// Same silent clearing, sparing only the Fibonacci toggle.
		if (isChecked) {
			doSkipListener = true;
			toggleStraightLine.setChecked(false);
			toggleHorizontalLine.setChecked(false);
			toggleVerticalLine.setChecked(false);
			toggleEraser.setChecked(false);
			doSkipListener = false;
		}
	}

	/**
	 * 磁石ボタンのCheck状態変更イベントの処理.<br>
	 * @param button
	 * @param isChecked
	 */
	void handleMagnetChecked(CompoundButton button, boolean isChecked) {
		// Magnet clears nothing and is never reset, so it combines with any tool and persists
		// across open and close.
		if (listener != null) {
			listener.onCheckChangedMagnet(isChecked);
		}
	}

	/**
	 * 消しゴムボタンのCheck状態変更イベントの処理.<br>
	 * @param button
	 * @param isChecked
	 */
	void handleEraserChecked(CompoundButton button, boolean isChecked) {
		if (listener != null && doSkipListener == false) {
			listener.onCheckChangedEraser(isChecked);
		}
		// Checking the eraser unchecks all four line tools silently, keeping drawing and erasing
		// exclusive.
		if (isChecked) {
			doSkipListener = true;
			toggleStraightLine.setChecked(false);
			toggleHorizontalLine.setChecked(false);
			toggleVerticalLine.setChecked(false);
			toggleFiboRetLine.setChecked(false);
			doSkipListener = false;
		}
	}

	/**
	 * ゴミ箱ボタンのClickイベント処理.<br>
	 * @param v
	 */
	void handleTrashClick(View v) {
		// A plain click with no state; the view itself clears nothing here.
		if (listener != null) {
			listener.onClickTrash();
		}
	}

	/**
	 * 閉じる.<br>
	 */
	public void close() {
		// Mirror of open(): collapse the buttons, swap the tab image, shrink the margin, clear
		// tools, then notify.
		isOpen = false;
		btnsLayout.setVisibility(View.GONE);
		btnOpenClose.setBackgroundResource(R.drawable.trendline_close);
		MarginLayoutParams params = (MarginLayoutParams) btnOpenClose
				.getLayoutParams();
		// 3dp right margin when closed versus 10dp when open, converted to pixels by density.
		params.rightMargin = (int) (3 * getResources().getDisplayMetrics().density);
		reset();

		if (listener != null) {
			listener.onClose();
		}
	}

	/**
	 * 有効なツールを数値で取得する.<br>
	 * @return ツールボタン状態
	 */
	public int getMode() {
		// At most one tool bit is set: the else-if chain takes the first checked toggle in the
		// order horizontal, vertical, straight, Fibonacci, eraser. E.g. horizontal plus magnet
		// gives 1|16 = 17; nothing checked gives 0.
		int resultMode = 0x0;
		if (toggleHorizontalLine.isChecked()) {
			resultMode |= HORIZONTAL;
		}
		else if (toggleVerticalLine.isChecked()) {
			resultMode |= VERTICAL;
		}
		else if (toggleStraightLine.isChecked()) {
			resultMode |= STRAIGHT;
		}
		else if(toggleFiboRetLine.isChecked()) {
			resultMode |= FIBORET;
		}
		else if(toggleEraser.isChecked()) {
			resultMode |= ERASER;
		}

		if (toggleMagnet.isChecked()) {
			resultMode |= MAGNET;
		}
		return resultMode;
	}

	/**
	 * 開いている時のオフセット幅.<br>
	 * @return 開いている時はオフセット幅、閉じている時は0
	 */
	public float getOffset() {
		// 33dp in pixels, e.g. 99 at density 3.
		if (isOpen) {
			return getResources().getDisplayMetrics().density * 33;
		}
		else {
			return 0;
		}
	}

	/**
	 * 初期化
	 */
	public void init() {
		// A ViewGroup skips onDraw by default; without this the tab and body background would not
		// be painted.
		setWillNotDraw(false);

		// Attaches the inflated children to this view, so the findViewById calls below find them.
		LayoutInflater.from(getContext()).inflate(R.layout.trend_line_tool_view, this, true);

		btnOpenClose = (ImageButton) findViewById(R.id.ib_open_close);
		btnOpenClose.setOnClickListener(new TrendLineToolClickListener(this, 0));
		btnsLayout = (LinearLayout) findViewById(R.id.layout_button);

		toggleStraightLine = (ToggleButton) findViewById(R.id.tb_straight);
		toggleStraightLine.setOnCheckedChangeListener(new TrendLineToolCheckListener(this, 0));
		
		toggleHorizontalLine = (ToggleButton) findViewById(R.id.tb_horizontal);
		toggleHorizontalLine.setOnCheckedChangeListener(new TrendLineToolCheckListener(this, 1));

		toggleVerticalLine = (ToggleButton) findViewById(R.id.tb_vertical);
		toggleVerticalLine.setOnCheckedChangeListener(new TrendLineToolCheckListener(this, 2));

		toggleFiboRetLine = (ToggleButton) findViewById(R.id.tb_fiboret);
		// When the screen is too small the button is hidden and gets no listener, so
		// handleFiboRetChecked is never reached from it.
		if (isShowFiboRet()) {
			toggleFiboRetLine.setOnCheckedChangeListener(new TrendLineToolCheckListener(this, 3));
		} else {
			toggleFiboRetLine.setVisibility(View.GONE);
		}

		toggleMagnet = (ToggleButton) findViewById(R.id.tb_magnet);
		toggleMagnet.setOnCheckedChangeListener(new TrendLineToolCheckListener(this, 4));

		toggleEraser = (ToggleButton) findViewById(R.id.tb_eraser);
		toggleEraser.setOnCheckedChangeListener(new TrendLineToolCheckListener(this, 5));

		findViewById(R.id.btn_trash).setOnClickListener(new TrendLineToolClickListener(this, 1));
	}

	/**
	 * 現在の状態が開いているならtrue、閉じているならfalse.<br>
	 * @return true:開いている
	 */
	public boolean isOpen() {
		return isOpen;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// px計算に使う、密度
		float density = getContext().getResources().getDisplayMetrics().density;

		float strokeWidth = 1 * density;
		float corner = 3 * density;
		float extraWidth = 10 * density;
		// Pushing the right edge 10dp past the view hides the right-hand rounded corners and
		// border, so only the left side looks rounded.
		float rightSide = getWidth() + extraWidth;
		// When open, the tab widens by the button column plus one corner radius; closed, it adds
		// nothing.
		float btnsWidth = isOpen ? corner + btnsLayout.getWidth() : 0;

		float padding = isOpen ? 7 * density : 0;

		int backColor = Color.argb(0xff, 0xcc, 0xcc, 0xcc);
		int foreColor = Color.argb(0xff, 0x21, 0x21, 0x21);

		// tab
		RectF rect = new RectF();
		// E.g. density 2, width 300, open with a 200px button column: btnsWidth 206, padding 14,
		// left 300-206-14-58-2 = 20; when closed, left is 300-58-2 = 240.
		rect.left = getWidth() - btnsWidth - padding - (29 * density) - strokeWidth;
		rect.top = strokeWidth;
		rect.right = rightSide;
		rect.bottom = (22 * density) + strokeWidth;
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);

		// Same rectangle drawn twice: dark fill, then a light outline.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(foreColor);
		canvas.drawRoundRect(rect, corner, corner, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(backColor);
		canvas.drawRoundRect(rect, corner, corner, paint);

		if (isOpen) {
			// body background
			RectF bodyRect = new RectF();
			// The body starts 1dp left of the button column and reaches down to the button
			// layout's height.
			bodyRect.left = getWidth() - btnsWidth - (1 * density);
			// Overlaps the tab bottom by one stroke, so the two shapes meet with no gap.
			bodyRect.top = rect.bottom - strokeWidth;
			bodyRect.right = rightSide;
			bodyRect.bottom = rect.top + btnsLayout.getHeight();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(foreColor);
			canvas.drawRect(bodyRect, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(backColor);
			canvas.drawRect(bodyRect, paint);

			// line
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(foreColor);
			paint.setAntiAlias(false);
			// A dark line over the body's top border, reaching 1dp further left, hides the seam so
			// tab and body read as one shape; anti-aliasing is off for a sharp edge.
			canvas.drawLine(bodyRect.left - (1 * density), bodyRect.top, bodyRect.right, bodyRect.top, paint);
		}
	}

	/**
	 * 開く.<br>
	 */
	public void open() {
		isOpen = true;
		btnsLayout.setVisibility(View.VISIBLE);
		btnOpenClose.setBackgroundResource(R.drawable.trendline_open);
		MarginLayoutParams params = (MarginLayoutParams) btnOpenClose
				.getLayoutParams();
		// The wider margin gives room for the open panel's body drawn in onDraw.
		params.rightMargin = (int) (10 * getResources().getDisplayMetrics().density);
		// Each opening starts with no drawing tool checked; the listener only gets onOpen.
		reset();

		if (listener != null) {
			listener.onOpen();
		}
	}

	/**
	 * ボタン状態をリセット.<br>
	 */
	public void reset() {
		// Handlers still run for each uncheck but skip the listener and, with isChecked false,
		// clear nothing; magnet is left untouched.
		doSkipListener = true;
		toggleHorizontalLine.setChecked(false);
		toggleVerticalLine.setChecked(false);
		toggleStraightLine.setChecked(false);
		toggleFiboRetLine.setChecked(false);
		toggleEraser.setChecked(false);
		doSkipListener = false;
	}

	/**
	 * onOffListener設定
	 * @param listener
	 */
	public void setTrendLineToolListener(TrendLineToolListener listener) {
		// Replaces any earlier listener; only one receives events.
		this.listener = listener;
	}
}
