/*
 * Holds and edits the search filter for a dealing history list. The filter covers symbol code,
 * settle type, side, date-time range, sort order and a save flag. ConditionForDealingHistory is
 * built from a Bundle or a settings map, and it is written back through toBundle or saveCondition
 * under the key "CONTRACTHISTORY". DealingHistoryConditionInputLayout binds its widgets to the
 * condition in setupView and writes selector changes straight into the condition's fields. It also
 * keeps the start and end pickers in order. On back navigation or destroy it copies the picked
 * range into the condition; back then notifies the listener, and destroy persists the condition.
 */
package jp.ralvovik.v2.ui.dealing_history;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.check.CommonUtils;

import app.settings.AppSettings;
import app.settings.OrderSettings;

import app.trading.DateTime;
import app.trading.PositionStatus;
import app.trading.Side;
import app.trading.SimpleDate;
import app.trading.SymbolInfo;
import app.trading.TradingClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.ChooserOption;
import jp.ralvovik.ui.ChooserView;
import jp.ralvovik.ui.Condition;
import jp.ralvovik.ui.ConditionHeaderView;
import jp.ralvovik.ui.DateTimeRange;
import jp.ralvovik.ui.DateTimeView;
import jp.ralvovik.ui.DateView;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.ui.common.CustomSwitchButton;

/**
 * Header view whose filter is the ConditionForDealingHistory built from a map, so passing the
 * stored settings map restores the last filter.
 */
public class DealingHistoryConditionHeaderView
  extends ConditionHeaderView
{
  /**
   * A null paramMap still gives a usable condition, because the map constructor calls clear()
   * before it checks the map.
   */
  public DealingHistoryConditionHeaderView(Context context, Map<String, Object> paramMap)
  {
    super(context);
    setCondition(new ConditionForDealingHistory(mainActivity.raptor, paramMap));
  }
  
  /**
   * Null in cpCode, side or settleType means no filter on that field, and getText and isNotSet
   * both depend on that.
   */
  public static class ConditionForDealingHistory
    implements Condition
  {
    private String cpCode;
    private Side side;
    private PositionStatus settleType;
    private DateTimeRange dateTimeRange;
    /**
     * Used by clear and isNotSet to build the default range; the Bundle constructor leaves it null
     * until setRaptor is called.
     */
    private TradingClient raptor;
    /**
     * Only the map constructor and saveCondition use this; toBundle and the Bundle constructor
     * skip it.
     */
    protected DealingHistoryContentLayout.SortOrder sortOrder;
    /**
     * Starts false, and it decides whether saveCondition stores the map or stores null.
     */
    private Boolean isSave = Boolean.valueOf(false);
    
    /**
     * Reads the keys that toBundle writes. Unlike the map constructor, it does not call clear,
     * does not check cpCode against the symbol table, and leaves sortOrder, isSave and raptor
     * unset. A null bundle leaves every filter null, including the range.
     */
    public ConditionForDealingHistory(Bundle paramBundle)
    {
      if (paramBundle == null) {
        return;
      }
      this.cpCode = paramBundle.getString("cpCode");
      PositionStatus localPositionStatus = null;
      // The type is stored as a decimal code string; for example "2" selects the PositionStatus
      // whose code is 2. Text that is not a number, or a code with no match, leaves the filter
      // null.
      if (paramBundle.getString("settleType") != null) {
        String settleTypeStr = paramBundle.getString("settleType");
        try {
          int i = Integer.parseInt(settleTypeStr);
          for (PositionStatus localPositionStatus1 : PositionStatus.values()) {
            if (localPositionStatus1.code == i) {
              localPositionStatus = localPositionStatus1;
              break;
            }
          }
        }
        catch (NumberFormatException localNumberFormatException) {}
      }
      this.settleType = localPositionStatus;
      Side localSide = null;
      if (paramBundle.getString("side") != null) {
        localSide = Side.parse(paramBundle.getString("side"));
      }
      this.side = localSide;
      this.dateTimeRange = null;
      if (paramBundle.getBundle("dateTimeRange") != null) {
        this.dateTimeRange = DateTimeRange.fromBundle(paramBundle.getBundle("dateTimeRange"));
      }
    }
    
    /**
     * clear() runs first, so keys missing from the map keep the cleared defaults. It needs a
     * non-null raptor, because both clear and the cpCode check read it.
     */
    public ConditionForDealingHistory(TradingClient raptor, Map<String, Object> map)
    {
      this.raptor = raptor;
      clear();
      if (map == null) {
        return;
      }
      if (map.get("cpCode") != null)
      {
        String str = (String)map.get("cpCode");
        // A stored code whose numeric id is no longer in the symbol table is dropped, so the
        // filter falls back to all symbols.
        this.cpCode = (raptor.symbolTable.containsId(Integer.parseInt(str)) ? str : null);
      }
      PositionStatus positionStatus = null;
      if (map.get("settleType") != null) {
        String typeStr = (String)map.get("settleType");
        try {
          int typeCode = Integer.parseInt(typeStr);
          for (PositionStatus temp : PositionStatus.values()) {
            if (temp.code == typeCode) {
              positionStatus = temp;
              break;
            }
          }
        }
        catch (NumberFormatException localNumberFormatException) {}
        // This assignment sits inside the presence check, so an absent key keeps the value set by
        // clear().
        this.settleType = positionStatus;
      }
      if (map.get("side") != null) {
        this.side = Side.parse((String)map.get("side"));
      }
      if (map.get("dateTimeRange") != null) {
        // The nested map is the one written by dateTimeRange.toMap() in saveCondition.
        this.dateTimeRange = DateTimeRange.fromMap((Map<String, Object>) map.get("dateTimeRange"));
      }
      if (map.get("sortOrder") != null) {
        // sortOrder is stored as an Integer code, not as a string like settleType and side.
        this.sortOrder = DealingHistoryContentLayout.SortOrder.getByCode((Integer) map.get("sortOrder"));
      }
      if (map.get("isSave") != null) {
        this.isSave = (Boolean) map.get("isSave");
      }
    }
    
    /**
     * Resets only the three filters and the range. sortOrder and isSave survive. The range becomes
     * a fresh default built from raptor, not null.
     */
    @Override
    public void clear()
    {
      this.cpCode = null;
      this.settleType = null;
      this.side = null;
      this.dateTimeRange = new DateTimeRange(this.raptor);
    }
    
    public String getCPCode()
    {
      return this.cpCode;
    }
    
    public DateTimeRange getDateTimeRange()
    {
      return this.dateTimeRange;
    }
    
    public PositionStatus getSettleType()
    {
      return this.settleType;
    }
    
    public Side getSide()
    {
      return this.side;
    }
    
    /**
     * Joins the parts that are set with commas, for example symbol text, then settle label, then
     * range text gives "S,L,R". If the symbol code is not found, the raw code is used in its
     * place.
     */
    @Override
    public String getText(TradingClient raptor)
    {
      ArrayList<String> localArrayList = new ArrayList<>();
      if (this.cpCode != null) {
        SymbolInfo symbolInfo = raptor.symbolTable.getBySymbolCodeText(this.cpCode);
        localArrayList.add(symbolInfo != null ? symbolInfo.symbolText : this.cpCode);
      }
      if (this.settleType != null) {
        localArrayList.add(this.settleType.label);
      }
      if (this.side != null) {
        localArrayList.add(this.side.label);
      }
      if (this.dateTimeRange != null) {
        localArrayList.add(this.dateTimeRange.toString());
      }
      return CommonUtils.joinToString(localArrayList, null, ",", null);
    }
    
    /**
     * True only when all three filters are null and the range equals a freshly built default
     * range. A null range counts as set and gives false.
     */
    @Override
    public boolean isNotSet()
    {
      return (this.cpCode == null) && (this.settleType == null) && (this.side == null) && (this.dateTimeRange != null) && (this.dateTimeRange.equals(new DateTimeRange(this.raptor)));
    }
    
    /**
     * When isSave is on, it writes the same keys the map constructor reads: codes as decimal
     * strings and sortOrder as an Integer. When isSave is off, it stores null under the key, which
     * replaces any earlier saved map.
     */
    public void saveCondition(AppSettings appSettings)
    {
      if (this.isSave) {
        Map<String, Object> map = new HashMap<>();
        map.put("cpCode", this.cpCode);
        map.put("settleType", this.settleType != null ? Integer.toString(this.settleType.code) : null);
        map.put("side", this.side != null ? Integer.toString(this.side.code) : null);
        map.put("dateTimeRange", this.dateTimeRange != null ? this.dateTimeRange.toMap() : null);
        map.put("sortOrder", this.sortOrder != null ? Integer.valueOf(this.sortOrder.code) : null);
        map.put("isSave", this.isSave);
        appSettings.saveViewSettings("CONTRACTHISTORY", map);
      }
      else {
        appSettings.saveViewSettings("CONTRACTHISTORY", null);
      }
    }
    
    /**
     * Needed after the Bundle constructor, which leaves raptor null, before clear or isNotSet
     * runs.
     */
    public void setRaptor(TradingClient raptor)
    {
      this.raptor = raptor;
    }
    
    /**
     * Mirrors the Bundle constructor's keys, so sortOrder and isSave are not carried through a
     * Bundle.
     */
    @Override
    public Bundle toBundle()
    {
      Bundle bundle = new Bundle();
      bundle.putString("cpCode", this.cpCode);
      bundle.putString("settleType", this.settleType != null ? Integer.toString(this.settleType.code) : null);
      bundle.putString("side", this.side != null ? Integer.toString(this.side.code) : null);
      bundle.putBundle("dateTimeRange", this.dateTimeRange != null ? this.dateTimeRange.toBundle() : null);
      return bundle;
    }
  }
  
  /**
   * Receives the edited condition when the input screen is left by going back.
   */
  public interface DealingHistoryConditionInputLayoutListener
  {
    void onChangeCondition(Condition condition);
  }
  
  /**
   * Holds the same condition instance the caller passed and mutates its fields in place as widgets
   * change. The range is copied in only when the screen is left.
   */
  public static class DealingHistoryConditionInputLayout
    extends BaseContentGroupLayout
  {
    private ConditionForDealingHistory condition;
    private DealingHistoryConditionInputLayoutListener listener;
    private ChooserView buttonSettleType;
    private CustomSwitchButton switchAllDay;
    private DateView textEndDate;
    private DateTimeView textEndTime;
    private DateView textStartDate;
    private DateTimeView textStartTime;
    private CustomSwitchButton switchSaveConditions;
    private View view;
    private ChooserView buttonSide;
    
    /**
     * initCondition must be a ConditionForDealingHistory or the cast throws. setupView runs last,
     * after the screen flags and title are set.
     */
    public DealingHistoryConditionInputLayout(MainActivity activity, Condition initCondition, DealingHistoryConditionInputLayoutListener listener)
    {
      super(activity);
      this.condition = ((ConditionForDealingHistory)initCondition);
      this.listener = listener;
      setShowSecondBar(false);
      setRequireLogin(true);
      setEnabledFXService(false);
      setTitle("検索条件");
      setupView();
    }
    
    /**
     * All-day mode takes only the end date and pins it to 23:59:59.000 in the Japan zone.
     * Otherwise it uses the picker's date, hour and minute with seconds 59. Calendar field 2 is
     * MONTH, which counts from zero, so month 3 is set as 2.
     */
    private DateTime getEndDate()
    {
      if (this.switchAllDay.isChecked())
      {
        SimpleDate localSimpleDate = this.textEndDate.getDate();
        // Every field that matters is set below, so the current time this calendar starts with
        // does not carry into the result.
        Calendar localCalendar = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
        localCalendar.set(1, localSimpleDate.year);
        localCalendar.set(2, localSimpleDate.month - 1);
        localCalendar.set(5, localSimpleDate.day);
        localCalendar.set(11, 23);
        localCalendar.set(12, 59);
        localCalendar.set(13, 59);
        localCalendar.set(14, 0);
        return new DateTime(localCalendar);
      }
      SimpleDate localSimpleDate = this.textEndTime.getDateTime().toLocalDate();
      int hour = this.textEndTime.getDateTime().hour;
      int minute = this.textEndTime.getDateTime().minute;
      Calendar localCalendar = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
      localCalendar.set(1, localSimpleDate.year);
      localCalendar.set(2, localSimpleDate.month - 1);
      localCalendar.set(5, localSimpleDate.day);
      localCalendar.set(11, hour);
      localCalendar.set(12, minute);
      // Seconds 59 makes the chosen end minute inclusive: an end of 10:30 covers up to 10:30:59.
      localCalendar.set(13, 59);
      localCalendar.set(14, 0);
      return new DateTime(localCalendar);
    }
    
    /**
     * All-day mode gives 00:00:00.000 on the start date. Otherwise it gives the picked minute with
     * seconds 0, so start and end bracket whole minutes.
     */
    private DateTime getStartDate()
    {
      if (this.switchAllDay.isChecked())
      {
        SimpleDate localSimpleDate = this.textStartDate.getDate();
        Calendar localCalendar = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
        localCalendar.set(1, localSimpleDate.year);
        localCalendar.set(2, localSimpleDate.month - 1);
        localCalendar.set(5, localSimpleDate.day);
        localCalendar.set(11, 0);
        localCalendar.set(12, 0);
        localCalendar.set(13, 0);
        localCalendar.set(14, 0);
        return new DateTime(localCalendar);
      }
      SimpleDate localSimpleDate = this.textStartTime.getDateTime().toLocalDate();
      int hour = this.textStartTime.getDateTime().hour;
      int minute = this.textStartTime.getDateTime().minute;
      Calendar localCalendar = Calendar.getInstance(TimeZone.getTimeZone("Japan"), Locale.JAPAN);
      localCalendar.set(1, localSimpleDate.year);
      localCalendar.set(2, localSimpleDate.month - 1);
      localCalendar.set(5, localSimpleDate.day);
      localCalendar.set(11, hour);
      localCalendar.set(12, minute);
      localCalendar.set(13, 0);
      localCalendar.set(14, 0);
      return new DateTime(localCalendar);
    }
    
    /**
     * Finds the widgets, fills the symbol list, sets up the choosers and range pickers from the
     * condition, and then attaches listeners. Listeners are attached after the initial values are
     * set.
     */
    private void setupView()
    {
      TradingClient raptor = getMainActivity().raptor;
      getThemeManager().setBgTable(view.findViewById(R.id.layout_table));
      TextView buttonCp = view.findViewById(R.id.button_cp);
      buttonSettleType = view.findViewById(R.id.button_settle_type);
      buttonSide = view.findViewById(R.id.button_side);
      switchAllDay = view.findViewById(R.id.switch_all_day);
      textStartDate = view.findViewById(R.id.text_start_date);
      textStartTime = view.findViewById(R.id.text_start_time);
      textEndDate = view.findViewById(R.id.text_end_date);
      textEndTime = view.findViewById(R.id.text_end_time);
      getThemeManager().setBgTable(view.findViewById(R.id.layout_table_save_conditions));
      switchSaveConditions = view.findViewById(R.id.switch_save_conditions);
      
      // currency pairs that are set to be displayed
      ArrayList<SymbolInfo> list = new ArrayList<SymbolInfo>();

      // The symbol list keeps the order of the currency pair settings. Only pairs whose display
      // flag is on and whose id exists in the symbol table are included.
      for(OrderSettings setting : getFXManager().getAppSettings().getCurrencyPairSettings()) {
        SymbolInfo symbolInfo =  raptor.symbolTable.getById(setting.symbolCode);
        if ( symbolInfo == null ) continue;
        if ( setting.display ) {
          list.add(symbolInfo);
        }
      }

      // The button shows the symbol text, or すべて ("all") when no code is set or the code is
      // unknown.
      SymbolInfo cpInfo = (this.condition.cpCode != null) ? raptor.symbolTable.getBySymbolCodeText(this.condition.cpCode) : null;
      buttonCp.setText((cpInfo != null) ? cpInfo.symbolText : "すべて");
      buttonCp.setPadding(dp2px(6.0f), dp2px(6.0f), dp2px(6.0f), dp2px(6.0f));
      buttonCp.setOnClickListener(new SelectorClickListener(this, buttonCp, list));
      ((ViewGroup) view.findViewById(R.id.button_order_div).getParent()).setVisibility(View.GONE);
      this.buttonSettleType.setDialogTitle("約定区分");
      // Code 0 is the "all" choice and maps to null in onPrimaryOptionSelected. Codes 1 and 2 are
      // matched against PositionStatus codes.
      this.buttonSettleType.setItems( new ChooserOption[]{ new ChooserOption(0, "すべて"), new ChooserOption(1, "新規"), new ChooserOption(2, "決済")});
      this.buttonSettleType.setSelectedItemByCode((this.condition.settleType != null) ? this.condition.settleType.code : 0);
      this.buttonSettleType.selectionListener = new jp.ralvovik.v2.ui.dealing_history.AppSettings(this, 0);
      this.buttonSide.setDialogTitle("売買区分");
      // Codes 2 (sell) and 1 (buy) go through Side.parse; code 0 clears the side filter.
      this.buttonSide.setItems(new ChooserOption[]{new ChooserOption(0, "すべて"), new ChooserOption(2, "売"), new ChooserOption(1, "買")});
      this.buttonSide.setSelectedItemByCode((this.condition.side != null) ? this.condition.side.code : 0);
      this.buttonSide.selectionListener = new jp.ralvovik.v2.ui.dealing_history.AppSettings(this, 1);
      ((ViewGroup) view.findViewById(R.id.button_cash_flow_type).getParent()).setVisibility(View.GONE);
      ((ViewGroup) view.findViewById(R.id.button_cash_flow_division).getParent()).setVisibility(View.GONE);
      ((TextView) view.findViewById(R.id.label_date_history)).setText("約定日時");
      ((ViewGroup) findViewById(R.id.label_date).getParent()).setVisibility(View.GONE);
      // With no range, a default one is shown. Both the date pickers and the date-time pickers get
      // the same start and end, and only one pair is visible, so switching all-day mode shows
      // matching values.
      DateTimeRange range = (this.condition.dateTimeRange != null) ? this.condition.dateTimeRange : new DateTimeRange(raptor);
      this.textStartDate.setVisibility(range.isAllDay() ? View.VISIBLE : View.GONE);
      this.textStartDate.setDate(range.getStart().toLocalDate());
      this.textStartTime.setVisibility(range.isAllDay() ? View.GONE : View.VISIBLE);
      this.textStartTime.setDateTime(range.getStart());
      this.textEndDate.setVisibility(range.isAllDay() ? View.VISIBLE : View.GONE);
      this.textEndDate.setDate(range.getEnd().toLocalDate());
      this.textEndTime.setVisibility(range.isAllDay() ? View.GONE : View.VISIBLE);
      this.textEndTime.setDateTime(range.getEnd());
      this.switchAllDay.setChecked(range.isAllDay());
      this.textStartDate.listener = new jp.ralvovik.v2.ui.dealing_history.AppSettings(this, 2);
      this.textStartTime.dateTimeListener = new jp.ralvovik.v2.ui.dealing_history.AppSettings(this, 3);
      this.textEndDate.listener = new jp.ralvovik.v2.ui.dealing_history.AppSettings(this, 4);
      this.textEndTime.dateTimeListener = new jp.ralvovik.v2.ui.dealing_history.AppSettings(this, 4);
      this.switchAllDay.setOnCheckedChangeListener(new ClickAction(this, 0));
      // Shows the stored isSave, so reopening the screen keeps the choice.
      this.switchSaveConditions.setChecked(this.condition.isSave);
      this.switchSaveConditions.setOnCheckedChangeListener(new ClickAction(this, 1));
    }//set up view

    /**
     * Row 0 of the popover is the "all" entry, so list rows are offset by one: position 3 picks
     * list.get(2).
     */
    void onSelectorClicked(TextView buttonCp, List<SymbolInfo> list, View view) {
        showCPPopover(getMainActivity(), buttonCp, list,(view2, position, id, flag) -> {
          String text = "すべて";

          if(position==0){
            DealingHistoryConditionInputLayout.this.condition.cpCode = null;
          }else{
            SymbolInfo selectedCPInfo = list.get(position-1);
            DealingHistoryConditionInputLayout.this.condition.cpCode = selectedCPInfo.symbolCodeText;
            text = selectedCPInfo.symbolText;
          }

          buttonCp.setText(text);
        });
    }

    /**
     * Option value 0, or any value with no matching PositionStatus code, leaves settleType null.
     */
    void onPrimaryOptionSelected(ChooserOption option) {
        PositionStatus settleType = null;
        if (option.value > 0) {
          for (PositionStatus temp : PositionStatus.values()) {
            if (temp.code == option.value) {
              settleType = temp;
              break;
            }
          }
        }
        DealingHistoryConditionInputLayout.this.condition.settleType = settleType;
    }

    /**
     * The chooser code is turned back into text for Side.parse, for example 2 becomes "2".
     */
    void onSecondaryOptionSelected(ChooserOption option) {
      DealingHistoryConditionInputLayout.this.condition.side = (option.value > 0) ? Side.parse(Integer.toString(option.value)) : null;
    }

    /**
     * The date argument is not used. The start is read back from the visible widget, and in
     * all-day mode that gives midnight. It is copied into the hidden time picker, and if the start
     * now falls after the end, the end is moved up to the start.
     */
    void onPrimaryDateSelected(SimpleDate date) {
        DateTime startDate = getStartDate();
        textStartTime.setDateTime(startDate);
        if (startDate.compareMillis(getEndDate()) > 0) {
          textEndDate.setDate(startDate.toLocalDate());
          textEndTime.setDateTime(startDate);
        }
    }

    /**
     * The start changed in the date-time picker; its date is copied to the date picker, and the
     * end is pushed forward if the start passes it.
     */
    void onPrimaryDateTimeSelected(DateTime dateTime) {
        DateTime startDate = getStartDate();
        textStartDate.setDate(startDate.toLocalDate());
        if (startDate.compareMillis(getEndDate()) > 0) {
          textEndDate.setDate(startDate.toLocalDate());
          textEndTime.setDateTime(startDate);
        }
    }

    /**
     * In all-day mode the end reads as 23:59:59 of the picked date and is copied to the time
     * picker. If the end falls before the start, the start is pulled back to the end.
     */
    void onSecondaryDateSelected(SimpleDate date) {
        DateTime endDate = getEndDate();
        textEndTime.setDateTime(endDate);
        if (endDate.compareMillis(getStartDate()) < 0) {
          textStartDate.setDate(endDate.toLocalDate());
          textStartTime.setDateTime(endDate);
        }
    }

    /**
     * The end changed in the date-time picker; its date is mirrored to the date picker, and the
     * start is pulled back if the end is now earlier.
     */
    void onSecondaryDateTimeSelected(DateTime dateTime) {
        DateTime endDate = getEndDate();
        textEndDate.setDate(endDate.toLocalDate());
        if (endDate.compareMillis(getStartDate()) < 0) {
          textStartDate.setDate(endDate.toLocalDate());
          textStartTime.setDateTime(endDate);
        }
    }

    /**
     * Only visibility changes here; the hidden pickers already hold matching values because the
     * date listeners keep both pairs in step.
     */
    void onPrimaryCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        textStartDate.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        textStartTime.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        textEndDate.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        textEndTime.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }

    /**
     * The flag only takes effect when onDestroy calls saveCondition.
     */
    void onSecondaryCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      DealingHistoryConditionInputLayout.this.condition.isSave = isChecked;
    }
    
    /**
     * The result is truncated: 6dp at density 2.75 gives 16.5, which becomes 16 px.
     */
    private int dp2px(float dp)
    {
      return (int)(dp * getResources().getDisplayMetrics().density);
    }
    
    /**
     * All-day mode stores a date-only range built from the local dates; otherwise it stores the
     * exact start and end. The range lives only in the widgets until this runs.
     */
    private void setDateTimeRangeToCondition()
    {
      if (this.switchAllDay.isChecked()) {
        this.condition.dateTimeRange = new DateTimeRange(getStartDate().toLocalDate(), getEndDate().toLocalDate());
      }
      else {
        this.condition.dateTimeRange = new DateTimeRange(getStartDate(), getEndDate());
      }
    }

    /**
     * The range must be committed before the listener sees the condition, or the listener would
     * get the old range. A null listener is skipped.
     */
    @Override
    public void onBackToPreviousScreen()
    {
      super.onBackToPreviousScreen();
      setDateTimeRangeToCondition();
      if (this.listener != null) {
        this.listener.onChangeCondition(this.condition);
      }
    }
    
    @Override
    public View onCreateContentLayout(Bundle savedInstanceState)
    {
      // Inflated with no parent; the base layout takes the returned view and stores it in view for
      // setupView's lookups.
      this.view = LayoutInflater.from(getContext()).inflate(R.layout.condition_header_input_layout, null);
      return this.view;
    }
    
    /**
     * The range is committed before saving, so the stored map holds the last picked range even
     * when the screen closes without going back.
     */
    @Override
    public void onDestroy()
    {
      super.onDestroy();
      setDateTimeRangeToCondition();
      this.condition.saveCondition(getFXManager().getAppSettings());
    }
  }
}
