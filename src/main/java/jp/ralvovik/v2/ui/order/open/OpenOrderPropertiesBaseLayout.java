/*
 * Drives the shared part of an order-entry form: buy or sell, order type, a price given either as
 * an absolute rate or as a pip distance from the live quote, a trail width, and an expiry type
 * with a date or date-time. getView inflates the subclass layout, wires listeners in setupLayout
 * and applies theming, and the init methods then pick the starting segments. Each checked change
 * runs setupRateInputArea and initInputValue to re-enable fields and refill defaults, and
 * refreshRate keeps the rate and pip-distance fields consistent against the current quote. When
 * orderBundle is given, starting values come from its order at index 1; otherwise they come from
 * the per-pair and app settings. The isConfigurationChanged flag stops default refilling while a
 * rebuilt form restores its typed text.
 */
package jp.ralvovik.v2.ui.order.open;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.check.CommonUtils;
import app.logging.AppLogger;
import app.picker.PickerListener;
import app.settings.AppSettings;
import app.settings.OrderSettings;
import app.settings.ThrottleGate;
import app.trading.Amount;
import app.trading.DateTime;
import app.trading.DateUtil;
import app.trading.ExecutionMode;
import app.trading.ExpireTime;
import app.trading.ExpireType;
import app.trading.FixedDecimal;
import app.trading.InputMode;
import app.trading.OrderGroup;
import app.trading.ExecutionType;
import app.trading.Rate;
import app.trading.RangeSnapshot;
import app.trading.SimpleDate;
import app.trading.Side;
import app.trading.SymbolInfo;
import app.trading.TextValue;
import app.widget.CheckableText;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.DateTimeView;
import jp.ralvovik.ui.DateView;
import jp.ralvovik.ui.OrderLockSegmentedGroup;
import jp.ralvovik.ui.RateButtonView;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.base.ScreenId;
import jp.ralvovik.v2.theme.ThemeManager;
import jp.ralvovik.v2.ui.common.CustomSegmentedGroup;
import jp.ralvovik.v2.ui.common.CustomToast;
import jp.ralvovik.v2.ui.common.ImeSwitchableEditText;
import jp.ralvovik.v2.ui.common.ImeSwitchableEditTextListener;
import jp.ralvovik.v2.ui.dialogs.listener.ConfirmDialogListener;
import jp.ralvovik.v2.ui.newchart.technical.ConditionDispatcher;
import jp.ralvovik.v2.ui.order.common.OrderUtils;
import jp.ralvovik.v2.ui.order.common.OrderUtils.ORDER_CATEGORIES;
import jp.ralvovik.v2.util.NumberUtil;

public abstract class OpenOrderPropertiesBaseLayout {
  private static final String TAG = "OpenOrderPropertiesBaseLayout";
  protected String mCurrentAskRateValue;
  protected AlertDialog progressDialog;
  protected MainActivity mContext;
  /**
   * True only while getView(boolean, ...) rebuilds the form after a configuration change; the init
   * methods and checked handlers read it to skip refilling defaults that would overwrite the saved
   * text.
   */
  protected boolean isConfigurationChanged;
  /**
   * Checked on each confirm tap, so taps that arrive while it is throttled do not run executeOrder
   * again.
   */
  protected final ThrottleGate fireControlTimer = new ThrottleGate();
  protected ThemeManager mThemeManager;
  protected OrderUtils.ORDER_CATEGORIES mOrderCategories;
  protected View mView;
  /**
   * Order types shown in orderTypeSegment, one per button by index; setupLayout reads its length,
   * so it must be assigned beforehand and the segment must have at least that many buttons.
   */
  protected ExecutionMode[] openOrderTypes;
  protected ExpireType[] orderExpireTypes;
  protected ExpireType orderExpireType;
  /**
   * The working expiry date, and orderExpireTime below it, are filled by initCommonInputValue,
   * replaced by the picker callbacks and read by onExpireTypeChecked whenever a dated type is
   * chosen.
   */
  protected SimpleDate orderExpireDate;
  protected ExpireTime orderExpireTime;
  protected CustomSegmentedGroup sellBuySegment;
  protected OrderLockSegmentedGroup orderLockSegmentedGroup;
  protected CustomSegmentedGroup orderTypeSegment;
  protected CustomSegmentedGroup rateSegment;
  protected RateButtonView buyRateButton;
  protected RateButtonView sellRateButton;
  protected TextView spLabel;
  protected ImeSwitchableEditText rateInput;
  protected ImeSwitchableEditText rateDiffInput;
  protected DateView orderExpireInput;
  protected DateTimeView orderExpireTimeInput;
  protected TextView trailLabel;
  protected ImeSwitchableEditText trailInput;
  protected CustomSegmentedGroup orderExpireTypeSegment;
  protected Button mConfirmBtn;
  protected OpenOrderLayout openOrderLayout;
  /**
   * Existing order group; when non-null, starting values are read from its order at index 1
   * instead of from settings.
   */
  protected OrderGroup orderBundle;
  private ExecutionType orderType2nd;

  /**
   * Matches a settings entry to a pair by comparing their symbolCode fields with ==.
   */
  private static boolean matchesPairSetting(
      final SymbolInfo currency, final OrderSettings cps) {
    return cps.symbolCode == currency.symbolCode;
  }

  /**
   * Makes the checked rate mode the active field. The rate mode clears the stored pip distance on
   * openOrderLayout, so calcRateValue falls back to the pair default; the pip mode stores the
   * typed distance when the field is not empty. Activation is updated even with no side chosen,
   * but enabling is then left to setupRateInputArea.
   */
  private void onRateTypeChecked(final RadioGroup radioGroup, final int itemID) {
    clearFocus();
    rateInput.setActivated(((RadioButton) rateSegment.getChildAt(0)).isChecked());
    rateDiffInput.setActivated(((RadioButton) rateSegment.getChildAt(1)).isChecked());

    if (getSide() == null) {
      return;
    }

    if (((RadioButton) rateSegment.getChildAt(0)).isChecked()) {
      openOrderLayout.setRateDiff(null);
      rateInput.setEnabled(true);
      rateDiffInput.setEnabled(false);
    } else if (((RadioButton) rateSegment.getChildAt(1)).isChecked()) {
      if (!androidx.activity.SharedHelpers.textEquals(rateDiffInput, "")) {
        openOrderLayout.setRateDiff(Amount.parse(rateDiffInput.getText().toString()));
      }

      rateInput.setEnabled(false);
      rateDiffInput.setEnabled(true);
    }
  }

  /**
   * Builds a default price from the live quote. The offset is the stored rate diff, else the
   * pair's orderPricePips; the base is the quote's start for SELL and its end for BUY, scaled to
   * an integer by the pair's decimal digits. SELL with SASI adds the offset and BUY with SASI
   * subtracts it, while other types do the reverse. Example: SELL, start 1.2345, 4 digits, offset
   * 10 gives 12345, then 12355 for SASI or 12335 otherwise. Returns null with no quote or no side.
   */
  public FixedDecimal calcRateValue() {
    final OrderSettings setting = getCurrencyPairSetting();
    long value = 0;
    int rate2 = 0;
    if (openOrderLayout.getRateDiff() != null) {
      rate2 = (int) openOrderLayout.getRateDiff().value;
    } else {
      rate2 = setting.orderPricePips; // default pips
    }

    final Rate rate = mContext.raptor.connectionState.findRate(openOrderLayout.getCP());
    if (rate == null) {
      return null;
    }
    final int decimalDigits = openOrderLayout.getCP().decimalDigits;

    if (getSide() == Side.SELL) {
      // scaleByPowerOfTen with 4 digits turns 1.2345 into 12345; longValue drops any digits past
      // that scale.
      value = ((RangeSnapshot) rate).start.toBigDecimal().scaleByPowerOfTen(decimalDigits).longValue();
      if (getOpenOrderType() == ExecutionMode.SASI) {
        value += rate2;
      } else {
        value -= rate2;
      }
    } else if (getSide() == Side.BUY) {
      value = ((RangeSnapshot) rate).end.toBigDecimal().scaleByPowerOfTen(decimalDigits).longValue();
      if (getOpenOrderType() == ExecutionMode.SASI) {
        value -= rate2;
      } else {
        value += rate2;
      }

    } else {
      return null;
    }

    // An offset larger than the base would give a negative price, so the result is clamped to 0.
    if (value < 0) {
      value = 0;
    }

    final FixedDecimal newFd = new FixedDecimal(decimalDigits, value);
    return newFd;
  }

  /**
   * Inflates the layout from getLayoutId and binds the confirm button if the layout has one.
   * setupLayout, as written here, reads openOrderLayout.getCP and dereferences the segments, rate
   * fields and expiry inputs without null checks, so setOpenOrderLayout and those fields must be
   * in place before this call.
   */
  public View getView() {
    final int layoutId = getLayoutId();
    mView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(layoutId, null);
    mConfirmBtn = mView.findViewById(R.id.btn_order_confirm);

    if (mConfirmBtn != null) {
      mConfirmBtn.setOnClickListener(new OpenOrderPropertiesClickListener(this, 5));
    }
    setupLayout();
    // Runs after the confirm button lookup because in change mode it sets that button's text.
    setupLayoutWithOrderCategories(mOrderCategories);
    doTheming();
    return mView;
  }

  /**
   * Sets the rate mode and, unless the form is being rebuilt, the expiry date, time and type, then
   * checks the expiry button whose tag equals orderExpireType.
   */
  public void initCommonInputValue() {
    final AppSettings fxManager = mContext.getFXManager().getAppSettings();
    // Picks the pip-distance button (index 1) when a distance is already stored on
    // openOrderLayout, else the absolute-rate button (index 0).
    final int ratePos =
        ((openOrderLayout.getRateDiff() != null) ? 1 :
         0);
    ((RadioButton) rateSegment.getChildAt(ratePos)).setChecked(true); // Initialize input value
    // On a rebuild, the previously computed expiry fields are kept unchanged.
    if (isConfigurationChanged) {
      // Do nothing
    } else {
      if (orderBundle != null) {
        orderExpireType = orderBundle.getOrder(1).getOrderExpireType();
      } else {
        orderExpireType = ExpireType.fromCode(fxManager.getInt(3, "order_expire_type"));
      }

      int year = 0;
      int month = 0;
      int day = 0;
      int hour = 0;
      int minute = 0;

      // Expiry is computed on a Japan time zone calendar, so "today" and the weekday check follow
      // that zone.
      final Calendar cl = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
      if (orderBundle != null && orderBundle.getOrder(1).getOrderExpireDate() != null) {
        SimpleDate orderExpireDate = orderBundle.getOrder(1).getOrderExpireDate();
        // With a bundle date but no bundle time, the current hour and minute are used.
        ExpireTime orderExpireTime = new ExpireTime(cl.get(Calendar.HOUR_OF_DAY), cl.get(Calendar.MINUTE), 0);
        if (orderBundle.getOrder(1).getOrderExpireTime() != null) {
          orderExpireTime = orderBundle.getOrder(1).getOrderExpireTime();
        }
        // Calendar months are 0-based, hence month - 1 here and month + 1 when the result is read
        // back below.
        cl.set(orderExpireDate.year,
               orderExpireDate.month - 1,
               orderExpireDate.day,
               orderExpireTime.hour,
               orderExpireTime.minute,
               orderExpireTime.second);
      } else {
        // Without a stored date, expiry is now plus getOrderExpireInterval days, with seconds
        // zeroed.
        cl.set(Calendar.SECOND, 0);
        cl.add(Calendar.DAY_OF_MONTH, fxManager.getOrderExpireInterval());
        // Move an expiry date on a weekend to the following Monday
        int day_of_week = cl.get(Calendar.DAY_OF_WEEK);

        // DAY_OF_WEEK 1 is Sunday and 7 is Saturday; for example, an interval of 1 from a Friday
        // lands on Saturday and moves 2 more days to Monday.
        if (day_of_week == 1) {
          cl.add(Calendar.DAY_OF_MONTH, 1);
        } else if (day_of_week == 7) {
          cl.add(Calendar.DAY_OF_MONTH, 2);
        }
      }
      year = cl.get(Calendar.YEAR);
      month = cl.get(Calendar.MONTH);
      day = cl.get(Calendar.DATE);
      hour = cl.get(Calendar.HOUR_OF_DAY);
      minute = cl.get(Calendar.MINUTE);
      orderExpireDate = new SimpleDate(year, month + 1, day);
      orderExpireTime = new ExpireTime(hour, minute, 0);
    }

    if (orderExpireTypeSegment != null) {
      for (int i = 0; i < orderExpireTypeSegment.getChildCount(); i++) {
        RadioButton button = (RadioButton) orderExpireTypeSegment.getChildAt(i);
        // Matched by identity against the tags set in setupLayout; if no button matches, the
        // checked state stays as it was.
        if (button.getTag() == orderExpireType) {
          button.setChecked(true);
          break;
        }
      }
    }
  }

  /**
   * Fills the price fields for the current pair and side, then the trail field; does nothing on a
   * rebuild. A bundle supplies its limit price, or else its trigger price. Without a bundle,
   * nothing is filled until a side is chosen; then the enabled field decides: the rate field gets
   * calcRateValue, otherwise the pip field gets the stored diff or the pair default. refreshRate
   * then derives the other field.
   */
  public void initInputValue() {
    if (isConfigurationChanged) {
      return;
    }

    String value = "";
    final int maxDigit =
        (openOrderLayout.getCP().decimalDigits);

    final OrderSettings setting = getCurrencyPairSetting();

    if (orderBundle != null) {
      if (orderBundle.getOrder(1).getOrderPrice() != null) {
        rateInput.setText(orderBundle.getOrder(1).getOrderPrice().toString());
      } else if (orderBundle.getOrder(1).getTriggerPrice() != null) {
        rateInput.setText(orderBundle.getOrder(1).getTriggerPrice().toString());
      }
    } else if (getSide() != null) {
      // Set rate field
      if (rateInput.isEnabled()) {
        final FixedDecimal newFd = calcRateValue();
        if (newFd != null) {
          rateInput.setText(newFd.toString());
        }
      } else {
        if (openOrderLayout.getRateDiff() != null) {
          value = openOrderLayout.getRateDiff().toString();
        } else {
          value = Integer.toString(setting.orderPricePips);
        }
        rateDiffInput.setText(value);
      }
    }
    // The scale follows the pair's decimal digits even when no text was set above.
    rateInput.setScale(maxDigit);
    refreshRate(null);

    if (trailInput != null) {
      if (orderBundle != null) {
        if (orderBundle.getOrder(1).getAdjPrice() != null) {
          trailInput.setText(orderBundle.getOrder(1).getAdjPrice().toString());
        }
      } else if (getSide() != null) {
        // The default goes only into an empty field, so a typed width survives side and type
        // changes; changeCP empties the field first so the new pair's adjPrice applies.
        if (androidx.activity.SharedHelpers.textEquals(trailInput, "")) {
          // adjPrice is taken as an integer at maxDigit decimal places, the same scaled form used
          // in calcRateValue.
          trailInput.setText(new FixedDecimal(maxDigit, setting.adjPrice)
                             .toString());
        }
      }
      trailInput.setScale(maxDigit);
    }
  }

  /**
   * Writes the label and value to the app log, skipping null or empty values.
   */
  public void log(final String label, final String value) {
    if (value == null || value.isEmpty()) {
      return;
    }

    AppLogger.info("App", label + " " + value);
  }

  /**
   * Updates the quote displays, then converts between the price and the pip distance. A null
   * argument means the latest quote for the current pair is fetched. The quote buttons and spread
   * label are updated before any early return, so they track quotes for every order type.
   */
  public void refreshRate(Rate quoteData) {
    if (quoteData == null) {
      quoteData = mContext.raptor.connectionState.findRate(openOrderLayout.getCP());
    }

    if (sellRateButton != null) {
      sellRateButton.setRate(quoteData);
    }
    if (buyRateButton != null) {
      buyRateButton.setRate(quoteData);
    }

    if (spLabel != null) {
      spLabel.setText(quoteData != null ? ((RangeSnapshot) quoteData).spanText : "");
    }

    if (rateSegment.getVisibility() == View.GONE) {
      return;
    }

    // rateのvisivilityがGoneの時は変換処理を実行しない
    if (getSide() == null) {
      return;
    }
    if (quoteData == null) {
      return;
    }
    // Conversion applies only to SASI and CSASI orders; other types leave both fields alone.
    if (!(getOpenOrderType() == ExecutionMode.SASI ||
          getOpenOrderType() == ExecutionMode.CSASI)) {
      return;
    }

    final int decimalDigit = openOrderLayout.getCP().decimalDigits;

    // Bid is the quote's start and ask is its end, both as integer pips at the pair's digits.
    final int bid = OrderUtils.rateToPips(((RangeSnapshot) quoteData).start
                                          .toString(), decimalDigit);
    final int ask = OrderUtils.rateToPips(((RangeSnapshot) quoteData).end
                                          .toString(), decimalDigit);

    // The enabled field is the source and the other is overwritten; non-empty text that is not a
    // number stops the conversion.
    if (rateInput.isEnabled()) {
      if (!NumberUtil.tryParseFloat(rateInput.getText().toString()) &&
          !androidx.activity.SharedHelpers.textEquals(rateInput, "")) {
        return;
      }
      final int price = OrderUtils.rateToPips(rateInput.getValue(),
                                              decimalDigit);
      int diff = 0;
      // The sign makes the distance positive when a SASI price sits away from the market on the
      // expected side, and likewise for the other type. Example: bid 12345 with a SELL SASI price
      // of 12355 gives 10.
      if (getSide() == Side.SELL) {
        if (getOpenOrderType() == ExecutionMode.SASI) {
          diff = price - bid;
        } else {
          diff = bid - price;
        }
      } else {
        if (getOpenOrderType() == ExecutionMode.SASI) {
          diff = ask - price;
        } else {
          diff = price - ask;
        }
      }
      rateDiffInput.setText(Integer.toString(diff));
    } else if (rateDiffInput.isEnabled()) {
      if (!NumberUtil.tryParseInt(rateDiffInput.getText().toString()) &&
          !androidx.activity.SharedHelpers.textEquals(rateDiffInput, "")) {
        return;
      }
      final int diff = Integer.parseInt(rateDiffInput.getValue());
      int price = 0;
      // Inverse of the branch above; for example, bid 12345, SELL with a non-SASI type and
      // distance 10 gives 12335, clamped at 0 below.
      if (getSide() == Side.SELL) {
        if (getOpenOrderType() == ExecutionMode.SASI) {
          price = bid + diff;
        } else {
          price = bid - diff;
        }
      } else {
        if (getOpenOrderType() == ExecutionMode.SASI) {
          price = ask - diff;
        } else {
          price = ask + diff;
        }
      }
      if (price <= 0) {
        price = 0;
      }
      rateInput.setText(OrderUtils.pipsToRate(price, decimalDigit));
    }
  }

  /**
   * Labels and tags the segment buttons, attaches listeners, configures the three text inputs with
   * their pickers and sets the expiry date bounds.
   */
  public void setupLayout() {
    final AppSettings fxManager = mContext.getFXManager().getAppSettings();

    // Set value for order type button
    for (int i = 0; i < openOrderTypes.length; i++) {
      RadioButton button = (RadioButton) orderTypeSegment.getChildAt(i);
      button.setText(openOrderTypes[i].label);
      button.setTag(openOrderTypes[i]);
    }

    orderTypeSegment.setOnCheckedChangeListener(new OpenOrderPropertiesRadioListener(this, 0));
    orderTypeSegment.setOnChildClickListener(new OpenOrderPropertiesClickListener(this, 0));

    // Set value for buy sell button
    final Side[] sellBuyType = new Side[]
    {Side.SELL, Side.BUY};
    for (int i = 0; i < sellBuySegment.getChildCount(); i++) {
      sellBuySegment.getChildAt(i).setTag(sellBuyType[i]);
    }

    sellBuySegment.setOnCheckedChangeListener(new OpenOrderPropertiesRadioListener(this, 1));
    sellBuySegment.setOnChildClickListener(new OpenOrderPropertiesClickListener(this, 1));
    rateSegment.setOnCheckedChangeListener(new OpenOrderPropertiesRadioListener(this, 2));
    rateSegment.setOnChildClickListener(new OpenOrderPropertiesClickListener(this, 2));

    // Tapping opens a picker seeded with the current price in pips (negative becomes 0), at the
    // pair's digits with a maximum of 999999. A picked or typed value goes through logRate and
    // refreshRate, which rewrites the pip field.
    rateInput.setup(new ImeSwitchableEditTextListener() {
      @Override
      public void onClick(final View arg0) {
        final int digits = openOrderLayout.getCP().decimalDigits;

        final int pips = OrderUtils.rateToPips(rateInput.getValue(), digits);
        mContext.getHelper().showPicker(mContext.getString(R.string.ORDER_ACTIONSHEET_RATE_LABEL), digits, 999999,
                                        pips > 0 ? pips : 0,
                                        new PickerListener() {
            @Override
            public void onCancelListener() {
              //Do nothing
            }

            @Override
            public void onRespondResultListener(final String value) {
              rateInput.setText(value);
              logRate("edit");
              refreshRate(null);
            }
          }, mContext);
      }

      @Override
      public void setImeType(final ImeSwitchableEditText edittext, final InputMode type) {
        // All three fields save the chosen input mode under the same key, "ime_on_order_price".
        fxManager.putInt(type.code, "ime_on_order_price");
      }

      @Override
      public String completeEditText(final ImeSwitchableEditText edittext, final String value) {
        rateInput.setText(value);
        logRate("edit");
        refreshRate(null);

        return value;
      }

      @Override
      public String getSourceText(final ImeSwitchableEditText edittext) {
        // During a rate edit the pip field is disabled, matching refreshRate's choice of the rate
        // field as source.
        rateDiffInput.setEnabled(false);
        return edittext.getText().toString();
      }
    }, fxManager.getImeOnOrderPrice(), openOrderLayout.getCP().decimalDigits);

    rateDiffInput.setup(new ImeSwitchableEditTextListener() {
      @Override
      public void onClick(final View arg0) {
        // The current text is parsed with Integer.parseInt to seed the picker (negative becomes
        // 0), with 9999999 as the limit; the result is stored both as text and as
        // openOrderLayout's rate diff, which calcRateValue later uses.
        final int value =
            Integer.parseInt(rateDiffInput.getValue());
        mContext.getHelper().showPickerLimitValue(mContext.getString(R.string.ORDER_ACTIONSHEET_RATE_DIFF_LABEL),
                                                  Integer.valueOf(9999999),
                                                  value > 0 ? value : 0,
                                                  new PickerListener() {
            @Override
            public void onCancelListener() {
              //Do nothing
            }

            @Override
            public void onRespondResultListener(final String value) {
              rateDiffInput.setText(value);
              logRateDiff("edit");
              openOrderLayout.setRateDiff(Amount.parse(value));
              refreshRate(null);
            }
          }, mContext);
      }

      @Override
      public void setImeType(final ImeSwitchableEditText edittext, final InputMode type) {
        fxManager.putInt(type.code, "ime_on_order_price");
      }

      @Override
      public String completeEditText(final ImeSwitchableEditText edittext, final String value) {
        rateDiffInput.setText(value);
        logRateDiff("edit");
        openOrderLayout.setRateDiff(Amount.parse(value));
        refreshRate(null);
        return value;
      }

      @Override
      public String getSourceText(final ImeSwitchableEditText edittext) {
        // Disabling the rate field during a pip edit makes refreshRate take its pip-distance
        // branch, because it checks the rate field first.
        rateInput.setEnabled(false);
        return edittext.getText().toString();
      }
    }, fxManager.getImeOnOrderPrice());

    // Rate diff length is max 6 character.
    rateDiffInput.setMaxLength(6);

    // Set up trail input field
    if (trailInput != null) {
      // Trail edits only log; the trail width does not feed the rate conversion, so refreshRate is
      // not called.
      trailInput.setup(new ImeSwitchableEditTextListener() {
        @Override
        public void onClick(final View arg0) {
          final int digits = openOrderLayout.getCP().decimalDigits;
          mContext.getHelper().showPicker(mContext.getString(R.string.ORDER_ACTIONSHEET_TRAIL_LABEL), digits, 999999,
                                          OrderUtils.rateToPips(trailInput.getText()
                                                                .toString(), digits),
                                          new PickerListener() {
              @Override
              public void onCancelListener() {
                //Do nothing
              }

              @Override
              public void onRespondResultListener(final String value) {
                trailInput.setText(value);
                logTrail("edit");
              }
            }, mContext);
        }

        @Override
        public void setImeType(final ImeSwitchableEditText edittext, final InputMode type) {
          fxManager.putInt(type.code, "ime_on_order_price");
        }

        @Override
        public String completeEditText(final ImeSwitchableEditText edittext, final String value) {
          logTrail("edit");
          return value;
        }

        @Override
        public String getSourceText(final ImeSwitchableEditText edittext) {
          return edittext.getText().toString();
        }
      }, fxManager.getImeOnOrderPrice(), openOrderLayout.getCP().decimalDigits);
    }

    // The four expiry types go on the first four buttons by index; onExpireTypeChecked and
    // initCommonInputValue read those tags.
    if (orderExpireTypeSegment != null) {
      orderExpireTypeSegment.doTheming();
      orderExpireTypes = new ExpireType[]
      {ExpireType.DAY, ExpireType.GTC, ExpireType.GTDD, ExpireType.GTD};
      for (int i = 0; i < orderExpireTypes.length; i++) {
        RadioButton orderReleaseButton = (RadioButton) orderExpireTypeSegment.getChildAt(i);
        orderReleaseButton.setText(orderExpireTypes[i].shortLabel);
        orderReleaseButton.setTag(orderExpireTypes[i]);
      }

      orderExpireTypeSegment.setOnCheckedChangeListener(new OpenOrderPropertiesRadioListener(this, 3));
      orderExpireTypeSegment.setOnChildClickListener(new OpenOrderPropertiesClickListener(this, 3));
    }
    // Set expire date picker
    orderExpireInput.dialogTitle = mContext.getString(R.string.ORDER_ACTIONSHEET_ORDER_EXPIRE);
    // Both expiry pickers allow the server calendar's date through 100 days after it.
    orderExpireInput.minDate = mContext.raptor.getServerCalendar().toLocalDate();
    orderExpireInput.maxDate = mContext.raptor.getServerCalendar().toLocalDate().addDays(100);
    orderExpireInput.listener = new OpenOrderPropertiesBaseHandler(this);

    orderExpireTimeInput.setDialogTitle("\u6709\u52b9\u671f\u9650");
    orderExpireTimeInput.dateView.minDate = mContext.raptor.getServerCalendar().toLocalDate();
    orderExpireTimeInput.dateView.maxDate = mContext.raptor.getServerCalendar().toLocalDate().addDays(100);
    // Both pickers report to a handler built around this instance.
    orderExpireTimeInput.dateTimeListener = new OpenOrderPropertiesBaseHandler(this);
  }

  /**
   * A "yakujyo_message_type" setting of 0 shows a dialog with a link to order history; any other
   * value shows a toast with the message text.
   */
  public void showOrderResultDialogWithOrderHistoryOrToast(
      final TextValue message) {
    final int yakuJyoMessageType =
        mContext.getFXManager().getAppSettings().getInt(0,
                                                   "yakujyo_message_type");
    if (yakuJyoMessageType == 0) {
      showOrderResultDialogWithOrderHistory(message);
    } else {
      CustomToast.showToastOrderResult(
          mContext, message.value);
    }
  }

  /**
   * Builds the form and, when isConfigurationChanged is true, carries the typed rate, pip
   * distance, trail and expiry date across. They are read first and written back after the initial
   * selections are made.
   */
  public View getView(final boolean isConfigurationChanged,
      final ExecutionMode orderType, final Side side, final ExecutionType orderType2nd) {

    String metalRate = null;
    String metalRateDiff = null;
    String metalTrail = null;
    SimpleDate expireDate = null;
    if (isConfigurationChanged) {
      if (rateInput != null) {
        metalRate = rateInput.getText().toString();
      }
      if (rateDiffInput != null) {
        metalRateDiff = rateDiffInput.getText().toString();
      }
      if (trailInput != null) {
        metalTrail = trailInput.getText().toString();
      }
      if (orderExpireInput != null) {
        expireDate = orderExpireInput.getDate();
      }
    }
    // The flag stays set across getView and the three init calls, so handlers fired by checking
    // buttons skip refilling defaults; it is cleared before the saved texts are restored.
    this.isConfigurationChanged = isConfigurationChanged;

    final View view = getView();
    initOpenOrderType(orderType);
    initSide(side);
    initOrderType2nd(orderType2nd);
    this.isConfigurationChanged = false;

    if (rateInput != null &&
        metalRate != null) {
      rateInput.setText(metalRate);
    }
    if (rateDiffInput != null &&
        metalRateDiff != null) {
      rateDiffInput.setText(metalRateDiff);
    }
    if (trailInput != null &&
        metalTrail != null) {
      trailInput.setText(metalTrail);
    }
    if (orderExpireInput != null &&
        expireDate != null) {
      orderExpireInput.setDate(expireDate);
    }
    return view;
  }

  /**
   * Logs "event control to value", skipping the entry when the control or value is null or empty.
   */
  public void log(
      final String event, final String control, final String value) {
    if (control == null
        || value == null ||
        control.isEmpty() || value.isEmpty()) {
      return;
    }

    final String cat = "App";
    final String label = control;
    final String floatValue = value;

    AppLogger.info(cat, event + " " + label + " to " + floatValue);
  }

  /**
   * Logs the text of the selected child; nothing is logged when getChildAt returns null for the
   * selected index.
   */
  public void log(
      final String event, final String control, final CustomSegmentedGroup group) {
    final Button opt = (Button) group.getChildAt(
        group.getSelectedIndex());
    if (opt == null) {
      return;
    }

    log(event, control, opt.getText().toString());
  }

  /**
   * Logs the toggle's on text when checked, otherwise its off text.
   */
  public void log(
      final String event, final String control, final CheckableText toggle) {
    log(
        event,
        control,
        (toggle.isChecked() ? toggle.getTextOn() : toggle.getTextOff())
        .toString());
  }

  /**
   * openOrderLayout is not set here; setOpenOrderLayout must be called before getView and before
   * most other methods, which read it.
   */
  public OpenOrderPropertiesBaseLayout(final MainActivity context,
      final OrderGroup orderBundle, final ORDER_CATEGORIES type) {
    mContext = context;
    mThemeManager = context.getThemeManager();
    mOrderCategories = type;

    this.orderBundle = orderBundle;
  }

  /**
   * Public static bridge to the private handler, so code outside this class that holds the
   * instance can reach it; the other static on... methods follow the same pattern.
   */
  public static void onSideClick(
      final OpenOrderPropertiesBaseLayout self, final View arg0) {
    self.onSideClick(arg0);
  }

  public static void onRateTypeChecked(
      final OpenOrderPropertiesBaseLayout self, final RadioGroup arg0, final int arg1) {
    self.onRateTypeChecked(arg0, arg1);
  }

  public static void onRateTypeClick(
      final OpenOrderPropertiesBaseLayout self, final View arg0) {
    self.onRateTypeClick(arg0);
  }

  public static void onExpireDateTimeChanged(
      final OpenOrderPropertiesBaseLayout self, DateTime datetime) {
    self.onExpireDateTimeChanged(datetime);
  }

  /**
   * Themes the backgrounds, labels, segments and confirm button in that order.
   */
  private void doTheming() {
    doThemingForBackground();
    doThemingForTextLabels();
    doThemingForSegmentationButtons();
    doThemingForExecutionButton();
  }

  /**
   * Ids from the subclass list that are missing in the inflated layout are skipped.
   */
  private void doThemingForBackground() {
    for (final int id : getRoundedRectBackgroundResources()) {
      if (mView.findViewById(id) != null) {
        ThemeManager.setBackground(
            mView.findViewById(id), mThemeManager.formatOrderRectBackground());
      }
    }
  }

  private void doThemingForExecutionButton() {
    mThemeManager.formatOrderExecutionButton(mConfirmBtn);
  }

  /**
   * Null entries in the subclass list are skipped.
   */
  private void doThemingForSegmentationButtons() {
    for (final CustomSegmentedGroup segment : getSegmentationControlList()) {
      if (segment != null) {
        segment.doTheming();
      }
    }
  }

  private void doThemingForTextLabels() {
    for (final int id : getTextLabelResources()) {
      if (mView.findViewById(id) != null) {
        mThemeManager.formatTextLabel((TextView) mView.findViewById(id));
      }
    }
  }

  public static void onOrderLockClick(
      final OpenOrderPropertiesBaseLayout self, final View arg0) {
    self.onOrderLockClick(arg0);
  }

  public static void onOrderTypeChecked(
      final OpenOrderPropertiesBaseLayout self, final RadioGroup group, final int checkedID) {
    self.onOrderTypeChecked(group, checkedID);
  }

  public static void onExpireTypeChecked(
      final OpenOrderPropertiesBaseLayout self, final RadioGroup group, final int checkedID) {
    self.onExpireTypeChecked(group, checkedID);
  }

  public static void onExpireDateChanged(
      final OpenOrderPropertiesBaseLayout self, SimpleDate datePickerResultArgs) {
    self.onExpireDateChanged(datePickerResultArgs);
  }

  public static boolean matchesCurrencyPair(final SymbolInfo currency, final OrderSettings cps) {
    return matchesPairSetting(currency, cps);
  }

  public static void onSideChecked(
      final OpenOrderPropertiesBaseLayout self, final RadioGroup group, final int checkedId) {
    self.onSideChecked(group, checkedId);
  }

  public static void onExpireTypeClick(
      final OpenOrderPropertiesBaseLayout self, final View arg0) {
    self.onExpireTypeClick(arg0);
  }

  public static void onConfirmClick(
      final OpenOrderPropertiesBaseLayout self, final View arg0) {
    self.onConfirmClick(arg0);
  }

  /**
   * Each tap is logged before the throttle check. A tap that passes updates the timestamp before
   * executeOrder, so a repeat tap soon after is dropped.
   */
  private void onConfirmClick(final View arg0) {
    final String orderType = mConfirmBtn.getText()
        .toString();
    log("tap", orderType);
    if (fireControlTimer.isThrottled()) {
      return;
    }
    fireControlTimer.updateTimestamp();
    executeOrder();
  }

  private void onOrderLockClick(final View arg0) {
    logOrderLock("tap");
  }

  /**
   * Stores the picked date for later switches to GTDD or GTD and shows it in the field.
   */
  private void onExpireDateChanged(SimpleDate date) {
    orderExpireDate = date;
    orderExpireInput.setDate(orderExpireDate);
    logExpireDate("edit");
  }

  /**
   * Keeps both the date and the time, which GTD combines again in onExpireTypeChecked.
   */
  private void onExpireDateTimeChanged(DateTime datetime) {
    orderExpireDate = datetime.toLocalDate();
    orderExpireTime = datetime.toTimeOfDay();
    orderExpireTimeInput.setDateTime(datetime);
    logExpireTime("edit");
  }

  /**
   * Recomputes which price fields are enabled, then refills defaults unless the form is being
   * rebuilt. The lock state and its click listener are set again on each side change.
   */
  private void onSideChecked(final RadioGroup group, final int checkedId) {
    clearFocus();
    setupRateInputArea();
    if (!isConfigurationChanged) {
      initInputValue();

      if (orderLockSegmentedGroup != null) {
        orderLockSegmentedGroup.setLock(getOpenOrderType() == ExecutionMode.STREAM);
        orderLockSegmentedGroup.setOnChildClickListener(new OpenOrderPropertiesClickListener(this, 4));
      }
    }
  }

  private void onOrderTypeClick(final View view) {
    logOrderType("tap");
    logOrderProperties("init");
  }

  private void onOrderTypeChecked(final RadioGroup arg0,
      final int arg1) {
    clearFocus();
    setupRateInputArea();
    if (!isConfigurationChanged) {
      initInputValue();

      // As on a side change: the rate buttons are locked only for STREAM orders.
      if (orderLockSegmentedGroup != null) {
        orderLockSegmentedGroup.setLock(getOpenOrderType() == ExecutionMode.STREAM);
      }
    }
  }

  private void onSideClick(final View view) {
    logSide("tap");
    logOrderProperties("init");
  }

  private void onRateTypeClick(final View arg0) {
    logRateType("tap");
    logRateContents("init");
  }

  /**
   * Shows the expiry input that fits the chosen type. Returns early when no child is selected.
   */
  private void onExpireTypeChecked(final RadioGroup group, final int checkedId) {
    clearFocus();
    if (orderExpireTypeSegment.getSelectedChild() == null) {
      return;
    }

    final ExpireType newType = (ExpireType) orderExpireTypeSegment
        .getSelectedChild().getTag();
    orderExpireType = newType;

    // DAY and GTC show the date field disabled and empty.
    if (newType == ExpireType.DAY || newType == ExpireType.GTC) {
      orderExpireInput.setVisibility(View.VISIBLE);
      orderExpireInput.setEnabled(false);
      orderExpireInput.setDate(null);
    } else if (newType == ExpireType.GTDD) {
      orderExpireInput.setVisibility(View.VISIBLE);
      orderExpireInput.setEnabled(true);
      orderExpireInput.setDate(orderExpireDate);
    } else {
      // GTD shows the date-time field filled from the stored date and time. It hides the plain
      // date field but still sets its date.
      if (newType == ExpireType.GTD) {
        orderExpireTimeInput.setVisibility(View.VISIBLE);
        orderExpireTimeInput.setEnabled(true);
        orderExpireTimeInput.setDateTime(
            DateUtil.combineDateTime(orderExpireDate, orderExpireTime));

        orderExpireInput.setVisibility(View.INVISIBLE);
        orderExpireInput.setEnabled(false);
        orderExpireInput.setDate(orderExpireDate);
      }

      // Returning here keeps the date-time field visible for GTD; a type outside the four leaves
      // both fields untouched.
      return;
    }

    // Reached for DAY, GTC and GTDD: the date-time field is hidden, disabled and cleared.
    orderExpireTimeInput.setVisibility(View.INVISIBLE);
    orderExpireTimeInput.setEnabled(false);
    orderExpireTimeInput.setDateTime(null);
    return;
  }

  private void onExpireTypeClick(final View arg0) {
    logExpireType("tap");
    logExpireContents("init");
  }

  public static void onOrderTypeClick(
      final OpenOrderPropertiesBaseLayout self, final View arg0) {
    self.onOrderTypeClick(arg0);
  }

  /**
   * Clears the trail text so initInputValue refills it with the new pair's default; on a rebuild
   * initInputValue does nothing.
   */
  public void changeCP(final SymbolInfo currencyPair) {
    if (trailInput != null) {
      trailInput.setText("");
    }
    initInputValue();
  }

  public void clearFocus() {
    if (rateInput != null) {
      rateInput.clearFocus();
    }
    if (rateDiffInput != null) {
      rateDiffInput.clearFocus();
    }
    if (trailInput != null) {
      trailInput.clearFocus();
    }
    openOrderLayout.clearFocus();
  }

  abstract public void executeOrder();

  @Override
  public void finalize() throws Throwable {
    mThemeManager = null;
    mContext = null;
    super.finalize();
  }

  /**
   * Returns the first pair settings entry that the ConditionDispatcher built with 10 and the pair
   * selected in openOrderLayout.cpSelector accepts.
   */
  public OrderSettings getCurrencyPairSetting() {
    final SymbolInfo currencyPair = openOrderLayout.cpSelector.getCP();
    return (OrderSettings) CommonUtils.findFirst(mContext.getFXManager().getAppSettings()
                                 .getCurrencyPairSettings(), new ConditionDispatcher(10, currencyPair));
  }

  abstract public int getLayoutId();

  /**
   * Reads the tag set in setupLayout; null when no order type is selected.
   */
  public ExecutionMode getOpenOrderType() {
    if (orderTypeSegment.getSelectedChild() != null) {
      return (ExecutionMode) orderTypeSegment.getSelectedChild().getTag();
    } else {
      return null;
    }
  }

  public ExecutionType getOrderType2nd() {
    return orderType2nd;
  }

  abstract public int[] getRoundedRectBackgroundResources();

  abstract public List<CustomSegmentedGroup> getSegmentationControlList();

  public Side getSide() {
    if (sellBuySegment.getSelectedChild() != null) {
      return (Side) sellBuySegment.getSelectedChild().getTag();
    } else {
      return null;
    }
  }

  abstract public int[] getTextLabelResources();

  /**
   * Clears the reference after dismissing, so a second call does nothing.
   */
  public void hideProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  /**
   * Checks the button whose tag equals type, or index 0 if none matches. In E_ORDER_CHANGE_OPEN
   * every other button is disabled. Does nothing when the segment is null.
   */
  public void initOpenOrderType(final ExecutionMode type) {
    if (orderTypeSegment == null) {
      return;
    }

    int selected = 0;
    for (int i = 0; i < orderTypeSegment.getChildCount(); i++) {
      final RadioButton rb = (RadioButton) orderTypeSegment
          .getChildAt(i);
      if (rb.getTag() == type) {
        selected = i;
      } else {
        if (mOrderCategories == ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN) {
          rb.setEnabled(false);
        }
      }
    }
    ((RadioButton) orderTypeSegment.getChildAt(selected))
        .setChecked(true);
  }

  public void initOrderType2nd(final ExecutionType end) {
    orderType2nd = end;
  }

  /**
   * A null side leaves no selection, so setupRateInputArea keeps the price fields disabled and
   * calcRateValue returns null. In change mode the selected index is passed to setSegmentEnabled
   * with false.
   */
  public void initSide(final Side side) {
    if (sellBuySegment == null) {
      return;
    }

    if (side != null) {
      final int selected = (side == Side.SELL) ? 0 : 1;
      ((RadioButton) sellBuySegment.getChildAt(selected))
          .setChecked(true);
      if (mOrderCategories == ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN) {
        sellBuySegment
            .setSegmentEnabled(false, (getSide() == Side.SELL) ? 0 : 1);
      }
    }
  }

  /**
   * Logging applies only to a non-null view that is both visible and enabled.
   */
  public boolean isNeedLog(final View view) {
    return view != null && view.getVisibility() == View.VISIBLE &&
           view.isEnabled();
  }

  /**
   * Logs only the expiry controls that are currently visible and enabled.
   */
  public void logExpireContents(final String event) {
    if (isNeedLog(orderExpireTypeSegment)) {
      logExpireType(event);
    }

    if (isNeedLog(orderExpireInput)) {
      logExpireDate(event);
    }

    if (isNeedLog(orderExpireTimeInput)) {
      logExpireTime(event);
    }
  }

  /**
   * The expiry date, time and type logs all use the expire_label text as the control name.
   */
  public void logExpireDate(final String event) {
    log(event,
        ((TextView) mView.findViewById(
            R.id.expire_label))
        .getText().toString(),
        orderExpireInput.getText().toString());
  }

  public void logExpireTime(final String event) {
    log(event,
        ((TextView) mView.findViewById(
            R.id.expire_label))
        .getText().toString(),
        orderExpireTimeInput.getText().toString());
  }

  public void logExpireType(final String event) {
    log(event,
        ((TextView) mView.findViewById(
            R.id.expire_label))
        .getText().toString(),
        orderExpireTypeSegment);
  }

  public void logInit() {
    logOrderType("init");
    logOrderProperties("init");
  }

  public void logOrderLock(final String event) {
    log(event,
        ((TextView) mView.findViewById(
            R.id.order_lock_label))
        .getText().toString(),
        orderLockSegmentedGroup);
  }

  abstract public void logOrderProperties(final String event);

  public void logOrderType(final String event) {
    log(event,
        ((TextView) mView.findViewById(
            R.id.order_type_label))
        .getText().toString(),
        orderTypeSegment);
  }

  /**
   * Uses the btn_rate button's text as the control name.
   */
  public void logRate(final String event) {
    log(event, ((Button) mView.findViewById(R.id.btn_rate))
        .getText().toString(),
        rateInput.getText().toString());
  }

  /**
   * Logs only the rate-related controls that are currently visible and enabled.
   */
  public void logRateContents(final String event) {
    if (isNeedLog(rateSegment)) {
      logRateType(event);
    }

    if (isNeedLog(rateInput)) {
      logRate(event);
    }

    if (isNeedLog(rateDiffInput)) {
      logRateDiff(event);
    }

    if (isNeedLog(trailInput)) {
      logTrail(event);
    }
  }

  public void logRateDiff(final String event) {
    log(event,
        ((Button) mView
            .findViewById(R.id.btn_rate_diff)).getText()
        .toString(),
        rateDiffInput.getText().toString());
  }

  /**
   * Uses a fixed label instead of text from the layout, as logSide does.
   */
  public void logRateType(final String event) {
    log(event, "\u7a2e\u985e", rateSegment);
  }

  public void logSide(final String event) {
    log(event, "\u58f2\u8cb7", sellBuySegment);
  }

  public void logTrail(final String event) {
    log(event, trailLabel.getText().toString(),
        trailInput.getText().toString());
  }

  public void onDestroy() {
  }

  public void openNextScreen(final BaseContentGroupLayout target) {
    openOrderLayout.openNextScreen(target);
  }

  public void setOpenOrderLayout(final OpenOrderLayout openOrderLayout) {
    this.openOrderLayout = openOrderLayout;
  }

  /**
   * In change mode the confirm button's text is replaced, so mConfirmBtn must be non-null for that
   * category.
   */
  public void setupLayoutWithOrderCategories(ORDER_CATEGORIES type) {
    mOrderCategories = type;
    if (type == ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN) {
      mConfirmBtn.setText(R.string.SCREENNAME_CORRECT_ORDER_CONFIRM);
    }
  }

  /**
   * Sets the visibility and enabled state of the price inputs from the order type, side and rate
   * mode.
   */
  public void setupRateInputArea() {
    // With no order type checked, nothing changes.
    if (orderTypeSegment.getCheckedRadioButtonId() < 0) {
      return;
    }

    boolean isTrail =
        (orderTypeSegment.getSelectedChild() != null &&
         orderTypeSegment.getSelectedChild().getTag() ==
         ExecutionMode.TRAIL);
    final boolean isRate = ((RadioButton) rateSegment.getChildAt(0)).isChecked();
    final boolean isDiff = ((RadioButton) rateSegment.getChildAt(1)).isChecked();

    // With no side, all three inputs end up disabled, since the method returns before the
    // narrowing below.
    rateInput.setEnabled(getSide() != null);
    rateDiffInput.setEnabled(getSide() != null);
    if (trailLabel != null && trailInput != null) {
      trailInput.setEnabled(getSide() != null);
    }

    rateInput.setActivated(isRate);
    rateDiffInput.setActivated(isDiff);

    // TRAIL hides the rate segment and both price fields and shows the trail controls; other types
    // do the opposite.
    rateSegment.setVisibility(isTrail ? View.GONE : View.VISIBLE);
    rateInput.setVisibility(isTrail ? View.GONE : View.VISIBLE);
    rateDiffInput.setVisibility(isTrail ? View.GONE : View.VISIBLE);
    if (trailLabel != null && trailInput != null) {
      trailLabel.setVisibility(isTrail ? View.VISIBLE :
                               View.GONE);
      trailInput.setVisibility(isTrail ? View.VISIBLE :
                               View.GONE);
    }

    if (getSide() == null) {
      return;
    }

    // With a side chosen, only the field of the checked mode stays enabled; for example, SELL with
    // the pip mode checked leaves the rate field disabled, so refreshRate fills the price from the
    // distance.
    rateInput.setEnabled(isRate);
    rateDiffInput.setEnabled(isDiff);
  }

  public void showOrderResultDialog(final TextValue result) {
    mContext.getHelper().showErrorDialog(null, result.value,
                                         mContext.getString(R.string.ALERTVIEW_BUTTON_CLOSE), null);
  }

  /**
   * Confirm goes to order history; close returns to the root screen only in E_ORDER_CHANGE_OPEN.
   */
  public void showOrderResultDialogWithOrderHistory(
      final TextValue result) {
    mContext.getHelper().showConfirmDialog(null, result.value,
                                           mContext.getString(R.string.ALERTVIEW_BUTTON_GO_ORDER_HISTORY),
                                           mContext.getString(R.string.ALERTVIEW_BUTTON_CLOSE),
                                           new ConfirmDialogListener() {
        @Override
        public void onCancelAction() {
          if (mOrderCategories == ORDER_CATEGORIES.E_ORDER_CHANGE_OPEN) {
            openOrderLayout.backToRootScreen(true);
          }
        }

        @Override
        public void onConfirmAction() {
          mContext.changeScreen(ScreenId.ORDER_HISTORY, false, false, null);
        }
      });
  }

  public void updateCurrentAskRateValue(String currentRate) {
    this.mCurrentAskRateValue = currentRate;
  }

  /** The pip picker's start value: the pip text as a whole number, or 0 when it is empty or not a number. */
  protected int pipPickerInitialValue(String text) {
    // intValue truncates any fraction, so "12.7" gives 12.
    FixedDecimal value = FixedDecimal.parse(text);
    return value != null ? value.toBigDecimal().intValue() : 0;
  }
}
