/*
 * Defines the news vendor filter: ConditionForNewsList holds every available source and the
 * selected subset, gives the summary text for the header, and persists the save flag and selection
 * to app settings. NewsListConditionInputLayout is the edit screen, one switch per source plus a
 * switch for saving, which edits that condition object in place, reports it to its listener when
 * leaving and saves it when destroyed. The header view itself only hands its condition to the base
 * class.
 */
package jp.ralvovik.v2.ui.news;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.check.CommonUtils;
import app.settings.AppSettings;
import app.trading.NewsSource;
import app.trading.TradingClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import jp.co.okasan_online.activefx.R;
import jp.ralvovik.ui.Condition;
import jp.ralvovik.ui.ConditionHeaderView;
import jp.ralvovik.ui.SwitchButton;
import jp.ralvovik.app.MainActivity;
import jp.ralvovik.v2.base.BaseContentGroupLayout;

/**
 * ニュースの検索条件ヘッダ領域。
 */
public class NewsListConditionHeaderView extends ConditionHeaderView {

  static public class ConditionForNewsList implements Condition {
    /**
     * Defaults to saving; a non-null "isSave" entry in the passed view settings overrides it.
     */
    private Boolean isSave = Boolean.TRUE;
    private List<NewsSource> selectedVendors;
    private final NewsSource[] vendors;

    static String vendorName(NewsSource v) {
      return v.label;
    }

    @Override
    public String getText(TradingClient raptor) {
      // With all sources selected the text is the all-sources label; otherwise selected labels are
      // joined by commas in the order of vendors, not selection order, so selecting the third
      // source and then the first lists the first one first.
      if (isNotSet()) return "全配信元";
      return CommonUtils.joinWithTransform(new ArrayList<>(Arrays.asList(vendors)).stream().filter(i -> isSelectedVendor(i))
        .collect(Collectors.toList()), (i) -> ConditionForNewsList.vendorName((NewsSource) i), null, ",", null);
    }

    public ConditionForNewsList(NewsSource[] vendors, List<NewsSource> selectedVendors, Map viewSettings) {
      this.vendors = vendors;
      this.selectedVendors = selectedVendors;
      if ((viewSettings != null) && (viewSettings.get("isSave") != null)) isSave = (Boolean) viewSettings.get("isSave");
    }

    public void addSelectedVendor(NewsSource vendor) {
      // Duplicates are refused here, which keeps isNotSet's size comparison meaningful for
      // selections built through this method.
      if (!selectedVendors.contains(vendor)) selectedVendors.add(vendor);
    }

    @Override
    public void clear() {
      // A new mutable copy of all sources, so later adds and removes leave vendors untouched.
      selectedVendors = new ArrayList<>(Arrays.asList(vendors));
    }

    public List<NewsSource> getSelectedVendors() {
      return selectedVendors;
    }

    public boolean isError() {
      // An empty selection is the error state shown in red by the edit screen and skipped when
      // saving.
      return selectedVendors.size() == 0;
    }

    @Override
    public boolean isNotSet() {
      // Counts rather than compares members, so it holds only while the selection has no
      // duplicates or unknown sources.
      return selectedVendors.size() == vendors.length;
    }

    boolean isSelectedVendor(NewsSource vendor) {
      return selectedVendors.contains(vendor);
    }

    public void removeSelectedVendor(NewsSource vendor) {
      if (selectedVendors.contains(vendor)) selectedVendors.remove(vendor);
    }

    public void saveCondition(AppSettings appSettings) {
      // The save flag is always stored first. Then saving on with at least one source stores the
      // selection, saving on with none stores nothing more and leaves the earlier vendor list, and
      // saving off stores all sources.
      Map map = new HashMap();
      map.put("isSave", isSave);
      appSettings.saveViewSettings("NEWS", map);
      List<NewsSource> targets = null;
      if (isSave && !isError()) targets = getSelectedVendors();
      else {
        if (isSave) return;
        targets = Arrays.asList(vendors);
      }
      appSettings.saveNewsVendors(targets);
    }

    public void setSelectedVendors(List<NewsSource> selectedVendors) {
      this.selectedVendors = selectedVendors;
    }

    @Override
    public Bundle toBundle() {
      return new Bundle();
    }
  }

  public interface NewsListConditionInputLayoutListener {
    /**
     * Called with the edited condition when the input screen is left.
     */
    void onChangeCondition(Condition condition);
  }

  static public class NewsListConditionInputLayout extends BaseContentGroupLayout {
    /**
     * The same object the caller passed in; edits made on this screen change it directly.
     */
    private ConditionForNewsList condition;
    private LinearLayout table;
    private NewsListConditionInputLayoutListener listener;
    private LinearLayout view;
    private LinearLayout vendorSettingView;

    @Override
    public void onBackToPreviousScreen() {
      super.onBackToPreviousScreen();
      // The listener receives the condition as edited on this screen, after the base class handles
      // the back move.
      if (this.listener != null) this.listener.onChangeCondition(this.condition);
    }

    @Override
    public View onCreateContentLayout(Bundle bundle) {
      view = new LinearLayout(this.getContext());
      view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      view.setOrientation(LinearLayout.VERTICAL);
      return view;
    }

    @Override
    public void onDestroy() {
      super.onDestroy();
      // Persisting on destroy writes every change made here, including the save switch, once when
      // the screen goes away.
      condition.saveCondition(this.getFXManager().getAppSettings());
    }

    private int dp2px(float dp) {
      // Scales by display density and truncates, so 10dp at density 2.625 gives 26 px.
      final float scale = getResources().getDisplayMetrics().density;
      return (int) (dp * scale);
    }

    private void setupView() {
      // This scroll view scrolls vertically, holding a column with the source table and, below it,
      // a block with the save switch.
      var hScrollView = new ScrollView(getContext());
      hScrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      hScrollView.setVerticalScrollBarEnabled(false);
      hScrollView.setHorizontalScrollBarEnabled(false);
      view.addView(hScrollView);
      var layout = new LinearLayout(getContext());
      layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      layout.setOrientation(LinearLayout.VERTICAL);
      hScrollView.addView(layout);
      table = new LinearLayout(getContext());
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.setMargins(dp2px(10), dp2px(10), dp2px(10), dp2px(10));
      table.setLayoutParams(params);
      table.setOrientation(LinearLayout.VERTICAL);
      getThemeManager().setBgTable(table);
      layout.addView(table);
      // The table must exist before this call, since the rows are added into it.
      setupVendorSettingView();
      var linearLayout = new LinearLayout(getContext());
      params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      params.setMargins(dp2px(10), dp2px(10), dp2px(10), dp2px(10));
      linearLayout.setLayoutParams(params);
      linearLayout.setOrientation(LinearLayout.VERTICAL);
      getThemeManager().setBgTable(linearLayout);
      layout.addView(linearLayout);
      var l = new LinearLayout(getContext());
      l.setOrientation(LinearLayout.HORIZONTAL);
      l.setPadding(dp2px(10), dp2px(5), dp2px(10), dp2px(5));
      l.setGravity(Gravity.CENTER_VERTICAL);
      var textView = new TextView(new ContextThemeWrapper(getContext(), R.style.setting_text));
      textView.setText("条件を保存する");
      l.addView(textView);
      var spacer = new View(getContext());
      spacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 1, 1.0f));
      l.addView(spacer);
      var swButton = new SwitchButton(getContext());
      swButton.setChecked(condition.isSave ? true : false);
      swButton.setOnCheckedChangeListener((self, isChecked) -> {
        // Only the flag changes here; saveCondition writes it to settings on destroy.
        condition.isSave = isChecked;
      });
      l.addView(swButton);
      linearLayout.addView(l);
    }

    private void setupVendorSettingView() {

      // Rows are rebuilt from scratch on each call, replacing the previous container so no stale
      // rows or error text remain.
      if (vendorSettingView != null) table.removeView(vendorSettingView);
      vendorSettingView = new LinearLayout(getContext());
      vendorSettingView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      vendorSettingView.setOrientation(LinearLayout.VERTICAL);
      table.addView(vendorSettingView);

      // Only the first row carries the section label; later rows show an empty label.
      boolean flag = true;
      for (var v : condition.vendors) {
        var l = new LinearLayout(getContext());
        l.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        l.setPadding(dp2px(10), dp2px(5), dp2px(10), dp2px(5));
        l.setGravity(Gravity.CENTER_VERTICAL);
        l.setOrientation(LinearLayout.HORIZONTAL);

        var textView = new TextView(new ContextThemeWrapper(getContext(), R.style.setting_text));
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setText(flag ? "配信元" : "");
        // When nothing is selected every label turns red, alongside the message added after the
        // loop.
        if (condition.isError()) textView.setTextColor(Color.RED);
        l.addView(textView);

        textView = new TextView(new ContextThemeWrapper(getContext(), R.style.setting_text));
        textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        textView.setPadding(0, 0, dp2px(15), 0);
        textView.setGravity(Gravity.RIGHT);
        textView.setText(v.label);
        if (condition.isError()) textView.setTextColor(Color.RED);
        l.addView(textView);

        var button = new SwitchButton(getContext());
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The source code is kept as the tag and mapped back with NewsSource.fromCode in the
        // listener, so the tag must hold a boxed Integer.
        button.setTag(v.code);
        button.setChecked(condition.isSelectedVendor(v));
        button.setOnCheckedChangeListener((self, isChecked) -> {
          var targetVendor = NewsSource.fromCode((Integer) button.getTag());
          if (isChecked) condition.addSelectedVendor(targetVendor);
          else condition.removeSelectedVendor(targetVendor);
          // Rebuilding after each toggle refreshes the red error state; it also replaces the
          // switch that was just toggled.
          setupVendorSettingView();
        });
        l.addView(button);

        vendorSettingView.addView(l);

        flag = false;
      }
      if (condition.isError()) {
        var textView = new TextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setPadding(dp2px(10), dp2px(5), dp2px(10), dp2px(5));
        textView.setText("配信元は最低1件以上指定してください。");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(Color.RED);
        vendorSettingView.addView(textView);
      }
    }

    public NewsListConditionInputLayout(MainActivity mainActivity, Condition condition, NewsListConditionInputLayoutListener listener) {
      super(mainActivity);
      this.condition = (ConditionForNewsList) condition;
      this.listener = listener;

      setShowSecondBar(false);
      setRequireLogin(true);
      setEnabledFXService(false);

      setTitle("検索条件");
      // setupView adds into view, so onCreateContentLayout must already have built it by the time
      // the constructor reaches here.
      setupView();
    }

  }

  public NewsListConditionHeaderView(Context context, Condition condition) {
    super(context, false);
    setCondition(condition);
  }

}
