/*
 * Shows one symbol's bid, ask, spread and difference in a row and flashes the price that changed.
 * setCP binds a symbol and loads its current rate from the activity's connection state. setRate
 * then redraws every field and compares the new bid and ask with the previous rate it kept,
 * starting colour fades or setting arrow trends according to the design's animation type. Four
 * animators handle the bid and ask background and text fades, and the static on...Animated methods
 * apply an animator's current value to the matching view. onTouchEvent records whether a touch
 * fell on the ask half of the row, and isTouchOnAskLayout reports that result afterwards.
 */
package jp.ralvovik.v2.ui.rate.layout;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import font.FontLoader;
import app.trading.AppConfig;
import app.trading.FixedDecimal;
import app.trading.Rate;
import app.trading.RangeSnapshot;
import app.trading.SymbolInfo;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.ui.design_setting.RDesign;
import jp.ralvovik.ui.AnimateArrowView;
import jp.ralvovik.ui.PriceDirection;

public class RateListItemLayout extends LinearLayout implements RateListItem {

    /**
     * Length of each fade, shared by all four animators.
     */
    private static final int FADEOUT_DURATION = 500; // アニメーション時間[ms]

    private final ValueAnimator bidBackgroundAnimator;
    private final ValueAnimator askBackgroundAnimator;

    private final ValueAnimator bidTextAnimator;
    private final ValueAnimator askTextAnimator;

    /**
     * Cast from the constructor's context; it supplies design settings, theme bitmaps and the rate
     * lookup, so this row can only be built with a MainActivity context.
     */
    private MainActivity mainActivity;

    // 表示項目
    private SymbolInfo cp;
    /**
     * Last rate drawn; setRate compares incoming prices with it, so it is replaced only at the end
     * of setRate.
     */
    private Rate rate;

    // Layout領域
    private LinearLayout bidLayout;
    private LinearLayout askLayout;
    private AnimateArrowView bidArrow;
    private AnimateArrowView askArrow;

    // 表示項目領域
    private AppCompatTextView mRateCurrencyText;  // 通貨ペア
    private TextView mRateBIDText;      // Bid
    private TextView mRateASKText;      // Ask
    private TextView mRateSPText;       // Spread
    private TextView mRateDiffText;     // 前日比
    private ImageView mRateDiffImg;     // プラスマイナスアイコン

    // 判定用
    private boolean isTouchOnAsk; // Ask側がタッチされたか

    public RateListItemLayout(Context context) {
        super(context);

        // MainActivityの取得
        this.mainActivity = (MainActivity) context;
        // 通貨ペアの初期化
        this.cp = null;
        // レート情報の初期化
        this.rate = null;
        // ValueAnimator
        this.bidBackgroundAnimator = new ValueAnimator();
        this.askBackgroundAnimator = new ValueAnimator();
        this.bidTextAnimator = new ValueAnimator();
        this.askTextAnimator = new ValueAnimator();

        // 通貨ペアリスト画面レイアウトのセットアップ
        LayoutInflater.from(context).inflate(R.layout.rate_list_item, this, true);
        // Bid
        this.bidLayout = findViewById(R.id.layout_bid);
        // Ask
        this.askLayout = findViewById(R.id.layout_ask);
        // 表示項目
        this.mRateCurrencyText = findViewById(R.id.text_rate_currency);
        this.mRateBIDText = findViewById(R.id.text_rate_bid);
        this.mRateASKText = findViewById(R.id.text_rate_ask);
        this.mRateSPText = findViewById(R.id.text_rate_sp);
        this.mRateDiffText = findViewById(R.id.text_rate_diff);
        this.mRateDiffImg = findViewById(R.id.icon_rate_diff);
        // アイコン
        this.bidArrow = findViewById(R.id.img_rate_icon_bid);
        this.askArrow = findViewById(R.id.img_rate_icon_ask);

        // ValueAnimatorの設定
        this.bidBackgroundAnimator.setDuration(FADEOUT_DURATION);
        // Each animator gets a listener built with this row and its own index from 0 to 3; the
        // animators are only started from setRate.
        this.bidBackgroundAnimator.addUpdateListener(new RateListItemAnimatorListener(this, 0));
        this.askBackgroundAnimator.setDuration(FADEOUT_DURATION);
        this.askBackgroundAnimator.addUpdateListener(new RateListItemAnimatorListener(this, 1));
        this.bidTextAnimator.setDuration(FADEOUT_DURATION);
        this.bidTextAnimator.addUpdateListener(new RateListItemAnimatorListener(this, 2));
        this.askTextAnimator.setDuration(FADEOUT_DURATION);
        this.askTextAnimator.addUpdateListener(new RateListItemAnimatorListener(this, 3));

        // Designのセットアップ
        RDesign rDesign = this.mainActivity.getFXManager().getAppSettings().design;
        // The arrows are visible only in ICON mode. BACKGROUND hides them, and any other type leaves
        // them as the layout inflated them.
        switch (rDesign.getRateAnimationType()) {
            case ICON:
                this.bidArrow.setVisibility(VISIBLE);
                this.askArrow.setVisibility(VISIBLE);
                break;
            case BACKGROUND:
                this.bidArrow.setVisibility(GONE);
                this.askArrow.setVisibility(GONE);
                break;
        }

        // Font and size overrides depend on application config flags read at construction, so a
        // row keeps the look it was built with.
        if (AppConfig.getBoolean("newLionDesign", false)) {
            // フォントの変更
            Typeface fontBarloW6 = FontLoader.getFont(getContext(), R.font.barlowcondensed_bold);
            this.mRateCurrencyText.setTypeface(fontBarloW6);
            Typeface fontRobotoBlack = FontLoader.getFont(getContext(), R.font.roboto_black);
            this.mRateBIDText.setTypeface(fontRobotoBlack);
            this.mRateASKText.setTypeface(fontRobotoBlack);
        }
        if (AppConfig.getBoolean("newLionDesign", false) || AppConfig.getBoolean("newMatrixDesign", false)) {
            // Lion / Matrix
            // テキストサイズ変更
            this.mRateCurrencyText.setTextSize(15);
            ((LinearLayout) findViewById(R.id.layout)).setPadding(5, 2, 5, -4);
            // dp2px truncates, so at density 2.75 the 1 dp top padding becomes 2 px and the 4 dp
            // bottom padding becomes 11 px.
            this.mRateCurrencyText.setPadding(0, dp2px(1), 0, dp2px(4));

            this.mRateBIDText.setTextSize(14);
            this.mRateASKText.setTextSize(14);
        }
    }

    /**
     * LionMatrix用 dp変換
     * @param dp 変換するdp値
     * @return 変換したpx値
     */
    private int dp2px(float dp) {
        // (int)を形式を使用することで、小数点以下を切り捨て
        return (int) (dp * mainActivity.getResources().getDisplayMetrics().density);
    }

    @Override
    public void setCP(SymbolInfo symbol) {
        // 通貨ペアの更新
        this.cp = symbol;
        // symbol must be non-null, since its text is read here.
        this.mRateCurrencyText.setText(symbol.symbolText);

        // 通貨ペアに紐づくレート情報更新
        this.rate = this.mainActivity.raptor.connectionState.findRate(symbol);
        // this.rate already holds the fetched rate when setRate runs, so old and new prices
        // compare equal and a newly bound or rebound row shows its prices with no flash and no
        // arrow change.
        this.setRate(this.rate);
    }

    @Override
    public void setRate(final Rate rate) {
        // Nothing is drawn until a symbol is bound, and a rate whose session is not the bound
        // symbol is dropped, so updates for a recycled row's previous symbol cannot overwrite it;
        // a null rate passes and clears the prices.
        if (this.cp == null ||
            (rate != null && ((RangeSnapshot) rate).session.equals(this.cp) == false)) {
            return;
        }

        final RDesign dsg = this.mainActivity.getFXManager().getAppSettings().design;
        FixedDecimal bid = null, oldBid = null;
        FixedDecimal ask = null, oldAsk = null;
        // Values are read through RangeSnapshot, with start used as bid and end as ask; if the new
        // or the previous rate is null, that pair stays null and the comparison below is skipped.
        if (rate != null) {
            bid = ((RangeSnapshot) rate).start;
            ask = ((RangeSnapshot) rate).end;
        }
        if (this.rate != null) {
            oldBid = ((RangeSnapshot) this.rate).start;
            oldAsk = ((RangeSnapshot) this.rate).end;
        }

        /* BID value */
        final String bidText = ((bid != null) ? bid.toString() : "");
        this.mRateBIDText.setText(bidText);
        final PriceDirection down = PriceDirection.DOWN;
        final PriceDirection up = PriceDirection.UP;
        if (bid != null && oldBid != null) {
            // The sign of compareValue gives the direction: negative means the bid fell and
            // positive means it rose; zero means no change and no effect.
            long bidCmp = bid.compareValue(oldBid);
            if(bidCmp != 0) {
                switch (dsg.getRateAnimationType()) {
                    case BACKGROUND:
                        // A running fade is cancelled first so a new tick restarts from the full
                        // flash colour instead of continuing the old fade.
                        if (this.bidBackgroundAnimator.isRunning()) {
                            this.bidBackgroundAnimator.cancel();
                        }
                        final int bidBgColor = ((bidCmp < 0) ? dsg.getRatePriceDownBackgroundColor() : dsg.getRatePriceUpBackgroundColor());
                        // Over FADEOUT_DURATION the background fades from the up or down colour to
                        // transparent and the text from its colour to white; ArgbEvaluator blends
                        // channel by channel instead of as plain integers.
                        this.bidBackgroundAnimator.setIntValues(bidBgColor, Color.TRANSPARENT);
                        this.bidBackgroundAnimator.setEvaluator(new ArgbEvaluator());
                        this.bidBackgroundAnimator.start();
                        if (this.bidTextAnimator.isRunning()) {
                            this.bidTextAnimator.cancel();
                        }
                        final int bidTextColor = ((bidCmp < 0) ? dsg.getRatePriceDownTextColor() : dsg.getRatePriceUpTextColor());
                        this.bidTextAnimator.setIntValues(bidTextColor, Color.WHITE);
                        this.bidTextAnimator.setEvaluator(new ArgbEvaluator());
                        this.bidTextAnimator.start();
                        break;
                    case ICON:
                        // In icon mode only the arrow trend changes; equal prices leave the
                        // previous trend in place.
                        this.bidArrow.setTrend((bidCmp < 0) ? down : up);
                        break;
                    // Any other animation type updates the text with no effect.
                    default:
                        break;
                }
            }
        }
        /* ASK value */
        final String askText = ((ask != null) ? ask.toString() : "");
        this.mRateASKText.setText(askText);
        if (ask != null && oldAsk != null) {
            long askCmp = ask.compareValue(oldAsk);
            if(askCmp != 0) {
                switch (dsg.getRateAnimationType()) {
                    case BACKGROUND:
                        if (this.askBackgroundAnimator.isRunning()) {
                            this.askBackgroundAnimator.cancel();
                        }
                        final int askBgColor = ((askCmp < 0) ? dsg.getRatePriceDownBackgroundColor() : dsg.getRatePriceUpBackgroundColor());
                        this.askBackgroundAnimator.setIntValues(askBgColor, Color.TRANSPARENT);
                        this.askBackgroundAnimator.setEvaluator(new ArgbEvaluator());
                        this.askBackgroundAnimator.start();
                        if (this.askTextAnimator.isRunning()) {
                            this.askTextAnimator.cancel();
                        }
                        final int askTextColor = ((askCmp < 0) ? dsg.getRatePriceDownTextColor() : dsg.getRatePriceUpTextColor());
                        this.askTextAnimator.setIntValues(askTextColor, Color.WHITE);
                        this.askTextAnimator.setEvaluator(new ArgbEvaluator());
                        this.askTextAnimator.start();
                        break;
                    case ICON:
                        // askCmp is non-zero here, so this matches the bid branch: a rise gives up
                        // and a fall gives down.
                        this.askArrow.setTrend((askCmp >= 0) ? up : down);
                        break;
                    default:
                        break;
                }
            }
        }
        /* Diff value */
        final FixedDecimal diff = ((rate != null) ? ((RangeSnapshot) rate).high : null);
        if (diff != null) {
            this.mRateDiffText.setText(diff.toString().replace("-", ""));
            this.mRateDiffImg.setVisibility(VISIBLE);
            String key = (diff.signum() < 0) ? "diff_minus" : "diff_plus";
            this.mRateDiffImg.setImageBitmap(this.mainActivity.getThemeManager().getBitmapFromKey(key));
        } else {
            this.mRateDiffText.setText("");
            // INVISIBLE rather than GONE keeps the icon's space, so the row does not shift when
            // the difference is missing.
            this.mRateDiffImg.setVisibility(INVISIBLE);
            this.mRateDiffImg.setImageBitmap(null);
        }
        /* Spread value */
        this.mRateSPText.setText((rate != null && ((RangeSnapshot) rate).span != null) ? ((RangeSnapshot) rate).spanText : "-");

        // レート情報更新
        this.rate = rate;
    }

    /**
     * アニメーション描画更新
     */
    public static void onBidBackgroundAnimated(RateListItemLayout layout, ValueAnimator animation) {
        // Forwards to the private applier; the animator's value must be an Integer colour, as
        // setIntValues in setRate provides.
        layout.applyBidBackground(animation);
    }
    public static void onAskBackgroundAnimated(RateListItemLayout layout, ValueAnimator animation) {
        layout.applyAskBackground(animation);
    }
    public static void onBidTextAnimated(RateListItemLayout layout, ValueAnimator animation) {
        layout.applyBidText(animation);
    }
    public static void onAskTextAnimated(RateListItemLayout layout, ValueAnimator animation) {
        layout.applyAskText(animation);
    }
    private void applyBidBackground(ValueAnimator animation) {
        // Each applier casts the current animated value back to an int colour and writes it
        // straight to its view on every frame.
        final int color = ((Integer) (animation.getAnimatedValue())).intValue();
        this.bidLayout.setBackgroundColor(color);
    }
    private void applyAskBackground(ValueAnimator animation) {
        final int color = ((Integer) (animation.getAnimatedValue())).intValue();
        this.askLayout.setBackgroundColor(color);
    }
    private void applyBidText(ValueAnimator animation) {
        final int color = ((Integer) (animation.getAnimatedValue())).intValue();
        this.mRateBIDText.setTextColor(color);
    }
    private void applyAskText(ValueAnimator animation) {
        final int color = ((Integer) (animation.getAnimatedValue())).intValue();
        this.mRateASKText.setTextColor(color);
    }

    @Override
    public SymbolInfo getCP() {
        return this.cp;
    }

    @Override
    public boolean isTouchOnAskLayout() {
        // Result of the latest touch event; false before any touch.
        return this.isTouchOnAsk;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset on every event so a touch on the left half clears an earlier ask result.
        this.isTouchOnAsk = false;
        final View spreadView = findViewById(R.id.text_rate_sp);
        if (spreadView != null) {
            int[] pos = new int[2];
            spreadView.getLocationInWindow(pos);
            int[] rowPos = new int[2];
            getLocationInWindow(rowPos);
            // Both positions are window coordinates, so their difference gives the spread view's
            // left edge in this row's coordinates, the same frame as event.getX().
            int pX = pos[0] - rowPos[0];
            int eventX = (int) event.getX();
            // Touches at or right of the spread's midpoint count as ask: with the spread at 200 px
            // in the row and 60 px wide, x of 230 or more is ask and 229 is bid.
            if (eventX >= pX + (spreadView.getWidth() / 2)) {
                this.isTouchOnAsk = true;
            }
        }
        // Returning true consumes the event; under Android's dispatch this method only runs when a
        // touch listener set on the row has not consumed the event first.
        return true;
    }
}
