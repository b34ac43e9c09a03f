/*
 * Shows a currency-pair selection button above bid, ask, high, low and difference prices, plus a
 * lower section whose content depends on one of four display modes. The constructor reads two
 * styled attributes (landscape support and a mode index), then init inflates the layout, sizes the
 * theme icons from the text font metrics and applies the mode. setRate is called with each new
 * quote: it fills the price fields and compares the quote with the previous one to flash up or
 * down arrows that then fade out. setViewMode must run before setCloseOrderPosition,
 * setAllSettlementPosition or setTotalProfitLossText, because it decides which TextViews the side
 * and profit/loss fields point to.
 */
package jp.ralvovik.v2.ui.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import res.Styleable;

import app.trading.Amount;
import app.trading.DateTime;
import app.trading.FixedDecimal;
import app.trading.Rate;
import app.trading.RangeSnapshot;
import app.trading.Side;
import app.trading.SymbolInfo;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.theme.ThemeManager;

//-----------------------------------------------------------------------------------
// 通貨ペア選択ボタンと、ビッド／アスク等のレート情報表示を行う RelativeLayout
//-----------------------------------------------------------------------------------
public class RateView extends RelativeLayout {

    /**
     * Length in milliseconds of the alpha fade that hides a bid or ask arrow after a price change.
     */
    private static final int FADEOUT_DURATION = 1000;

    private MainActivity mainActivity;
    
    /**
     * Read from attribute index 0 and only consulted in init, so a rotation after construction
     * does not swap layouts by itself.
     */
    private boolean isSupportLandscape = false;
    /**
     * Integer form of ViewMode: 0 open, 1 close, 2 all settlement, 3 quick; setViewMode keeps it
     * in step with the shown sections.
     */
    private int viewMode = 0;
    
    private View layout;
    private Button buttonCurrencyPair;
    private TextView textBid;
    private TextView textAsk;
    private TextView textHigh;
    private TextView textLow;
    private TextView textDiff;
    private TextView textDiffLabel;
    private TextView textBidAllowLabel;
    private TextView textAskAllowLabel;
    /**
     * This and textTotalProfitLoss are rebound by setViewMode between the close-order copies and
     * the all-settlement copies of the views.
     */
    private TextView textPositionSide;
    private TextView textExecPrice;
    private TextView textExecDateTime;
    private TextView textExitPossibleQty;
    private TextView textTotalProfitLoss;
    private TextView textAverageExecPrice;
    private TextView textLotAmount;
    private TextView textPositionCount;

    private Drawable drawableRateUp;
    private Drawable drawableRateDown;
    private Drawable drawableDiffPlus;
    private Drawable drawableDiffMinus;

    // View 表示モード列挙型
    public enum ViewMode {
        OPEN_ORDER,		// 通常新規注文モード
        CLOSE_ORDER,	// 返済注文モード
        ALL_SETTLEMENT,	// 全決済注文モード
        QUICK_ORDER		// 注文連打モード
    };

    // 通貨ペアボタンの状態列挙型
    public enum CPState {
        ENABLED,	// 選択可能
        DISABLED,	// グレーアウト
        READ_ONLY	// 選択不可
    };

    /**
     * Supplies decimalDigits for the zero placeholder in setPrice; it starts as the first entry of
     * the symbol table and is replaced on every setRate.
     */
    private SymbolInfo cp;
    /**
     * Previous quote passed to setRate, used to pick the arrow direction; null until the first
     * non-null quote arrives.
     */
    private Rate lastRate;

    public RateView(final Context context) {
        this(context, null);
    }

    public RateView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RateView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // get the custom attributes (0: isSupportLandscape, 1: mode)
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleable.RateView, defStyle, 0);
        isSupportLandscape = a.getBoolean(0, false);
        viewMode = a.getInteger(1, 0);
        a.recycle();
        
        init(context);
    }

    public Button getButtonCurrencyPair() {
        return buttonCurrencyPair;
    }

    // 画面の初期化
    private void init(Context context) {
        // The view must be created from a MainActivity context; any other Context makes this cast
        // throw ClassCastException.
        mainActivity = (MainActivity)context;

        int layoutId = R.layout.rate_view;
        // The landscape layout is used only when the attribute allows it and the device is in
        // landscape at inflation time; otherwise rate_view is used.
        if (isSupportLandscape) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutId = R.layout.rate_view_landscape;
            }
        }
        ThemeManager themeManager = mainActivity.getThemeManager();

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns this view itself, so layout is this RateView and
        // the background colour covers the whole view.
        layout = inflater.inflate(layoutId, this, true);
        layout.setBackgroundColor(themeManager.getColorFromKey("ORDER_HEADER_BACKGROUND_COLOR"));

        buttonCurrencyPair = (Button)layout.findViewById(R.id.button_currency_pair);
        // Must follow the button lookup because setCPState dereferences buttonCurrencyPair, and it
        // needs mainActivity already set for the ENABLED case.
        setCPState(RateView.CPState.ENABLED);

        // Gives setPrice a decimal scale before any quote arrives; the button text stays unset
        // until setCP is called.
        cp = mainActivity.raptor.symbolTable.symbolsArray[0];
        textBid = (TextView)layout.findViewById(R.id.text_bid);
        textAsk = (TextView)layout.findViewById(R.id.text_ask);
        textHigh = (TextView)layout.findViewById(R.id.text_high);
        textLow = (TextView)layout.findViewById(R.id.text_low);
        textDiff = (TextView)layout.findViewById(R.id.text_diff);

        TextView labelHigh = (TextView)layout.findViewById(R.id.text_high_label);
        TextView labelLow = (TextView)layout.findViewById(R.id.text_low_label);

        // テキストのサイズ（大体の高さ）を取得する
        Paint paint = textBid.getPaint();
        Rect rect = new Rect();
        paint.getTextBounds("0", 0, 1, rect);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // top is negative (above the baseline) and bottom positive, so the magnitude of their sum
        // approximates the glyph height; for example top -30 and bottom 8 give 22 pixels.
        int textHeight = (int)Math.abs(fm.top + fm.bottom);

        // レートアイコン設定
        rect = new Rect(0, 0, textHeight, textHeight);
        textBidAllowLabel = (TextView)layout.findViewById(R.id.text_bid_allow_label);
        textAskAllowLabel = (TextView)layout.findViewById(R.id.text_ask_allow_label);
        drawableRateUp = themeManager.getImageFromKey("rate_up");
        drawableRateUp.setBounds(rect);
        drawableRateDown = themeManager.getImageFromKey("rate_down");
        drawableRateDown.setBounds(rect);

        // High/Low/差 アイコン設定
        paint = textHigh.getPaint();
        paint.getTextBounds("0", 0, 1, rect);
        fm = paint.getFontMetrics();
        textHeight = (int)Math.abs(fm.top + fm.bottom);
        // The top edge starts 2 pixels down, so the high, low and difference icons are textHeight
        // - 2 tall and sit slightly below the top of the text.
        rect = new Rect(0, 2, textHeight, textHeight);

        Drawable drawable = themeManager.getImageFromKey("high");
        drawable.setBounds(rect);
        // The icon is placed on the right-hand side of the label.
        labelHigh.setCompoundDrawables(null, null, drawable, null);

        drawable = themeManager.getImageFromKey("low");
        drawable.setBounds(rect);
        labelLow.setCompoundDrawables(null, null, drawable, null);

        textDiffLabel = (TextView)layout.findViewById(R.id.text_diff_label);
        drawableDiffPlus = themeManager.getImageFromKey("diff_plus");
        drawableDiffPlus.setBounds(rect);
        drawableDiffMinus = themeManager.getImageFromKey("diff_minus");
        drawableDiffMinus.setBounds(rect);

        View divider = layout.findViewById(R.id.divider);
        divider.setBackgroundColor(themeManager.getColorFromKey("TABLEVIEW_SEPARATOR_COLOR"));

        textPositionSide = (TextView)layout.findViewById(R.id.position_side);
        textExecPrice = (TextView)layout.findViewById(R.id.exec_price);
        textExecDateTime = (TextView)layout.findViewById(R.id.exec_date_time);
        textExitPossibleQty = (TextView)layout.findViewById(R.id.exit_possible_qty);
        textTotalProfitLoss = (TextView)layout.findViewById(R.id.total_profit_loss);
        textAverageExecPrice = (TextView)layout.findViewById(R.id.average_exec_price);
        textLotAmount = (TextView)layout.findViewById(R.id.lot_amount);
        textPositionCount = (TextView)layout.findViewById(R.id.position_count);

        // Any attribute value outside 0 to 3 matches no case and keeps OPEN_ORDER.
        ViewMode mode = ViewMode.OPEN_ORDER;
        switch (viewMode) {
        case 0:
            mode = ViewMode.OPEN_ORDER;
            break;
        case 1:
            mode = ViewMode.CLOSE_ORDER;
            break;
        case 2:
            mode = ViewMode.ALL_SETTLEMENT;
            break;
        case 3:
            mode = ViewMode.QUICK_ORDER;
            break;
        }
        
        setViewMode(mode);
    }

    // 通貨ペアの設定
    public void setCP(SymbolInfo cp) {
        // cp must not be null here; the button label follows the stored symbol.
        this.cp = cp;
        buttonCurrencyPair.setText(cp.symbolText);
    }

    // レート変動値の設定
    public void setRate(Rate rate) {
        // A null quote leaves every field and lastRate unchanged.
        if (null == rate) {
            return;
        }
        // The Rate must be a RangeSnapshot or this cast throws; its session gives the symbol shown
        // on the button.
        RangeSnapshot snapshot = (RangeSnapshot)rate;
        setCP(snapshot.session);

        // Each price passes through setPrice, which hides the view when its value is null.
        setPrice(textBid, snapshot.start);
        setPrice(textAsk, snapshot.end);
        setPrice(textHigh, snapshot.low);
        setPrice(textLow, snapshot.highTime);
        setPrice(textDiff, snapshot.high);

        // Arrows are shown only when the previous quote has the same symbolCode, so the first
        // quote and the first quote after a pair switch show none.
        if (lastRate != null && ((RangeSnapshot) lastRate).session.symbolCode == snapshot.session.symbolCode) {
            // Raw unscaled longs are compared, e.g. 150123 against 150120 shows the up arrow;
            // equal values start no animation, so the label keeps whatever state the last fade
            // left.
            if (snapshot.start.unscaled > ((RangeSnapshot)lastRate).start.unscaled) {
                fadeOut(textBidAllowLabel, drawableRateUp, FADEOUT_DURATION);
                textBidAllowLabel.setCompoundDrawables(drawableRateUp, null, null, null);
            } else if (snapshot.start.unscaled < ((RangeSnapshot)lastRate).start.unscaled) {
                fadeOut(textBidAllowLabel, drawableRateDown, FADEOUT_DURATION);
            }
            if (snapshot.end.unscaled > ((RangeSnapshot)lastRate).end.unscaled) {
                fadeOut(textAskAllowLabel, drawableRateUp, FADEOUT_DURATION);
            } else if (snapshot.end.unscaled < ((RangeSnapshot)lastRate).end.unscaled) {
                fadeOut(textAskAllowLabel, drawableRateDown, FADEOUT_DURATION);
            }
        }
        // A zero difference counts as plus because signum 0 passes the >= 0 test; a null
        // difference clears the icon.
        if (snapshot.high != null) {
            textDiffLabel.setCompoundDrawables(null, null, snapshot.high.signum() >= 0 ? drawableDiffPlus : drawableDiffMinus , null);
        } else {
            textDiffLabel.setCompoundDrawables(null, null, null, null);
        }
        // Stored only after the comparisons, so the next call compares against this quote.
        lastRate = rate;
    }

    // FadeOut
    private void fadeOut(final TextView textView, Drawable drawable, int duration) {
        final Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(duration);
        // FillAfter holds alpha at 0 after the animation ends instead of letting the label snap
        // back to opaque.
        fadeOut.setFillAfter(true);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (textView != null) {
                    // INVISIBLE keeps the label's space, so the prices beside it do not shift.
                    textView.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationStart(Animation animation) {}
        });
        // Setting the drawable and VISIBLE before starting lets a new change restart the flash
        // even while an earlier fade is running or after it has hidden the label.
        textView.setCompoundDrawables(drawable, null, null, null);
        textView.setVisibility(View.VISIBLE);
        textView.startAnimation(fadeOut);
    }
    
    // 価格表示
    private void setPrice(TextView view, FixedDecimal price) {
        if (price != null) {
            // Minus signs are removed, so a negative difference shows only its magnitude; the sign
            // is shown by the plus or minus icon set in setRate.
            view.setText(price.toString().replaceAll("-", ""));
        } else {
            // 値がない場合は０埋めして非表示
            view.setText(new FixedDecimal(cp.decimalDigits, 0L).toString());
        }
        // INVISIBLE rather than GONE, so a missing price does not collapse the layout.
        view.setVisibility(price != null ? View.VISIBLE : View.INVISIBLE);
    }
    
    // 通貨ペア選択ボタンをReadOnly／Enabled／Disabled の状態に応じて変える
    public void setCPState(CPState state) {
        switch (state) {
        // READ_ONLY drops the themed button look for a transparent background, leaving the pair as
        // plain white text that cannot be tapped.
        case READ_ONLY:
            buttonCurrencyPair.setEnabled(false);
            buttonCurrencyPair.setBackgroundColor(Color.TRANSPARENT);
            buttonCurrencyPair.setTextColor(Color.WHITE);
            break;
            
        case ENABLED:
        case DISABLED:
            buttonCurrencyPair.setEnabled(state == CPState.ENABLED);
            // Theme formatting is reapplied on each call, restoring the look that READ_ONLY
            // removed; the disabled state then shows dark grey text.
            mainActivity.getThemeManager().formatCurrencyPairSelectButton(buttonCurrencyPair);
            buttonCurrencyPair.setTextColor(state == CPState.ENABLED ? Color.WHITE : Color.DKGRAY);
            break;
        }
    }
    
    // 返済注文モードの内容表示
    public void setCloseOrderPosition(Side side, FixedDecimal execPrice, DateTime dateTime, Amount exitPossibleQty) {

        // 売建・買建（0: 買、1: 売）
        switch (side.ordinal()) {
        // Relies on the declaration order of Side; any ordinal other than 0 or 1 blanks the label.
        case 0:
            mainActivity.getThemeManager().setupBuyLabel(textPositionSide);
            textPositionSide.setText(side.label);
            break;
        case 1:
            mainActivity.getThemeManager().setupSellLabel(textPositionSide);
            textPositionSide.setText(side.label);
            break;
        default:
            textPositionSide.setText("");
            break;
        }

        // Each null argument blanks its field instead of leaving the previous position's text.
        if (execPrice != null) {
            textExecPrice.setText(execPrice.toString());
        } else {
            textExecPrice.setText("");
        }

        // 約定日時を表示
        if (dateTime != null) {
            DateTime dt = mainActivity.raptor.getServerCalendar();
            String text = "";
            // An execution on the same calendar date as mainActivity.raptor.getServerCalendar()
            // shows hour and minute. Older ones show month and day instead.
            if (dateTime.toLocalDate().equals(dt.toLocalDate())) {
                // Example: an execution today at 9:05 shows （09:05約定）, while one on 7 March of an
                // earlier day shows （03/07約定）.
                text = String.format("（%02d:%02d約定）", dateTime.hour, dateTime.minute);
            } else {
                text = String.format("（%02d/%02d約定）", dateTime.month, dateTime.day);
            }
            textExecDateTime.setText(text);
        } else {
            textExecDateTime.setText("");
        }

        if (exitPossibleQty != null) {
            textExitPossibleQty.setText(exitPossibleQty.formatWithCommas());
        } else {
            textExitPossibleQty.setText("");
        }
    }

    // 全決済モードの内容表示
    public void setTotalProfitLossText(String totalProfitLoss) {
        // Writes to whichever total profit/loss view setViewMode last selected; null blanks it.
        if (totalProfitLoss != null) {
            textTotalProfitLoss.setText(totalProfitLoss);
        } else {
            textTotalProfitLoss.setText("");
        }
    }

    // 全決済注文モードの内容表示
    public void setAllSettlementPosition(Side side, FixedDecimal averageExecPrice, Amount positionCount, Amount lotAmount) {

        // Same side handling as setCloseOrderPosition, but textPositionSide points at the
        // all-settlement copy only after setViewMode(ALL_SETTLEMENT).
        switch (side.ordinal()) {
        case 0:
            mainActivity.getThemeManager().setupBuyLabel(textPositionSide);
            textPositionSide.setText(side.label);
            break;
        case 1:
            mainActivity.getThemeManager().setupSellLabel(textPositionSide);
            textPositionSide.setText(side.label);
            break;
        default:
            textPositionSide.setText("");
            break;
        }
        if (averageExecPrice != null) {
            textAverageExecPrice.setText(averageExecPrice.toString());
        } else {
            textAverageExecPrice.setText("");
        }
        if (positionCount != null) {
            textPositionCount.setText(positionCount.formatWithCommas());
        } else {
            textPositionCount.setText("");
        }
        if (lotAmount != null) {
            textLotAmount.setText(lotAmount.formatWithCommas());
        } else {
            textLotAmount.setText("");
        }
    }

    // View 表示モードの設定
    public void setViewMode(ViewMode mode) {
        // Shows the divider with at most one of the two lower sections, and stores the matching
        // integer in viewMode.
        switch (mode) {
        case CLOSE_ORDER:
            viewMode = 1;
            layout.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.layout_close_order).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.layout_all_settlement).setVisibility(View.GONE);
            textPositionSide = (TextView)layout.findViewById(R.id.position_side);
            textTotalProfitLoss = (TextView)layout.findViewById(R.id.total_profit_loss);
            break;
            
        case ALL_SETTLEMENT:
            viewMode = 2;
            layout.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.layout_close_order).setVisibility(View.GONE);
            layout.findViewById(R.id.layout_all_settlement).setVisibility(View.VISIBLE);
            // The _as views are the all-settlement copies; rebinding here makes
            // setAllSettlementPosition and setTotalProfitLossText write into the visible section.
            textPositionSide = (TextView)layout.findViewById(R.id.position_side_as);
            textTotalProfitLoss = (TextView)layout.findViewById(R.id.total_profit_loss_as);
            break;

        // QUICK_ORDER and the default both hide the divider and both sections, and leave the text
        // fields bound to whichever copies the previous mode chose.
        case QUICK_ORDER:
            viewMode = 3;
            layout.findViewById(R.id.divider).setVisibility(View.GONE);
            layout.findViewById(R.id.layout_close_order).setVisibility(View.GONE);
            layout.findViewById(R.id.layout_all_settlement).setVisibility(View.GONE);
            break;

        default:
            viewMode = 0;
            layout.findViewById(R.id.divider).setVisibility(View.GONE);
            layout.findViewById(R.id.layout_close_order).setVisibility(View.GONE);
            layout.findViewById(R.id.layout_all_settlement).setVisibility(View.GONE);
            break;
        }
    }
}
