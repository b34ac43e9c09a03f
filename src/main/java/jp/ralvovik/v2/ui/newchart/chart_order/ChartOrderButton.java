/*
 * Shows a draggable order widget on the chart: a sell button at bottom left, a price label in the
 * middle and a buy button at top right, all in one ViewGroup. Dragging the price label moves the
 * whole group within the chart attached by setMainChartView and moves the chart's horizontal cross
 * line to the group's center. setPriceAndRate places the group at the price's screen height, hides
 * it for NaN or off-screen prices, and relabels the buttons from the rate's start and end. Button
 * clicks reach the static onSellClick and onBuyClick through ChartOrderButtonClickAdapter, which
 * report side, execution type and rounded price to the listener.
 */
package jp.ralvovik.v2.ui.newchart.chart_order;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.check.ScreenUtil;

import app.dispatch.OnCheckedBridge;

import app.trading.FixedDecimal;
import app.trading.ExecutionType;
import app.trading.Rate;
import app.trading.RangeSnapshot;
import app.trading.Side;

import jp.ralvovik.v2.ui.newchart.ChartRender;
import jp.ralvovik.v2.ui.newchart.chartViews.ChartViewer;
import jp.ralvovik.v2.ui.newchart.chartViews.MainChartView;
import jp.ralvovik.v2.ui.newchart.setting.ChartCommonSettings;

/**
 * 注文受付をするためのボタン
 */
public final class ChartOrderButton extends ViewGroup {
    /**
     * Receives the side, SASI or CSASI as chosen from the pressed button's label, and the current
     * price rounded to the session's decimal digits.
     */
    public interface ChartOrderButtonListener {
        void onClickOrderButton(
                Side side,
                ExecutionType orderType,
                FixedDecimal price);
    }


    private TextView priceButton;
    private TextView sellButton;
    private TextView buyButton;

    /**
     * Stays NaN until setPriceAndRate is called; a NaN price hides the widget in setPrice.
     */
    private double price = Double.NaN;
    /**
     * Always read as a RangeSnapshot: its session supplies the decimal digits, and its start and
     * end decide the button labels.
     */
    private Rate rate;

    /**
     * When null, drags are not clamped, onLayout skips the vertical correction, and setPrice
     * neither positions the group nor shows it.
     */
    private MainChartView mainChartView;
    private ChartOrderButtonListener listener;

    public ChartOrderButton(Context context) {
        this(context, null);
    }

    public ChartOrderButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartOrderButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Scale factor from dp to pixels; at density 2 the 60dp minimum width becomes 120px.
        final float density = getResources().getDisplayMetrics().density;

        sellButton = new TextView(context);
        sellButton.setBackground(getBackgroundDrawable(Color.BLUE));
        sellButton.setText("売・指値");
        sellButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        sellButton.setMinWidth((int) (60 * density));
        sellButton.setMinHeight((int) (25 * density));
        sellButton.setGravity(Gravity.CENTER);
        // Kind 0 routes clicks to onSellClick; the buy button uses kind 1.
        sellButton.setOnClickListener(new ChartOrderButtonClickAdapter(this, 0));
        addView(sellButton);

        priceButton = new TextView(context);
        // setRate overwrites this text with the formatted price once it receives a non-null rate.
        priceButton.setText("123.567");
        priceButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        priceButton.setMinWidth((int) (65 * density));
        priceButton.setMinHeight((int) (25 * density));
        priceButton.setGravity(Gravity.CENTER);
        addView(priceButton);

        // last touch position while dragging the price button
        final PointF[] prevPoint = { new PointF(0, 0) };

        // Returns true for every event, so the label keeps the whole gesture. Raw screen
        // coordinates are used because the group itself moves during the drag, which would shift
        // any view-relative position.
        priceButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isMoving = true;
                    prevPoint[0] = new PointF(event.getRawX(), event.getRawY());
                    break;

                case MotionEvent.ACTION_MOVE:
                    float density1 = getResources().getDisplayMetrics().density;

                    // Moves by the raw delta since the last event: with a left of 100 and the
                    // finger going from 200 to 230, x becomes 130.
                    int x = getLeft() + (int) (event.getRawX() - prevPoint[0].x);
                    int y = getTop() + (int) (event.getRawY() - prevPoint[0].y);

                    if (mainChartView != null) {
                        // x stays between the chart's left margin plus 1dp and the point where the
                        // group's right edge meets the price area; y keeps the group's center 1dp
                        // inside the chart's top and bottom. At top margin 20px, height 110px and
                        // density 2, the lowest y is 20 - 55 + 2 = -33, which puts the center at
                        // 22.
                        x = ScreenUtil.clamp(x, (int)(mainChartView.getMargin().left + 1.0 * density1), (int) (mainChartView.screenW - mainChartView.getPriceAreaWidth() - getMeasuredWidth()));
                        y = ScreenUtil.clamp(y, (int)(mainChartView.getMargin().top - getMeasuredHeight() / 2 + 1.0 * density1), (int) (mainChartView.chartH + mainChartView.getMargin().top - getMeasuredHeight() / 2 - 1.0 * density1));
                    }

                    // Sets the new bounds directly without requesting a layout pass; the size
                    // stays at the measured width and height.
                    layout(x, y, x + getMeasuredWidth(), y + getMeasuredHeight());

                    ChartViewer chartViewer = mainChartView;
                    if (chartViewer != null) {
                        // Puts the chart's horizontal cross line through the group's vertical
                        // center.
                        chartViewer.setCrossLineHorizontal(new PointF(x, (float) y + getMeasuredHeight() / 2), false);
                    }

                    // Storing this point makes the next move use only the delta since this event;
                    // without it the offset would keep adding up.
                    prevPoint[0] = new PointF(event.getRawX(), event.getRawY());
                    break;

                default:
                    // Up, cancel and any other action end the drag state.
                    isMoving = false;
                    break;
            }
            return true;
        });

        buyButton = new TextView(context);
        buyButton.setBackground(getBackgroundDrawable(Color.RED));
        buyButton.setText("買・逆指");
        buyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        buyButton.setMinWidth((int) (60 * density));
        buyButton.setMinHeight((int) (25 * density));
        buyButton.setGravity(Gravity.CENTER);
        buyButton.setOnClickListener(new ChartOrderButtonClickAdapter(this, 1));
        addView(buyButton);
    }

    /**
     * True from a press on the price label until an event other than a move arrives.
     */
    private boolean isMoving;

    /**
     * Measures each child at exactly its minimum size, whatever the incoming specs, then sizes the
     * group to fit. Width adds the three widths plus 2dp, leaving a 1dp gap on each side of the
     * price label. Height stacks sell and buy plus 5dp, and the centered price label overlaps that
     * span. At density 2 this gives 120 + 130 + 120 + 4 = 374 wide and 50 + 50 + 10 = 110 high.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        float density = getResources().getDisplayMetrics().density;

        measureChild(
                sellButton,
                MeasureSpec.makeMeasureSpec(sellButton.getMinWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(sellButton.getMinHeight(), MeasureSpec.EXACTLY)
        );
        measureChild(
                priceButton,
                MeasureSpec.makeMeasureSpec(priceButton.getMinWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(priceButton.getMinHeight(), MeasureSpec.EXACTLY)
        );
        measureChild(
                buyButton,
                MeasureSpec.makeMeasureSpec(buyButton.getMinWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(buyButton.getMinHeight(), MeasureSpec.EXACTLY)
        );

        int totalWidth =
                sellButton.getMeasuredWidth() +
                        priceButton.getMeasuredWidth() +
                        buyButton.getMeasuredWidth() +
                        (int) (2 * density);
        int totalHeight =
                sellButton.getMeasuredHeight() +
                        buyButton.getMeasuredHeight() +
                        (int) (5 * density);

        setMeasuredDimension(
                totalWidth,
                totalHeight
        );
    }

    /**
     * Pins sell to the bottom left and buy to the top right, and centers the price label. In the
     * 374 by 110 example the price label spans 122 to 252 across and 30 to 80 down, and buy starts
     * at 254.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;

        sellButton.layout(0, height - sellButton.getMeasuredHeight(), sellButton.getMeasuredWidth(), height);

        int priceWidth = priceButton.getMeasuredWidth();
        int priceHeight = priceButton.getMeasuredHeight();
        priceButton.layout((width - priceWidth) / 2, (height - priceHeight) / 2, (width - priceWidth) / 2 + priceWidth, (height - priceHeight) / 2 + priceHeight);

        buyButton.layout(width - buyButton.getMeasuredWidth(), 0, width, buyButton.getMeasuredHeight());

        // Moves any child that would cross the chart's top or bottom edge, taken 1dp inside, back
        // within it, converting between parent and group coordinates with getTop(). Only vertical
        // positions change, so children can shift relative to one another.
        if (mainChartView != null) {
            float density = getResources().getDisplayMetrics().density;

            for (TextView textView : new TextView[]{ sellButton, priceButton, buyButton }) {
                Integer nextY = null;

                if (getTop() + textView.getTop() < mainChartView.getMargin().top + 1.0 * density) {
                    nextY = (int) (mainChartView.getMargin().top - getTop() + 1.0 * density);
                } else if (getTop() + textView.getBottom() > mainChartView.getMargin().top + mainChartView.chartH - 1.0 * density) {
                    // Puts the child's bottom on the chart's lower bound minus 1dp, in group
                    // coordinates.
                    nextY = (int) (mainChartView.getMargin().top + mainChartView.chartH - 1.0 * density - (getTop() + textView.getMeasuredHeight()));
                }

                if (nextY != null) {
                    textView.layout(textView.getLeft(), nextY, textView.getRight(), nextY + textView.getMeasuredHeight());
                }
            }
        }
    }

    /**
     * Rounded rectangle with 4dp corners, filled with the given color.
     */
    private Drawable getBackgroundDrawable(int color) {
        float density = getContext().getResources().getDisplayMetrics().density;

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(4 * density);
        gradientDrawable.setColor(color);

        return gradientDrawable;
    }

    /**
     * A null rate only clears the field and keeps the current labels. The price must already be
     * set, which setPriceAndRate ensures. Sell shows 指値 when start ≤ price and buy shows it when
     * end ≥ price, otherwise 逆指. For example, with start 150.10, end 150.12 and price 150.20, sell
     * reads 指値 and buy reads 逆指.
     */
    private void setRate(Rate rate) {
        this.rate = rate;
        if (this.rate == null) {
            return;
        }
        priceButton.setText(FixedDecimal.fromDouble(price, ((RangeSnapshot) rate).session.decimalDigits).formatGrouped());

        sellButton.setText("売・" + (((RangeSnapshot) rate).start.toDouble() <= price ? "指値" : "逆指"));
        buyButton.setText("買・" +
                ((((RangeSnapshot) rate).end.toDouble() >= price) ? "指値" : "逆指"));
    }

    /**
     * Hides the group for a NaN price or for one outside the chart's displayMin to displayMax; a
     * valid price only makes it visible when a chart is attached.
     */
    private void setPrice(double price) {
        this.price = price;

        if (! Double.isNaN(this.price)) {
            if (mainChartView != null) {
                if (this.price < mainChartView.displayMin || this.price > mainChartView.displayMax) {
                    setVisibility(View.GONE);
                } else {
                    setVisibility(View.VISIBLE);
                }
            }
        } else {
            setVisibility(View.GONE);
        }

        if (mainChartView != null) {
            // Keeps the current horizontal position once placed; a left of 0 or less counts as not
            // yet placed, and the group is then centered in the chart width minus the left margin.
            int x = getLeft() > 0 ? getLeft() : (int) ((mainChartView.chartW - mainChartView.getMargin().left - getMeasuredWidth()) / 2);
            // Rounds up so the group's vertical center sits at the price's screen height below the
            // top margin.
            int y = (int) Math.ceil(
                    ChartRender.valueToClient(mainChartView.chartH, mainChartView.displayMin, mainChartView.displayMax, this.price) + mainChartView.getMargin().top - getMeasuredHeight() / 2);

            layout(x, y, x + getMeasuredWidth(), y + getMeasuredHeight());
        }
    }

    /**
     * The price must be stored before setRate runs, because the labels and the formatted text are
     * computed from it.
     */
    public void setPriceAndRate(double price, Rate rate) {
        setPrice(price);
        setRate(rate);
    }

    public void setMainChartView(MainChartView mainChartView) {
        this.mainChartView = mainChartView;
    }

    public MainChartView getMainChartView() {
        return mainChartView;
    }

    /**
     * Replaces the initial blue and red backgrounds; the price label takes the cross line colors,
     * matching the line that drags move.
     */
    public void setDesign(ChartCommonSettings settings) {
        sellButton.setBackground(getBackgroundDrawable(settings.cl_chart_order_sell_fill));
        sellButton.setTextColor(settings.cl_chart_order_sell_text);

        priceButton.setBackground(getBackgroundDrawable(settings.cl_cross_line));
        priceButton.setTextColor(settings.cl_cross_line_text);

        buyButton.setBackground(getBackgroundDrawable(settings.cl_chart_order_buy_fill));
        buyButton.setTextColor(settings.cl_chart_order_buy_text);
    }

    public void setChartOrderButtonListener(ChartOrderButtonListener listener) {
        this.listener = listener;
    }

    /**
     * The execution type comes from the sell label through OnCheckedBridge.isSasi, so it follows
     * what setRate last wrote. The price is rounded with the rate's session digits, so a rate must
     * have been set first.
     */
    public static void onSellClick(ChartOrderButton button, View view) {
        if (null != button.listener) {
            button.listener.onClickOrderButton(
                    Side.SELL,
                    OnCheckedBridge.isSasi(button.sellButton.getText()) ? ExecutionType.SASI : ExecutionType.CSASI,
                    FixedDecimal.fromDouble(button.price, ((RangeSnapshot) button.rate).session.decimalDigits));
        }

    }

    /**
     * Mirror of onSellClick for the buy side, reading the buy label instead.
     */
    public static void onBuyClick(ChartOrderButton button, View view) {
        if (null != button.listener) {
            button.listener.onClickOrderButton(
                    Side.BUY,
                    OnCheckedBridge.isSasi(button.buyButton.getText()) ? ExecutionType.SASI : ExecutionType.CSASI,
                    FixedDecimal.fromDouble(button.price, ((RangeSnapshot) button.rate).session.decimalDigits));
        }

    }
}
