/*
 * Builds a horizontal strip of up to three toggle buttons (chart order, quick order, technical
 * detail) and sends each button's check changes to one optional listener. Each button's starting
 * checked state comes from the login flag and the common chart settings. On every measure pass,
 * each button's visibility is decided from the settings, the screen orientation, the current
 * content layout and the trend technical count, and the panel is as wide as its visible buttons.
 * Each button paints its own title and ON/OFF label as horizontally scaled bitmaps, since its
 * ToggleButton text is left empty.
 */
package jp.ralvovik.v2.ui.newchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.v2.ui.newchart.setting.ChartCommonSettings;

public final class ChartSwitchPanel extends LinearLayout {

    /**
     * Null until setChartSwitchPanelListener is called. Each callback reads this field when the
     * change happens, so a listener set after construction still gets events, and while it is
     * null, changes are dropped.
     */
    ChartSwitchPanelListener listener;

    public interface ChartSwitchPanelListener {
        public void onCheckChangedChartOrder(boolean checked);
        public void onCheckChangedTechDetail(boolean checked);
        public void onCheckChangedQuickOrder(boolean checked);
    }

    private final ChartToolkit chartToolkit;
    /**
     * Used only in onMeasure: when zero or less, the technical button stays hidden whatever the
     * settings say.
     */
    private final int trendTechCount;

    public final ChartSwitchButton chartOrderBtn;
    public final ChartSwitchButton quickOrderBtn;
    public final ChartSwitchButton techDetailBtn;

    public ChartSwitchPanel(ChartToolkit chartToolkit, int trendTechCount) {
        super(chartToolkit.getMainActivity());

        this.chartToolkit = chartToolkit;
        this.trendTechCount = trendTechCount;

        this.setOrientation(LinearLayout.HORIZONTAL);

        final ChartCommonSettings ccs = chartToolkit.getChartCommonSetting();

        // チャート注文
        chartOrderBtn = new ChartSwitchButton(getContext(),
                                              R.id.chart_order_button,
                                              "チャート注文");
        // Checked only when the user is logged in and chart ordering is available. This is set
        // before the change listener is attached, so the starting state is not reported.
        chartOrderBtn.setChecked(chartToolkit.getRaptor().settings.loggedIn && ccs.is_available_chart_order);
        chartOrderBtn.setOnCheckedChangeListener(
                (buttonView, isChecked) -> {
                    // Read through the outer instance at event time rather than captured at
                    // construction, so later setter calls take effect.
                    final var l = ChartSwitchPanel.this.listener;
                    if (null != l) {
                        l.onCheckChangedChartOrder(isChecked);
                    }
                }
        );
        this.addView(chartOrderBtn);

        // クイック注文
        quickOrderBtn = new ChartSwitchButton(getContext(),
                                              R.id.quick_order_button,
                                              "クイック注文");
        quickOrderBtn.setChecked(chartToolkit.getRaptor().settings.loggedIn && ccs.is_available_quick_order);
        quickOrderBtn.setOnCheckedChangeListener(
                (buttonView, isChecked) -> {
                    final var l = ChartSwitchPanel.this.listener;
                    if (null != l) {
                        l.onCheckChangedQuickOrder(isChecked);
                    }
                }
        );
        this.addView(quickOrderBtn);

        // テクニカル指標表示
        techDetailBtn = new ChartSwitchButton(getContext(),
                                              R.id.tech_detail_button,
                                              "テクニカル");
        // Unlike the two order buttons, this starting state depends on the setting alone, not on
        // login.
        techDetailBtn.setChecked(ccs.is_show_technical_detail);
        techDetailBtn.setOnCheckedChangeListener(
                (buttonView, isChecked) -> {
                    final var l = ChartSwitchPanel.this.listener;
                    if (null != l) {
                        l.onCheckChangedTechDetail(isChecked);
                    }
                }
        );
        this.addView(techDetailBtn);
    }

    public final void setChartSwitchPanelListener(ChartSwitchPanelListener l) {
        this.listener = l;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // LinearLayout's own pass runs first. The children are then measured again at fixed sizes,
        // and setMeasuredDimension below replaces the result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final float density = getResources().getDisplayMetrics().density;
        // Buttons ignore the parent's constraints and are always 46 x 50 dp. At density 2.0 that
        // is 92 x 100 px.
        final int buttonWidthMeasureSpec = MeasureSpec.makeMeasureSpec((int)(46 * density), MeasureSpec.EXACTLY);
        final int buttonHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(50 * density), MeasureSpec.EXACTLY);
        measureChild(chartOrderBtn, buttonWidthMeasureSpec, buttonHeightMeasureSpec);
        measureChild(quickOrderBtn, buttonWidthMeasureSpec, buttonHeightMeasureSpec);
        measureChild(techDetailBtn, buttonWidthMeasureSpec, buttonHeightMeasureSpec);

        int width = 0;

        final ChartCommonSettings ccs = chartToolkit.getChartCommonSetting();
        // Visibility is set during measuring, so a settings change shows only after a new layout
        // pass. The chart order button is hidden while the content layout is a
        // ChartOrderContentLayout.
        if (ccs.is_show_chart_order_button && !(chartToolkit.getContentLayout() instanceof ChartOrderContentLayout)) {
            chartOrderBtn.setVisibility(View.VISIBLE);
            width += chartOrderBtn.getMeasuredWidth();
        } else {
            chartOrderBtn.setVisibility(View.GONE);
        }
        // The quick order button has one more condition: it is hidden in landscape.
        if (ccs.is_show_quick_order_button && !ChartUtil.isLandScape(chartToolkit.getMainActivity()) && !(chartToolkit.getContentLayout() instanceof ChartOrderContentLayout)) {
            quickOrderBtn.setVisibility(View.VISIBLE);
            width += quickOrderBtn.getMeasuredWidth();
        } else {
            quickOrderBtn.setVisibility(View.GONE);
        }
        if (ccs.is_show_technical_detail_button && 0 < trendTechCount) {
            techDetailBtn.setVisibility(View.VISIBLE);
            width += techDetailBtn.getMeasuredWidth();
        } else {
            techDetailBtn.setVisibility(View.GONE);
        }

        // Height comes from chartOrderBtn even when that button is GONE, which works because all
        // three were measured with the same 50 dp spec. With two visible buttons at density 2.0
        // this gives 184 x 100, and with none, 0 x 0.
        setMeasuredDimension(width, 0 < width ? chartOrderBtn.getMeasuredHeight() : 0);
    }

    public final class ChartSwitchButton extends ToggleButton {

        private Bitmap bitmapText;
        private Bitmap bitmapOnOff;

        private final Paint paint;

        private final String title;

        /**
         * All ToggleButton texts are emptied so the widget draws no label of its own. onDraw
         * paints the title and state over the background drawable.
         */
        public ChartSwitchButton(Context context, int id, String title) {
            super(context);

            this.title = title;

            this.setId(id);
            this.setBackgroundResource(R.drawable.chart_switch_button);
            this.setTextOn("");
            this.setTextOff("");
            this.setText("");

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
        }

        /**
         * Draws the text at its natural width into a bitmap as tall as the font, then scales only
         * the x axis by width / textWidth, capped at 0.8. Text is therefore always narrowed to at
         * most 80% of its natural width, and more when needed to fit. For example, a natural width
         * of 150 px with width 86 px gives ratio 0.573. The shared paint keeps the colour and
         * alpha set here, and onDraw draws the returned bitmap with that paint.
         */
        private final Bitmap createTextBitmap(String text, int color, int alpha, float size, float width) {
            paint.setColor(color);
            paint.setAlpha(alpha);
            paint.setTextSize(size * getResources().getDisplayMetrics().density);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            final float textWidth = paint.measureText(text);
            final Bitmap bitmapTextOrigin = Bitmap.createBitmap((int)textWidth,
                                                                (int)(fontMetrics.descent - fontMetrics.ascent),
                                                                Bitmap.Config.ARGB_8888);
            final Canvas canvasText = new Canvas(bitmapTextOrigin);
            canvasText.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
            // Ascent is negative, so this baseline centres the glyph box. With ascent -20 and
            // descent 5, the bitmap is 25 px tall and the baseline is 12.5 + 7.5 = 20, putting the
            // ascent line at the top edge.
            canvasText.drawText(text,
                                0,
                                bitmapTextOrigin.getHeight() / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2,
                                paint);

            final Matrix matrix = new Matrix();
            float ratio = width / textWidth;
            if (0.8f < ratio) {
                ratio = 0.8f;
            }
            matrix.postScale(ratio, 1);
            final Bitmap bitmapText = Bitmap.createBitmap(bitmapTextOrigin,
                                                          0,
                                                          0,
                                                          bitmapTextOrigin.getWidth(),
                                                          bitmapTextOrigin.getHeight(),
                                                          matrix,
                                                          true);
            // The unscaled bitmap is needed only as the source of the scaled copy, so it is
            // recycled once the copy exists.
            bitmapTextOrigin.recycle();
            return bitmapText;
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();

            // Only the most recently drawn bitmaps are held in the fields. Each one is checked
            // first so a bitmap is not recycled twice.
            if (null != bitmapText && !bitmapText.isRecycled()) {
                bitmapText.recycle();
            }
            if (null != bitmapOnOff && !bitmapOnOff.isRecycled()) {
                bitmapOnOff.recycle();
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            final float density = getResources().getDisplayMetrics().density;
            float top;
            float left;

            // The title is rebuilt on every draw in white at 12 dp, and must fit within the button
            // width minus 3 dp on each side.
            bitmapText = createTextBitmap(title, 0xFFFFFFFF, 0xFF, 12, getWidth() - 6 * density);
            if (null != bitmapText) {
                // Centres the title in the upper half, then moves it down 1 dp. For height 100, a
                // bitmap height of 30 and density 2.0: (50 - 30) / 2 + 2 = 12, using integer
                // division inside.
                top = (getHeight() / 2 - bitmapText.getHeight()) / 2 + 1 * density;
                left = (getWidth() - bitmapText.getWidth()) / 2;
                canvas.drawBitmap(bitmapText,
                                  left,
                                  top,
                                  paint);
            }

            // The state label is black at alpha 0xCC and 22 dp, limited by the full button width,
            // and follows isChecked() at draw time.
            bitmapOnOff = createTextBitmap(isChecked() ? "ON" : "OFF", 0xFF000000, 0xCC, 22, getWidth());
            if (null != bitmapOnOff) {
                // Centred vertically in the lower half, plus 1 dp. For height 100, a bitmap height
                // of 40 and density 2.0 the top is 50 + 5 + 2 = 57. Left is fixed at 10 dp rather
                // than centred.
                top = (getHeight() / 2 + (getHeight() / 2 - bitmapOnOff.getHeight()) / 2) + 1 * density;
                left = 10 * density;
                canvas.drawBitmap(bitmapOnOff,
                                  left,
                                  top,
                                  paint);
            }
        }
    }
}
