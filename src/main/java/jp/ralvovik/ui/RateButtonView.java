/*
 * Draws one side of a quote, SELL (BID) or BUY (ASK), as a tappable button. setup builds the price
 * row, side label, arrow and click overlay, and stores the design. It must run before measure,
 * layout, setRate, setDesign, setEnabled or bind, because all of them use those children or the
 * design. bind attaches a symbol, stops running animations and pulls the current rate. setRate
 * splits the rate text across three TextViews and compares it with lastRate to flash colors or
 * show an arrow trend. onMeasure and onLayout place the children by hand and mirror them for SELL,
 * and onDraw paints a gradient tab that carries the side's label.
 */
package jp.ralvovik.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.logging.RateController;
import app.logging.SyncCrossLineListener;
import app.sizing.RateSide;
import app.trading.FixedDecimal;
import app.trading.RangeSnapshot;
import app.trading.Rate;
import app.trading.Side;
import app.trading.SymbolInfo;
import app.trading.TradingClient;

import jp.ralvovik.v2.ui.design_setting.RDesign;

public class RateButtonView extends LockableFrameLayout implements SyncCrossLineListener {

    public static final int DEFAULT_INDEX = 0;
    /**外部リスナー*/
    public RangeSelectedCallback tapListener = null;
    /**同期ロック解除リスナー*/
    public LockListener lockListener;
    /**レート*/
    public Rate lastRate = null;
    /**アニメーション：背景色*/
    public final ValueAnimator backgroundAnimator = new ValueAnimator();
    /**アニメーション：文字色*/
    public final ValueAnimator textAnimator = new ValueAnimator();
    /**レートの表示エリアのpadding*/
    public int padding;
    /**定数値の拡大・縮小*/
    public double scale;
    /**レートの表示エリアのサイズ*/
    public final RateSide priceSize = new RateSide(this, 85);
    /**ラベルのサイズ*/
    public final RateSide labelSize = new RateSide(this, 20);
    /**矢印のサイズ*/
    public final RateSide arrowSize = new RateSide(this, 16);
    /**ViewがBUYかSELLか*/
    public Side side = null;
    /**デザイン設定*/
    public RDesign design = null;
    /**対応する銘柄*/
    public SymbolInfo quote = null;
    /**横向きの使用を許可するか*/
    public final boolean landscapeAllowed;
    /**
     * Default contructor
     *
     * @param context Context
     * @param attr    AttributeSet
     */
    public RateButtonView(Context context, AttributeSet attr) {
        super(context, attr);
        // xmlからランドスケープ許可の有無を取得
        final TypedArray ta = context.getTheme().obtainStyledAttributes(attr, res.Styleable.RateButtonView, 0, 0);
        // Reads index 0 of the RateButtonView styleable with a default of true, so a view without
        // the attribute allows the landscape layout; the TypedArray is recycled right after the
        // read.
        this.landscapeAllowed = ta.getBoolean(0, true);
        ta.recycle();
    }
    /**縦向きのレイアウトを使うかどうか*/
    public final boolean isPortraitLayout() {
        // Portrait geometry is used in measure, layout and draw unless the device is in landscape
        // and the XML attribute allowed it.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ||
                !this.landscapeAllowed;
    }
    /**売り注文か*/
    public final boolean isSell() {
        return this.side == Side.SELL;
    }

    /**レートボタンのセットアップ*/
    public final void setup(final Side side, final RDesign design, final double scale, final RateController tapListener) {
        this.side = side;
        this.design = design;
        this.scale = scale;
        // -------------------------------
        // Lockアイコンの指定
        // -------------------------------
        this.setLockIconPosition(
                side == Side.SELL ?
                        LockIconPosition.LEFT_TOP :
                        LockIconPosition.RIGHT_TOP
        );
        // -------------------------------
        // 表示構成要素のコンポジット
        // -------------------------------
        this.padding = (int) (3F * getResources().getDisplayMetrics().density * scale);
        // 値
        this.priceView = new RateValueRow(this, getContext());
        // The padding computed above is 3dp times scale; with density 2 and scale 1.5 it is
        // (int)9.0 = 9 px, and it is the inset for every child in onLayout and for the tab in
        // onDraw.
        addView(this.priceView);
        // SELL or BUY
        this.sideLabel = new TextView(getContext());
        this.sideLabel.setText(isSell() ? "BID" : "ASK");
        this.sideLabel.setTextColor(
                isSell() ? design.getOrderSellButtonTextColor()
                        : design.getOrderBuyButtonTextColor()
        );
        // The size is truncated to whole dip before it is applied: a scale of 1.25 gives (int)12.5
        // = 12 dip.
        this.sideLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (scale * 10));
        this.sideLabel.setGravity(Gravity.CENTER);
        // The size comes from labelSize, and onMeasure later measures the label at exactly that
        // size again.
        addView(this.sideLabel, new LinearLayout.LayoutParams(this.labelSize.width(), this.labelSize.height()));
        // 矢印
        this.arrowView = new AnimateArrowView(getContext(), null);
        // The arrow's animator must exist before bind, which checks and cancels
        // arrowView.animator.
        this.arrowView.setupAnimation();
        this.arrowView.setDesignType(ArrowDesignType.ORDER);
        addView(this.arrowView);
        // -------------------------------
        // デザインの設定
        // -------------------------------
        // 背景色
        setBackgroundColor(isSell() ? design.getOrderSellButtonBackgroundColor()
                : design.getOrderBuyButtonBackgroundColor());
        this.priceView.setValueColor(isSell() ? design.getOrderSellButtonTextColor()
                : design.getOrderBuyButtonTextColor());
        // クリックオーバーレイ
        this.overlay = new View(getContext());
        this.overlay.setClickable(true);
        this.overlay.setFocusable(true);
        // The overlay turns 60% black (alpha (int)(255*0.6) = 153) while pressed or disabled, and
        // is transparent when enabled and not pressed. StateListDrawable uses the first state set
        // that matches, so the order of these entries matters.
        StateListDrawable focusBackground = new StateListDrawable();
        focusBackground.addState(
                new int[]{-android.R.attr.state_pressed, android.R.attr.state_enabled},
                new ColorDrawable(Color.TRANSPARENT)
        );
        focusBackground.addState(
                new int[]{android.R.attr.state_pressed},
                new ColorDrawable(Color.argb((int) (255 * .6), 0, 0, 0))
        );
        focusBackground.addState(
                new int[]{-android.R.attr.state_enabled},
                new ColorDrawable(Color.argb((int) (255 * .6), 0, 0, 0))
        );
        this.overlay.setBackground(focusBackground);
        // The overlay and the view itself each get their own RateButtonClickListener with the same
        // controller; the last argument, 0 here and 1 below, tells them apart.
        this.overlay.setOnClickListener(
                new RateButtonClickListener(
                        this,
                        side,
                        tapListener, 0
                )
        );
        // The overlay is added last, so it is drawn above the price, label and arrow and gets
        // touches before them.
        addView(this.overlay);
        // -------------------------------
        // アニメーションの定義
        // -------------------------------
        this.backgroundAnimator.setDuration(500L);
        // Each frame goes through the overridden setBackgroundColor, so a new GradientDrawable,
        // with the white stroke while enabled, is built on every frame of the flash.
        this.backgroundAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int c = ((Integer) animation.getAnimatedValue()).intValue();
                        RateButtonView.this.setBackgroundColor(c);
                    }
                }
        );
        this.textAnimator.setDuration(500L);
        // One animator drives both the label and the price row so their colors change together.
        this.textAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int c = ((Integer) animation.getAnimatedValue()).intValue();
                        RateButtonView.this.sideLabel.setTextColor(c);
                        RateButtonView.this.priceView.setValueColor(c);
                    }
                }
        );
        // -------------------------------
        // リスナの登録
        // -------------------------------
        tapListener.view = this;
        // The controller's view is set to this button just before, so clicks can refer back to it.
        setOnClickListener(new RateButtonClickListener(this, side, tapListener, 1));
        // -------------------------------
        // 同期解除アイコンの登録
        // -------------------------------
        lockContainer.bringToFront();
    }
    /**レートの更新*/
    public void setRate(Rate rate) {
        // 銘柄が未設定、または別銘柄のレートは無視する
        if (this.quote == null || (rate != null && !((RangeSnapshot) rate).session.equals(this.quote))) return;

        // Past the guard, a non-null rate is cast to RangeSnapshot and must belong to the bound
        // symbol. SELL shows startText and BUY shows endText. A null rate also gets through and
        // clears the display.
        String valueText = null;
        if (rate != null) valueText = isSell() ? ((RangeSnapshot) rate).startText : ((RangeSnapshot) rate).endText;

        RateValueRow s = this.priceView;

        TextView[] valueTexts = s.valueTexts;
        // Missing text, or text shorter than three characters, shows a single dash in the middle
        // field and leaves the other two empty.
        if (valueText == null || valueText.length() < 3) {
            valueTexts[0].setText("");
            valueTexts[1].setText("-");
            valueTexts[2].setText("");
        } else {
            // The last three characters are split 2 + 1 and the front keeps the rest: "110.456"
            // gives "110.", "45" and "6".
            String front = valueText.substring(0, valueText.length() - 3);
            valueTexts[0].setText(front);
            String top = valueText.substring(valueText.length() - 3, valueText.length() - 1);
            valueTexts[1].setText(top);
            String last = valueText.substring(valueText.length() - 1);
            valueTexts[2].setText(last);
        }

        // The new and old values come from the same side's field, and each is null when its rate
        // is null.
        FixedDecimal newRate = isSell()
                ? (rate != null ? ((RangeSnapshot) rate).start : null)
                : (rate != null ? ((RangeSnapshot) rate).end : null);
        FixedDecimal oldRate = isSell()
                ? (this.lastRate != null ? ((RangeSnapshot) this.lastRate).start : null)
                : (this.lastRate != null ? ((RangeSnapshot) this.lastRate).end : null);

        // Animation runs only when both values exist and differ, so a null rate and the first rate
        // after bind (which clears lastRate) never animate.
        if (newRate != null && oldRate != null) {
            // A negative result picks the price-down colors and the down arrow; a positive one
            // picks the up variants.
            long diff = newRate.compareValue(oldRate);
            if (diff != 0) {
                // Ordinal 0 flashes colors and ordinal 1 sets the arrow; any other ordinal
                // animates nothing, but lastRate is still updated.
                int animationType = this.design.getOrderAnimationType().ordinal();
                switch (animationType) {
                    case 0:
                        // 背景色・文字色のアニメーション
                        if (this.backgroundAnimator.isRunning())
                            this.backgroundAnimator.cancel();
                        // The animation runs from the up or down flash color back to the side's
                        // resting background over 500 ms. Cancelling first makes a quick second
                        // change start again from the flash color.
                        this.backgroundAnimator.setIntValues(
                                diff < 0L
                                        ? this.design.getOrderPriceDownBackgroundColor()
                                        : this.design.getOrderPriceUpBackgroundColor(),
                                isSell()
                                        ? this.design.getOrderSellButtonBackgroundColor()
                                        : this.design.getOrderBuyButtonBackgroundColor()
                        );
                        // ArgbEvaluator blends each channel separately; without it setIntValues
                        // would interpolate the packed ints as plain numbers and give meaningless
                        // colors in between.
                        this.backgroundAnimator.setEvaluator(new ArgbEvaluator());
                        this.backgroundAnimator.start();
                        if (this.textAnimator.isRunning())
                            this.textAnimator.cancel();
                        this.textAnimator.setIntValues(
                                diff < 0
                                        ? this.design.getOrderPriceDownTextColor()
                                        : this.design.getOrderPriceUpTextColor(),
                                isSell()
                                        ? this.design.getOrderSellButtonTextColor()
                                        : this.design.getOrderBuyButtonTextColor()
                        );
                        this.textAnimator.setEvaluator(new ArgbEvaluator());
                        this.textAnimator.start();
                        break;
                    // This mode leaves the colors alone and only passes the direction from the
                    // sign of diff to the arrow.
                    case 1:
                        // 矢印アイコンのアニメーション
                        this.arrowView.setTrend(diff < 0 ? PriceDirection.DOWN : PriceDirection.UP);
                        break;
                }
            }
        }

        // The rate is stored even when it is null or unchanged, so the next call compares against
        // it.
        this.lastRate = rate;
    }
    /**レイアウトのオーバーライド*/
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After super, every child is measured again at an exact size computed from the spec
        // sizes, whatever the spec mode.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // 子の配置設定
        // label
        measureChild(this.sideLabel,
                MeasureSpec.makeMeasureSpec(this.labelSize.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(this.labelSize.height(), MeasureSpec.EXACTLY)
        );
        //価格部分
        if (isPortraitLayout()) {
            // Portrait: the price row fills the width inside the padding, and its height is what
            // remains below the top band. For example, 300×120 with padding 9 and priceSize height
            // 20 gives 282×91.
            measureChild(
                    this.priceView,
                    MeasureSpec.makeMeasureSpec(width - this.padding * 2, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(
                            height - this.padding - this.priceSize.height(), MeasureSpec.EXACTLY
                    )
            );
        } else {
            // 横向きモードのみ、
            // 値表示部分の横幅が一定幅以上の場合、矢印などの分を引いた値を利用する
            final double limit = 0.4;
            int maxWidth;
            // Landscape caps priceSize.width at 40% of the width. With width 300 the cap is 120,
            // so a width of 150 becomes 120, and the row loses (maxWidth − priceSize height) of
            // width for the tab that onDraw paints.
            if (this.priceSize.width() > width * limit) {
                maxWidth = (int) (width * limit);
            } else {
                maxWidth = this.priceSize.width();
            }
            measureChild(
                    this.priceView,
                    MeasureSpec.makeMeasureSpec(
                            width - this.padding * 2 - (maxWidth - this.priceSize.height()),
                            MeasureSpec.EXACTLY
                    ),
                    MeasureSpec.makeMeasureSpec(height - this.padding - this.labelSize.height(), MeasureSpec.EXACTLY)
            );
        }
        // 矢印部分
        measureChild(this.arrowView,
                MeasureSpec.makeMeasureSpec(this.arrowSize.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(this.arrowSize.height(), MeasureSpec.EXACTLY)
        );
        // アウター
        measureChild(this.overlay,
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        );
        // The spec sizes are used as they are, so a wrap_content parent's offer becomes the final
        // size.
        setMeasuredDimension(width, height);
    }
    /**手動レイアウト配置*/
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = right - left;
        int h = bottom - top;

        View label = this.sideLabel;

        int labelLeft;
        int labelTop = this.padding;
        if (isSell()) {
            // The label sits at the top inside the padding, right-aligned for SELL and
            // left-aligned for BUY.
            labelLeft = w - this.padding - this.labelSize.width();
        } else {
            labelLeft = this.padding;
        }

        label.layout(
                labelLeft,
                labelTop,
                isSell() ? w - this.padding : this.padding + this.labelSize.width(),
                this.padding + this.labelSize.height()
        );

        if (isPortraitLayout()) {
            View price = this.priceView;
            int priceLeft = this.padding;
            int priceTop = this.padding + this.priceSize.height();
            // This works out to w − padding, the same right inset as the label.
            int priceRight = w - this.padding * 2 + this.padding;
            int priceBottom = h - this.padding;
            price.layout(priceLeft, priceTop, priceRight, priceBottom);
        } else {
            // 横向きモードのみ、
            // 値表示部分の横幅が一定幅以上の場合、矢印などの分を引いた値を利用する
            final double limit = 0.4;
            int maxWidth;
            if (this.priceSize.width() > w * limit) {
                maxWidth = (int) (w * limit);
            } else {
                maxWidth = this.priceSize.width();
            }
            View price = this.priceView;
            // Landscape shifts the price row away from the tab onDraw paints: it starts after it
            // on the SELL side and ends before it on the BUY side. maxWidth uses the same 40% cap
            // as onDraw's fix, so the two stay aligned.
            int priceLeft = isSell() ? this.padding - this.priceSize.height() + maxWidth : this.padding;
            int priceTop = this.padding + this.labelSize.height();
            int priceRight = isSell() ? w - this.padding : (w - this.padding - (maxWidth - this.priceSize.height()));
            int priceBottom = h - this.padding;
            price.layout(priceLeft, priceTop, priceRight, priceBottom);
        }

        // The margin is 2dp in px. The arrow's top is one priceSize height below the padding and
        // its bottom is arrowSize height further down.
        final int arrowMargin = (int) (2 * getResources().getDisplayMetrics().density);
        View arrow = this.arrowView;
        int arrowLeft, arrowRight;
        int arrowTop = this.padding + this.priceSize.height();
        int arrowBottom = this.padding + this.priceSize.height();
        // det is the arrow width plus the margin. With w 300, padding 9, arrow width 16 and margin
        // 4, SELL spans 271–287 and BUY spans 13–29, both 16 px wide.
        int det = this.arrowSize.width() + arrowMargin;
        if (isSell()) {
            arrowLeft = w - this.padding - det;
            arrowRight = w - this.padding - arrowMargin;
        } else {
            arrowLeft = this.padding + arrowMargin;
            arrowRight = this.padding + det;
        }
        arrow.layout(arrowLeft, arrowTop, arrowRight, arrowBottom + this.arrowSize.height());

        // The overlay covers the whole view, so a tap anywhere reaches its click listener.
        this.overlay.layout(0, 0, w, h);
    }
    /**描画*/
    @Override
    public final void onDraw(Canvas canvas) {
        // A new Paint and Path are made on every draw; the tab is painted on the canvas behind the
        // children.
        float density = getResources().getDisplayMetrics().density;

        int w = getWidth();
        int h = getHeight();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // fix is the tab's top-edge length: priceSize.width capped at 70% of the width in portrait
        // and 40% in landscape. With w 300 the portrait cap is 210.
        int fix;
        if (isPortraitLayout()) {
            fix = this.priceSize.width() > w * 0.7
                    ? (int) (w * 0.7)
                    : this.priceSize.width();
        } else {
            fix = this.priceSize.width() > w * 0.4
                    ? (int) (w * 0.4)
                    : this.priceSize.width();
        }
        int subLen = this.priceSize.height();

        Shader shader;
        // The gradient runs diagonally from the SELL tab's top-left corner, and is mirrored from
        // the top-right for BUY; CLAMP keeps the end colors past the gradient line.
        if (isSell()) {
            shader = new LinearGradient(
                    this.padding,
                    this.padding,
                    this.padding + fix,
                    h - this.padding,
                    Color.parseColor("#6d78d8"),
                    Color.parseColor("#26265d"),
                    Shader.TileMode.CLAMP
            );
        } else {
            shader = new LinearGradient(
                    w - this.padding,
                    this.padding,
                    w - this.padding - fix,
                    h - this.padding,
                    Color.parseColor("#d0706d"),
                    Color.parseColor("#8d2721"),
                    Shader.TileMode.CLAMP
            );
        }

        paint.setShader(shader);

        Path path = new Path();
        // In portrait the tab is a band subLen tall at the top: its outer edge is fix long and its
        // inner edge fix − subLen, a 45° slant. In landscape it spans the full height between
        // paddings and slants by subLen over that height.
        if (isPortraitLayout()) {
            if (isSell()) {
                // SELLボタン
                path.moveTo(this.padding, this.padding);
                path.lineTo(this.padding + fix, this.padding);
                path.lineTo(this.padding + fix - subLen, this.padding + subLen);
                path.lineTo(this.padding, this.padding + subLen);
                path.close();
            } else {
                //BUYボタン
                path.moveTo(w - this.padding, this.padding);
                path.lineTo(w - this.padding - fix, this.padding);
                path.lineTo(w - this.padding - fix + subLen, this.padding + subLen);
                path.lineTo(w - this.padding, this.padding + subLen);
                path.close();
            }
        } else {
            if (isSell()) {
                // SELLボタン
                path.moveTo(this.padding, this.padding);
                path.lineTo(this.padding + fix, this.padding);
                path.lineTo(this.padding + fix - subLen, h - this.padding);
                path.lineTo(this.padding, h - this.padding);
                path.close();
            } else {
                //BUYボタン
                path.moveTo(w - this.padding, this.padding);
                path.lineTo(w - this.padding - fix, this.padding);
                path.lineTo(w - this.padding - fix + subLen, h - this.padding);
                path.lineTo(w - this.padding, h - this.padding);

                path.close();
            }
        }
        canvas.drawPath(path, paint);

        // The shader is cleared so the label text is drawn in plain opaque white.
        paint.setShader(null);
        paint.setColor(0xFFFFFFFF);

        // The text is 12 units in portrait and 16 in landscape, times density and scale; density 2
        // with scale 1 gives 24 px in portrait.
        float deviceAdjustSpValue = isPortraitLayout() ? 12 : 16;
        paint.setTextSize((float) (deviceAdjustSpValue * density * this.scale));
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetrics metrics = paint.getFontMetrics();
        int xPos, yPos;

        if (isPortraitLayout()) {
            if (isSell()) {
                // x is the middle of the tab's shorter edge, measured from the left padding for
                // SELL and from the right padding for BUY; the text is centered on it.
                xPos = this.padding + (fix - subLen) / 2;
            } else {
                xPos = w - this.padding - (fix - subLen) / 2;
            }
            // The baseline is the band's middle plus half the font height minus the descent, which
            // centers the glyph box in the subLen band; landscape uses the full view height.
            yPos = (int) (this.padding + subLen / 2f + (metrics.descent - metrics.ascent) / 2 - metrics.descent);
        } else {
            if (isSell()) {
                xPos = this.padding + (fix - subLen) / 2;
            } else {
                xPos = w - this.padding - (fix - subLen) / 2;
            }
            yPos = (int) (h / 2f + (metrics.descent - metrics.ascent) / 2 - metrics.descent);
        }

        // The text is the side's label followed by a fixed suffix.
        canvas.drawText(this.side.label + "\u6ce8\u6587", xPos, yPos, paint);
    }
    /**背景色の設定*/
    @Override
    public void setBackgroundColor(int color) {
        // Until a design is set, calls change nothing, including any call made before setup. After
        // that the background becomes a GradientDrawable in the color, with a white stroke of
        // (int)(1 × density) px while enabled, for example 1 px at density 1.5; there is no stroke
        // when disabled.
        if (this.design == null) return;
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        if (isEnabled()) {
            float scale = getResources().getDisplayMetrics().density;
            float hairLine = 1F * scale;
            shape.setStroke((int) hairLine, 0xFFFFFFFF);
        }
        setBackground(shape);
    }
    /**デザインの設定*/
    public void setDesign(RDesign design) {
        // Needs setup to have run, because it uses sideLabel and priceView. It sets the resting
        // colors, but a flash that is still running keeps overwriting them until it ends.
        this.design = design;
        setBackgroundColor(isSell() ? design.getOrderSellButtonBackgroundColor()
                : design.getOrderBuyButtonBackgroundColor());
        this.sideLabel.setTextColor(
                isSell() ? design.getOrderSellButtonTextColor()
                        : design.getOrderBuyButtonTextColor()
        );
        this.priceView.setValueColor(
                isSell() ? design.getOrderSellButtonTextColor()
                        : design.getOrderBuyButtonTextColor()
        );
    }
    /**活性・非活性*/
    @Override
    public void setEnabled(boolean enabled) {
        // super runs first so that setBackgroundColor sees the new enabled state when it decides
        // on the stroke. This method uses design directly, so setup or setDesign must come first.
        super.setEnabled(enabled);
        setBackgroundColor(isSell() ? this.design.getOrderSellButtonBackgroundColor()
                : this.design.getOrderBuyButtonBackgroundColor());
        if (isEnabled()) {
            StateListDrawable focusBackground = new StateListDrawable();
            focusBackground.addState(
                    new int[]{-android.R.attr.state_pressed, android.R.attr.state_enabled},
                    new ColorDrawable(Color.TRANSPARENT)
            );
            focusBackground.addState(
                    new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(Color.argb((int) (255 * .6), 0, 0, 0))
            );
            focusBackground.addState(
                    new int[]{-android.R.attr.state_enabled},
                    new ColorDrawable(Color.argb((int) (255 * .6), 0, 0, 0))
            );
            this.overlay.setBackground(focusBackground);
        } else {
            // While disabled, the overlay is a plain 60% black layer with no pressed state.
            this.overlay.setBackgroundColor(Color.argb((int) (255 * .6), 0, 0, 0));
        }
        // The overlay follows the button's enabled state, so it stops giving clicks while
        // disabled.
        this.overlay.setEnabled(isEnabled());
    }

    /**銘柄の設定*/
    public final void bind(SymbolInfo symbol, TradingClient client) {
        // quote is set before setRate so the guard accepts this symbol's rates, and lastRate is
        // cleared so the first rate shown does not flash.
        this.quote = symbol;
        this.lastRate = null;
        // A cancelled animator leaves its last frame color behind, so the resting colors are set
        // again; the arrow is hidden with alpha 0 in the same way.
        if (this.backgroundAnimator.isRunning()) {
            this.backgroundAnimator.cancel();
            setBackgroundColor(isSell() ? this.design.getOrderSellButtonBackgroundColor()
                    : this.design.getOrderBuyButtonBackgroundColor());
        }
        if (this.textAnimator.isRunning()) {
            this.textAnimator.cancel();
            this.sideLabel.setTextColor(
                    isSell() ? this.design.getOrderSellButtonTextColor()
                            : this.design.getOrderBuyButtonTextColor()
            );
            this.priceView.setValueColor(
                    isSell() ? this.design.getOrderSellButtonTextColor()
                            : this.design.getOrderBuyButtonTextColor()
            );
        }
        if (this.arrowView.animator.isRunning()) {
            this.arrowView.animator.cancel();
            this.arrowView.setAlpha(0f);
        }
        // If findRate gives null, setRate shows the dash placeholder.
        setRate(client.connectionState.findRate(symbol));
    }

    /**タップリスナの設定*/
    public void setOnTapListener(RangeSelectedCallback l) {
        this.tapListener = l;
    }

    /**同期ロック解除リスナの設定*/
    public void setLockListener(LockListener listener) {
        this.lockListener = listener;
    }

    /**
     * sideLabel, priceView, overlay and arrowView are created in setup and stay null before it.
     */
    public TextView sideLabel;

    public RateValueRow priceView;

    public View overlay;

    public AnimateArrowView arrowView;
}
