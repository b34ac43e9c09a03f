/*
 * Shows one currency pair's rate panel, in small or large form, and keeps its bid and ask prices
 * in step with incoming rates. The constructor inflates the layout for the panel type, wires four
 * colour animators to the bid and ask sub-items, and adjusts sizes for the optional design flags.
 * setCP stores the symbol, sets its label and flags, then looks up the current rate and hands it
 * to setRate. setRate accepts a rate only when its session matches that symbol, compares each side
 * with the stored previous rate to pick an arrow or a colour fade, and then keeps the new rate as
 * the baseline for the next call. onTouchEvent records whether a touch fell on the ask half, for
 * callers of isTouchOnAskLayout.
 */
package jp.ralvovik.v2.ui.rate.layout;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

import font.FontLoader;

import app.trading.AppConfig;
import app.trading.Currency;
import app.trading.FixedDecimal;
import app.trading.Rate;
import app.trading.RangeSnapshot;
import app.trading.SymbolInfo;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.PriceDirection;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.design_setting.RDesign;

/**
 * The constructor casts its context to MainActivity, so a panel can only be built from that
 * activity.
 */
public class RatePanelItemLayout extends LinearLayout implements RateListItem {
    /**
     * Length in milliseconds of each price colour fade, shared by all four animators.
     */
    private static final int FADEOUT_DURATION = 500;
    private ImageView mRateFlag1Img;
    private ImageView mRateFlag2Img;
    private TextView mRateCurrencyText;
    private RatePanelSubItemLayout mRateBID;
    private RatePanelSubItemLayout mRateASK;
    private ImageView mRateDiffImg;
    private TextView mRateDiffText;
    private TextView mRateSPText;
    private MainActivity mainActivity;
    /**
     * Symbol shown by this panel; setRate ignores every call until setCP sets it.
     */
    private SymbolInfo cp = null;
    private PanelType panelType;
    /**
     * Last rate accepted by setRate, kept as the baseline for detecting a change; while it is null
     * the next rate sets prices without any animation.
     */
    private Rate rate = null;
    /**
     * Bid and ask each have their own background and text animators, so both sides can fade at
     * once and a new change cancels only its own side.
     */
    private final ValueAnimator bidBackgroundAnimator = new ValueAnimator();
    private final ValueAnimator askBackgroundAnimator = new ValueAnimator();
    private final ValueAnimator bidTextAnimator = new ValueAnimator();
    private final ValueAnimator askTextAnimator = new ValueAnimator();
    private ThemeManager mTheme;

    /**
     * Written by onTouchEvent and read through isTouchOnAskLayout.
     */
    private boolean isTouchOnAsk;

    public enum PanelType {
        NONE,
        SMALL,
        LARGE
    }

    public RatePanelItemLayout(Context context, PanelType panelType) {
        super(context);
        mainActivity = (MainActivity) context;
        mTheme = mainActivity.getThemeManager();
        this.panelType = panelType;
        // Only SMALL and LARGE pick a layout resource; for NONE the id stays 0.
        int layoutRes = 0;
        switch (panelType) {
            case SMALL:
                layoutRes = R.layout.rate_panel_small_item;
                break;
            case LARGE:
                layoutRes = R.layout.rate_panel_large_item;
                break;
        }
        LayoutInflater.from(context).inflate(layoutRes, this, true);

        // The header may be absent from the inflated layout, so its colour is set only when it is
        // found.
        LinearLayout ratePanelHeaderLayout = (LinearLayout) findViewById(R.id.rate_header_layout);
        if (ratePanelHeaderLayout != null) {
            ratePanelHeaderLayout.setBackgroundColor(mTheme.getColorFromKey("ORDER_HEADER_BACKGROUND_COLOR"));
        }
        mRateCurrencyText = (TextView) findViewById(R.id.text_rate_panel_currency);
        mRateFlag1Img = (ImageView) findViewById(R.id.img_rate_panel_flag_1);
        mRateFlag2Img = (ImageView) findViewById(R.id.img_rate_panel_flag_2);
        mRateBID = (RatePanelSubItemLayout) findViewById(R.id.layout_rate_panel_bid);
        mRateASK = (RatePanelSubItemLayout) findViewById(R.id.layout_rate_panel_ask);
        mRateDiffImg = (ImageView) findViewById(R.id.icon_rate_panel_diff);
        mRateDiffText = (TextView) findViewById(R.id.text_rate_panel_diff);
        mRateSPText = (TextView) findViewById(R.id.text_rate_panel_sp);

        // Only the duration and listener are fixed here; the start and end colours are set on each
        // price change in setRate.
        this.bidBackgroundAnimator.setDuration(RatePanelItemLayout.FADEOUT_DURATION);
        this.bidBackgroundAnimator.addUpdateListener(this::updateBidBackground);
        this.askBackgroundAnimator.setDuration(RatePanelItemLayout.FADEOUT_DURATION);
        this.askBackgroundAnimator.addUpdateListener(this::updateAskBackground);

        this.bidTextAnimator.setDuration(RatePanelItemLayout.FADEOUT_DURATION);
        this.bidTextAnimator.addUpdateListener(this::updateBidText);

        this.askTextAnimator.setDuration(RatePanelItemLayout.FADEOUT_DURATION);
        this.askTextAnimator.addUpdateListener(this::updateAskText);

        // Lion design: 24dp flags with no margins, a bold condensed font for the pair name, and
        // for SMALL panels tighter root margins and a weighted flags row.
        if (AppConfig.getBoolean("newLionDesign", Boolean.FALSE)) {
            LinearLayout.LayoutParams flagParam = new LinearLayout.LayoutParams(dp2px(24), dp2px(24));
            flagParam.setMargins(0,0,0,0);
            mRateFlag1Img.setLayoutParams(flagParam);
            mRateFlag2Img.setLayoutParams(flagParam);

            mRateCurrencyText.setTypeface(FontLoader.getFont(getContext(), R.font.barlowcondensed_bold));
            switch (panelType) {
                case SMALL:
                    LinearLayout rootLayout = (LinearLayout) findViewById(R.id.root_layout);
                    LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rootLayoutParams.setMargins(0, dp2px(10), 0, dp2px(5));
                    rootLayout.setLayoutParams(rootLayoutParams);
                    LinearLayout flagsLayout = (LinearLayout) findViewById(R.id.flags_layout);
                    // Height 0 with weight 1 lets the flags row fill the vertical space left in
                    // its parent.
                    LinearLayout.LayoutParams flagsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                    flagsLayoutParams.weight = 1;
                    flagsLayoutParams.setMargins(0, 0, 0, 0);
                    flagsLayout.setLayoutParams(flagsLayoutParams);
                    break;
            }
        } else if (AppConfig.getBoolean("newMatrixDesign", Boolean.FALSE)) {
            switch (panelType) {
                case SMALL:
                    LinearLayout rootLayout = (LinearLayout) findViewById(R.id.root_layout);
                    LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rootLayoutParams.setMargins(0, dp2px(5), 0, dp2px(5));
                    rootLayout.setLayoutParams(rootLayoutParams);
                    LinearLayout diffLayout = (LinearLayout) findViewById(R.id.diff_layout);
                    diffLayout.setPadding(0,0, 0, 2);
                    break;

            }

        }

        // Sizing shared by either new design, applied after the design-specific changes above.
        if (AppConfig.getBoolean("newLionDesign", Boolean.FALSE) || AppConfig.getBoolean("newMatrixDesign", Boolean.FALSE)) {
            switch (panelType) {
                case SMALL:
                    mRateCurrencyText.setTextSize(14);
                    mRateCurrencyText.setPadding(0,dp2px(3),0,0);
                    mRateSPText.setPadding(0, 0, 0, dp2px(1));
                    break;
                case LARGE:
                    ratePanelHeaderLayout.setPadding(dp2px(10),0,dp2px(10),0);
                    LinearLayout panelLayout = (LinearLayout) findViewById(R.id.rate_panel_layout);
                    panelLayout.setPadding(0,0,0,0);
                    mRateCurrencyText.setTextSize(25);
                    if (AppConfig.getBoolean("newLionDesign", Boolean.FALSE)) {
                        mRateCurrencyText.setPadding(0, dp2px(-3), 0, 0);
                    }
                    mRateSPText.setPadding(0, 0, 0, 0);
                    break;
            }
        }




    }
    /**
     * Converts dp to pixels and truncates toward zero; e.g. 24dp at density 2.0 gives 48, and -3dp
     * at density 1.5 gives -4.5, which becomes -4.
     */
    private int dp2px(float dp) {
        final float scale = mainActivity.getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }
    /**
     * Animator update callbacks: each reads the current interpolated colour int and applies it to
     * one side's price digits.
     */
    void updateBidBackground(ValueAnimator animator) {
        int color = (Integer) animator.getAnimatedValue();
        this.mRateBID.setPriceBackgroundColor(color);
    }

    void updateAskBackground(ValueAnimator animator) {
        int color = (Integer) animator.getAnimatedValue();
        this.mRateASK.setPriceBackgroundColor(color);
    }

    void updateBidText(ValueAnimator animator) {
        int color = (Integer) animator.getAnimatedValue();
        this.mRateBID.setPriceTextColor(color);
    }

    void updateAskText(ValueAnimator animator) {
        int color = (Integer) animator.getAnimatedValue();
        this.mRateASK.setPriceTextColor(color);
    }

    @Override
    public SymbolInfo getCP() {
        return this.cp;
    }

    @Override
    public void setCP(SymbolInfo cp) {
        this.cp = cp;
        // SMALL panels show the pair text, put on a second line under 大口 when largeDiscernment is
        // 3; LARGE panels show symbolText.
        mRateCurrencyText.setText((panelType == PanelType.SMALL) ? (cp.largeDiscernment == 3) ? String.format("大口\n%s", cp.currencyPairText) : cp.currencyPairText : cp.symbolText);
        // Flag key: the Currency matching the base code, or else the first Currency whose
        // alternateCode equals the upper-cased code, lowercased in the root locale; an empty
        // string when neither matches.
        mRateFlag1Img.setImageBitmap(mTheme.getLargeFlagImageByCurrency(Currency.fromCode(cp.currencyPair.base.currencyCode) == null ? (Arrays.stream(Currency.values()).filter((e) -> e.alternateCode.equals(cp.currencyPair.base.currencyCode.toUpperCase())).findFirst().orElse(null) == null) ? "" : Arrays.stream(Currency.values()).filter((e) -> e.alternateCode.equals(cp.currencyPair.base.currencyCode.toUpperCase())).findFirst().orElse(null).code.toLowerCase(Locale.ROOT) : Currency.fromCode(cp.currencyPair.base.currencyCode).code.toLowerCase(Locale.ROOT)));
        // Same lookup as above, for the quote currency.
        mRateFlag2Img.setImageBitmap(mTheme.getLargeFlagImageByCurrency(Currency.fromCode(cp.currencyPair.quote.currencyCode) == null ? (Arrays.stream(Currency.values()).filter((e) -> e.alternateCode.equals(cp.currencyPair.quote.currencyCode.toUpperCase())).findFirst().orElse(null) == null) ? "" : Arrays.stream(Currency.values()).filter((e) -> e.alternateCode.equals(cp.currencyPair.quote.currencyCode.toUpperCase())).findFirst().orElse(null).code.toLowerCase(Locale.ROOT) : Currency.fromCode(cp.currencyPair.quote.currencyCode).code.toLowerCase(Locale.ROOT)));

        // 現在値の取得
        Rate rate = mainActivity.raptor.connectionState.findRate(cp);
        // A null lookup result still reaches setRate, which then blanks the prices.
        setRate(rate);
    }

    @Override
    public void setRate(Rate rate) {
        // Rejects every call made before setCP, and any non-null rate whose session differs from
        // cp. A null rate passes and clears the panel. Each rate is used as a RangeSnapshot.
        if (this.cp == null || rate != null && !((RangeSnapshot) rate).session.equals(this.cp)) {
            return;
        }

        // Design settings are read on every call, so a change of animation type applies from the
        // next rate.
        RDesign rDesign = mainActivity.getFXManager().getAppSettings().design;

        // BIDの処理
        PriceDirection bidTrend = PriceDirection.NONE;
        {
            // The snapshot's start field supplies the bid price and its end field the ask.
            FixedDecimal bidRate = (rate != null) ? ((RangeSnapshot) rate).start : null;
            FixedDecimal prevBidRate = (this.rate != null) ? ((RangeSnapshot) this.rate).start : null;

            // Animation needs both a new and a previous value, so the first rate after setCP, or
            // after a null rate, only sets the price.
            if (bidRate != null && prevBidRate != null) {
                long diff = bidRate.compareValue(prevBidRate);
                if (diff != 0) {
                    // Branches on the animation type's ordinal: 1 sets an arrow trend, 0 starts
                    // colour fades and leaves the trend at NONE, and any other ordinal does
                    // neither.
                    switch (rDesign.getRateAnimationType().ordinal()) {
                        case 1:
                            // arrow shows the direction of the change
                            bidTrend = (diff < 0L) ? PriceDirection.DOWN : PriceDirection.UP;
                            break;

                        case 0:
                            // price colours fade out after the change
                            if (this.bidBackgroundAnimator.isRunning()) {
                                this.bidBackgroundAnimator.cancel();
                            }
                            // Fades from the up or down highlight to colour 0, which is fully
                            // transparent as an ARGB int. ArgbEvaluator blends each colour channel
                            // separately instead of interpolating the raw int.
                            this.bidBackgroundAnimator.setIntValues(((diff < 0L) ? rDesign.getRatePriceDownBackgroundColor() : rDesign.getRatePriceUpBackgroundColor()), 0);
                            this.bidBackgroundAnimator.setEvaluator(new ArgbEvaluator());
                            this.bidBackgroundAnimator.start();
                            if (this.bidTextAnimator.isRunning()) {
                                this.bidTextAnimator.cancel();
                            }
                            this.bidTextAnimator.setIntValues(((diff < 0L) ? rDesign.getRatePriceDownTextColor() : rDesign.getRatePriceUpTextColor()), -1);
                            this.bidTextAnimator.setEvaluator(new ArgbEvaluator());
                            this.bidTextAnimator.start();
                            break;
                    }
                }
            }

            // Called for every accepted rate, including a null price, so the digits clear when
            // there is no rate.
            this.mRateBID.setPrice(bidRate, bidTrend);
        }

        // ASKの処理
        PriceDirection askTrend = PriceDirection.NONE;
        {
            // Ask mirrors the bid block above, using the snapshot's end field and the ask
            // animators.
            FixedDecimal askRate = (rate != null) ? ((RangeSnapshot) rate).end : null;
            FixedDecimal prevAskRate = (this.rate != null) ? ((RangeSnapshot) this.rate).end : null;

            if (askRate != null && prevAskRate != null) {
                long diff = askRate.compareValue(prevAskRate);
                if (diff != 0) {
                    switch (rDesign.getRateAnimationType().ordinal()) {
                        case 1:
                            // arrow shows the direction of the change
                            askTrend = (diff < 0L) ? PriceDirection.DOWN : PriceDirection.UP;
                            break;

                        case 0:
                            // price colours fade out after the change
                            if (this.askBackgroundAnimator.isRunning()) {
                                this.askBackgroundAnimator.cancel();
                            }
                            this.askBackgroundAnimator.setIntValues(((diff < 0L) ? rDesign.getRatePriceDownBackgroundColor() : rDesign.getRatePriceUpBackgroundColor()), 0);
                            this.askBackgroundAnimator.setEvaluator(new ArgbEvaluator());
                            this.askBackgroundAnimator.start();
                            if (this.askTextAnimator.isRunning()) {
                                this.askTextAnimator.cancel();
                            }
                            this.askTextAnimator.setIntValues(((diff < 0L) ? rDesign.getRatePriceDownTextColor() : rDesign.getRatePriceUpTextColor()), -1);
                            this.askTextAnimator.setEvaluator(new ArgbEvaluator());
                            this.askTextAnimator.start();
                            break;
                    }
                }
            }

            this.mRateASK.setPrice(askRate, askTrend);
        }

        // The bid's secondary line takes the snapshot's low and the ask's takes highTime. Each
        // setter also swaps in its own secondary icon.
        this.mRateBID.setHighPrice((rate != null) ? ((RangeSnapshot) rate).low : null);
        this.mRateASK.setLowPrice((rate != null) ? ((RangeSnapshot) rate).highTime : null);

        {
            ImageView imageView = mRateDiffImg;
            TextView textView = mRateDiffText;
            // The change line reads the snapshot's high field. Its sign picks the plus or minus
            // icon and the text drops any minus sign, so -0.25 shows as 0.25 next to the minus
            // icon.
            FixedDecimal prevRate = (rate != null) ? ((RangeSnapshot) rate).high : null;

            Bitmap img = null;
            if (prevRate != null) {
                String text = prevRate.toString();
                textView.setText(text.replace("-", ""));

                mRateDiffImg.setVisibility(View.VISIBLE);
                img = (prevRate.signum() < 0) ? mainActivity.getThemeManager().getBitmapFromKey("diff_minus") : mainActivity.getThemeManager().getBitmapFromKey("diff_plus");
            } else {
                textView.setText("");
                // INVISIBLE keeps the icon's space, so the row does not shift when a value comes
                // back.
                mRateDiffImg.setVisibility(View.INVISIBLE);
            }
            imageView.setImageBitmap(img);
        }

        // The spread shows - when there is no rate or no span value; otherwise it shows the
        // preformatted spanText.
        mRateSPText.setText((rate == null || ((RangeSnapshot) rate).span == null) ? "-" : ((RangeSnapshot) rate).spanText);

        // Stored last so the comparisons above still see the previous rate; storing null here
        // makes the next rate skip animation.
        this.rate = rate;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset on every event so that a touch left of the split counts as bid.
        this.isTouchOnAsk = false;
        // The split is the horizontal centre of the spread text, which sits between the bid and
        // ask parts.
        View rateSubItem = this.findViewById(R.id.text_rate_panel_sp);
        if (rateSubItem != null) {
            int[] loc = new int[2];
            rateSubItem.getLocationInWindow(loc);
            int posX = loc[0];
            int[] panelLoc = new int[2];
            this.getLocationInWindow(panelLoc);
            // event.getX is relative to this panel, so the panel's window x is added to compare in
            // window coordinates. Example: panel at 20, spread view at 200 and 40 wide gives a
            // split at 220, so a touch at x 205 (window 225) counts as ask.
            if ((int) event.getX() + panelLoc[0] >= (posX + (rateSubItem.getWidth() / 2))) {
                this.isTouchOnAsk = true;
            }
        }
        // Always consumes the event, so the rest of the gesture also reaches this view.
        return true;
    }

    @Override
    public boolean isTouchOnAskLayout() {
        return this.isTouchOnAsk;
    }
}
