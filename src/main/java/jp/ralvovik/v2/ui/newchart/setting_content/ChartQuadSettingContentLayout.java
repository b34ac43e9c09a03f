/*
 * Builds and drives the settings screen for a four-chart layout. It inflates one view, binds four
 * sets of currency-pair, time-frame (ashi) and making-type buttons plus shared-value switches, and
 * writes each choice straight into the ChartScreenSetting returned by getChartScreen04(). Buttons
 * open grid popovers whose item-click lambdas call an on...Selected method or applyCurrentPair,
 * which relabels the button and updates the matching individuals entry or shared value. Share
 * switches flip which buttons are enabled and set the shared flags, and time-frame or sharing
 * changes run updateBidAskButton to drop average making types on tick charts.
 * onCreateContentLayout must run before any handler, since it assigns the settings and view fields
 * they read.
 */
package jp.ralvovik.v2.ui.newchart.setting_content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;

import app.check.CommonUtils;
import app.settings.AppSettings;
import app.trading.SymbolInfo;
import app.trading.TimeFrame;

import app.widget.CheckableText;

import java.util.Arrays;
import java.util.List;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;
import jp.ralvovik.v2.ui.common.CurrencyPairPopoverHelper;
import jp.ralvovik.v2.ui.common.CustomToast;
import jp.ralvovik.v2.ui.newchart.setting.ChartEnums;
import jp.ralvovik.v2.ui.newchart.setting.ChartIndividualSetting;
import jp.ralvovik.v2.ui.newchart.setting.ChartScreenSetting;
import jp.ralvovik.v2.ui.newchart.technical.TechnicalKind;

/**
 * Implements OnCheckedChangeListener itself so the three share switches and the data-save switch
 * all go through one onCheckedChanged; the cross-line switch gets its own lambda instead.
 */
@SuppressLint("ViewConstructor")
public class ChartQuadSettingContentLayout extends BaseContentGroupLayout implements CompoundButton.OnCheckedChangeListener{
	/**
	 * Per-chart buttons: suffixes 1 to 4 match individuals[0] to individuals[3]. All view fields
	 * stay null until onCreateContentLayout binds them.
	 */
	private Button mBtnCurrencyPair1;
	private Button mBtnCurrencyPair2;
	private Button mBtnCurrencyPair3;
	private Button mBtnCurrencyPair4;
	
  private Button mBtnAshi1;
  private Button mBtnAshi2;
  private Button mBtnAshi3;
  private Button mBtnAshi4;
  
  /**
   * Making-type buttons; updateBidAskButton null-checks these before relabeling, while
   * updateSharedMakingTypeSwitch uses them directly.
   */
  private Button mBtnBidAsk1;
  private Button mBtnBidAsk2;
  private Button mBtnBidAsk3;
  private Button mBtnBidAsk4;
  
  /**
   * Opens the shared technical popover; its label is the text of the first shared technical, or
   * the fallback label when none is stored.
   */
  private Button mBtnShareTechType;
  
  private CheckableText mSwitchSharedCurrencyPair;
  private Button mBtnSharedCurrencyPair;
  
  private CheckableText mSwitchSharedAshiType;
  private Button mBtnSharedAshiType;
  
  private CheckableText mSwitchSharedMakingType;
  private Button mBtnSharedMakingType;
  /**
   * Bound to the keep-technical-setting flag of the screen setting, not to any per-chart value.
   */
  private CheckableText mSwitchDataSaveSwitch;
  private CheckableText switchSyncCrossLine;
  /**
   * Both setting and screenSetting are assigned from getChartScreen04() in onCreateContentLayout;
   * updateBidAskButton and onTechnicalSelected read setting, the other handlers read
   * screenSetting.
   */
  private ChartScreenSetting setting;
  private Context mContext;
  private ChartScreenSetting screenSetting;

  /**
   * Only forwards to the base layout; views and settings are set up later in
   * onCreateContentLayout.
   */
  public ChartQuadSettingContentLayout(MainActivity mainActivity, Bundle data){
    super(mainActivity, data);
    setEnabledFXService(false);

  }

  
  /**
   * Handler for the sync-cross-line switch; it stores the flag at once and changes nothing else on
   * screen.
   */
  void applySyncCrossLine(final CompoundButton view, boolean selected) {
    this.screenSetting.setSyncCrossLine(selected);
  }
  
  /**
   * The chosen TimeFrame is value[position], so value must be the same array the popover was built
   * from. The button id picks the target: the four chart buttons write individuals[0..3], the
   * shared button writes the shared type, and any other id only changes the label.
   */
  private void onAshiTypeSelected(TimeFrame[] value, final Button target, AdapterView parent, View view, int position, long rowId, boolean isSided) {
    TimeFrame selected = value[position];
    target.setText(selected.label);
    switch (target.getId()) {
      case R.id.button_Chart1_ashitype:
        this.screenSetting.individuals[0].ashiType = selected;
        break;
      case R.id.button_Chart2_ashitype:
        this.screenSetting.individuals[1].ashiType = selected;
        break;
      case R.id.button_Chart3_ashitype:
        this.screenSetting.individuals[2].ashiType = selected;
        break;
      case R.id.button_Chart4_ashitype:
        this.screenSetting.individuals[3].ashiType = selected;
        break;
      case R.id.button_share_ashi_type:
        this.screenSetting.setSharedAshiType(selected);
        break;
      default:
        break;
    }
    // Runs after every pick because a new TICK frame can make an average making type invalid; e.g.
    // setting chart 2 to TICK while it uses ASK_AVERAGE and sharing is off turns it into ASK.
    updateBidAskButton();
  }

  /**
   * index selects chart 0 to 3, and type is the tick-dependent option list that showBidAskPopover
   * built for that chart, so position indexes the list the user saw.
   */
  public void onBidAskSelected(final ChartEnums.RMakingType[] type, Button target, int index, AdapterView parent, View view, int position, long rowId, boolean isSided) {
    ChartEnums.RMakingType selected = type[position];
    target.setText(selected.text);
    this.screenSetting.individuals[index].makingType = selected;
  }

  /**
   * Writes only the shared making type; the four per-chart values are left as they were.
   */
  private void onSharedBidAskSelected(final ChartEnums.RMakingType[] type, Button target, AdapterView parent, View view, int position, long rowId, boolean isSided) {
    target.setText(type[position].text);
    this.screenSetting.setSharedMakingType(type[position]);
  }

  /**
   * setting is aligned with value by position, and position 0 holds null.
   */
  private void onTechnicalSelected(String[] value, final TechnicalKind[] setting, AdapterView parent, View view, int position, long rowId, boolean isSided) {
    mBtnShareTechType.setText(value[position]);
    TechnicalKind firstSelected = setting[position];
    // "none" is the null entry, which leaves the shared list empty
    List<TechnicalKind> sharedTech =
            CommonUtils.filterList(Arrays.asList(firstSelected), kind -> kind != null);
    // The enabled flag is derived from the list, so picking a real kind both enables sharing and
    // stores a one-element list.
    this.setting.setEnabledSharedTechnical(!sharedTech.isEmpty());
    this.setting.setSharedTechnical(sharedTech);
  }

  /**
   * Called back from the currency-pair popover. A null pair leaves both the button and the setting
   * untouched, and a button with any other id falls to the empty default and changes nothing.
   */
  public void applyCurrentPair(Button target, SymbolInfo currentPair) {
    if (currentPair == null) {
      return;
    }
    switch (target.getId()) {
      case R.id.button_chart1_currency_pair:
        target.setText(currentPair.symbolText);
        this.screenSetting.individuals[0].cpCode = currentPair.symbolCode;
        break;
      case R.id.button_chart2_currency_pair:
        target.setText(currentPair.symbolText);
        this.screenSetting.individuals[1].cpCode = currentPair.symbolCode;
        break;
      case R.id.button_chart3_currency_pair:
        target.setText(currentPair.symbolText);
        this.screenSetting.individuals[2].cpCode = currentPair.symbolCode;
        break;
      case R.id.button_chart4_currency_pair:
        target.setText(currentPair.symbolText);
        this.screenSetting.individuals[3].cpCode = currentPair.symbolCode;
        break;
      case R.id.button_share_currency_pair:
        target.setText(currentPair.symbolText);
        this.screenSetting.setSharedCP(currentPair.symbolCode);
        break;
      default:
    }
  }

  /**
   * Unlike showBidAskPopover, the offered list depends on the time frames of all four charts, not
   * just one.
   */
  void showSharedBidAskPopover(Button currentButton, View view) {
    final ChartEnums.RMakingType[] type;
    List<TimeFrame> settings =
            Arrays.asList(screenSetting.getAshiType(0), screenSetting.getAshiType(1),
                    screenSetting.getAshiType(2), screenSetting.getAshiType(3));
    // average types are only offered when no chart uses tick data
    int tickCount = CommonUtils.countMatching(settings, ashiType -> ashiType == TimeFrame.TICK);
    // Case 4 shares the default branch, so one to four tick charts all yield the three-item list;
    // e.g. two TICK charts give tickCount 2 and take the default.
    switch (tickCount) {
      case 0:
        type = new ChartEnums.RMakingType[] {
                ChartEnums.RMakingType.BID,
                ChartEnums.RMakingType.ASK,
                ChartEnums.RMakingType.BIDASK,
                ChartEnums.RMakingType.BID_AVERAGE,
                ChartEnums.RMakingType.ASK_AVERAGE
        };
        break;
      case 4:
      default:
        type = new ChartEnums.RMakingType[] {
                ChartEnums.RMakingType.BID,
                ChartEnums.RMakingType.ASK,
                ChartEnums.RMakingType.BIDASK
        };
    }

    String[] method = CommonUtils.mapToStringArray(Arrays.asList(type),
            makingType -> makingType.text);

    // type is final and captured by the lambda, so the clicked position maps back to the same
    // array the labels came from.
    displayPopover(null, method, 1, view).setOnGridItemClickListener(
            (itemView, position, rowId, isSided) ->
                    onSharedBidAskSelected(type, currentButton, null, itemView, position, rowId, isSided));
  }

  /**
   * An unknown code shows "/" as the label; the popover is attached either way, so a later pick
   * replaces it.
   */
  private void setCurrentPairButton(Button target, int cpCode) {
    SymbolInfo cp = mMainActivity.raptor.symbolTable.getById(cpCode);
    target.setText(cp != null ? cp.symbolText : "/");
    CurrencyPairPopoverHelper
            .setupCPPopoverInstance(getMainActivity(), target, currentPair -> applyCurrentPair(target, currentPair));
  }

  /**
   * Switches with other ids fall through with no effect. Each share case first syncs the switch
   * and the enabled state of its buttons, then stores the flag.
   */
  @Override
  public void onCheckedChanged(CompoundButton view, boolean isChecked) {
    switch (view.getId()) {
    	case R.id.share_currency_pair_switch:
      updateSharedCurrencyPairSwitch(isChecked);
      this.screenSetting.setEnabledSharedCP(isChecked);
      break;
      case R.id.share_ashi_type_switch:
        this.updateSharedAshiTypeSwitch(isChecked);
        this.screenSetting.setEnabledSharedAshiType(isChecked);
        // Sharing the time frame changes which frames apply to each chart, so the making types are
        // checked again.
        this.updateBidAskButton();
        break;
      case R.id.share_making_type_switch:
        updateSharedMakingTypeSwitch(isChecked);
        this.screenSetting.setEnabledSharedMakingType(isChecked);
        this.updateBidAskButton();
        break;
      case R.id.share_data_save_switch:
    	  // The toast shows only when keeping is switched on from off; switching it off, or
    	  // checking it while it is already kept, is silent.
    	  if(!screenSetting.getKeepTechnicalSetting()){
	      	if(isChecked){
	      		CustomToast.showToastShort(getContext(), getString(R.string.message_share_data_save, Integer.valueOf(4)));
	      	}
      	}
        this.screenSetting.setKeepTechnicalSetting(isChecked);
        break;
    }
  }
  
  // Tick charts cannot use average making types, so fall back to BID/ASK
  private void updateBidAskButton() {
    // With sharing on, one TICK chart is enough to move the shared average type to its plain form,
    // e.g. BID_AVERAGE becomes BID. With sharing off, only the tick charts' own entries change, so
    // a non-tick chart keeps ASK_AVERAGE.
    if (setting.getEnabledSharedMakingType()) {
      List<TimeFrame> settings =
              Arrays.asList(screenSetting.getAshiType(0), screenSetting.getAshiType(1),
                      screenSetting.getAshiType(2), screenSetting.getAshiType(3));
      int tickCount = CommonUtils.countMatching(settings, ashiType -> ashiType == TimeFrame.TICK);

      if (tickCount > 0) {

        if (setting.getSharedMakingType() == ChartEnums.RMakingType.BID_AVERAGE) {
          setting.setSharedMakingType(ChartEnums.RMakingType.BID);
        } else if (setting.getSharedMakingType() == ChartEnums.RMakingType.ASK_AVERAGE) {
          setting.setSharedMakingType(ChartEnums.RMakingType.ASK);
        }
      }
    } else {
      for (int i = 0; i < 4; i++) {
        TimeFrame ashiType = setting.getAshiType(i);

        if (ashiType == TimeFrame.TICK) {
          ChartIndividualSetting individual = setting.individuals[i];

          if (individual.makingType == ChartEnums.RMakingType.BID_AVERAGE) {
            individual.makingType = ChartEnums.RMakingType.BID;
          } else if (individual.makingType == ChartEnums.RMakingType.ASK_AVERAGE) {
            individual.makingType = ChartEnums.RMakingType.ASK;
          }
        }
      }
    }

    // All labels are refreshed from setting in both branches, including charts whose type did not
    // change; the null checks skip buttons not yet bound.
    if (mBtnBidAsk1 != null) {
      mBtnBidAsk1.setText(setting.individuals[0].makingType.text);
    }
    if (mBtnBidAsk2 != null) {
      mBtnBidAsk2.setText(setting.individuals[1].makingType.text);
    }
    if (mBtnBidAsk3 != null) {
      mBtnBidAsk3.setText(setting.individuals[2].makingType.text);
    }
    if (mBtnBidAsk4 != null) {
      mBtnBidAsk4.setText(setting.individuals[3].makingType.text);
    }
    if (mBtnSharedMakingType != null) {
      mBtnSharedMakingType.setText(setting.getSharedMakingType().text);
    }
  }

  /**
   * Used for the four chart buttons and the shared one; the button itself is passed on so
   * onAshiTypeSelected can route the pick by its id.
   */
  private void setAshiTypeButton(final Button target) {
    target.setOnClickListener(v -> showAshiTypePopover(target, v));
  }

  /**
   * offset 0 to 3 indexes individuals; the initial label is that chart's current making type.
   */
  private void setBitAskButton(final Button target, final int offset) {
    target.setText(screenSetting.individuals[offset].makingType.text);
    target.setOnClickListener(v -> showBidAskPopover(offset, target, v));
  }

  private void setSharedBitAskButton(final Button target) {
    target.setOnClickListener(v -> showSharedBidAskPopover(target, v));
  }
  
  /**
   * Offers every TimeFrame value in declaration order; labels and lambda share the charts array,
   * so a clicked position maps back to the same constant.
   */
  void showAshiTypePopover(Button currentButton, View view) {
    final TimeFrame[] charts = TimeFrame.values();
    String[] keep = CommonUtils.mapToStringArray(Arrays.asList(charts),
            ashiType -> ashiType.label);
    displayPopover(null, keep, 3, view).setOnGridItemClickListener(
            (itemView, position, rowId, isSided) ->
                    onAshiTypeSelected(charts, currentButton, null, itemView, position, rowId, isSided));
  }

  /**
   * The list depends only on this chart's time frame, so one tick chart does not limit the others
   * here.
   */
  void showBidAskPopover(int index, Button currentButton, View view) {
    // average types are not available for tick charts
    final ChartEnums.RMakingType[] charts = screenSetting.getAshiType(index) == TimeFrame.TICK
            ? new ChartEnums.RMakingType[] {
                    ChartEnums.RMakingType.BID,
                    ChartEnums.RMakingType.ASK,
                    ChartEnums.RMakingType.BIDASK
            }
            : new ChartEnums.RMakingType[] {
                    ChartEnums.RMakingType.BID,
                    ChartEnums.RMakingType.ASK,
                    ChartEnums.RMakingType.BIDASK,
                    ChartEnums.RMakingType.BID_AVERAGE,
                    ChartEnums.RMakingType.ASK_AVERAGE
            };
    String[] keep = CommonUtils.mapToStringArray(Arrays.asList(charts),
            makingType -> makingType.text);
    this.displayPopover(null, keep, 1, view).setOnGridItemClickListener(
            (itemView, position, rowId, isSided) ->
                    onBidAskSelected(charts, currentButton, index, null, itemView, position, rowId, isSided));
  }

  /**
   * Enables exactly one side: the four chart buttons when sharing is off, only the shared button
   * when it is on.
   */
  private void updateSharedCurrencyPairSwitch(boolean switchChecked){
	 mSwitchSharedCurrencyPair.setChecked(switchChecked);
	 mBtnCurrencyPair1.setEnabled(!switchChecked);
	 mBtnCurrencyPair2.setEnabled(!switchChecked);
	 mBtnCurrencyPair3.setEnabled(!switchChecked);
	 mBtnCurrencyPair4.setEnabled(!switchChecked);
	 mBtnSharedCurrencyPair.setEnabled(switchChecked);
  }
  
  /**
   * Same pattern as the currency-pair switch, for the time-frame buttons.
   */
  private void updateSharedAshiTypeSwitch(boolean switchChecked) {
    mSwitchSharedAshiType.setChecked(switchChecked);
    mBtnAshi1.setEnabled(!switchChecked);
    mBtnAshi2.setEnabled(!switchChecked);
    mBtnAshi3.setEnabled(!switchChecked);
    mBtnAshi4.setEnabled(!switchChecked);
    mBtnSharedAshiType.setEnabled(switchChecked);
  }
  
  /**
   * Same pattern again, for the making-type buttons.
   */
  private void updateSharedMakingTypeSwitch(boolean switchChecked) {
    mSwitchSharedMakingType.setChecked(switchChecked);

    mBtnBidAsk1.setEnabled(!switchChecked);
    mBtnBidAsk2.setEnabled(!switchChecked);
    mBtnBidAsk3.setEnabled(!switchChecked);
    mBtnBidAsk4.setEnabled(!switchChecked);
    mBtnSharedMakingType.setEnabled(switchChecked);
  }
  
  /**
   * value and setting must have the same length and order, since the click position indexes both.
   */
  public void showTechnicalPopover(String[] value, final TechnicalKind[] setting, View view) {
    this.displayPopover(null, value, 1, view).setOnGridItemClickListener(
            (itemView, position, rowId, isSided) ->
                    onTechnicalSelected(value, setting, null, itemView, position, rowId, isSided));
  }

  /**
   * Reads the four-chart screen setting, inflates the layout, binds every view, wires listeners
   * and then shows the stored values; the inflated view is returned as the content.
   */
  @Override
  public View onCreateContentLayout(Bundle savedInstanceState) {
    // Position 0 is null and stands for no shared technical; its label comes from the fallback in
    // the label mapping below.
    final TechnicalKind[] technical = new TechnicalKind[] {
            null,
            TechnicalKind.SMA,
            TechnicalKind.ESMA,
            TechnicalKind.BOLLINGERBANDS,
            TechnicalKind.ICHIMOKU,
            TechnicalKind.GMMA,
            TechnicalKind.PARABOLIC,
            TechnicalKind.SPANMODEL,
            TechnicalKind.SBOLLINGER,
            TechnicalKind.HLBAND
    };
    AppSettings cache = this.getMainActivity().getFXManager().getAppSettings();
    
    // The handlers read this object later, so it is assigned before any listener is attached.
    screenSetting = cache.getChartScreen04();

    mContext = getContext();
    setting = cache.getChartScreen04();
    LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View mParentView = mInflater.inflate(R.layout.chart_quad_setting_layout, null, false);
    setTitle("チャート設定");
    setShowSecondBar(false);

    mBtnCurrencyPair1 = (Button) mParentView.findViewById(R.id.button_chart1_currency_pair);
    mBtnCurrencyPair2 = (Button) mParentView.findViewById(R.id.button_chart2_currency_pair);
    mBtnCurrencyPair3 = (Button) mParentView.findViewById(R.id.button_chart3_currency_pair);
    mBtnCurrencyPair4 = (Button) mParentView.findViewById(R.id.button_chart4_currency_pair);

	mBtnAshi1 = (Button) mParentView.findViewById(R.id.button_Chart1_ashitype);
    mBtnAshi2 = (Button) mParentView.findViewById(R.id.button_Chart2_ashitype);
    mBtnAshi3 = (Button) mParentView.findViewById(R.id.button_Chart3_ashitype);
    mBtnAshi4 = (Button) mParentView.findViewById(R.id.button_Chart4_ashitype);

    mBtnBidAsk1 = (Button) mParentView.findViewById(R.id.button_Chart1_makingtype);
    mBtnBidAsk2 = (Button) mParentView.findViewById(R.id.button_Chart2_makingtype);
    mBtnBidAsk3 = (Button) mParentView.findViewById(R.id.button_Chart3_makingtype);
    mBtnBidAsk4 = (Button) mParentView.findViewById(R.id.button_Chart4_makingtype);

    mSwitchSharedCurrencyPair = (CheckableText) mParentView.findViewById(R.id.share_currency_pair_switch);
    // Listeners are attached before the stored switch states are applied further down.
    mSwitchSharedCurrencyPair.setOnCheckedChangeListener(this);
    mBtnSharedCurrencyPair = (Button) mParentView.findViewById(R.id.button_share_currency_pair);

    mSwitchSharedAshiType = (CheckableText) mParentView.findViewById(R.id.share_ashi_type_switch);
    mSwitchSharedAshiType.setOnCheckedChangeListener(this);
    mBtnSharedAshiType = (Button) mParentView.findViewById(R.id.button_share_ashi_type);

    mSwitchSharedMakingType = (CheckableText) mParentView.findViewById(R.id.share_making_type_switch);


    mSwitchSharedMakingType.setOnCheckedChangeListener(this);
    mBtnSharedMakingType = (Button) mParentView.findViewById(R.id.button_share_making_type);
    
    mBtnShareTechType = (Button) mParentView.findViewById(R.id.button_share_tech_type);
    
    mSwitchDataSaveSwitch = (CheckableText) mParentView.findViewById(R.id.share_data_save_switch);
    mSwitchDataSaveSwitch.setOnCheckedChangeListener(this);

    switchSyncCrossLine = (CheckableText) mParentView.findViewById(R.id.sync_cross_line_switch);
    switchSyncCrossLine.setOnCheckedChangeListener((buttonView, isChecked) -> applySyncCrossLine(buttonView, isChecked));

    // Each call labels the button from the stored code and attaches its own popover callback.
    setCurrentPairButton(mBtnCurrencyPair1, screenSetting.individuals[0].cpCode);
    setCurrentPairButton(mBtnCurrencyPair2, screenSetting.individuals[1].cpCode);
    setCurrentPairButton(mBtnCurrencyPair3, screenSetting.individuals[2].cpCode);
    setCurrentPairButton(mBtnCurrencyPair4, screenSetting.individuals[3].cpCode);

	mBtnAshi1.setText(screenSetting.individuals[0].ashiType.label); 
	this.setAshiTypeButton(mBtnAshi1);
	mBtnAshi2.setText(screenSetting.individuals[1].ashiType.label); 
	this.setAshiTypeButton(mBtnAshi2);
	mBtnAshi3.setText(screenSetting.individuals[2].ashiType.label); 
	this.setAshiTypeButton(mBtnAshi3);
	mBtnAshi4.setText(screenSetting.individuals[3].ashiType.label); 
	this.setAshiTypeButton(mBtnAshi4);

	// Also attaches the per-chart making-type popovers, each bound to its chart index.
	setBitAskButton(mBtnBidAsk1, 0);
	setBitAskButton(mBtnBidAsk2, 1);
	setBitAskButton(mBtnBidAsk3, 2);
	setBitAskButton(mBtnBidAsk4, 3);

    String[] settings =
            CommonUtils.mapToStringArray(Arrays.asList(technical), kind -> kind != null ? kind.text : "なし");
    List<String> sharedTech =
            CommonUtils.mapList(setting.getSharedTechnical(), kind -> kind.text);

    // Only the first shared technical is shown; an empty list shows the fallback label.
    mBtnShareTechType.setText((CharSequence) CommonUtils.firstOrDefault(sharedTech, "なし"));
    mBtnShareTechType.setOnClickListener(v -> showTechnicalPopover(settings, technical, v));

    // Switch states are applied after the buttons are labelled, so the enabled states follow the
    // stored flags.
    updateSharedCurrencyPairSwitch(screenSetting.getEnabledSharedCP());
    setCurrentPairButton(mBtnSharedCurrencyPair, screenSetting.getSharedCP());

    updateSharedAshiTypeSwitch(screenSetting.getEnabledSharedAshiType());
    mBtnSharedAshiType.setText(screenSetting.getSharedAshiType().label);
    this.setAshiTypeButton(this.mBtnSharedAshiType);

    updateSharedMakingTypeSwitch(screenSetting.getEnabledSharedMakingType());
    mBtnSharedMakingType.setText(screenSetting.getSharedMakingType().text);
    this.setSharedBitAskButton(this.mBtnSharedMakingType);
    
    mSwitchDataSaveSwitch.setChecked(screenSetting.getKeepTechnicalSetting());
    switchSyncCrossLine.setChecked(screenSetting.isSyncCrossLine());
    return mParentView;
  }

    // Entry points of SettingDispatcher (selectors 14 to 18 and its defaults); each does what the
    // matching lambda above does.
    public static boolean acceptsTimeFrame14(TimeFrame ashiType) {
        // True only for TICK, the same test as the tick-counting lambdas.
        return ashiType == TimeFrame.TICK;
    }

    public static boolean acceptsTimeFrameOther(TimeFrame ashiType) {
        // Same test as acceptsTimeFrame14.
        return ashiType == TimeFrame.TICK;
    }

    public static boolean acceptsKind(TechnicalKind kind) {
        // The non-null test that drops the null entry from the shared technical list.
        return kind != null;
    }

    public static String describeRMakingType16(ChartEnums.RMakingType makingType) {
        // Returns the display text; makingType must not be null.
        return makingType.text;
    }

    public static String describeRMakingTypeOther(ChartEnums.RMakingType makingType) {
        return makingType.text;
    }

    public static String describeTimeFrame(TimeFrame ashiType) {
        // Returns the label shown on the time-frame buttons; ashiType must not be null.
        return ashiType.label;
    }

    public static String describeKind(TechnicalKind kind) {
        // Null maps to a fixed fallback label rather than failing.
        return kind != null ? kind.text : "\u306a\u3057";
    }

    public static String mapKind(TechnicalKind kind) {
        // Requires a non-null kind, unlike describeKind.
        return kind.text;
    }
}
